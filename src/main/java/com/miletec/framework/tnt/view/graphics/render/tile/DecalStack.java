/*
 * Keeps the decals of one tile in two groups: up to eight permanent decals that never expire, and
 * an eight-slot ring of temporary decals that update counts down and frees once they expire.
 * drawOnCanvas draws the permanent decals on every call and picks temporary ones by their
 * above-all flag, so a tile view calls it once for each layer pass. The two counters let nonEmpty
 * and temporaryExists answer without scanning the arrays.
 */
package com.miletec.framework.tnt.view.graphics.render.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

final class DecalStack 
{
	private static final int MAX_DECALS_TO_STORE = 8;
	
	/**
	 * Scales the whole source image into targetBound; the decal's image index must be a valid
	 * index into source.
	 */
	private static void drawDecal(Decal decal, Canvas canvas, Bitmap[] source, Rect targetBound, Paint paint)
	{
		int imageIndex = decal.getImageIndex();
		Bitmap image = source[imageIndex];
		
		canvas.drawBitmap(image, null, targetBound, paint);
	}
	
	private static void drawDecalRotated(Decal decal, Canvas canvas, Bitmap[] source, Rect targetBound, Paint paint)
	{
		int imageIndex = decal.getImageIndex();
		Bitmap image = source[imageIndex];
		
		canvas.drawBitmap(image, null, targetBound, paint);
	}
	
	private final Decal[] temporaryDecals;
	
	/**
	 * Allocated on the first permanent add, so tiles without permanent decals keep it null.
	 */
	private Decal[] permanentDecals;
	private int temporaryDecalsCount;
	private int permanentDecalsCount;
	private int temporaryDecalsIndex;
	
	DecalStack()
	{
		permanentDecals = null;
		temporaryDecalsCount = 0;
		permanentDecalsCount = 0;
		temporaryDecalsIndex = 0;
		
		temporaryDecals = new Decal[MAX_DECALS_TO_STORE];
	}
	
	/**
	 * A ninth permanent decal is logged and dropped. This class has no method that removes
	 * permanent decals.
	 */
	public void addDecal(int imageIndex)
	{
		if(permanentDecalsCount == MAX_DECALS_TO_STORE)
		{
			Log.e("DecalStack.addDecal","too much static decals");
		}
		else
		{
			if(permanentDecals == null)
			{
				permanentDecals = new Decal[MAX_DECALS_TO_STORE];
			}
			
			permanentDecals[permanentDecalsCount++] = new Decal(imageIndex,false);
		}
	}
	
	public void addDecal(int imageIndex, int angle, long timeToLive)
	{
		addDecal(imageIndex,angle,timeToLive,false);
	}
	
	public void addDecal(int imageIndex, int angle, long timeToLive, boolean drawAboveAll)
	{
		// The index wraps, so a ninth decal replaces the first; the count grows only when a free
		// slot is taken.
		if(temporaryDecals[temporaryDecalsIndex] == null)
		{
			temporaryDecalsCount++;
		}
		temporaryDecals[temporaryDecalsIndex] = new Decal(imageIndex, angle, timeToLive, drawAboveAll);
		temporaryDecalsIndex = (temporaryDecalsIndex + 1)%MAX_DECALS_TO_STORE;
	}
	
	/**
	 * The write index and the permanent decals are left unchanged, so the next timed add continues
	 * from the same slot.
	 */
	public void clearTemporary()
	{
		for(int i = 0; i < temporaryDecals.length; i++)
		{
			temporaryDecals[i] = null;
		}
		
		temporaryDecalsCount = 0;
	}
	
	void drawOnCanvas(Canvas canvas, Bitmap[] source, Rect targetBound, Paint paint, boolean drawAtBottomLayer)
	{
		// Permanent decals are drawn in both the bottom and the top pass.
		if(permanentDecalsCount > 0)
		{
			for(int i = 0; i < permanentDecalsCount; i++)
			{
				drawDecal(permanentDecals[i],canvas,source, targetBound, paint);
			}
		}

		// The bottom pass draws temporaries without the above-all flag and the top pass draws only
		// those with it, so each live temporary appears in exactly one pass.
		if(drawAtBottomLayer)
		{
			for(int i = 0; i < MAX_DECALS_TO_STORE; i++)
			{
				Decal decal = temporaryDecals[i];
				
				if((decal != null) && !decal.dead() && !decal.isDrawableAboveAll())
				{
					drawDecalRotated(decal,canvas,source, targetBound, paint);
				}
			}
		}
		else
		{
			for(int i = 0; i < MAX_DECALS_TO_STORE; i++)
			{
				Decal decal = temporaryDecals[i];
				
				if((decal != null) && !decal.dead() && decal.isDrawableAboveAll())
				{
					drawDecalRotated(decal,canvas,source, targetBound, paint);
				}
			}
		}
	}
	
	public boolean nonEmpty()
	{
		return ((temporaryDecalsCount > 0) || (permanentDecalsCount > 0));
	}
	
	public boolean temporaryExists()
	{
		return (temporaryDecalsCount > 0);
	}

	/**
	 * Freeing a dead slot and decrementing together keeps temporaryDecalsCount equal to the number
	 * of non-null slots. Decals with INFINITY stay until clearTemporary runs or a later add
	 * overwrites their slot.
	 */
	void update(long delta)
	{
		for(int i = 0; i < MAX_DECALS_TO_STORE; i++)
		{
			Decal decal = temporaryDecals[i];
			
			if(decal != null)
			{
				decal.timePassed(delta);
				
				if(decal.dead())
				{
					temporaryDecalsCount--;
					temporaryDecals[i] = null;
				}
			}	
		}		
	}
}
