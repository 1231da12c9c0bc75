/*
 * Boolean-typed property: string and generic object input is narrowed to a Boolean before the
 * abstract typed setter, and reads box through getBoolean.
 */
package com.miletec.pitman.labyrinth.properties;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public abstract class BooleanProperty extends Property {
	/**
	 * Boolean.parseBoolean yields false for any string other than "true" in any case, so malformed
	 * input sets false instead of throwing.
	 */
	@Override
	public void set(LabyrinthObject target, String from) {
		set(target, Boolean.valueOf(Boolean.parseBoolean(from)));
	}
	
	@Override
	public void set(LabyrinthObject target, Object from) {
		// Anything else is turned into a string by Property.set and comes back through the string
		// overload above.
		if (from instanceof Boolean)
			set(target, (Boolean)from);
		else 
			super.set(target, from);
	}
	
	@Override
	public Object getObject(LabyrinthObject from) {
		return getBoolean(from);
	}
	
	public abstract void set(LabyrinthObject target, Boolean from);
	public abstract Boolean getBoolean(LabyrinthObject from);
}
