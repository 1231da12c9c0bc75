/*
 * Tests PathFinder on its own, and together with MonstersPathFinderEventsTracker, which gets
 * events from the objects registered with it. On timePassed the tracker updates the finder and
 * searches. Each test gets a new 4×1 level and finder. put places an object at column x of row 0
 * with the given basic bits and registers the tracker as its listener. create fires OBJECT_CREATED
 * for an object, and scanLevel reads the placement directly instead.
 */
package com.miletec.pitman.logic.ai.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miletec.pitman.controller.LevelController;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.ObjectsBasicBitsConstants;
import com.miletec.pitman.labyrinth.objects.actors.Monster;
import com.miletec.pitman.labyrinth.objects.actors.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Path finders and the monsters' tracker as ActionData wires them: the tracker feeds the finder
 * from level events and searches on each tick, the autopilot sets a goal and calls findPath.
 */
@RunWith(RobolectricTestRunner.class)
public class PathFinderTest {
	private final Level level = new Level(4, 1);
	private final PathFinder finder = new PathFinder(4, 1);

	private <T extends LabyrinthObject> T put(final T object, final int x, final int bits, final MonstersPathFinderEventsTracker tracker) {
		object.setLocation(x, 0);
		LabyrinthObject.PROPERTY_BASIC_BITS.set(object, bits);
		level.setObject(object, x, 0);
		object.registerEventListener(tracker);
		return object;
	}

	private static void create(final LabyrinthObject object) {
		object.fireEvent(object, BasicGameEventsPack.OBJECT_CREATED, Event.PHONY_ARGUMENTS);
	}

	@Test
	public void theAutopilotPathIsFoundAndTheNextTickCompletesTheSearch() {
		// . . . . . . .
		// . G # . . . .    the goal G is tapped, the player stands at P, # are walls
		// . # P . . . .
		final PathFinder map = new PathFinder(7, 3);
		map.getPassibilityMap().cellIsUnpassable(2, 1);
		map.getPassibilityMap().cellIsUnpassable(1, 2);
		map.setGoalCell(1, 1);
		// The walls block G's right side and P's left side, so the route goes through column 3 and
		// row 0: right, up, up, left, left, down, which is six steps.
		assertEquals(6, map.findPath(2, 2).size());
		// the search stopped at the player; the tracker's tick searches the rest
		assertFalse(map.goalTraversalAvalible());
		// Completes the search over the whole grid, as the tracker's tick does.
		map.findAllPaths();
		assertTrue(map.goalTraversalAvalible());
		// From (6,2) the route is eight steps. It goes left and up to row 0 around the wall at
		// (2,1), then down into G from (1,0).
		assertEquals(8, map.getFullPath(6, 2).size());
	}

	@Test
	public void aCreatedPlayerIsTheGoalPastACreatedObjectOfAConfiguredInvisibleBit() {
		// Objects carrying BIT_INVISIBLE_FOR_DIGGING_MONSTER are the configured bit for this
		// tracker.
		final MonstersPathFinderEventsTracker tracker = new MonstersPathFinderEventsTracker(finder,
				new ArrayList<Integer>(Arrays.asList(ObjectsBasicBitsConstants.BIT_INVISIBLE_FOR_DIGGING_MONSTER)), new LevelController(level));
		create(put(new Player(), 0, 0, tracker));
		create(put(new Monster(), 1, 1 << ObjectsBasicBitsConstants.BIT_INVISIBLE_FOR_DIGGING_MONSTER, tracker));
		// The tick handles the queued created events and then searches.
		tracker.timePassed(40);
		assertTrue(finder.goalTraversalAvalible());
		// Three steps from column 3 to the player at column 0 pass through the monster's cell at
		// column 1, so that cell was not blocked.
		assertEquals(3, finder.getFullPath(3, 0).size());
	}

	@Test
	public void anObjectInvisibleToMonstersBlocksNoCellItMovesTo() {
		final MonstersPathFinderEventsTracker tracker = new MonstersPathFinderEventsTracker(finder,
				new ArrayList<Integer>(Arrays.asList(ObjectsBasicBitsConstants.BIT_INVISIBLE_FOR_MONSTER)), new LevelController(level));
		put(new Player(), 0, 0, tracker);
		final Monster ghost = put(new Monster(), 1, 1 << ObjectsBasicBitsConstants.BIT_INVISIBLE_FOR_MONSTER, tracker);
		// Reads the placement from the level, since no created events were fired.
		tracker.scanLevel(level);
		level.setObject(null, 1, 0);
		level.setObject(ghost, 2, 0);
		// The ghost moves from column 1 to column 2 in the level, and its move goes to the
		// tracker.
		ghost.move(1, 0);
		tracker.timePassed(40);
		// Three steps from column 3 to column 0 cross both the old and the new cell, so neither
		// was marked blocked.
		assertEquals(3, finder.getFullPath(3, 0).size());
	}
}
