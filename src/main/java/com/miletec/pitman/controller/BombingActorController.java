/*
 * Gives a bombing actor its weapons. It loads fresh ammunition and adds the actor's bonuses to it.
 * A projectile is fired at once, while a bomb is held as pending and planted when the actor leaves
 * its cell. Every planted piece is kept in emittedAmmo with a matching count, and the controller
 * listens to each piece so that its EXPLOSION event frees a slot again. Events on the actor drive
 * the rest: death or a lost life detonates everything, a detonate action sets off marked ammo, and
 * a move can trigger constant fire, while passing time deploys pending bombs and runs down the
 * reload countdown.
 */
package com.miletec.pitman.controller;

import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.framework.util.tech.Point;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.DetonateAmmoEventArguments;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.ObjectsBasicBitsConstants;
import com.miletec.pitman.labyrinth.objects.actors.BombingActor;
import com.miletec.pitman.labyrinth.objects.actors.GeneralActor;
import com.miletec.pitman.labyrinth.objects.weapons.Ammunition;
import com.miletec.pitman.labyrinth.properties.Property;

import java.util.LinkedList;

public class BombingActorController extends ActorController {
	
	/**
	 * Chooses the sign of the step a projectile is moved by: FORWARD uses the positive offsets and
	 * BACKWARD the negated ones.
	 */
	private enum BulletDirection { FORWARD, BACKWARD };

	/**
	 * Holds a bomb that is loaded and enhanced but not yet on the board. At most one exists, since
	 * prepareBomb ignores new bombs while this is set. It is cleared on deployment, on a failed
	 * plant, and on death or a lost life.
	 */
	private Ammunition pendingBombAmmo = null;
	
	/**
	 * Counts the planted ammo still alive. It rises and falls together with emittedAmmo and is
	 * compared against the actor's ammo amount to cap how many pieces can be out at once.
	 */
	private int emittedAmmoAmount = 0;
	private LinkedList<Ammunition> emittedAmmo = new LinkedList<Ammunition>();

    public BombingActorController(GeneralActor target, LevelController playground, SpriteControllerFactory scf) {
		super(target, playground, scf);
	}

    public void timePassed(long delta) {
		super.timePassed(delta);
		
		// A held bomb is dropped once the actor has actually moved this tick, placed at the
		// actor's position offset back by w and h.
		if (inMotion && moved && pendingBombAmmo != null) {
			
			pendingBombAmmo.setLocation(target.getX() - w, target.getY() - h);
			deployBomb();
		}
		
		// Runs the reload countdown: the elapsed time is subtracted and the result clamped at
		// zero, so 300 left with delta 50 gives 250, and 30 left gives 0.
		int ammoRegenerationTimeLeft = ((BombingActor) target).getAmmoRegenerationTimeLeft();
		if (ammoRegenerationTimeLeft > 0) {
			
			ammoRegenerationTimeLeft = Math.max(0, ammoRegenerationTimeLeft - (int) delta);
			((BombingActor) target).setAmmoRegenerationTimeLeft(ammoRegenerationTimeLeft);
		}
	}

    public void usePrimaryWeapon() {
		
    	BombingActor target = (BombingActor) this.target;
		// Fires only while fewer pieces are out than the actor's ammo amount and the countdown has
		// run out. With amount 2 and two bombs still alive, the call does nothing until one
		// explodes.
		if ((emittedAmmoAmount < target.getAmmoAmount()) && (target.getAmmoRegenerationTimeLeft() <= 0)) {
			
			emitAmmo(BulletDirection.FORWARD);
		}
	}

    public void useSecondaryWeapon() {
		
    	BombingActor target = (BombingActor) this.target;
		// Uses the same gate as the primary weapon, but a projectile goes the opposite way; bombs
		// ignore direction.
		if ((emittedAmmoAmount < target.getAmmoAmount()) && (target.getAmmoRegenerationTimeLeft() <= 0)) {
			
			emitAmmo(BulletDirection.BACKWARD);
		}
	}

	private void detonateAllEmittedAmmo() {
		
		// Iterates over a copy, because eventOccured removes entries from emittedAmmo on
		// EXPLOSION, and a removal during iteration over the live list would fail.
		LinkedList<Ammunition> ammo = new LinkedList<Ammunition>(emittedAmmo);
		for (Ammunition amm: ammo) {
			
			// Applies damage equal to each piece's current health.
			amm.inflictDamage(amm.getHealth());
		}
	}

	private void detonateAmmoMarkedWithBit(int bit) {
		
		LinkedList<Ammunition> ammo = new LinkedList<Ammunition>(emittedAmmo);
		for (Ammunition amm: ammo) {
			
			// Damages only pieces whose basic-bits property has the given bit set, so
			// remote-detonation ammo can be set off apart from the rest.
			if (LabyrinthObject.PROPERTY_BASIC_BITS.isBitSet(amm, bit)) {
				
				amm.inflictDamage(amm.getHealth());
			}
		}
	}

	private void emitAmmo(BulletDirection bulletDirection) {
		
		// Loads a new ammo object from the actor's ammo description on every shot, and its type
		// string picks the path. An object of any other type is dropped without being planted or
		// counted.
		Ammunition ammo = (Ammunition) playground.getObjectsLoader().loadObject(((BombingActor) target).getAmmo());
		if ("BOMB".equals(ammo.getAmmoType())) {
			
			prepareBomb(ammo);
		} else if ("PROJECTILE".equals(ammo.getAmmoType())) {
			
			emitProjectile(ammo, bulletDirection);
		}
	}

	private void enhanceAmmo(Ammunition ammo) {
		
		BombingActor target = (BombingActor) this.target;
		// Adds the actor's bonuses to the loaded base values, so a base radius of 2 with a radius
		// bonus of 1 gives 3. Remote detonation also marks the ammo with its bit and adds a
		// further delay.
		int newAmmoPower = ammo.getAmmoPower() + target.getAmmoPowerAdd();
		int newAmmoRadius = ammo.getAmmoRadius() + target.getAmmoRadiusAdd();
		int newAmmoDelay = ammo.getAmmoDelay() + target.getAmmoDelayAdd();
		int newAmmoRegenerationTime = ammo.getAmmoRegenerationTime() + target.getAmmoRegenerationTimeAdd();
		
		if (target.isRemoteDetonation()) {
			
			LabyrinthObject.PROPERTY_BASIC_BITS.setBit(ammo, ObjectsBasicBitsConstants.BIT_REMOTE_DETONATION, true);
			newAmmoDelay += target.getRemoteDetonationAmmoDelayAdd();
		}
		
		ammo.setAmmoPower(newAmmoPower);
		ammo.setAmmoRadius(newAmmoRadius);
		ammo.setAmmoDelay(newAmmoDelay);
		ammo.setAmmoRegenerationTime(newAmmoRegenerationTime);
	}

	private void emitProjectile(Ammunition projectile, BulletDirection bulletDirection) {
		
		enhanceAmmo(projectile);
		projectile.setLocation(target.getX(), target.getY());
		
		// The projectile starts on the actor's cell and is planted only if it can move one step
		// the way it is shot; otherwise nothing is counted or fired.
		final int way = BulletDirection.FORWARD == bulletDirection ? 1 : -1;
		if (playground.canMove(projectile, way * w, way * h)) {
			
			// Planting can return null, in which case the projectile is not registered, counted or
			// fired.
			AmmunitionController ammoController = (AmmunitionController) playground.plantObject(projectile, true);
			if (ammoController != null) {
				
				projectile.registerEventListener(this);
				
				emittedAmmo.add(projectile);
				emittedAmmoAmount++;
				
				switch (bulletDirection) {
				case FORWARD:
					ammoController.move(w, h, true);
					// A projectile shot forward while the actor is in motion but has not yet moved
					// takes over the actor's motion ratio.
					if (inMotion && !moved) {
						
						ammoController.setMotionRatio(getMotionRatio());
					}
				break;
				case BACKWARD:
					ammoController.move(-w, -h, true);
				break;
				}
				
				((BombingActor) target).setAmmoRegenerationTimeLeft(projectile.getAmmoRegenerationTime());

				switch (bulletDirection) {
				case FORWARD:
					target.fireEvent(target, BasicGameEventsPack.AMMO_FIRED_FORWARD, Event.PHONY_ARGUMENTS);
				break;
				case BACKWARD:
					target.fireEvent(target, BasicGameEventsPack.AMMO_FIRED_BACKWARD, Event.PHONY_ARGUMENTS);
				break;
				}
				
				projectile.fireEvent(projectile, BasicGameEventsPack.OBJECT_CREATED, Event.PHONY_ARGUMENTS);
			}
		}
	}

	private void prepareBomb(Ammunition bomb) {
		
		// A second bomb requested while one is pending is discarded without being enhanced.
		if (pendingBombAmmo == null) {
			
			enhanceAmmo(bomb);
			pendingBombAmmo = bomb;
		}
	}
	
	private void deployBomb() {
		
		// Plants the bomb with false, unlike projectiles. If the board returns no controller, the
		// pending bomb is simply forgotten and no slot is used.
		BasicController ammoController = playground.plantObject(pendingBombAmmo, false);
		if (ammoController == null) {
			
			pendingBombAmmo = null;
		} else {
			
			pendingBombAmmo.registerEventListener(this);
			
			emittedAmmo.add(pendingBombAmmo);
			pendingBombAmmo = null;
			
			emittedAmmoAmount++;
		}
	}
	
    public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
    	
		// Takes EXPLOSION from any source and casts it to Ammunition, then unhooks the piece and
		// frees its slot in the count.
		if (BasicGameEventsPack.EXPLOSION == event) {
			
			Ammunition ammo = (Ammunition) source;
			ammo.removeEventListener(this);
			
			emittedAmmo.remove(ammo);
			emittedAmmoAmount--;
		} else if (BasicGameEventsPack.DEATH == event && source == target) {
			
			// Death and a lost life both set off every piece still out, drop any pending bomb and
			// zero the countdown, so the actor can fire again right away.
			detonateAllEmittedAmmo();
			pendingBombAmmo = null;
			((BombingActor) target).setAmmoRegenerationTimeLeft(0);
		} else if (BasicGameEventsPack.LIFE_LOST == event && source == target) {
			
			detonateAllEmittedAmmo();
			pendingBombAmmo = null;
			((BombingActor) target).setAmmoRegenerationTimeLeft(0);
		} else if (BasicGameEventsPack.ACTION_DETONATE == event && source == target) {
			
			DetonateAmmoEventArguments realArgs = (DetonateAmmoEventArguments) args;
			detonateAmmoMarkedWithBit(realArgs.getDetonateAmmoBit());
		} else if (BasicGameEventsPack.MOVED == event && source == target) {
			
			// With constant fire, each move of the actor tries a primary shot, subject to the
			// usual ammo and countdown gate.
			if (((BombingActor) target).isConstantFire()) {
				
				usePrimaryWeapon();
			}
		}
		
		// Passes every event on to the superclass, whether it was handled here or not.
		super.eventOccured(source, event, args);
	}
	
    public void propertyChanged(LabyrinthObject source, Property property, Object oldValue, Object newValue) {
    	
		// When the actor's location changes, a pending bomb is planted on the cell it left, taken
		// from the old Point value.
		if (LabyrinthObject.PROPERTY_LOCATION == property) {
			
			Point from = (Point) oldValue;
			
			if (pendingBombAmmo != null) {
				
				pendingBombAmmo.setLocation(from.getX(), from.getY());
				deployBomb();
			}			
		}
		
		super.propertyChanged(source, property, oldValue, newValue);
	}
}
