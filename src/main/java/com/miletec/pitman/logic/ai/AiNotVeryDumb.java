/*
 * Wanders corridors: keeps going straight, sometimes turns into an open side passage, and reverses
 * only at dead ends.
 */
package com.miletec.pitman.logic.ai;

import com.miletec.pitman.controller.ActorController;

public class AiNotVeryDumb extends Ai {
	/**
	 * nextInt(5) gives 0..4, and rolls below 4 keep going straight, so a turn is considered on
	 * about one roll in five.
	 */
	private static final int DIRECTION_CHANGE_MAX = 5;
	private static final int DIRECTION_CHANGE_THRESHOLD = 4;
	
	/**
	 * Current direction as a unit step, starting rightward.
	 */
	private int w = 1, h = 0;
	
	public AiNotVeryDumb(ActorController controller) {
		super(controller);
	}
	
	@Override
	public void timePassed(long delta) {
		if (!controller.isInMotion()) {
			selectDirection();
			// The chosen step is attempted even after reversing into a cell that may also be
			// blocked.
			controller.move(w, h, false);
		}
	}
	
	private void selectDirection() {
		boolean canRight = controller.canMove(1, 0);
		boolean canDown = controller.canMove(0, 1);
		boolean canLeft = controller.canMove(-1, 0);
		boolean canUp = controller.canMove(0, -1);
		// Checked against the current direction before selectDirection may change it.
		boolean canMoveForward = controller.canMove(w, h);

		if (canMoveForward) {
			// keep going straight unless a side turn is open and the roll allows a change
			int opp = rnd.nextInt(DIRECTION_CHANGE_MAX);
			// Moving horizontally, straight is kept if neither up nor down is open or the roll is
			// under 4; vertical movement tests left and right the same way.
			if (h == 0 ? 
				((!canUp && !canDown) || opp < DIRECTION_CHANGE_THRESHOLD) 
			  : (w == 0 && ((!canLeft && !canRight) || opp < DIRECTION_CHANGE_THRESHOLD)))
				return;
		}

		// turn sideways, picking randomly when both sides are open; reverse if neither is
		int turn = rnd.nextInt(2);
		// Heading right with up blocked and down open gives (0,1); with both blocked it reverses
		// to (-1,0).
		if (1 == w && h == 0) {
			if (canUp && canDown) {
				w = 0;
				if (turn == 0)
					h = -1;
				else
					h = 1;
			} else if (canUp){
				w = 0; h = -1;
			} else if (canDown) {
				w = 0; h = 1;
			} else {
				w = -1; h = 0;
			}
		} else if (w == 0 && 1 == h) {
			if (canLeft && canRight) {
				h = 0;
				if (turn == 0)
					w = -1;
				else
					w = 1;
			} else if (canLeft){
				h = 0; w = -1;
			} else if (canRight) {
				h = 0; w = 1; 
			} else {
				h = -1; w = 0;
			}
		} else if (-1 == w && h == 0) {
			if (canUp && canDown) {
				w = 0;
				if (turn == 0)
					h = -1;
				else
					h = 1;
			} else if (canUp){
				w = 0; h = -1;
			} else if (canDown) {
				w = 0; h = 1;
			} else {
				w = 1; h = 0;
			}
		} else if (w == 0 && -1 == h) {
			if (canLeft && canRight) {
				h = 0;
				if (turn == 0)
					w = -1;
				else
					w = 1;
			} else if (canLeft){
				h = 0; w = -1;
			} else if (canRight) {
				h = 0; w = 1; 
			} else {
				h = 1; w = 0;
			}
		}
	}
}
