/*
 * Reaction that runs its batches when the fired event is the very Event instance it was built
 * with; the arguments are ignored.
 */
package com.miletec.pitman.controller.reactions;

import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public class EventReaction extends Reaction {
	private Event event;
	
	public EventReaction(Event event) {
		this.event = event;
	}
	
	public void react(Event event, LabyrinthObject target, Object args) {
		if(event == this.event) {
			performReaction(target);
		}
	}
}
