package com.miletec.framework.tnt.view.controller.map;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class, that represents map of views for tile.
 */
class TileSuite {
	
	/**
	 * Initial capacity of each per-view map; masks are not limited to this range.
	 */
	public final static int MAX_NEIGHBOURS_MASKS = 16;
	public final static int MAX_VIEWS_COUNT = 4;
	
	/**
	 * One map per view number, each from neighbour mask to tile id.
	 */
	private final ArrayList<HashMap<Integer, Integer>> views;

	/**
	 * Default constructor. Requires necessary room to store tile set and
	 * allocates memory for views. However, during construction tile doesn't
	 * contain any views.
	 */
	public TileSuite() {
		views = new ArrayList<HashMap<Integer, Integer>>(
				MAX_VIEWS_COUNT);

		// allocate views
		for (int index = 0; MAX_VIEWS_COUNT > index; ++index) 
			views.add(new HashMap<Integer, Integer>(MAX_NEIGHBOURS_MASKS));
	}
	
	/**
	 * Check whether view number lies in allowed diapason.
	 */
	private static void checkViewIndex(final int viewNumber) {
		if (0 > viewNumber || MAX_VIEWS_COUNT <= viewNumber)
			throw new IllegalArgumentException(
					"TileSuite: viewNumber must lies in [0..MAX_VIEWS_COUNT)");
	}

	/**
	 * Returns view for set of neighbours cells.
	 * 
	 * @param neighboursMask
	 *            binary mask of neighbour cells (neighbours from all directions
	 *            are scanned).
	 * @param viewNumber
	 *            number of view.
	 * @return index of view.
	 */
	public int getView(int neighboursMask, int viewNumber)
			throws TileNotFoundException {
		// Lookup first tries the exact mask, then the NORMAL_VIEW mask 0, and throws only when
		// both are absent.
		checkViewIndex(viewNumber);

		Integer view = views.get(viewNumber).get(neighboursMask);
		// if view was not found, returns view for mask == 0.
		if (null == view)
			view = views.get(viewNumber).get(TileMapObjectViews.NORMAL_VIEW);
		if (null == view)
			throw new TileNotFoundException(neighboursMask, viewNumber);

		return view.intValue();
	}

	/**
	 * Sets view for given parameters.
	 * 
	 * @param neighboursMask
	 *            binary mask of neighbours.
	 * @param viewNumber
	 *            number of tile's view.
	 * @param viewId
	 *            id of logic cell, which will be drawn if given parameters
	 *            (neighboursMask and viewNumber) are specified.
	 */
	public void setView(final int neighboursMask, final int viewNumber,
			final int viewId) {
		// Overwrites any id already set for the same mask and view number.
		checkViewIndex(viewNumber);
		views.get(viewNumber).put(Integer.valueOf(neighboursMask),
				Integer.valueOf(viewId));
	}
}
