/*
 * Drawable tile-map object that adds an optional overlay animation id, which starts as null. The
 * id is exposed as a named property registered with PropertyResolver, and it is changed through a
 * setter that fires a property-change event. The list of supported properties is the parent's list
 * followed by this class's own, built once on the first request into a static cache that every
 * instance shares.
 */
package com.miletec.pitman.labyrinth.objects;

import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class OverlayedDrawableOnTileMap extends DrawableOnTileMap {

	/**
	 * Both accessors cast the object to OverlayedDrawableOnTileMap, so using this property on any
	 * other LabyrinthObject throws ClassCastException.
	 */
	public static final Property PROPERTY_OVERLAYED_ANIMATION_ID = new Property() {

		@Override
		public void set(LabyrinthObject obj, String value) {
			((OverlayedDrawableOnTileMap) obj).setOverlayedAnimationId(value);
		}

		@Override
		public Object getObject(LabyrinthObject obj) {
			return ((OverlayedDrawableOnTileMap) obj).getOverlayedAnimationId();
		}

		@Override
		public String getName() {
			return "OVERLAYED_ANIMATION_ID";
		}

	};

	private static final LinkedList<Property> LOCAL_PROPERTIES = new LinkedList<Property>();

	static {
		PropertyResolver.getResolver().addProperty(
				PROPERTY_OVERLAYED_ANIMATION_ID);
		LOCAL_PROPERTIES.add(PROPERTY_OVERLAYED_ANIMATION_ID);
	}

	private static final LinkedList<Property> CACHED_PROPERTIES;

	private String overlayedAnimationId = null;

	public String getOverlayedAnimationId() {
		return overlayedAnimationId;
	}

	public void setOverlayedAnimationId(final String overlayedAnimationId) {
		String oldId = this.overlayedAnimationId;
		this.overlayedAnimationId = overlayedAnimationId;
		firePropertyChange(this, PROPERTY_OVERLAYED_ANIMATION_ID, oldId,
				overlayedAnimationId);
	}

	@Override
	public LinkedList<Property> getListOfSupportedProperties() {
		// The list is filled only while the cache is empty. Later changes to the parent's list are
		// not reflected.
		if (CACHED_PROPERTIES.isEmpty()) {
			CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());
			CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
		}
		return CACHED_PROPERTIES;
	}

	static {
		// This assignment sits in a later static block. Static initializers run in textual order
		// during class initialization, so the field is set before any instance method can run.
		CACHED_PROPERTIES = new LinkedList<Property>();
	}
}
