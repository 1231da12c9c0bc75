package com.miletec.framework.util.tech;

/**
 * Mutable int, e.g. a counter changed from inside an anonymous class.
 */
public class MutableIntHolder {
	private int field;

	/**
	 * Private, so instances come only from getInstance().
	 */
	private MutableIntHolder() {
	}

	/**
	 * @return a new holder with the value 0.
	 */
	public static MutableIntHolder getInstance() {
		return new MutableIntHolder();
	}

	public int getField() {
		return field;
	}

	public void setField(int field) {
		this.field = field;
	}

	public void increment() {
		// Plain increment with no synchronisation. Past Integer.MAX_VALUE it wraps to
		// Integer.MIN_VALUE.
		field++;
	}
}
