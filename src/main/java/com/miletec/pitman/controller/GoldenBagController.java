/*
 * Drives a bag that falls, or rises in antigravity mode, whenever the next cell is free, and
 * breaks it if it lands after travelling more than one cell. On each tick while the bag is not
 * moving, it either waits out the fall delay, steps one cell, or settles and resets its falling
 * state. In a collision, a falling bag hurts itself and any player or monster it lands on. A
 * player or another bag pushing from the side shoves it one cell sideways, damaging whatever else
 * sits in that cell.
 */
package com.miletec.pitman.controller;

import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.GeneralActor;
import com.miletec.pitman.labyrinth.objects.actors.GoldenBag;
import com.miletec.pitman.labyrinth.objects.actors.Monster;
import com.miletec.pitman.labyrinth.objects.actors.Player;

public class GoldenBagController extends ActorController {

	private static final int DEFAULT_DAMAGE = 100;
	private static final String SAVE_TAG_PREFIX = "GoldenBag_";
	private static final int FALLING_DELAY = 700;
	private static final int DIST_TO_BREAK = 1;
	private static final int MOVE_DOWN_X = 0;
	private static final int MOVE_DOWN_Y = 1;

	/**
	 * Sums time from delta before a fall begins. It keeps growing until it exceeds FALLING_DELAY
	 * and is reset only when a falling bag lands, so later steps of the same fall do not wait.
	 */
	private int delayCounter = 0;
	private final String saveTag;

	public GoldenBagController(GeneralActor target,
			LevelController playground, SpriteControllerFactory scf) {

		super(target, playground, scf);

		// Builds the save tag from the starting cell, so a bag at 3,7 gets GoldenBag_3_7.
		saveTag = SAVE_TAG_PREFIX + target.getX() + "_" + target.getY();
		LabyrinthObject.PROPERTY_SAVE_TAG.set(target, saveTag);

		spriteController.performMotion(staticAnimationIndex, 1L, 1, 0);
		spriteController.place(target.getX(), target.getY());
	}

	public void timePassed(long delta) {

		super.timePassed(delta);

		if (!isInMotion()) {

			GoldenBag bag = (GoldenBag) this.target;
			
			int verticalMove;
			if (bag.isAntigravityMode()) {
				
				verticalMove = -1;
			} else {

				verticalMove = 1;
			}

			if (canMove(MOVE_DOWN_X, verticalMove)) {

				LabyrinthObject obj = playground.getLevel().getObject(
						target.getX() + MOVE_DOWN_X,
						target.getY() + verticalMove);
				
				// A bag in the next cell stops the fall just as a blocked cell does, so bags
				// stack.
				if ((obj == null) || !(obj instanceof GoldenBag)) {					

					// With a delta of 16 the counter passes 700 after 44 ticks (704). The bag then
					// steps one cell and its falling distance grows by one.
					if (FALLING_DELAY < delayCounter) {

						move(MOVE_DOWN_X, verticalMove, false);

						bag.setFalling(true);
						bag.setFallingDist(bag.getFallingDist() + 1);
					} else {

						delayCounter += delta;
					}

					return;
				}
			}
			
			if (bag.isFalling()) {
				
				// The bag breaks only after travelling more than one cell: a drop of two cells
				// breaks it, while a drop of one does not.
				if (DIST_TO_BREAK < bag.getFallingDist()) {
					
					bag.setBroken(true);
				}
				
				bag.setFalling(false);
				bag.setFallingDist(0);
				delayCounter = 0;
			}
		}
	}

	public void collisionOccured(LabyrinthObject source,
			LabyrinthObject intruder) {

		super.collisionOccured(source, intruder);

		if (source instanceof GoldenBag) {

			GoldenBag bag = (GoldenBag) source;

			// A falling bag hitting a player or monster deals 100 damage to both.
			if (bag.isFalling()
					&& ((intruder instanceof Player) || (intruder instanceof Monster))) {

				bag.inflictDamage(DEFAULT_DAMAGE);
				intruder.inflictDamage(DEFAULT_DAMAGE);
			} else if (!bag.isFalling()
					&& ((intruder instanceof Player) || (intruder instanceof GoldenBag))) {

				// Pushing needs a horizontal offset, so a player or bag in the same column does
				// not push.
				if (bag.getX() != intruder.getX()) {

					// Push the bag one cell further away from the intruder.
					tryToMoveAndDestruct(source.getX() * 2 - intruder.getX(),
							bag.getY());
				}
			}
		}
	}

	/**
	 * Takes absolute cell coordinates, and cells outside the level do nothing. Any object there
	 * other than a bag or player is damaged first. The cell is then read again, and the bag moves
	 * in if it is empty or holds a bag.
	 */
	private void tryToMoveAndDestruct(int x, int y) {

		int lWidth = playground.getLevel().getWidth();
		int lHeight = playground.getLevel().getHeight();

		if ((x >= 0) && (lWidth > x) && (y >= 0) && (lHeight > y)) {

			LabyrinthObject obj = playground.getLevel().getObject(x, y);
			if ((obj != null) && !(obj instanceof GoldenBag)
					&& !(obj instanceof Player)) {

				obj.inflictDamage(DEFAULT_DAMAGE);
			}

			obj = playground.getLevel().getObject(x, y);
			if ((obj == null) || (obj instanceof GoldenBag)) {

				move(x - target.getX(), y - target.getY(), false);
			}
		}
	}
}
