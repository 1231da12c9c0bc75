/*
 * Event arguments that carry a reference to one LabyrinthObject.
 */
package com.miletec.pitman.controller.events;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public class LabyrinthObjectEventArguments extends EventArguments {
	
	protected LabyrinthObject object;

	public LabyrinthObject getObject() {
		return object;
	}

	public void setObject(LabyrinthObject object) {
		this.object = object;
	}
	
}
