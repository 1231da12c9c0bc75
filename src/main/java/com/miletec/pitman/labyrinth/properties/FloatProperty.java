/*
 * Float-typed property that turns string and object input into a Float for the abstract setter and
 * reads values back through getFloat.
 */
package com.miletec.pitman.labyrinth.properties;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public abstract class FloatProperty extends Property {
	/**
	 * Float.parseFloat throws NumberFormatException for text such as "abc", so bad input never
	 * reaches the typed setter.
	 */
	@Override
	public void set(LabyrinthObject target, String from) {
		set(target, Float.valueOf(Float.parseFloat(from)));
	}
	
	@Override
	public void set(LabyrinthObject target, Object from) {
		// Non-Float objects go through their toString and the string parser above.
		if (from instanceof Float)
			set(target, (Float)from);
		else 
			super.set(target, from);
	}
	
	@Override
	public Object getObject(LabyrinthObject from) {
		return getFloat(from);
	}
	
	public abstract void set(LabyrinthObject target, Float from);
	public abstract Float getFloat(LabyrinthObject from);
}
