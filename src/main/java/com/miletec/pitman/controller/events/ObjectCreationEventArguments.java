/*
 * Arguments for a request to create an object: an id, a floating flag, a point and an optional
 * random amount.
 */
package com.miletec.pitman.controller.events;

import com.miletec.framework.util.tech.Point;

public class ObjectCreationEventArguments extends EventArguments {
	
	/**
	 * A sentinel meaning no random objects. OBJECT_CREATION_REQUESTED puts the amount back to this
	 * value on every obtain.
	 */
	public static final int NO_RANDOM_OBJECTS = -1;
	
	private boolean floating;
	private String objectId;
	/**
	 * There is no setter for the point. Each instance creates it once, and it is reached only
	 * through getPoint.
	 */
	private Point point = new Point(0, 0);
	private int randomObjectsAmount = NO_RANDOM_OBJECTS;
	
	public boolean isFloating() {
		return floating;
	}
	
	public String getObjectId() {
		return objectId;
	}
	
	public Point getPoint() {
		return point;
	}
	
	public int getRandomObjectsAmount() {
		return randomObjectsAmount;
	}
	
	public void setFloating(boolean floating) {
		this.floating = floating;
	}
	
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
	public void setRandomObjectsAmount(int randomObjectsAmount) {
		this.randomObjectsAmount = randomObjectsAmount;
	}

}
