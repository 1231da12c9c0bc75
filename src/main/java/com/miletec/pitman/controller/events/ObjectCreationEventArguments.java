package com.miletec.pitman.controller.events;

import com.miletec.framework.util.tech.Point;

public class ObjectCreationEventArguments extends EventArguments {
	
	/**
	 * Marker meaning no random objects should be created, also set on every obtain from the pool.
	 */
	public static final int NO_RANDOM_OBJECTS = -1;
	
	private boolean floating;
	private String objectId;
	private Point point = new Point(0, 0);
	private int randomMonstersAmount = NO_RANDOM_OBJECTS;
	
	public boolean isFloating() {
		return floating;
	}
	
	public String getObjectId() {
		return objectId;
	}
	
	public Point getPoint() {
		return point;
	}
	
	public int getRandomMonstersAmount() {
		return randomMonstersAmount;
	}
	
	public void setFloating(boolean floating) {
		this.floating = floating;
	}
	
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
	/**
	 * The setter name differs from the field and getter, but it writes the same value.
	 */
	public void setRandomObjectsAmount(int randomMonstersAmount) {
		this.randomMonstersAmount = randomMonstersAmount;
	}

}
