/*
 * Builds and maintains the tile map for a level. renderLabyrinthOnMap walks every cell once: it
 * sets back tiles, decoration decals, border decals for empty cells, front tiles for destructible
 * objects and background decals for indestructible ones. It also adds object and tunnel lights
 * through the LightmapController. The rendered level is remembered, and all later neighbour
 * lookups go through it, so rendering must come before objectDestroyed or property handling. Tile
 * choice depends on a four-bit mask of qualifying neighbours, computed through two reusable
 * holders. Destroying an object recomputes its neighbours and its own cell and clears its front
 * tile.
 */
package com.miletec.pitman.view.controller.map;

import android.content.res.Resources;
import android.util.Log;

import com.miletec.framework.tnt.view.controller.map.TileMapObjectViews;
import com.miletec.framework.tnt.view.graphics.render.tile.TileView;
import com.miletec.pitman.R;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.DrawableOnTileMap;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.tiles.Decoration;
import com.miletec.pitman.labyrinth.tiles.LabyrinthTile;
import com.miletec.pitman.view.controller.lightmap.LightmapController;

import java.util.Set;
import java.util.TreeSet;

/**
 * Renders labyrinth tiles, decorations and objects on a tile map and keeps
 * the map updated when objects change or are destroyed.
 */
public final class TileMapController extends EventAdapter {
	private static final String OBJECT_NAME_ANIMATED_WALL = "object_animated_undestructable";
	private static final String OBJECT_NAME_LEVEL_EXIT = "object_level_exit";
	private static final String OBJECT_NAME_SPAWNING_PIT_QUEEN = "object_spawning_pit_queen";
	
	/**
	 * Every element of this {link TreeSet} will mask addition of their game
	 * objects to tile map. Game objects which is contained in this list will not
	 * be added on a map. Light emitters still emit.
	 */
	private static final Set<String> OBJECTS_TO_IGNORE = new TreeSet<String>();
	static {
		OBJECTS_TO_IGNORE.add(OBJECT_NAME_ANIMATED_WALL);
		OBJECTS_TO_IGNORE.add(OBJECT_NAME_LEVEL_EXIT);
		OBJECTS_TO_IGNORE.add(OBJECT_NAME_SPAWNING_PIT_QUEEN);
	}
	
	/**
	 * Objects whose destruction does not reset the decal of their own cell.
	 */
	private static final Set<String> DESTROYED_OBJECTS_TO_IGNORE = new TreeSet<String>();
	static {
		DESTROYED_OBJECTS_TO_IGNORE.add(OBJECT_NAME_SPAWNING_PIT_QUEEN);
	}

	/**
	 * This is the radius, in cells, of the light added under an empty cell whose top neighbour
	 * qualifies; LightmapController scales it by the cell size.
	 */
	private static final float TUNNEL_LIGHTS_RADIUS = 1.2f;
	
	private final int tunnelLightsColor;
	
	/** Count of entries in {@link #NEIGHBOURS_SHIFTS} */
	private static final int NEIGHBOURS_COUNT = 4;
	
	/** See {@link #NEIGHBOURS_COUNT} */
	private static final int[][] NEIGHBOURS_SHIFTS = {
		{1, 0}, {0, -1}, {-1, 0}, {0, 1}	
	};
	
	/**
	 * This is bit 1 of the mask, matching the {0, -1} offset.
	 */
	private static final int TOP_NEIGHBOUR_EXISTS = 2;
	
	private static final int X = 0;
	
	private static final int Y = 1;
	
	private final LightmapController lightmapController;
	
	private final TileView tileMap;
	private final TileMapObjectViews tileIndices;

	/** Utility for {@link TileMapController#getNeighboursMask(LabyrinthEntityHolder)} on empty cells */
	private final EmptyCellHolder emptyCellHolder = new EmptyCellHolder();
	/** Utility for {@link TileMapController#getNeighboursMask(LabyrinthEntityHolder)} on objects */
	private final ObjectHolder objectHolder = new ObjectHolder();

	/** Level used for neighbour lookups */
	private Level lastRenderedLevel;
	
	/**
	 * Only controllable and tileIndexer are checked. resources is used at once, and
	 * lightmapController is used during rendering without a check.
	 */
	public TileMapController(Resources resources, final TileView controllable, final TileMapObjectViews tileIndexer, final LightmapController lightmapController) {
		if (controllable == null || tileIndexer == null)
			throw new IllegalArgumentException(
					"TileMapController.TileMapController: all arguments must be non-null");
		this.tileMap = controllable;
		this.tileIndices = tileIndexer;
		this.lightmapController = lightmapController;
		this.tunnelLightsColor = resources.getColor(R.color.tunnels_lights_color);
	}
	
	/**
	 * Builds a four-bit mask, so matching neighbours to the right and below set bits 0 and 3,
	 * giving 9.
	 */
	private static int getNeighboursMask(LabyrinthEntityHolder entity) {
		int result = 0;
		for (int shift = 0; shift != NEIGHBOURS_COUNT; ++shift) {
			int x = NEIGHBOURS_SHIFTS[shift][X];
			int y = NEIGHBOURS_SHIFTS[shift][Y];
			if (entity.isNeighbourTheSame(x, y))
				result |= 1 << shift;
		}
		return result;
	}

	/**
	 * The holder keeps this object until the next setSlave call.
	 */
	private int getTileTag(final LabyrinthObject controlled, final int imageTag) {
		objectHolder.setSlave(controlled);
		final int neighbours = getNeighboursMask(objectHolder);
		return tileIndices.getViewIndex(controlled.getImageId(), neighbours, imageTag);
	}

	private int getTileTag(final LabyrinthObject controlled) {
		// The cast requires the object to implement DrawableOnTileMap.
		return getTileTag(controlled, ((DrawableOnTileMap)controlled).getImageTag());
	}

	private void setFront(final LabyrinthObject source) {
		if (source == null)
			Log.e("TileMapController.addPermanentDecal", "'source' must be non-null reference");
		else {
			tileMap.setFrontTile(getTileTag(source),
					source.getX(), source.getY());
			// Registering destructible objects is what routes their image tag changes to
			// propertyChanged.
			if (source.isDestructable())
				source.registerEventListener(this);
		}
	}
	
	public void renderLabyrinthOnMap(final Level level) {
		if (level == null) 
			Log.e("TileMapController.addPermanentDecal", "'level' must be non-null reference");
		else {
			lastRenderedLevel = level;
			final int width = level.getWidth();
			final int height = level.getHeight();
			
			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width; ++x) {
					final LabyrinthObject object = level.getObject(x, y);
					final LabyrinthTile tile = level.getTile(x, y);
					
					if (object != null && object.getLightColor() != 0) { //Will not be registered, because created before
						lightmapController.addLight(object);
					}
					if (tile == null) {
						Log.e("TileMapController.renderLabyrinthOnMap", "level.getTile(i, j) returned null");
					} else {
						// Base tiles and decorations are looked up with mask 0 and tag 0.
						final int basicTag = tileIndices.getViewIndex(tile.getId(), 0, 0);
						tileMap.setBackTile(basicTag, x, y);
						for (final Decoration decoration : tile.getDecorations()) {
							final int decorationTag = tileIndices.getViewIndex(decoration.getId(), 0, 0);
							if (decoration.getType() == 0) {
								//Decal at 0 depth must always be background decal
								tileMap.addDecal(decorationTag, x, y);
							} else {
								tileMap.addDecal(decorationTag, x, y, 0, -1L);
							}
						}
						// A cell without a tile-map-drawable object gets a border decal from its
						// neighbours. If that object is in OBJECTS_TO_IGNORE, the decal and tunnel
						// light are skipped, but the object light added above stays.
						if (object == null || !(object instanceof DrawableOnTileMap)) {
							if (object != null && OBJECTS_TO_IGNORE.contains(object.getId()))
								continue;
							
							setupEmptyCellDecal(y, x, tile, false);
						} else if (object.isDestructable()) {
							setFront(object);
						} else {
							//When is not destructable, then it will never die, so we can stay
							//This game object on a decor background layer.
							tileMap.addDecal(getTileTag(object), x, y);
						}
					}
				}
			}
			
			/*
			 * Drop the reference to the last handled object.
			 */
			objectHolder.setSlave(null);
			
			// This runs once, after every cell has been set.
			tileMap.preprocessData();
		}
	}
	
	/**
	 * Delegates to addLight, which does nothing if the player already has a light.
	 */
	public void addLightOnPlayerIfNeed(final LabyrinthObject player) {
		lightmapController.addLight(player);
	}

	/**
	 * Recomputes one empty cell. It picks a border image from a qualifying neighbour, adds a
	 * tunnel light when the top neighbour qualifies, then replaces the cell's decals with a border
	 * decal for the mask. When checkIfNeedRemoveLight is false, as in the first render, existing
	 * static lights are left untouched.
	 */
	private void setupEmptyCellDecal(final int y, final int x, final LabyrinthTile emptyCell, final boolean checkIfNeedRemoveLight) {
		String viewId = getNeighboursViewId(emptyCell);
		if (viewId != null) {
			emptyCellHolder.setSlave(emptyCell);
			int neighbours = getNeighboursMask(emptyCellHolder);
			
			if ((neighbours & TOP_NEIGHBOUR_EXISTS) != 0) {
				lightmapController.addLight(x, y, TUNNEL_LIGHTS_RADIUS,
						tunnelLightsColor);
			} else if (checkIfNeedRemoveLight) {
				lightmapController.removeLight(x, y);
			}
			
			// Any decals already on the cell are cleared before the border decal is added.
			tileMap.removeDecals(x, y);
			if (neighbours != 0) {
				final int decalTag = tileIndices.getViewIndex(viewId, neighbours, 0);
				tileMap.addDecal(decalTag, x, y, 0, -1L, true);
			}
		} else {
			tileMap.removeDecals(x, y);
			if (checkIfNeedRemoveLight) {
				lightmapController.removeLight(x, y);
			}
		}
	}
	
	/**
	 * Scans neighbours in mask order and uses the last character of the first qualifying
	 * neighbour's image id, so an id ending in 3 gives terrain_border_3. The image id must be
	 * non-empty.
	 */
	private String getNeighboursViewId(LabyrinthTile emptyCell) {
		for (int shift = 0; shift != NEIGHBOURS_COUNT;  ++shift) {
			int x = NEIGHBOURS_SHIFTS[shift][X];
			int y = NEIGHBOURS_SHIFTS[shift][Y];
			final LabyrinthObject relative = lastRenderedLevel.getRelativeObject(emptyCell, x, y);
			if (relative != null && (relative instanceof DrawableOnTileMap || OBJECT_NAME_ANIMATED_WALL.equals(relative.getId()))) {
				final String imageId = relative.getImageId();
				return "terrain_border_" + imageId.charAt(imageId.length() - 1);
			}
		}
		return null;
	}
	
	/**
	 * Requires renderLabyrinthOnMap to have set lastRenderedLevel.
	 */
	public void objectDestroyed(final LabyrinthObject object) {
		if (object == null) {
			Log.e("TileMapController.addPermanentDecal", "'object' must be non-null pointer");
		} else {
			for (int i = 0; i != NEIGHBOURS_COUNT; ++i) {
				int x = NEIGHBOURS_SHIFTS[i][X];
				int y = NEIGHBOURS_SHIFTS[i][Y];
				final LabyrinthObject element = lastRenderedLevel.getRelative(object, x, y);
				// Neighbour cells without a drawable object are recomputed as empty cells, which
				// may add or remove their tunnel light. Destructible drawable neighbours get a new
				// front tile because their neighbour mask changes.
				if (element == null || !(element instanceof DrawableOnTileMap)) {
					final LabyrinthTile tile = lastRenderedLevel.getRelativeTile(object, x, y);
					if (tile != null) {
						if (element != null && OBJECTS_TO_IGNORE.contains(element.getId()))
							continue;
						
						setupEmptyCellDecal(tile.getY(), tile.getX(), tile, true);
					}
				} else if (element.isDestructable()) {
					tileMap.setFrontTile(getTileTag(element), 
							element.getX(), element.getY());
				}
			}
			
			final int x = object.getX();
			final int y = object.getY();
			
			// Objects in DESTROYED_OBJECTS_TO_IGNORE leave their own cell's decals untouched.
			// Otherwise the cell is recomputed, unless whatever now stands there is itself
			// ignored.
			if (!DESTROYED_OBJECTS_TO_IGNORE.contains(object.getId())) {
				LabyrinthObject relative = lastRenderedLevel.getObject(x, y);
				
				if (relative == null || !OBJECTS_TO_IGNORE.contains(relative.getId())) {
					setupEmptyCellDecal(y, x, lastRenderedLevel.getTile(x, y), true);
				}
			}
			// The front tile is overwritten even when the cell's decals were skipped above.
			tileMap.setFrontTile(Integer.MAX_VALUE, x, y);
		}
	}
	
	@Override
	public void propertyChanged(final LabyrinthObject object, final Property property, 
			final Object oldValue, final Object newValue) {
		// Only image tag changes are handled, and they come from destructible objects registered
		// in setFront. The tile is recomputed with the new tag and the current neighbour mask, so
		// newValue must be an Integer.
		if (DrawableOnTileMap.PROPERTY_IMAGE_TAG == property) {
			if (object == null)
				throw new IllegalArgumentException("TileMapController.TileMapController: 'object' must be non-null pointer");
		
			final int imageTag = getTileTag(object, ((Integer)newValue).intValue());
			tileMap.setFrontTile(imageTag, object.getX(), object.getY());
		}
	}
	
	/**
	 * Lets getNeighboursMask ask the same neighbour question about either an object or an empty
	 * cell.
	 */
	private static interface LabyrinthEntityHolder {
		boolean isNeighbourTheSame(int x, int y);
	}
	
	/**
	 * Neighbours match when they show the same image id as the held object.
	 */
	private final class ObjectHolder implements LabyrinthEntityHolder {
		private LabyrinthObject slave = null;
		
		public ObjectHolder() {}
		
		public void setSlave(final LabyrinthObject slave) {
			this.slave = slave;
		}
		
		@Override
		public boolean isNeighbourTheSame(int x, int y) {
			final LabyrinthObject neighbour = lastRenderedLevel.getRelative(slave, x, y);
			return (neighbour != null) && 
					neighbour.getImageId().equals(slave.getImageId());
		}
	}
	
	/**
	 * For an empty cell, a neighbour counts when it is drawable on the tile map or is the animated
	 * wall, the same test getNeighboursViewId uses.
	 */
	private final class EmptyCellHolder implements LabyrinthEntityHolder {
		private LabyrinthTile slave = null;
		
		public EmptyCellHolder() {}

		public void setSlave(final LabyrinthTile tile) {
			this.slave = tile;
		}
		
		@Override
		public boolean isNeighbourTheSame(int x, int y) {
			final LabyrinthObject neighbour = lastRenderedLevel.getRelativeObject(slave, x, y);
			return (neighbour != null) && 
					(neighbour instanceof DrawableOnTileMap || OBJECT_NAME_ANIMATED_WALL.equals(neighbour.getId()));
		}
	}
}
