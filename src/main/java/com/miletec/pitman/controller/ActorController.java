package com.miletec.pitman.controller;

import com.miletec.framework.tnt.view.controller.sprite.SpriteController;
import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.labyrinth.objects.ControlledLabyrinthObject;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.GeneralActor;
import com.miletec.pitman.labyrinth.properties.Property;

/**
 * Basic movable object controller.
 * Extends BasicController, so able to receive all events, send them, work with properties and collisions.
 * 
 */
public class ActorController extends BasicController {

	protected int motionAnimationIndex = -1;
	protected int normalMotionAnimationIndex = -1;
	protected int bonusMotionAnimationIndex = -1;

	protected boolean inMotion = false; /** Shows whenever physical object is moving. */

	protected int motionSpeed = 0; /** Motion speed (in ms), get from the target. */
	protected boolean moved = true; /** Shows whenever physical object moved somewhere. */
	protected boolean moveWhileCan = false; /** Shows whenever physical object moves as far as cannot to do it again. */
	/**
	 * Motion time, includes: 1) position of moved 2) time, passed from start of the motion (main purpose is -
	 * sprite animations).
	 */
	protected int motionTime = 0;

	/**
	 * Kept after a motion ends so that a rotation check or a repeated move can compare against the
	 * last direction.
	 */
	protected int w = 0; /** Horizontal motion direction. */
	protected int h = 0; /** Vertical motion direction. */


	public ActorController(GeneralActor target, LevelController playground, SpriteControllerFactory scf) {
		super(target, playground, scf);
		init();
	}


	private void init() {
		normalMotionAnimationIndex = normalStaticAnimationIndex;
		if (!"UNKNOWN_IMAGE".equals(getCastedTarget().getMotionAnimationId())) {
			Sprite normalMotionSprite = scf.getSpritesCreator().createAnimatedSprite(
					getCastedTarget().getMotionAnimationId(), target.getZ());
			normalMotionAnimationIndex = spriteController.addAnimation(normalMotionSprite);
		}

		bonusMotionAnimationIndex = bonusStaticAnimationIndex;
		if (!"UNKNOWN_IMAGE".equals(getCastedTarget().getBonusMotionAnimationId())) {
			Sprite bonusMotionSprite = scf.getSpritesCreator().createAnimatedSprite(
					getCastedTarget().getBonusMotionAnimationId(), target.getZ());
			bonusMotionAnimationIndex = spriteController.addAnimation(bonusMotionSprite);
		}

		if (target.isBonusMode()) {
			motionAnimationIndex = bonusMotionAnimationIndex;
		} else {
			motionAnimationIndex = normalMotionAnimationIndex;
		}
	}


	@Override
	protected void cleanup() {
		// Let the parent class do the rest 
		super.cleanup();
	}


	/**
	 * Motion logic is implemented here. Other objects (outside this one) moves objects by move() call.
	 */
	public void timePassed(long delta) {
		// A move lasts motionSpeed ms. The logical cell change happens at the halfway point, and
		// the sprite goes back to static at the end.
		if (inMotion) {
			// increase time, passed from motion attempt
			motionTime += delta;

			// handle, if the motion has already been finished and its halfway move made
			if (moved && motionSpeed <= motionTime) {
				// we're not moving anymore: switch back to the static sprite
				inMotion = false;
				// Duration 1 points the static sprite in the direction of travel without animating
				// it.
				spriteController.performMotion(staticAnimationIndex, 1, w, h);
				spriteController.animateImage(staticAnimationIndex, SpriteController.INFINITY_ANIMATION);
				spriteController.place(target.getX(), target.getY());

				// check, whenever we are still moving
				if (moveWhileCan) {
					// Chains the next step as soon as this one ends; the chain stops when move
					// finds the way blocked.
					move(w, h, moveWhileCan);
				}
			} else if (motionSpeed / 2 <= motionTime) {
				// moved guards the halfway step so the playground move runs once per motion, even
				// across many ticks.
				if (!moved) {
					// move
					moved = true;
					boolean success = this.playground.move(target, w, h);
					// inMotion is rechecked because playground.move may fire a location change
					// that restarts the motion through propertyChanged.
					if (!success && inMotion) {
						// the move failed, so play the motion animation back
						spriteController.invertMotion();
					}
				}
			}
		}
	}


	/**
	 * @return ratio of sprite movement animation current state.
	 */
	protected float getMotionRatio() {
		// Ranges from 0 up to about 1. With speed 400 and 100 ms elapsed the ratio is 0.25. Not
		// moving gives 0, which avoids dividing by a zero speed.
		return !inMotion ? 0 : (float) motionTime / motionSpeed;
	}


	/**
	 * Restores saved motion ratio into the current actor.
	 */
	protected void setMotionRatio(float motionRatio) {
		if (inMotion) {
			// Only forward jumps smaller than half a motion are allowed, so the halfway move is
			// not skipped or replayed.
			float motionDiff = motionRatio - getMotionRatio();
			if (0 != motionDiff) {
				if (Math.abs(motionDiff) < 0.5F) {
					if (0 > motionDiff) {
						throw new RuntimeException("This implementation does not supports motion rollback");
					} else {
						// With speed 400 and a diff of 0.25, both the motion and the animation
						// jump ahead by 100 ms.
						int skipMillis = (int) (motionSpeed * motionDiff);
						motionTime += skipMillis;
						spriteController.getAnimationSpeedControl(motionAnimationIndex).skip(skipMillis);
					}
				} else {
					throw new RuntimeException(
							"Motion ration can be set lower than 0.5 only if we are not moved yet, higher or equals than 0.5 if we moved");
				}
			}
		}
	}


	/**
	 * Check whenever the object can move right now in specified direction.
	 * 
	 * @see move() documentation.
	 */
	public boolean canMove(int w, int h) {
		return playground.canMove(target, w, h);
	}


	/**
	 * Moves this physical object in specified direction.
	 * 
	 * @return true: if the object is actually move, false: the object cannot move in this direction right now.
	 */
	public boolean move(int w, int h, boolean moveWhileCan) {
		// While moving, a request in the same direction keeps a continuous move going, and a
		// different direction cancels it. Either way the call returns false.
		if (inMotion) {
			// We're busy doing something else
			if ((w != this.w) || (h != this.h)) {
				// A request in another direction while moving stops the continuous motion
				this.moveWhileCan = false;
			}
			return false;
		}

		if (playground.canMove(target, w, h)) {
			inMotion = true;
			// The speed is read when each move starts, so a speed change takes effect on the next
			// step.
			motionSpeed = getCastedTarget().getSpeed();
			moved = false;
			motionTime = 0;
			this.moveWhileCan = moveWhileCan;
			this.w = w;
			this.h = h;
			((GeneralActor) target).setLastMotionDirectionX(w);
			((GeneralActor) target).setLastMotionDirectionY(h);
			spriteController.place(motionAnimationIndex, target.getX(), target.getY());
			spriteController.performMotion(motionAnimationIndex, motionSpeed, w, h);

			// report, that we about to move somewhere
			target.fireEvent(target, BasicGameEventsPack.MOVE_INITIATED, Event.PHONY_ARGUMENTS);
			return true;
		}

		// A blocked request also ends any continuous motion.
		this.moveWhileCan = false;
		return false;
	}


	/**
	 * Moves or rotates if we need, specified x-direction and y-direction
	 * 
	 * @return true: if the object is supposed to move, false: the object cannot move in this direction right now.
	 */
	public boolean moveOrRotate(int w, int h, boolean moveWhileCan) {
		// While still, the first request in a new direction only turns the sprite. A second
		// request in the same direction actually moves.
		if (!inMotion && ((this.w != w) || (this.h != h))) {
			// We're not moving, but we will - set the right sprite and return
			this.w = w;
			this.h = h;
			spriteController.performMotion(staticAnimationIndex, 1, w, h);
			spriteController.animateImage(staticAnimationIndex, SpriteController.INFINITY_ANIMATION);
			spriteController.place(target.getX(), target.getY());
			
			// we're not actually moving, just rotating
			return true;
		} else {
			return move(w, h, moveWhileCan);
		}
	}


	private GeneralActor getCastedTarget() {
		return (GeneralActor) target;
	}


	/**
	 * @return whether the object is in motion right now.
	 */
	public boolean isInMotion() {
		return inMotion;
	}


	/**
	 * Reacts to location and bonus mode changes of the target.
	 */
	@Override
	public void propertyChanged(LabyrinthObject source, Property property, Object oldValue, Object newValue) {
		// If any state of an object changes, we've to be ready for it
		if (target == source) {
			if (LabyrinthObject.PROPERTY_LOCATION == property) {
				// inMotion is cleared first, because move refuses to start while a motion is in
				// progress.
				if (inMotion) {
					// we somehow moved while waiting for a proper moment while to move again.
					// Repeat moving in the last direction to recalc the sprite position
					inMotion = false;
					move(w, h, moveWhileCan);
				} else {
					// recalc sprite position
					spriteController.stop();
					spriteController.animateImage(staticAnimationIndex, SpriteController.INFINITY_ANIMATION);
					spriteController.place(target.getX(), target.getY());
				}
			} else if (ControlledLabyrinthObject.PROPERTY_BONUS_MODE == property) {
				// Only the index is swapped, so the sprite in use changes on the next move.
				if (((Boolean) newValue).booleanValue()) {
					motionAnimationIndex = bonusMotionAnimationIndex;
				} else {
					motionAnimationIndex = normalMotionAnimationIndex;
				}
			}
		}
		super.propertyChanged(source, property, oldValue, newValue);
	}
}
