package com.miletec.framework.util.tech.containers;

/**
 * List of ints with a capacity fixed at construction.
 */
public final class FixedSizeIntArray {
	private final int[] values;
	private int size = 0;

	public FixedSizeIntArray(int capacity) {
		values = new int[capacity];
	}

	/**
	 * @throws ArrayIndexOutOfBoundsException if the array is full.
	 */
	public void add(int value) {
		values[size] = value;
		size++;
	}

	public int get(int index) {
		return values[index];
	}

	public void set(int index, int value) {
		values[index] = value;
	}

	/**
	 * Removes the value at index; the following values move one place down.
	 */
	public void remove(int index) {
		// Moves values index+1 to size-1 down by one. For example, with size 4, remove(1) copies 2
		// values.
		System.arraycopy(values, index + 1, values, index, size - index - 1);
		size--;
	}

	public int size() {
		return size;
	}

	public void clear() {
		// The old values stay in the array; only the count is reset.
		size = 0;
	}
}
