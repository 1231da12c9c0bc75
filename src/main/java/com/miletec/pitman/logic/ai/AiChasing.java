/*
 * Chases the player by taking the path finder's first step, fleeing one greedy step in bonus mode
 * and falling back to AiDumb wandering when no usable step exists.
 */
package com.miletec.pitman.logic.ai;

import com.miletec.framework.util.tech.Point;
import com.miletec.pitman.controller.ActorController;
import com.miletec.pitman.logic.ai.path.PassabilityMap;
import com.miletec.pitman.logic.ai.path.PathFinder;

import java.util.Random;

/**
 * <b>Class implements "chasing" AI</b><br>
 * <b>AiChasing isn't thread safe</b>
 */
public final class AiChasing extends AiDumb {
	/**
	 * MOVES[0] means stay put, and the flee loop shifts each candidate relative to the previous
	 * entry, so the order of entries matters.
	 */
	private static final Point[] MOVES = {new Point(0, 0),
		                          new Point(-1, 0),
		                          new Point(0, -1),
		                          new Point(0, 1), 
		                          new Point(1, 0)};
	
	/**
	 * Separate generator used only to break distance ties when fleeing.
	 */
	private final Random random = new Random(System.nanoTime());
	private PathFinder pathFinder;
	
	public AiChasing(ActorController controller, PathFinder path) {
		super(controller);
		pathFinder = path;
	}
	
	@Override
	public void timePassed(long delta) {
		// Decisions are made only between moves, so a step in progress is never redirected.
		if (!controller.isInMotion()) {
			if (controller.getTarget().isBonusMode())
				runAwayFromPlayer(delta);
			else {
				if (pathFinder.goalTraversalAvalible()) {
					// The step is null-checked and tested with canMove; either failure hands
					// control to the inherited wandering.
					Point shiftVector = pathFinder.getFirstPathVector(controller.getTarget().getX(), controller.getTarget().getY());
					if (shiftVector != null && controller.canMove(shiftVector.getX(), shiftVector.getY())) {
						controller.move(shiftVector.getX(), shiftVector.getY(), false);
					} else {
						super.timePassed(delta);
					}
				} else {
					// wander when no path to the player is known
					super.timePassed(delta);
				}
			}
		}
	}
	
	// Greedy single step that maximizes the distance from the player
	private void runAwayFromPlayer(long delta) {
		// The goal point is taken as the player position the distances are measured from.
		PassabilityMap labyrinthMap = pathFinder.getPassibilityMap();
		Point goal = pathFinder.getGoal();
		
		Point me = new Point(controller.getTarget().getX(), controller.getTarget().getY());
		Point bestShift = MOVES[0];
		// Staying put is the baseline, so a move is chosen only if it is at least as far from the
		// goal.
		int bestDist = manhattenDist(goal, me);
		int movesNum = MOVES.length;
		for (int idx = 1; idx < movesNum; ++idx) {
			// From (5,5): idx 1 gives (4,5), idx 2 undoes (-1,0) and adds (0,-1) to give (5,4),
			// and so on.
			me.shift(-MOVES[idx - 1].getX(), -MOVES[idx - 1].getY());  // unshift from previous pos
			me.shift(MOVES[idx].getX(), MOVES[idx].getY());  // shift to next pos
			// cellInvalid is tested first so passability is queried only for cells that pass it.
			if (!labyrinthMap.cellInvalid(me.getX(), me.getY())
				&& labyrinthMap.isCellPassable(me.getX(), me.getY())) {
			  	int newDist = manhattenDist(goal, me);
				// A tie with the current best replaces it on a coin flip.
				if (newDist > bestDist || (newDist == bestDist && random.nextBoolean())) {
					bestDist = newDist;
					bestShift = MOVES[idx];
				}
			}
		}

		// No move is issued when staying put stayed best or the chosen step is refused by canMove.
		if (!MOVES[0].sameAs(bestShift) && controller.canMove(bestShift.getX(), bestShift.getY())) {
			controller.move(bestShift.getX(), bestShift.getY(), false);
		}
	}

    /**
     * Sum of axis distances, for example (1,2) to (4,0) is 3 + 2 = 5.
     */
    private int manhattenDist(Point a, Point b) {
		return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY());
	}
}
