/*
 * Integer-typed property: string and object input is narrowed to an Integer for the abstract
 * setter, and getObject boxes getInteger.
 */
package com.miletec.pitman.labyrinth.properties;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public abstract class IntegerProperty extends Property {
	/**
	 * Integer.parseInt is decimal only and throws NumberFormatException on text such as "0x10" or
	 * out-of-range numbers.
	 */
	@Override
	public void set(LabyrinthObject target, String from) {
		set(target, Integer.valueOf(Integer.parseInt(from)));
	}
	
	@Override
	public void set(LabyrinthObject target, Object from) {
		// Other object types fall back to their toString and the decimal parser.
		if (from instanceof Integer)
			set(target, (Integer)from);
		else 
			super.set(target, from);
	}
	
	@Override
	public Object getObject(LabyrinthObject from) {
		return getInteger(from);
	}
	
	public abstract void set(LabyrinthObject target, Integer from);
	public abstract Integer getInteger(LabyrinthObject from);
}
