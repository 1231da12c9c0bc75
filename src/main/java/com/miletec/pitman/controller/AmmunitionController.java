package com.miletec.pitman.controller;

import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.framework.util.tech.Point;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.PointEventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.weapons.Ammunition;

/**
 * Basic bullet object controller.
 * Extends ActorController, so able to move, receive all events, send them, work with properties and collisions.
 * 
 */
public class AmmunitionController extends ActorController {

	/**
	 * Remaining lifetime in ms, counted down each tick and written back to the target so it stays
	 * current.
	 */
	private int delay = 0; // delay of an ammo


	public AmmunitionController(Ammunition target, LevelController playground, SpriteControllerFactory scf) {
		super(target, playground, scf);

		// initialize delay of an ammunition
		delay = target.getAmmoDelay();
	}


	@Override
	public void timePassed(long delta) {
		super.timePassed(delta);

		// when the delay expires, the ammunition kills itself by taking damage equal to its health
		delay -= delta;
		// Damage fires again on every later tick while the delay stays at or below zero.
		if (delay <= 0) {
			target.inflictDamage(target.getHealth());
		}

		// save delay
		((Ammunition) target).setAmmoDelay(delay);
	}


	@Override
	public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
		if (BasicGameEventsPack.KICKED == event) {
			// if ammunition is kicked, we must reinterpretate kick as motion initiation
			Point pt = ((PointEventArguments) args).getPoint();
			// The kick point is used as the direction, and the ammunition keeps going until it is
			// blocked.
			this.move(pt.getX(), pt.getY(), true);
		}
		super.eventOccured(source, event, args);
	}
}
