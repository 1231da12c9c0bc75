/*
 * Affector that requests creation of a configured object at the target's position by firing an
 * object-creation event on the target. The object id is required, while the floating flag and the
 * random-objects amount are optional and read once on first use. On every application the event's
 * arguments are obtained, filled, fired and released.
 */
package com.miletec.pitman.controller.reactions.affector;

import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.ObjectCreationEventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public class ObjectCreator extends Affector {
	private static final boolean DEFAULT_FLOATING = false;
	
	private String objectId = null;
	private boolean floating = DEFAULT_FLOATING;
	private int randomObjectsAmount = ObjectCreationEventArguments.NO_RANDOM_OBJECTS;
	
	@Override
	protected void initialize() {
	    String objectStr = args.get("object");
	    if(objectStr == null) {
	        throw new IllegalArgumentException("Attempt to use ObjectCreator without 'object' set.");
	    } else {
	        objectId = objectStr;
	    }
	    String floatingStr = args.get("floating");
	    if(floatingStr != null) {
	        floating = Boolean.parseBoolean(floatingStr);
	    }
	    String randomObjectsAmountStr = args.get("randomObjectsAmount");
	    if(randomObjectsAmountStr != null) {
	        try {
	            randomObjectsAmount = Integer.parseInt(randomObjectsAmountStr);
	        } catch(NumberFormatException e) {
	            // A malformed amount falls back to NO_RANDOM_OBJECTS rather than failing.
	            randomObjectsAmount = ObjectCreationEventArguments.NO_RANDOM_OBJECTS;
	        }
	    }
	    
	    initialized = true;
	    args = null;
	}
	
	@Override
	public void applyEffect(LabyrinthObject target) {
		if(!initialized)
			initialize();
		
	    ObjectCreationEventArguments eventArgs = (ObjectCreationEventArguments)BasicGameEventsPack.OBJECT_CREATION_REQUESTED.obtainArguments();
	    // The target is dereferenced for its coordinates, so this affector needs a non-null
	    // target.
	    eventArgs.getPoint().set(target.getX(), target.getY());
	    eventArgs.setObjectId(objectId);
	    eventArgs.setFloating(floating);
	    eventArgs.setRandomObjectsAmount(randomObjectsAmount);
	    
	    target.fireEvent(target, BasicGameEventsPack.OBJECT_CREATION_REQUESTED, eventArgs);
	    // The arguments object is handed back once the event has been delivered; listeners should
	    // not hold on to it.
	    eventArgs.release();
	}
}
