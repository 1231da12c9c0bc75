/*
 * One image placed on a tile, with an angle, a layer flag and a lifetime that timePassed counts
 * down. A decal built with INFINITY keeps that lifetime unchanged and never reports dead.
 */
package com.miletec.framework.tnt.view.graphics.render.tile;

final class Decal 
{
	/**
	 * Marks a decal that never expires. The two-argument constructor uses it, and both dead and
	 * timePassed test for it.
	 */
	private static final long INFINITY = -1;
	
	private final int imageIndex;
	private long timeToLive;
	private final int angle;
	private final boolean drawAboveAll;
	
	Decal(int imageIndex, int angle, long timeToLive, boolean drawAboveAll)
	{
		this.imageIndex = imageIndex;
		this.timeToLive = timeToLive;
		this.angle = angle;
		this.drawAboveAll = drawAboveAll;
	}
	
	Decal(int imageIndex, boolean drawAboveAll)
	{
		this.imageIndex = imageIndex;
		this.drawAboveAll = drawAboveAll;
		angle = 0;
		timeToLive = INFINITY;
	}
	
	boolean dead()
	{
		return ((timeToLive != INFINITY) && (timeToLive <= 0));
	}
	
	public int getAngle()
	{
		return angle;
	}
	
	int getImageIndex()
	{
		return imageIndex;
	}
	
	public boolean isDrawableAboveAll()
	{
		return drawAboveAll;
	}
	
	/**
	 * Returns whether the decal has just run out. For example, a lifetime of 100 with delta 30
	 * leaves 70; a later delta of 80 clamps to 0 and returns true.
	 */
	boolean timePassed(long delta)
	{
		boolean rv;
		
		if(timeToLive == INFINITY)
		{
			rv = false;
		}
		else
		{
			// Stops at zero, so an expired decal never lands on the INFINITY marker.
			timeToLive = Math.max(0, timeToLive - delta);
			rv = (timeToLive <= 0);
		}
		
		return rv;
	}
}
