/*
 * Controlled labyrinth object that describes a spawn point: the id of the object it produces, how
 * many of those may exist at once, and how many it may produce in total. Each value is exposed as
 * a named property registered with the shared PropertyResolver. Each is changed through a setter
 * that stores the new value and then fires a property-change event with the old and new values.
 * The supported-property list combines the parent's list with these three, built lazily into a
 * static cache the first time it is requested.
 */
package com.miletec.pitman.labyrinth.objects;

import com.miletec.pitman.labyrinth.properties.IntegerProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class SpawningPit extends ControlledLabyrinthObject {

	public static final int DEFAULT_MONSTERS_AMOUNT = 2;
	public static final int DEFAULT_MONSTERS_OVERALL_AMOUNT = 5;
	public static final String DEFAULT_MONSTER_ID = "AnonymousMonster";
	/**
	 * The accessors of all three properties cast the object to SpawningPit, so applying them to
	 * another kind of LabyrinthObject throws ClassCastException.
	 */
	public static final Property PROPERTY_SPAWN_OBJECT_ID = new Property() {

		@Override
		public String getName() {
			return "SPAWN_OBJECT_ID";
		}

		@Override
		public void set(LabyrinthObject obj, String value) {
			((SpawningPit) obj).setObjectId(value);
		}

		@Override
		public Object getObject(LabyrinthObject obj) {
			return ((SpawningPit) obj).getObjectId();
		}
	};

	/**
	 * Maps to the field that limits how many spawned objects may exist on the map at once. No
	 * range is enforced, so zero or negative values are stored as given.
	 */
	public static final IntegerProperty PROPERTY_MAX_OBJECTS_AMOUNT = new IntegerProperty() {

		@Override
		public String getName() {
			return "MAX_OBJECTS_AMOUNT";
		}

		@Override
		public void set(LabyrinthObject obj, Integer value) {
			((SpawningPit) obj).setMaxObjectsAmount(value);
		}

		@Override
		public Integer getInteger(LabyrinthObject obj) {
			return ((SpawningPit) obj).getMaxObjectsAmount();
		}
	};

	/**
	 * Maps to the total number of objects this pit may ever produce, also stored without
	 * validation.
	 */
	public static final IntegerProperty PROPERTY_OBJECTS_OVERALL_AMOUNT = new IntegerProperty() {

		@Override
		public String getName() {
			return "OBJECTS_OVERALL_AMOUNT";
		}

		@Override
		public void set(LabyrinthObject obj, Integer value) {
			((SpawningPit) obj).setObjectsOverallAmount(value);
		}

		@Override
		public Integer getInteger(LabyrinthObject obj) {
			return ((SpawningPit) obj).getObjectsOverallAmount();
		}
	};

	private static final LinkedList<Property> LOCAL_PROPERTIES = new LinkedList<Property>();

	static {
		PropertyResolver.getResolver().addProperty(PROPERTY_SPAWN_OBJECT_ID);
		PropertyResolver.getResolver()
				.addProperty(PROPERTY_MAX_OBJECTS_AMOUNT);
		PropertyResolver.getResolver().addProperty(
				PROPERTY_OBJECTS_OVERALL_AMOUNT);
		LOCAL_PROPERTIES.add(PROPERTY_SPAWN_OBJECT_ID);
		LOCAL_PROPERTIES.add(PROPERTY_MAX_OBJECTS_AMOUNT);
		LOCAL_PROPERTIES.add(PROPERTY_OBJECTS_OVERALL_AMOUNT);
	}

	private static final LinkedList<Property> CACHED_PROPERTIES;

	// stores maximum number of monsters that can be present in one time on map
	// from this pit
	private int maxAmount = DEFAULT_MONSTERS_AMOUNT;
	// id of LabyrinthObject that will be spawned by this pit
	private String objectId = DEFAULT_MONSTER_ID;
	// stores overall number of monsters that can be spawned through this pit
	private int overallAmount = DEFAULT_MONSTERS_OVERALL_AMOUNT;

	/**
	 * Fires MAX_OBJECTS_AMOUNT even when the value is unchanged.
	 */
	public void setMaxObjectsAmount(int maxAmount) {
		int tmax = this.maxAmount;
		this.maxAmount = maxAmount;
		firePropertyChange(this, PROPERTY_MAX_OBJECTS_AMOUNT, tmax, maxAmount);
	}

	/**
	 * A null id is stored and reported like any other value.
	 */
	public void setObjectId(String objectId) {
		String tmId = this.objectId;
		this.objectId = objectId;
		firePropertyChange(this, PROPERTY_SPAWN_OBJECT_ID, tmId, objectId);
	}

	public void setObjectsOverallAmount(int overallAmount) {
		int tmax = this.overallAmount;
		this.overallAmount = overallAmount;
		firePropertyChange(this, PROPERTY_OBJECTS_OVERALL_AMOUNT, tmax,
				overallAmount);
	}

	public int getMaxObjectsAmount() {
		return maxAmount;
	}

	public String getObjectId() {
		return objectId;
	}

	public int getObjectsOverallAmount() {
		return overallAmount;
	}

	@Override
	public LinkedList<Property> getListOfSupportedProperties() {
		// This class keeps its own static cache, separate from other subclasses. The cache is the
		// parent's properties followed by SPAWN_OBJECT_ID, MAX_OBJECTS_AMOUNT and
		// OBJECTS_OVERALL_AMOUNT. Once filled, it is returned as is, so the parent's list is
		// copied only on the first call.
		if (CACHED_PROPERTIES.isEmpty()) {
			CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());
			CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
		}
		return CACHED_PROPERTIES;
	}

	static {
		// Assigned in the last static block, which runs during class initialization before any
		// instance method can use the cache.
		CACHED_PROPERTIES = new LinkedList<Property>();
	}
}
