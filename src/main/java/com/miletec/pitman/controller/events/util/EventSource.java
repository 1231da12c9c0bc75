/*
 * Declares the broadcasting side of the listener contract: three fire methods that forward a
 * property change, game event or collision to listeners, plus registration and removal of those
 * listeners; CommonEventSource implements it with deferred removal.
 */
package com.miletec.pitman.controller.events.util;

import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

public interface EventSource {
	public void firePropertyChange(LabyrinthObject source, Property property, Object oldValue, Object newValue);
	public void fireEvent(LabyrinthObject source, Event event, EventArguments args);
	public void fireCollision(LabyrinthObject source, LabyrinthObject intruder);
	
	public void registerEventListener(EventListener l);
	public void removeEventListener(EventListener l);
}
