package com.miletec.framework.util.tech.containers;

import java.util.ArrayList;

/**
 * List that may be changed while it is visited: additions and deletions take effect at
 * {@link #acceptChanges()}, but a deleted element is not visited any more from the moment of deletion.
 */
public class DelayedModificationList<T> {
	private final ArrayList<T> elements = new ArrayList<T>();
	private final ArrayList<T> added = new ArrayList<T>();
	private final ArrayList<T> deleted = new ArrayList<T>();

	/**
	 * Does nothing if the element is already in the list.
	 */
	public void addElement(T element) {
		// Re-adding an element deleted in this round only cancels the deletion.
		deleted.remove(element);
		if (!elements.contains(element) && !added.contains(element)) {
			added.add(element);
		}
	}

	/**
	 * Does nothing if the element is not in the list.
	 */
	public void deleteElement(T element) {
		// Deleting an element added in this round only drops the pending addition.
		added.remove(element);
		if (elements.contains(element) && !deleted.contains(element)) {
			deleted.add(element);
		}
	}

	public void acceptChanges() {
		elements.removeAll(deleted);
		elements.addAll(added);
		deleted.clear();
		added.clear();
	}

	/**
	 * Visits the accepted elements that are not deleted since.
	 */
	public void visitElements(Visitor<T> visitor) {
		// Additions made during the visit wait in added, so they are not visited until
		// acceptChanges().
		final int size = elements.size();
		for (int i = 0; i < size; i++) {
			final T element = elements.get(i);
			// contains() scans linearly, so a visit costs elements times pending deletions.
			if (!deleted.contains(element)) {
				visitor.visit(element);
			}
		}
	}
}
