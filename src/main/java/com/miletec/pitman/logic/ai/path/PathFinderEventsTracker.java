package com.miletec.pitman.logic.ai.path;

import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

/**
 * Base of the trackers that keep a path finder in step with the level: events, property changes
 * and time go to the subclass, and {@link #scanLevel(Level)} feeds it the objects already placed,
 * which never fire OBJECT_CREATED.
 */
public abstract class PathFinderEventsTracker extends EventAdapter implements TimeListener {
	/**
	 * Called by {@link #scanLevel(Level)} for every occupied cell.
	 */
	abstract void objectInCell(LabyrinthObject object, int x, int y);

	/**
	 * Reports every object of the level to {@link #objectInCell(LabyrinthObject, int, int)}.
	 */
	public void scanLevel(Level level) {
		// Columns outer, rows inner: objects are reported as (0,0), (0,1), and so on, before
		// (1,0). Empty cells are skipped.
		for (int x = 0; x < level.getWidth(); ++x) {
			for (int y = 0; y < level.getHeight(); ++y) {
				final LabyrinthObject object = level.getObject(x, y);
				if (object != null) {
					objectInCell(object, x, y);
				}
			}
		}
	}
}
