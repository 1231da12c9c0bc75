package com.miletec.framework.util.tech;

import java.util.ArrayList;

/**
 * Hands out int names that are not in use; returned names are handed out again.
 */
public final class UniqueNamesStore {
	private final ArrayList<Integer> returnedNames = new ArrayList<Integer>();
	private int nextName = 0;

	public int getName() {
		final int last = returnedNames.size() - 1;
		// Returned names are reused last-in first-out before a new one is made. For example,
		// returning 3 and then 5 gives 5, then 3, then nextName.
		return (last < 0) ? nextName++ : returnedNames.remove(last).intValue();
	}

	/**
	 * Frees a name got from {@link #getName()}; it must not be returned twice.
	 */
	public void returnName(int name) {
		// No duplicate check, so a name returned twice is handed out twice.
		returnedNames.add(Integer.valueOf(name));
	}
}
