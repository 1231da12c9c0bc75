/*
 * Named accessor for one value on a LabyrinthObject; typed subclasses route object and string
 * input to typed setters.
 */
package com.miletec.pitman.labyrinth.properties;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public abstract class Property {
	public abstract String getName();
	public abstract void set(LabyrinthObject target, String from);
	
	/**
	 * Default object setter goes through the string form, so subclasses only override it for their
	 * own type.
	 */
	public void set(LabyrinthObject target, Object from) {
		set(target, from.toString());
	}
	
	public abstract Object getObject(LabyrinthObject from);
	
	/**
	 * Throws NullPointerException when getObject returns null.
	 */
	public String getString(LabyrinthObject from) {
		return getObject(from).toString();
	}
}
