/*
 * Declares the three callbacks an EventSource invokes on each registered listener: a property
 * change with its old and new value, a game event with its arguments, and a collision between a
 * source object and an intruder.
 */
package com.miletec.pitman.controller.events.util;

import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

public interface EventListener {
	// these events are listened by Controller
	public void propertyChanged(LabyrinthObject source, Property property, Object oldValue, Object newValue);
	public void eventOccured(LabyrinthObject source, Event event, EventArguments args);
	public void collisionOccured(LabyrinthObject source, LabyrinthObject intruder);
}
