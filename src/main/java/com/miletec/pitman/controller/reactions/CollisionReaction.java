/*
 * Reaction that runs its batches on the target of a collision when the intruding object's id
 * equals the configured id and, if bounds were given, the target's property passes a
 * PropertyCheck.
 */
package com.miletec.pitman.controller.reactions;

import com.miletec.pitman.controller.reactions.checks.PropertyCheck;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

public class CollisionReaction extends Reaction {
    private String intruderId = null;
    private PropertyCheck propertyChecker = null; 

	public CollisionReaction(String intruderId) {
		this.intruderId = intruderId;
	}
	
	public CollisionReaction(String intruderId, Property property, String lb, String ub) {
		this.intruderId = intruderId;
		this.propertyChecker = new PropertyCheck(property, lb, ub);
	}
	
	public PropertyCheck getPropertyChecker() {
		return propertyChecker;
	}
	
	public void react(LabyrinthObject target, LabyrinthObject intruder) {
		// With the one-argument constructor propertyChecker stays null, so any intruder with the
		// matching id triggers the batches; the check reads the target, not the intruder.
		if((intruder.getId().equals(intruderId)) && (propertyChecker == null || propertyChecker.checkProperty(target))) {
			performReaction(target);
		}
	}

}
