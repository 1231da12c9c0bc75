/*
 * Keeps a shared PathFinder's goal and passability map in step with labyrinth events so that paths
 * lead toward the player. The player's cell becomes the goal, and any other object makes its cell
 * unpassable unless it carries one of the configured bits. Moves, deaths and location changes
 * reopen cells and mark the path data stale. timePassed then asks the finder to search again,
 * which it does only when the data is stale or the last search was cut short.
 */
package com.miletec.pitman.logic.ai.path;

import com.miletec.framework.util.tech.Point;
import com.miletec.pitman.controller.LevelController;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.PointEventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.labyrinth.properties.Property;

import java.util.ArrayList;

public final class MonstersPathFinderEventsTracker extends PathFinderEventsTracker {
    /**
     * Level controller object to ask current level for object info
     */
    private final LevelController levelController;
    /**
     * Path finder to find path on labyrinth level
     */
    private final PathFinder pathFinder;
    /**
     * This is the finder's own PassabilityMap, so each change made here shapes the next search.
     */
    private final PassabilityMap map;
    /**
     * Values of the bits that make objects invisible for monsters
     */
    private ArrayList<Integer> invisibleBitsForMonster;
    
    public MonstersPathFinderEventsTracker(PathFinder pathTraversal,
                    ArrayList<Integer> invisibleBits,  LevelController levelController) {
        if (pathTraversal == null) {
            throw new IllegalArgumentException("'pathTraversal' must be non-null reference");
        }
        if (levelController == null) {
            throw new IllegalArgumentException("'levelController' must be non-null reference");
        }
        this.levelController = levelController;
        this.pathFinder = pathTraversal;
        this.map = pathTraversal.getPassibilityMap();
        // The list is kept by reference and may be null, in which case isPassable is false for
        // every object and every non-player object blocks its cell.
        this.invisibleBitsForMonster = invisibleBits;
    }

    @Override
    final void objectInCell(LabyrinthObject object, int x, int y) {
        if (object instanceof Player) {
            pathFinder.setGoalCell(x, y);
        } else {
            if (!isPassable(object)) {
                map.cellIsUnpassable(x, y);
            }
        }
    }
    
    /**
     * Returns true as soon as any listed bit is set on the object; a null or empty list gives
     * false.
     */
    boolean isPassable(LabyrinthObject object) {
        if (invisibleBitsForMonster == null) {
            return false;
        }
        
        for (Integer passableBit : invisibleBitsForMonster) {
            if (LabyrinthObject.PROPERTY_BASIC_BITS.isBitSet(object, passableBit)) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
        if (BasicGameEventsPack.MOVED == event) {
            if (source instanceof Player) {
                pathFinder.setGoalCell(source.getX(), source.getY());
                pathFinder.pathDataIsInvalid();
            } else {
                Point shift = ((PointEventArguments) args).getPoint();
                // The shift is the move vector, so the current position minus the shift is the
                // cell just left; e.g. at (3,2) after a shift of (1,0) the object left (2,2).
                LabyrinthObject fromWhereMoved = levelController.getLevel().getRelative(source, -shift.getX(), -shift.getY());
                // The old cell is reopened only when the lookup there returns null, so a cell
                // still holding something stays as it was.
                if (fromWhereMoved == null) {
                    map.cellIsPassable(source.getX() - shift.getX(), source.getY() - shift.getY());
                }
                // As in objectInCell, the destination becomes an obstacle unless isPassable lets
                // the object through.
                if (!isPassable(source)) {
                    map.cellIsUnpassable(source.getX(), source.getY());
                }
                pathFinder.pathDataIsInvalid();
            }
        } else if (BasicGameEventsPack.OBJECT_CREATED == event) {
            // A created object is taken as one found by scanLevel: the Player is the goal.
            objectInCell(source, source.getX(), source.getY());
            pathFinder.pathDataIsInvalid();
        } else if (BasicGameEventsPack.DEATH == event) {
            // The dead object's cell is freed for the next search.
            map.cellIsPassable(source.getX(), source.getY());
            pathFinder.pathDataIsInvalid();
        }
    }

    @Override
    public void collisionOccured(LabyrinthObject source, LabyrinthObject intruder) {
    }

    @Override
    public void propertyChanged(LabyrinthObject source, Property property, Object oldValue, Object newValue) {
        if (LabyrinthObject.PROPERTY_LOCATION.equals(property)) {
            Point from = (Point) oldValue;
            if (source instanceof Player) {
                // Clearing the goal sets noGoal, so findAllPaths does nothing and findPath returns
                // an empty path until a goal is set again.
                pathFinder.setGoalCell(PathFinder.NULL_COORD, PathFinder.NULL_COORD);
            } else {
                // oldValue is the location being left, so that cell is reopened.
                map.cellIsPassable(from.getX(), from.getY());
                pathFinder.pathDataIsInvalid();
            }
        }
    }

    @Override
    public void timePassed(long delta) {
        // Runs the full search only if a goal is set and the data is stale or the front is left
        // unfinished.
        pathFinder.findAllPaths();
    }
}
