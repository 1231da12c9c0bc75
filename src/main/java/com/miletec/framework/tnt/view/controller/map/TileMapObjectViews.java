package com.miletec.framework.tnt.view.controller.map;

import android.util.Log;

import java.util.HashMap;

/**
 * Container for tile ids. Provide querying via view name. If no
 * information about requested view is found, returns view id of the
 * "null" tile suite.
 */
public final class TileMapObjectViews {
    
    /**
     * Mask value a TileSuite falls back to when a mask has no view of its own.
     */
    public static final int NORMAL_VIEW = 0;

    private static final int VIEWS_CAPACITY = 16;

    private StubTileSuite nullTileSuite;
    private final HashMap<String, TileSuite> views;

    /**
     * Searches tile suite by its id.
     * 
     * @param setId
     * @return tile suite, or the null tile suite if none is found
     */
    private TileSuite checkedSearch(final String setId) {
        // Unknown ids are logged and answered with the null suite rather than failing.
        if (null == setId) {
            throw new IllegalArgumentException("'setId' could not be null");
        }

        TileSuite result = views.get(setId);
        if (null == result) {
            Log.e("TileMapObjectViews.checkedSearch", "can't find tile suite for id \"" + setId + "\"");
            result = nullTileSuite;
        }
        return result;
    }

    /**
     * Default constructs element and reserves enough space for views.
     */
    public TileMapObjectViews() {
        // The capacity is only an initial size; more sets can still be added.
        views = new HashMap<String, TileSuite>(VIEWS_CAPACITY);
    }

	/**
	 * Returns id of tile. If exception occurs, id of "empty" tile is returned.
     * @param setId
     *            name of set of views, to which tile belongs to
     * @param connectivityState
     *            state of tile's neighbors, represented as binary flags
     *            represented as integer.
     * @param viewNumber
     *            number of view of tile
     * @return index of tile in renderer with given parameters.
     */
	public int getViewIndex(final String setId, final int connectivityState,
            final int viewNumber) {
        // Null is rejected here; any other unknown name resolves to the null suite.
        if (setId == null) {
            throw new IllegalArgumentException(
                    "TileMapObjectViews.getViewIndex: setId must be non-null reference");
        }

        int result;
	try {
		// TileSuite.getView also throws IllegalArgumentException for a view number outside [0,
		// MAX_VIEWS_COUNT); that is not caught.
		result = checkedSearch(setId).getView(connectivityState, viewNumber);
	} catch (final TileNotFoundException e) {
		Log.e("TileMapObjectViews.getViewIndex", "Failure", e);
		// Depends on setNullView having been called; otherwise this throws NullPointerException.
		result = nullTileSuite.getView(connectivityState, viewNumber);
	}
	
        return result;
    }

    /**
	 * Returns special id, that no rendered and, possibly, is "no image" image.
	 * @return id of ground tile.
	 */
    public int getGroundTileIndex() {
        // Fixed sentinel, separate from any order id the loaded suites return.
        return Integer.MAX_VALUE;
    }
    
    /**
     * Allows to add tile sets. 
     * @param tilesSetName
     * 			name of tile set.
     * @param tilesSetViews
     * 			tile set of that set.
     */
    public void putView(final String tilesSetName, final TileSuite tilesSetViews) {
            // Replaces any suite already stored under the same name.
            views.put(tilesSetName, tilesSetViews);
    }
    
    /**
     * Sets special altenative tile set. Alternative set is returns whenever user requests
     * view of tile set, which is absent.
     * @param tileSuite
     * 			view, used as tile set of last resort.
     */
    public void setNullView(final StubTileSuite tileSuite) {
    	nullTileSuite = tileSuite;
    }
}
