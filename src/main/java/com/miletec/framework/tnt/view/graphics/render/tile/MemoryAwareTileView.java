/*
 * Draws a tile field straight from per-cell data on every frame; each cell holds a ground index,
 * an object index and a decal stack. draw maps the view origin to the first visible cell and its
 * pixel offset. It then paints ground, decals and object for each visible cell in the bottom pass,
 * and only the decals in the top pass. animate ticks temporary decals, but only on the stacks
 * listed in dynamicDecals; timed addDecal adds a stack to that list and removeDecals takes it off.
 */
package com.miletec.framework.tnt.view.graphics.render.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.miletec.framework.tnt.view.graphics.render.ViewOrigin;
import com.miletec.framework.util.tech.PointTools;
import com.miletec.framework.util.tech.containers.ArrayListCleaner;

import java.util.ArrayList;

public final class MemoryAwareTileView extends TileView 
{	
	/**
	 * Ground starts at 0, so tile image 0 is drawn for any cell never given a back tile. Object
	 * starts at Integer.MAX_VALUE, the empty marker that draw skips.
	 */
	private static final class Tile
	{
		private int ground;
		private int object;
		
		Tile()
		{
			object = Integer.MAX_VALUE;
		}

		int getGround()
		{
			return ground;
		}
		
		int getObject()
		{
			return object;
		}

		void setGround(int tileIndex)
		{
			ground = tileIndex;
		}

		void setObject(int tileIndex)
		{
			object = tileIndex;
		}
	}
	
	private static final class TileObject 
	{
		private final Tile tile;
		private final DecalStack decals;

		TileObject()
		{
			tile = new Tile();
			decals = new DecalStack();
		}
		
		public DecalStack getDecals()
		{
			return decals;
		}

		public Tile getTile()
		{
			return tile;
		}
	}
	//allocate tiles storage object only once
	private static final Rect stuffRect = new Rect();
	//init decals array list
	private static final int DYNAMIC_DECALS_CAPACITY = 8;
	
	/**
	 * Stacks that currently hold temporary decals; animate ticks only these.
	 */
	private final ArrayList<DecalStack> dynamicDecals;
	
	private ViewOrigin origin;
	/**
	 * Reused by every draw call to hold the field pixel that lies at the canvas's top-left corner.
	 */
	private final Point topLeftCanvasCornerOnField;
	private final DecalsValidator decalsValidator;
	
	/**
	 * Indexed [x][y], columns first, fieldWidth by fieldHeight; every cell is filled in the
	 * constructor.
	 */
	private final TileObject[][] tileMap;
	private final int fieldWidth;
	private final int fieldHeight;
	private final int tileSize;
	
	private Bitmap[] tileSet;
	
	public MemoryAwareTileView(ViewOrigin origin, int fieldWidth, int fieldHeight, int tileSetSize, int tileSize)
	{
		// The assert is checked only when assertions are enabled. Otherwise a negative size fails
		// at the array allocation below, and a zero size gives an empty map.
		assert((fieldWidth > 0) && (fieldHeight > 0)) : "sizes must be possetive values";
		
		dynamicDecals = new ArrayList<DecalStack>(DYNAMIC_DECALS_CAPACITY);
		this.origin = null;
		topLeftCanvasCornerOnField = new Point();
		decalsValidator  = new DecalsValidator();
		
		tileMap = new TileObject[fieldWidth][fieldHeight];
		
		for(TileObject[] column : tileMap)
		{
			for(int y = 0; y < column.length; y++)
			{
				column[y] = new TileObject();
			}
		}

		tileSet = new Bitmap[tileSetSize];
		this.tileSize = tileSize;
		this.fieldWidth = fieldWidth;
		this.fieldHeight = fieldHeight;
		// Runs last and throws IllegalArgumentException for a null origin.
		setViewOrigin(origin);
	}
	
	/**
	 * Integer.MAX_VALUE passes the index check and empties that layer of the cell; any other index
	 * must fall inside the tile set. The index is checked before the coordinates.
	 */
	private void setTile(int index, int x, int y, boolean ground)
	{
		if( ((index < 0) || (tileSet.length <= index)) && (Integer.MAX_VALUE != index))
		{
			throw new IndexOutOfBoundsException("tileIndex must lies in [0.. tileSet.length)");
		}
		
		if((x < 0) || (fieldWidth <= x))
		{
			throw new IndexOutOfBoundsException("x must be valid index of first dimension of field");
		}
		
		if((y < 0) || (fieldHeight <= y))
		{
			throw new IndexOutOfBoundsException("y must be valid index of second dimension of field");
		}
		
		if(ground)
		{
			tileMap[x][y].getTile().setGround(index);
		}
		else
		{
			tileMap[x][y].getTile().setObject(index);
		}
	}
	
	private void setViewOrigin(ViewOrigin o)
	{
		if(o != null)
		{
			origin = o;
		}
		else
		{
			throw new IllegalArgumentException("'origin' must be non-null reference");
		}
	}
	
	/**
	 * Adds a permanent decal. x and y are not range-checked here, so a cell outside the map throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void addDecal(int imageIndex, int x, int y)
	{
		tileMap[x][y].getDecals().addDecal(imageIndex);
	}

	@Override
	public void addDecal(int imageIndex, int x, int y, int angle, long timeToLive) 
	{
		addDecal(imageIndex, x, y, angle, timeToLive, false);
	}

	@Override
	public void addDecal(int imageIndex, int x, int y, int angle, long timeToLive, boolean drawAboveAll) 
	{
		DecalStack decals = tileMap[x][y].getDecals();
		
		// The stack is listed only while it has no temporaries yet, so adding to a stack that is
		// already being ticked does not list it a second time.
		if(!decals.temporaryExists())
		{
			dynamicDecals.add(decals);
		}
		
		decals.addDecal(imageIndex, angle, timeToLive, drawAboveAll);		
	}
	
	@Override
	public void animate(long delta) 
	{
		if(!dynamicDecals.isEmpty())
		{
			// The validator's check advances each stack it tests by this delta, so the delta has
			// to be stored before the list is cleaned.
			decalsValidator.setFrameDelta(delta);
			ArrayListCleaner.removeInvalidObjects(dynamicDecals, decalsValidator);
		}
	}
	
	@Override
	public void draw(final Canvas canvas) 
	{
		final int canvasWidth = canvas.getWidth();
		final int canvasHeight = canvas.getHeight();
		
		final Point fieldPoint = origin.getOrigin();
		final Point canvasPoint = origin.getMappingOnCanvas().get(canvas);
		
		// Gives the field pixel at the canvas's top-left corner. Negative values are clamped to 0
		// so the tile indices below start at the field edge.
		PointTools.substract(fieldPoint, canvasPoint, topLeftCanvasCornerOnField);
		
		topLeftCanvasCornerOnField.x = Math.max(topLeftCanvasCornerOnField.x, 0);
		topLeftCanvasCornerOnField.y = Math.max(topLeftCanvasCornerOnField.y, 0);
		
		// For example, with tileSize 32 and a corner at x = 70, firstTileX = 2 and inTileX = 6, so
		// column 2 starts 6 pixels left of where the corner maps.
		final int firstTileX = topLeftCanvasCornerOnField.x / tileSize;
		final int firstTileY = topLeftCanvasCornerOnField.y / tileSize;
		
		final int inTileX = (topLeftCanvasCornerOnField.x % tileSize);
		final int inTileY = (topLeftCanvasCornerOnField.y % tileSize);
		
		// Left edge of the first visible column on the canvas. It can be negative when that column
		// is partly off screen.
		final int initialX = (-inTileX) + (Math.abs(fieldPoint.x - canvasPoint.x - topLeftCanvasCornerOnField.x));
		final int initialY = (-inTileY) + (Math.abs(fieldPoint.y - canvasPoint.y - topLeftCanvasCornerOnField.y));
		
		// Canvas pixel where field drawing starts; it is never negative.
		final int startdrawRealX = Math.max(0, initialX);
		final int startdrawRealY = Math.max(0, initialY);
		
		final int endDrawRealX = (canvasWidth - startdrawRealX) + (topLeftCanvasCornerOnField.x);
		final int endDrawRealY = (canvasHeight - startdrawRealY) + (topLeftCanvasCornerOnField.y);
		
		final int drawAreaWidth = endDrawRealX - topLeftCanvasCornerOnField.x;
		final int drawAreaHeight = endDrawRealY - topLeftCanvasCornerOnField.y;	
		
		final float widthRatio = ((float)drawAreaWidth)/((float)tileSize);
		final float heightRatio = ((float)drawAreaHeight)/((float)tileSize);
		
		// The extra column covers the one shifted partly into view by the in-tile offset. For
		// example, a 100-pixel area with 32-pixel tiles gives ceil(3.125) + 1 = 5 columns.
		final int drawTilesAtX = (int)Math.ceil(widthRatio) + 1;
		final int drawTilesAtY = (int)Math.ceil(heightRatio) + 1;
		
		// Caps the count so dx stays below fieldWidth. If firstTileX lies past the field, the
		// count is zero or negative and the loop draws nothing.
		final int ceillingX = Math.min(drawTilesAtX, fieldWidth - firstTileX);
		final int ceillingY = Math.min(drawTilesAtY, fieldHeight - firstTileY);
		
		for(int i = 0; i < ceillingX; i++)
		{
			final int dx = firstTileX + i;
			final int dLeft = initialX + tileSize*i;
			
			for(int j = 0; j < ceillingY; j++)
			{
				final int dy = firstTileY + j;
				final int dTop = initialY + tileSize*j;

				TileObject tileObject = tileMap[dx][dy];
				
				// The bottom pass paints ground, then decals, then object, so decals sit between
				// the two tile layers; the top pass paints only decals.
				if(drawingBottomLayer)
				{
					int tileIndexGr = tileObject.getTile().getGround();
				
					if(Integer.MAX_VALUE != tileIndexGr)
					{
						// stuffRect is static and shared by all instances, so it is reset before
						// every drawBitmap.
						stuffRect.set(dLeft,dTop,dLeft + tileSize, dTop + tileSize);
						
						canvas.drawBitmap(tileSet[tileIndexGr], null, stuffRect,null);
					}
				}
				
				DecalStack decals = tileObject.getDecals();
				
				if(decals.nonEmpty())
				{
					stuffRect.set(dLeft,dTop,dLeft + tileSize,dTop + tileSize);
					decals.drawOnCanvas(canvas, tileSet, stuffRect, null, drawingBottomLayer);
				}
				
				if(drawingBottomLayer)
				{
					int tileIndexObj = tileObject.getTile().getObject();
				
					if(Integer.MAX_VALUE != tileIndexObj)
					{
						stuffRect.set(dLeft,dTop,dLeft + tileSize, dTop + tileSize);
						
						canvas.drawBitmap(tileSet[tileIndexObj], null, stuffRect,null);
					}
				}
			}
		}
	}
	
	@Override
	public int getTileSourcesCount() 
	{
		return tileSet.length;
	}
	
	@Override
	public void preprocessData() 
	{
		//NOP
	}
	
	@Override
	public void releaseResources() 
	{
		for(int i = 0; i < tileSet.length; i++)
		{
			if(tileSet[i] != null)
			{
				tileSet[i].recycle();
			}
		}
		
		tileSet = null;
	}
	
	@Override
	public void removeDecals(int x, int y)
	{
		tileMap[x][y].decals.clearTemporary();		
		dynamicDecals.remove(tileMap[x][y].decals);
	}
	
	@Override
	public void setBackTile(int tileIndex, int x, int y) 
	{
		setTile(tileIndex, x, y, true);
	}
	
	@Override
	public void setFrontTile(int tileIndex, int x, int y) 
	{
		setTile(tileIndex, x, y, false);
	}
	
	@Override
	public void setTileSource(int index, Bitmap tile) 
	{
		if((index < 0) || (tileSet.length <= index))
		{
			throw new IndexOutOfBoundsException("tileIndex must lies in [0.. tileSet.length)");
		}
		
		if(tile != null)
		{
			tileSet[index] = tile;
		}
		else
		{
			throw new IllegalArgumentException("tile must be non-null reference");
		}
	}
}
