/*
 * Rushes straight at the player when the whole known path is one repeated direction, firing
 * AIM_LOCKED and AIM_LOST as that state changes, and otherwise wanders like AiNotVeryDumb.
 */
package com.miletec.pitman.logic.ai;

import com.miletec.framework.util.tech.Point;
import com.miletec.pitman.controller.ActorController;
import com.miletec.pitman.controller.events.AiEventsPack;
import com.miletec.pitman.logic.ai.path.PathFinder;

import java.util.ArrayList;

/**
 * <b>Class implements "jumping" AI</b><br>
 * <b>AiJumping isn't thread safe</b>
 */
public final class AiJumping extends AiNotVeryDumb {
	private PathFinder pathFinder;
	/**
	 * True between firing AIM_LOCKED and AIM_LOST; keeps each event to one firing per state
	 * change.
	 */
	private boolean isJumping;
	
	public AiJumping(ActorController controller, PathFinder finder) {
		super(controller);
		if (finder == null)
			throw new IllegalArgumentException("'finder' must be non-null reference");
		pathFinder = finder;
	}
	
	/**
	 * Fires AIM_LOCKED on the target only on the first straight-line move of a run.
	 */
	private void chargeSpeedIfNeed() {
		if (!isJumping) {
			controller.getTarget().fireEvent(controller.getTarget(), AiEventsPack.AIM_LOCKED, null);
			isJumping = true;
		}
	}
	
	/**
	 * Fires AIM_LOST only if a run was active.
	 */
	private void restoreSpeed() {
		if (isJumping) {
			controller.getTarget().fireEvent(controller.getTarget(), AiEventsPack.AIM_LOST, null);
			isJumping = false;
		}
	}
	
	// returns the direction only if the whole path to the player is a straight line
	private Point getDirectionToPlayer() {
		// The path is a list of step vectors: [(1,0),(1,0),(1,0)] returns (1,0), while
		// [(1,0),(0,1)] returns null.
		if (pathFinder.goalTraversalAvalible()) {
			ArrayList<Point> pathToPlayer = pathFinder.getFullPath(controller.getTarget().getX(), controller.getTarget().getY());
			if (!pathToPlayer.isEmpty()) {
				Point startStep = pathToPlayer.get(0);
				int stepsToPlayer = pathToPlayer.size();
				for (int idx = 0; idx < stepsToPlayer; ++idx) {
					if (!pathToPlayer.get(idx).sameAs(startStep))
						return null;
				}
				return startStep;
			}
		}
		
		return null;
	}
	
	@Override
	public void timePassed(long delta) {
		if (!controller.isInMotion()) {
			// Rechecked before every move, so a bend in the path ends the run at the next
			// decision.
			Point spurtDirection = getDirectionToPlayer();
			if (spurtDirection != null) {
				chargeSpeedIfNeed();
				controller.move(spurtDirection.getX(), spurtDirection.getY(), false);
			} else {
				// Ends any active run before handing over to wandering.
				restoreSpeed(); 
				super.timePassed(delta);
			}
		}
	}
}
