/*
 * Turns labyrinth state into lights on a LightsView. Object lights are kept in a map from each
 * object to the id the view returned. They are added, moved, recoloured, resized or removed as
 * events and property changes arrive. Static per-cell lights are kept in a flat array indexed by
 * cell. Grid positions become pixel positions at a cell's centre, and radii given in cells are
 * scaled by the cell size and rounded. setLightsView replaces only the view reference, and the
 * stored ids stay in both tables.
 */
package com.miletec.pitman.view.controller.lightmap;

import android.util.Log;

import com.miletec.framework.tnt.view.graphics.render.lightmap.Light;
import com.miletec.framework.tnt.view.graphics.render.lightmap.LightsView;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventListener;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

import java.util.HashMap;

/**
 * Keeps the lights of a {@link LightsView} in sync with the light emitting
 * labyrinth objects and with the static per-cell lights.
 */
public final class LightmapController implements EventListener {
	/**
	 * This is only an initial capacity hint for the object map, not a limit.
	 */
	private static final int EXPECTED_MAX_COUNT_OF_LIGHT_SOURCES = 8;
	
	private final int cellSize;
	private final int halfCellSize;
	
	private LightsView lightsRender;
	
	/**
	 * Mapping objects with light sources ids
	 */
	private final HashMap<LabyrinthObject, Object> lightSources;
	
	/**
	 * There is one slot per cell, indexed y * levelWidth + x, and a non-null entry is the view id
	 * of that cell's static light.
	 */
	private final Object[] levelLights;
	private final int levelWidth;
	
	public LightmapController(int levelWidth, int levelHeight, int cellSize,
			LightsView lightsView) {
		this.lightSources = new HashMap<LabyrinthObject, Object>(
				EXPECTED_MAX_COUNT_OF_LIGHT_SOURCES);
		if (lightsView == null)
			throw new IllegalArgumentException("'lightsRender' must be non-null reference");
		this.cellSize = cellSize;
		// This uses integer division, so a cell size of 25 gives a centre offset of 12.
		this.halfCellSize = cellSize / 2;
		
		this.lightsRender = lightsView;
		this.levelLights = new Object[levelWidth * levelHeight];
		this.levelWidth = levelWidth;
	}

	/**
	 * @see EventListener#collisionOccured(LabyrinthObject, LabyrinthObject)
	 */
	@Override
	public void collisionOccured(LabyrinthObject object, LabyrinthObject intruder) {
	}

	/**
	 * @see EventListener#propertyChanged(LabyrinthObject, Property, Object, Object) 
	 */
	@Override
	public void propertyChanged(LabyrinthObject object, Property property,
			Object oldValue, Object newValue) {
		if (object == null)
			return;

		// A light colour change decides whether the object has a light at all. An object missing
		// from the map gets one, a new colour of 0 removes it, and any other value recolours the
		// existing light.
		if (LabyrinthObject.PROPERTY_LIGHT_COLOR.equals(property)) {
			final Object lightId = lightSources.get(object);
			if (lightId == null) { //Was light sourse, but what not in list
				addLight(object);
			} else if (((Integer)newValue) == 0) { // If object must not shine.
				removeLight(object);
			} else {
				lightsRender.updateLightColor(lightId, object.getLightColor());
			}
		} else if (object.getLightColor() != 0) {
			if (LabyrinthObject.PROPERTY_LOCATION.equals(property)) {
				changeLightLocation(object);
			} else if (LabyrinthObject.PROPERTY_LIGHT_RADIUS.equals(property)) {
				final Object lightId = lightSources.get(object);
				if (lightId != null) {
					// The radius in cells times the cell size is rounded half up: 1.2 cells at 32
					// px gives 38.4 + .5 = 38.9, which truncates to 38.
					final int radius = (int) (cellSize * object.getLightRadius() + .5f);
					lightsRender.updateLightRadius(lightId, radius);
				} else {
					Log.w("LightmapController.propertyChanged", 
								"object with non-zero light color, but it was not found in list of light sources");
				}
			}
		}
	}

	/**
	 * @see EventListener#eventOccured(LabyrinthObject, Event, EventArguments)
	 */
	@Override
	public void eventOccured(LabyrinthObject object, Event event, EventArguments args) {
		// object is dereferenced without a null check here, unlike in propertyChanged, and events
		// act only on shining objects.
		if (object.getLightColor() != 0) {
			if (BasicGameEventsPack.OBJECT_CREATED == event) {
				addLight(object);
			} else if (BasicGameEventsPack.DEATH == event) {
				removeLight(object);
			} else if (BasicGameEventsPack.MOVED == event) {
				changeLightLocation(object);
			}
		}
	}
	
	private void changeLightLocation(LabyrinthObject object) {
		final Object lightId = lightSources.get(object);
		if (lightId == null) {
			Log.w("LightmapController.changeLightLocation", 
					"object with non-zero light color, but it was not found in list of light sources");
		} else {
			final int x = object.getX() * cellSize + halfCellSize;
			final int y = object.getY() * cellSize + halfCellSize;
			lightsRender.updateLightPosition(lightId, x, y);
		}
	}

	/**
	 * Adds a static light centred on cell (x, y), so cell (3, 2) with a cell size of 32 is centred
	 * at (112, 80). If the cell already holds a light, nothing changes and the first light's
	 * colour and radius stay.
	 */
	public void addLight(int x, int y, float radius, int color) {
		int graphicX = x * cellSize + halfCellSize; //Center of tile
		int graphicY = y * cellSize + halfCellSize; //Center of tile
		int graphicRadius = (int) (cellSize * radius + .5f);
		
		// There is no bounds check, so x and y must lie inside the level size given to the
		// constructor.
		final int offsetIndex = y * levelWidth + x;
		if (levelLights[offsetIndex] == null) {
			Object result = lightsRender.addLight(new Light(graphicX, graphicY, graphicRadius, color));
			levelLights[offsetIndex] = result;
		}
	}

	/**
	 * Removing from a cell that has no static light does nothing.
	 */
	public void removeLight(int x, int y) {
		final int offsetIndex = y * levelWidth + x;
		if (levelLights[offsetIndex] != null) {
			lightsRender.removeLight(levelLights[offsetIndex]);
			levelLights[offsetIndex] = null;
		}
	}

	/**
	 * An object already in the map is left as it is. Otherwise the light is built from the
	 * object's current position, radius and colour.
	 */
	public void addLight(LabyrinthObject object) {
		int x = object.getX() * cellSize + halfCellSize; //Center of tile
		int y = object.getY() * cellSize + halfCellSize; //Center of tile
		int radius = (int) (cellSize * object.getLightRadius() + .5f);
		
		if (!lightSources.containsKey(object)) {
			Object result = lightsRender.addLight(new Light(x, y, radius,
					object.getLightColor()));
			lightSources.put(object, result);
		}
	}

	/**
	 * Unlike removeLight(int, int), a missing entry is logged as a warning.
	 */
	private void removeLight(LabyrinthObject object) {
		final Object result = lightSources.remove(object);
		if (result == null) {
			Log.w("LightmapController.removeLight", 
					"object with non-zero light color was not found in list of light sources");
		} else {
			lightsRender.removeLight(result);
		}
	}

	public void setLightsView(LightsView lightsView) {
		if (lightsView == null)
			throw new IllegalArgumentException("'lightsRender' must be non-null reference");
		this.lightsRender = lightsView;
	}
}
