/*
 * Drives one HUD text element from a single labyrinth property. As an event listener it gets
 * property changes and, when the changed property is the same instance given to the constructor,
 * it replaces the text with the new value's string form. Collision and generic events are ignored.
 */
package com.miletec.pitman.view.controller.hud;

import android.graphics.Bitmap;

import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventListener;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

public final class PropertyStatElementUpdater extends StatElementUpdater implements EventListener {
	private final Property property;
	
	public PropertyStatElementUpdater(final Bitmap picture, Property property, Object defaultValue) {
		super(picture, defaultValue);
		if (property == null)
			throw new IllegalArgumentException(
					"PropertyStatElementUpdater.PropertyStatElementUpdater: propertyName must be non-null referencies");
		
		this.property = property;
	}
	
	@Override
	public void collisionOccured(LabyrinthObject object, LabyrinthObject intruder) {
	}

	@Override
	public void propertyChanged(LabyrinthObject object, Property property,
			Object oldValue, Object newValue) {
		// This is an identity comparison, not equals, so only the exact Property instance passed
		// in causes an update. newValue must be non-null here because toString is called on it.
		if (property == this.property) {
			update(newValue.toString());
		}
	}

	@Override
	public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
	}
}
