/*
 * Integer property whose text form is hexadecimal in both directions, for parsing and printing.
 */
package com.miletec.pitman.labyrinth.properties;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public abstract class HexIntegerProperty extends IntegerProperty {
	private static final String NOT_INT_EXCEPTION = "Value isn't an integer.";
	
	/**
	 * Parsing as a long then casting lets full 32-bit values round-trip: "ffffffff" becomes
	 * 4294967295L, then -1, and Integer.toHexString(-1) gives "ffffffff" again.
	 */
	@Override
	public void set(LabyrinthObject target, String from) {
		set(target, Integer.valueOf((int) Long.parseLong(from, 16)));
	}
	
	@Override
	public String getString(LabyrinthObject from) {
		// Any non-Integer value, including null, throws instead of printing.
		Object val = getObject(from);
		if (val instanceof Integer)
			return Integer.toHexString((Integer)val);
		
		throw new RuntimeException(NOT_INT_EXCEPTION);
	}
}
