package com.miletec.pitman.controller.events;

import com.miletec.framework.util.tech.Point;

/**
 * Arguments holding one point; the point object is reused, so callers change its coordinates
 * rather than replacing it.
 */
public class PointEventArguments extends EventArguments {

	protected Point point = new Point(0, 0);
		
	/**
	 * Package-private so only the event packs in this package create instances, through their
	 * pools.
	 */
	PointEventArguments() {
		/* nothing there */ 
	}
	
	/**
	 * Returns point, associated with the event.
	 * @return point of the event.
	 */
	public Point getPoint() {
		return point;
	}
	
}
