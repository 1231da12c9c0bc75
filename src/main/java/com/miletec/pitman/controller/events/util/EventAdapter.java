/*
 * Implements all three EventListener callbacks as empty methods, so a subclass such as Controller
 * overrides only the notifications it needs and ignores the rest.
 */
package com.miletec.pitman.controller.events.util;

import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

public class EventAdapter implements EventListener {

	@Override
	public void propertyChanged(LabyrinthObject source, Property property,
			Object oldValue, Object newValue) {
		// do nothing
	}

	@Override
	public void eventOccured(LabyrinthObject source, Event event,
			EventArguments args) {
		// do nothing
	}

	@Override
	public void collisionOccured(LabyrinthObject source,
			LabyrinthObject intruder) {
		// do nothing
	}
}
