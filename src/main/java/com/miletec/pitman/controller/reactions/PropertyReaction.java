/*
 * Reaction that runs its batches on the changed object when the configured property takes a new
 * non-null value that passes the bounds check.
 */
package com.miletec.pitman.controller.reactions;

import com.miletec.pitman.controller.reactions.checks.PropertyCheck;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

public class PropertyReaction extends Reaction {
	private Property property = null;
	private PropertyCheck propertyChecker = null; 
	
	public PropertyReaction(Property prop, String lb, String ub) {
		property = prop;
		propertyChecker = new PropertyCheck(prop, lb, ub);
	}
	public void react(LabyrinthObject source, Property prop, Object oldValue, Object newValue) {
		// The property is matched by identity, and the bounds check reads the value from source
		// rather than from newValue.
		if((property == prop) &&										// same property was changed 
			(newValue != null && (!newValue.equals(oldValue))) &&		// value have been changed
			(propertyChecker.checkProperty(source))						// value is in bounds
			) {
			performReaction(source);
		}
		return;
	}
	
}
