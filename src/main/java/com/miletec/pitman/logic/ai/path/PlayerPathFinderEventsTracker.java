/*
 * Builds paths for the player by wrapping a monster tracker around the same PathFinder and
 * forwarding most callbacks to it. The wrapped tracker treats objects with
 * BIT_INVISIBLE_FOR_MONSTER as passable. This class blocks their cells again after creation or a
 * move, and it drops created objects that the player pathfinder ignores.
 */
package com.miletec.pitman.logic.ai.path;

import com.miletec.pitman.controller.LevelController;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.ObjectsBasicBitsConstants;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.labyrinth.objects.weapons.Ammunition;
import com.miletec.pitman.labyrinth.properties.Property;

import java.util.ArrayList;

public final class PlayerPathFinderEventsTracker extends PathFinderEventsTracker {
    /**
     * Shares the pathFinder below, so both trackers write into the same PassabilityMap.
     */
    private final MonstersPathFinderEventsTracker monstersTracker;
    private final PathFinder pathFinder;
    
    public PlayerPathFinderEventsTracker(PathFinder traversalBuilder, LevelController levelController) {
        final ArrayList<Integer> invisibleMonsterBits = new ArrayList<Integer>();
        // bit 0: object is invisible for monsters
        invisibleMonsterBits.add(ObjectsBasicBitsConstants.BIT_INVISIBLE_FOR_MONSTER);
        
        // Passes exactly one passable bit, so the wrapped tracker lets only monster-invisible
        // objects through.
        this.monstersTracker = new MonstersPathFinderEventsTracker(traversalBuilder, invisibleMonsterBits, levelController);
        this.pathFinder = traversalBuilder;
    }

    @Override
    public void propertyChanged(LabyrinthObject source, Property property, Object oldValue, Object newValue) {
        // Location changes are handled only by the wrapped tracker: the player loses its goal, and
        // any other object frees the cell it left.
        monstersTracker.propertyChanged(source, property, oldValue, newValue);
    }

    @Override
    public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
        if (BasicGameEventsPack.OBJECT_CREATED == event) {
            // Created objects hidden from the player pathfinder, and any Ammunition, are ignored
            // outright, so they neither change the map nor make the path data stale.
            if (!visibleForPlayer(source) || (source instanceof Ammunition)) {
                return;
            }
        }
        
        monstersTracker.eventOccured(source, event, args);
        
        // Runs after the monster rules, so an object monsters may pass still blocks the player
        // where it is created visible to them or where it moves.
        if ((BasicGameEventsPack.OBJECT_CREATED == event) || (BasicGameEventsPack.MOVED == event)) {
            if (invisibleForMonsters(source)) {
                pathFinder.getPassibilityMap().cellIsUnpassable(source.getX(), source.getY());
                pathFinder.pathDataIsInvalid();
            }
        }
    }
    
    private boolean invisibleForMonsters(LabyrinthObject source) {
        return LabyrinthObject.PROPERTY_BASIC_BITS.isBitSet(source, ObjectsBasicBitsConstants.BIT_INVISIBLE_FOR_MONSTER);
    }

    @Override
    public void collisionOccured(LabyrinthObject source, LabyrinthObject intruder) {
        monstersTracker.collisionOccured(source, intruder);
    }

    @Override
    public void timePassed(long delta) {
        // Each time step lets the wrapped tracker rerun the search when needed.
        monstersTracker.timePassed(delta);
    }

    @Override
    final void objectInCell(LabyrinthObject object, int x, int y) {
        // Visibility is tested first, so a Player sets the goal only when it carries the
        // invisible-for-player bit; otherwise its own cell becomes unpassable.
        if (visibleForPlayer(object)) {
            pathFinder.getPassibilityMap().cellIsUnpassable(x, y);
        } else if (object instanceof Player) {
            pathFinder.setGoalCell(x, y);
        }
    }
    
    /**
     * True when the invisible-for-player bit is clear.
     */
    private boolean visibleForPlayer(LabyrinthObject object) {
        // bit 2: object is invisible for player
        return !LabyrinthObject.PROPERTY_BASIC_BITS.isBitSet(object, ObjectsBasicBitsConstants.BIT_INVISIBLE_FOR_PLAYER_PATHFINDER);
    }
}
