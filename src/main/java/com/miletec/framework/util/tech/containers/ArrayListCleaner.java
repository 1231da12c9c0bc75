package com.miletec.framework.util.tech.containers;

import java.util.ArrayList;

/**
 * Removes elements from a list in place, with no allocation.
 */
public final class ArrayListCleaner {
	private ArrayListCleaner() {
	}

	/**
	 * Calls the validator once per element in list order and removes the elements it finds invalid;
	 * the others keep their order.
	 */
	public static <T> void removeInvalidObjects(ArrayList<T> list, Validator<T> validator) {
		final int size = list.size();
		int kept = 0;
		for (int i = 0; i < size; i++) {
			final T element = list.get(i);
			if (!validator.invalid(element)) {
				// Moves kept elements to the front. kept never passes i, so no unread element is
				// overwritten.
				list.set(kept++, element);
			}
		}
		// from the tail, so each removal moves nothing but elements added during the pass
		for (int i = size - 1; i >= kept; i--) {
			list.remove(i);
		}
	}
}
