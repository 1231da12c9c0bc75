/*
 * Base for actor AIs: binds to an ActorController, listens to events on its target, and leaves
 * movement to subclasses through TimeListener.timePassed.
 */
package com.miletec.pitman.logic.ai;

import android.os.SystemClock;

import com.miletec.pitman.controller.ActorController;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

import java.util.Random;

public abstract class Ai extends EventAdapter implements TimeListener {
	/**
	 * Seeded from device uptime so separate runs pick different wandering choices.
	 */
	protected Random rnd = new Random(SystemClock.uptimeMillis());
	protected ActorController controller;
	
	/**
	 * Registers on the target at construction, so each new Ai starts receiving that object's
	 * events immediately.
	 */
	protected Ai(ActorController controller) { 
		this.controller = controller;
		controller.getTarget().registerEventListener(this);
	}

	// stop listening once the controlled object dies
	@Override
	public void eventOccured(LabyrinthObject instance, Event event, EventArguments arguments) { 
		// Both comparisons use identity, so a DEATH event for another object leaves this listener
		// registered.
		if (BasicGameEventsPack.DEATH == event && controller.getTarget() == instance)
			instance.removeEventListener(this);
	}
}
