/*
 * Binds one labyrinth object to its sprite and to data-driven reactions. Construction subscribes
 * to the object's events and the level's clock, builds normal and bonus static animations, and
 * loads collision, event and property reactions keyed by the object's id. Events, collisions and
 * property changes of the bound object are dispatched to those reactions, and a bonus-mode change
 * swaps the static animation. When the object reports its death, the controller unsubscribes and
 * gives its sprite handle back.
 */
package com.miletec.pitman.controller;

import com.miletec.framework.tnt.view.controller.sprite.SpriteController;
import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.i.Controller;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.controller.reactions.CollisionReaction;
import com.miletec.pitman.controller.reactions.EventReaction;
import com.miletec.pitman.controller.reactions.PropertyReaction;
import com.miletec.pitman.controller.reactions.checks.PropertyCheck;
import com.miletec.pitman.labyrinth.objects.ControlledLabyrinthObject;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Basic controller implementation. 
 * It does nothing special, but can be used to do basic logic in the pass, if there is no 
 * need for creating dedicated controllers.
 * 
 */
public class BasicController extends Controller implements TimeListener {

	/**
	 * Taken from spriteControllerHandle in init; drives every animation of this object.
	 */
	protected SpriteController spriteController;
	/**
	 * Kept so cleanup can return the same handle to the factory.
	 */
	protected SpriteControllerFactory.IndexedController spriteControllerHandle;

	private HashMap<Property, PropertyReaction> propertyReactions = null;
	private HashMap<Event, EventReaction> eventReactions = null;
	/**
	 * Each intruder id maps to a list, so several reactions can fire for one collision, in list
	 * order.
	 */
	private HashMap<String, ArrayList<CollisionReaction>> collisionReactions = null;

	/**
	 * Always equals one of the two indexes below once init has run.
	 */
	protected int staticAnimationIndex = -1;
	protected int normalStaticAnimationIndex = -1;
	/**
	 * Equals normalStaticAnimationIndex when no bonus image is set, so a mode switch then keeps
	 * the normal image.
	 */
	protected int bonusStaticAnimationIndex = -1;
	protected LevelController playground;
	protected ControlledLabyrinthObject target;

	protected SpriteControllerFactory scf;


	protected BasicController(ControlledLabyrinthObject target, LevelController playground,
			SpriteControllerFactory scf) {
		// check arguments
		if ((target == null) || (playground == null) || (scf == null)) {
			throw new IllegalArgumentException("BasicController: one of arguments is null");
		}

		// initialize fields
		this.playground = playground;
		this.target = target;
		this.scf = scf;

		// Must come before the next two calls, because it creates spriteController and sets
		// staticAnimationIndex.
		init();

		// configure sprite to be placed and animated correctly
		spriteController.animateImage(staticAnimationIndex, SpriteController.INFINITY_ANIMATION);
		spriteController.place(staticAnimationIndex, target.getX(), target.getY());
	}


	private void init() {
		// set reactions
		target.registerEventListener(this);
		// Registers for clock ticks, so subclasses receive them through timePassed.
		playground.registerTimeListener(this);

		// initialize sprite
		spriteControllerHandle = scf.makeWare();
		spriteController = spriteControllerHandle.getController();
		// An object without an image id cannot be shown, so construction fails here.
		if ("UNKNOWN_IMAGE".equals(target.getImageId())) {
			throw new RuntimeException("IMAGE ID WAS NOT SET!!!");
		}

		Sprite normalStaticSprite = scf.getSpritesCreator()
				.createAnimatedSprite(target.getImageId(), target.getZ());
		normalStaticAnimationIndex = spriteController.addAnimation(normalStaticSprite);

		if (!"UNKNOWN_IMAGE".equals(target.getBonusStaticAnimationId())) {
			Sprite bonusStaticSprite = scf.getSpritesCreator().createAnimatedSprite(
					target.getBonusStaticAnimationId(), target.getZ());
			bonusStaticAnimationIndex = spriteController.addAnimation(bonusStaticSprite);
		} else {
			// Reusing the normal animation lets the bonus-mode switch work even without a bonus
			// image.
			bonusStaticAnimationIndex = normalStaticAnimationIndex;
		}

		// select initial state
		if (target.isBonusMode()) {
			staticAnimationIndex = bonusStaticAnimationIndex;
		} else {
			staticAnimationIndex = normalStaticAnimationIndex;
		}

		// initialize reactions
		this.collisionReactions = playground.getReactionsLoader().getCollisionReactions(target.getId());
		// The maps are looked up by the target's id; collisionOccured and propertyChanged tolerate
		// a null map.
		this.eventReactions = playground.getReactionsLoader().getEventReactons(target.getId());
		this.propertyReactions = playground.getReactionsLoader().getPropertyReactions(target.getId());
	}


	/**
	 * Does nothing here; subclasses such as ActorController override it for per-tick logic.
	 */
	public void timePassed(long delta) {
	}


	/**
	 * Undoes the registrations made in init and returns the sprite handle, so the object gets no
	 * further events or ticks.
	 */
	protected void cleanup() {
		target.removeEventListener(this);
		playground.removeTimeListener(this);
		scf.unregisterController(spriteControllerHandle);
	}


	/**
	 * Get target initialized from this controller.
	 * 
	 * @return target.
	 */
	public ControlledLabyrinthObject getTarget() {
		return target;
	}


	@Override
	public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
		// Events from other sources are ignored; the configured reaction runs before the built-in
		// handling below.
		if (source == target) {
			EventReaction reaction = eventReactions.get(event);
			if (reaction != null) {
				reaction.react(event, source, args);
			}

			// Forwarded so the level learns about the newly created object.
			if (BasicGameEventsPack.OBJECT_CREATED == event) {
				// if it is our target - simply register it on playground
				playground.eventOccured(source, event, args);
			} else if (BasicGameEventsPack.DEATH == event) {
				// the target is dead: stop listening to it and release the sprite
				cleanup();
			}
		}
	}


	@Override
	public void collisionOccured(LabyrinthObject source, LabyrinthObject intruder) {
		if ((collisionReactions != null) && (source == target)) {
			// Reactions are chosen by the intruder's id, not the target's.
			ArrayList<CollisionReaction> collisions = collisionReactions.get(intruder.getId());
			if (collisions != null) {
				for (CollisionReaction reaction : collisions) {
					PropertyCheck check = reaction.getPropertyChecker();
					// A reaction without a property check always fires; otherwise the target must
					// pass the check first.
					if ((check == null) || check.checkProperty(target)) {
						reaction.react(target, intruder);
					}
				}
			}
		}
	}


	@Override
	public void propertyChanged(LabyrinthObject source, Property property, Object oldValue, Object newValue) {
		// Changes to other objects, or a missing reaction map, are ignored entirely, including the
		// bonus-mode switch below.
		if ((propertyReactions != null) && (source == target)) {
			PropertyReaction reaction = propertyReactions.get(property);
			if (reaction != null) {
				reaction.react(source, property, oldValue, newValue);
			}
			// Runs after any configured reaction; newValue is cast to Boolean for this property.
			if (ControlledLabyrinthObject.PROPERTY_BONUS_MODE == property) {
				if (((Boolean) newValue).booleanValue()) {
					staticAnimationIndex = bonusStaticAnimationIndex;
				} else {
					staticAnimationIndex = normalStaticAnimationIndex;
				}
			}
		}
	}
}
