package com.miletec.pitman.controller;

import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventListener;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.SpawningPit;
import com.miletec.pitman.labyrinth.objects.actors.GeneralActor;

/**
 * Controller for {@link SpawningPit}.
 *
 */
public class SpawningPitController extends BasicController implements EventListener, TimeListener {
	/**
	 * The object which is currently spawned and has not left the pit yet.
	 */
	private GeneralActor pendingObject = null;
	
	/**
	 * Alive objects, attached to this pit. When one is dead, this attribute
	 * is decremented, and while it is below the pit's maximum, the pit creates new ones.
	 */
	private int emitted = 0;
	
	/**
	 * Whole objects created amount.
	 */
	private int overallObjectsCounter = 0;
	
	/**
	 * To make saving for pits possible we need UNIQUE possible saving
	 * tag.
	 */
	private final String saveTag;
	
	/**
	 * Constructor.
	 * @param target Target.
	 * @param playground LevelController.
	 * @param scf SpriteControllerFactory.
	 */
	public SpawningPitController(SpawningPit target, LevelController playground, SpriteControllerFactory scf) {
		super(target, playground, scf);
		// The tag is unique per pit only because two pits cannot share a cell; spawned actors
		// carry it too.
		saveTag = "SpawningPit_" + target.getX() + "_" + target.getY();
		LabyrinthObject.PROPERTY_SAVE_TAG.set(target, saveTag);
	}
	
	@Override
	public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
		if (BasicGameEventsPack.DEATH == event && source instanceof GeneralActor) {
			// Counts only actors that reach this listener; each is detached so its death is
			// counted once.
			--emitted;
			
			source.removeEventListener(this);
			
			// One that dies before stepping off the pit cell frees the pit as well.
			if (source == pendingObject) {
				pendingObject = null;
			}
		}
		
		super.eventOccured(source, event, args);
	}
	
	/**
	 * Adds object, spawned by this pit, to the list.
	 * @param actor Actor.
	 */
	public void addEmittedObject(GeneralActor actor) {
		actor.registerEventListener(this);
		++emitted;
		++overallObjectsCounter;
	}

	@Override
	public void timePassed(long delta) {
		// At most one pending actor exists at a time; spawning stops at the alive limit or the
		// lifetime total.
		if (pendingObject == null && emitted < getCastedTarget().getMaxObjectsAmount()
			&& overallObjectsCounter < getCastedTarget().getObjectsOverallAmount()) {
			
			try {
				pendingObject = (GeneralActor) playground.getObjectsLoader().loadObject(getCastedTarget().getObjectId());
			} catch (ClassCastException ex) {
				throw new IllegalArgumentException("Bad object_id for SpawningPit", ex);
			}
			
			LabyrinthObject.PROPERTY_SAVE_TAG.set(pendingObject, saveTag);
			pendingObject.setLocation(target.getX(), target.getY());
			
			pendingObject.registerEventListener(this);
			pendingObject.registerEventListener(playground);
			
			// The controller is created for its side effects; the reference is not kept.
			playground.getControllerFactory().createControllerForObject(pendingObject);
			
			++emitted;
			++overallObjectsCounter;
		}
		
		// OBJECT_CREATED fires only once the actor has stepped off the pit cell, freeing the pit
		// for the next spawn.
		if ((pendingObject != null) && (pendingObject.getX() != target.getX() ||
			pendingObject.getY() != target.getY())) {
			
			// Create object.
			pendingObject.fireEvent(pendingObject, BasicGameEventsPack.OBJECT_CREATED, Event.PHONY_ARGUMENTS);
			pendingObject = null;
		}
	}

	private SpawningPit getCastedTarget() {
		return (SpawningPit) target;
	}

}
