/*
 * Draws a tile field in two phases. Until preprocessData runs, back tiles and permanent decals go
 * into staticTileMap. preprocessData paints them once into one field-sized bitmap and then drops
 * that map. On each frame, draw copies the visible slice of that bitmap in the bottom pass, then
 * draws the decals and front tiles kept in dynamicTileMap cell by cell. Temporary decals live only
 * on the dynamic map, and animate ticks them on the stacks listed in dynamicDecals.
 */
package com.miletec.framework.tnt.view.graphics.render.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.miletec.framework.tnt.view.graphics.render.ViewOrigin;
import com.miletec.framework.util.tech.PointTools;
import com.miletec.framework.util.tech.containers.ArrayListCleaner;

import java.util.ArrayList;

public final class RenderSpeedAwareTileView extends TileView 
{
	/**
	 * Index that marks an empty cell layer; setTile accepts it alongside valid tile set indices.
	 */
	public static final int NO_TILE = Integer.MAX_VALUE;
	
	//allocate tiles storage object only once
	private static final Rect renderSourceBound = new Rect();
	private static final Rect renderTargetBound = new Rect();
	
	//init decals array list
	private static final int DYNAMIC_DECALS_CAPACITY = 8;
	
	private final ArrayList<DecalStack> dynamicDecals;
	
	private ViewOrigin origin;
	private final Point topLeftCanvasCornerOnField;
	private final DecalsValidator decalsValidator;
	
	/**
	 * Non-null only before pre-rendering. Once it is null, setTile and addDecal switch to their
	 * second-phase behaviour.
	 */
	private Tile[][] staticTileMap;
	private final Tile[][] dynamicTileMap;
	private final int fieldWidth;
	private final int fieldHeight;
	private final int tileSize;
	
	private Bitmap[] tileSet;
	/**
	 * Field-sized ARGB_8888 bitmap that holds the pre-rendered back tiles and their decals;
	 * releaseResources recycles it and sets it to null.
	 */
	private Bitmap preRenderedStatic;
	
	public RenderSpeedAwareTileView(ViewOrigin origin, int fieldWidth, int fieldHeight, int tileSetSize, int tileSize) 
		throws HugeMemoryFragmentAllocationException
	{
		if((fieldWidth <= 0) || (fieldHeight <= 0))
		{
			throw new IllegalArgumentException("sizes must be possetive values");
		}
		
		dynamicDecals = new ArrayList<DecalStack>(DYNAMIC_DECALS_CAPACITY);
		this.origin = null;
		topLeftCanvasCornerOnField = new Point();
		decalsValidator  = new DecalsValidator();
		
		staticTileMap = new Tile[fieldWidth][fieldHeight];
		dynamicTileMap = new Tile[fieldWidth][fieldHeight];
		
		for(int i = 0; i < fieldWidth; i++)
		{
			for(int j = 0; j < fieldHeight; j++)
			{
				// Both maps start with every cell empty, so unset cells draw no tile.
				staticTileMap[i][j] = new Tile(NO_TILE);
				dynamicTileMap[i][j] = new Tile(NO_TILE);
			}
		}

		tileSet = new Bitmap[tileSetSize];
		this.tileSize = tileSize;
		this.fieldWidth = fieldWidth;
		this.fieldHeight = fieldHeight;
		
		// For example, a 100 by 100 field of 32-pixel tiles needs a 3200 by 3200 bitmap:
		// 40,960,000 bytes at four bytes per ARGB_8888 pixel.
		final int sfw = this.fieldWidth * this.tileSize;
		final int sfh = this.fieldHeight * this.tileSize;
		
		// An OutOfMemoryError here is rethrown as the checked
		// HugeMemoryFragmentAllocationException, carrying the error's message.
		try
		{
			preRenderedStatic = Bitmap.createBitmap(sfw, sfh, Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError oome)
		{
			throw new HugeMemoryFragmentAllocationException(oome.getMessage());
		}
		
		setViewOrigin(origin);
	}
	
	/**
	 * Paints each static cell at (column * tileSize, row * tileSize): first the ground tile, then
	 * its decals with the bottom-layer flag set. These stacks only ever receive permanent decals,
	 * because timed decals always go to dynamicTileMap. Tile bitmaps for every used index must be
	 * set before this runs.
	 */
	private void preRenderStaticTiles()
	{
		if(staticTileMap == null)
		{
			Log.e("RenderSpeedAwareTileView.preRenderStaticTiles","can not prerender twice");
		}
		else
		{
			Canvas staticRenderer = new Canvas(preRenderedStatic);

			for(int i = 0; i < fieldHeight; i++)
			{
				int dy = i * tileSize;

				for(int j = 0; j < fieldWidth; j++)
				{
					int dx = j * tileSize;

					Tile q = staticTileMap[j][i];
					
					int tileIndex = q.tileIndex;
					
					renderTargetBound.set(dx, dy, dx + tileSize, dy + tileSize);
					
					if(NO_TILE != tileIndex)
					{
						staticRenderer.drawBitmap(tileSet[tileIndex], null, renderTargetBound, null);
					}
					
					DecalStack decalStack = q.decals;
					
					if(decalStack.nonEmpty())
					{
						decalStack.drawOnCanvas(staticRenderer, tileSet, renderTargetBound, null, true);
					}
				}
			}
			
			// Nulling the map makes a second call log and return. It also switches setTile and
			// addDecal to their second phase.
			staticTileMap = null;
		}
	}
	
	private void setTile(int index, int x, int y, boolean ground)
	{
		// After pre-rendering, a back-tile change could not reach the bitmap, so it is logged and
		// ignored before any argument checks. Front tiles still go to the dynamic map in either
		// phase.
		if(staticTileMap == null  && ground)
		{
			Log.e("RenderSpeedAwareTileView.setTile","can not set background tile in rendering cycle");
		}
		else
		{
			if( ((index < 0) || (tileSet.length <= index)) && (NO_TILE != index))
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
				staticTileMap[x][y].tileIndex = index;
			}
			else
			{
				dynamicTileMap[x][y].tileIndex = index;
			}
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
	
	@Override
	public void addDecal(int imageIndex, int x, int y)
	{
		// Before pre-rendering, a permanent decal is baked into the static bitmap and removeDecals
		// cannot clear it. Afterwards it goes on the dynamic map and is redrawn every frame.
		if(staticTileMap == null)
		{
			dynamicTileMap[x][y].decals.addDecal(imageIndex);
		}
		else
		{
			staticTileMap[x][y].decals.addDecal(imageIndex);
		}
	}

	@Override
	public void addDecal(int imageIndex, int x, int y, int angle, long timeToLive) 
	{
		addDecal(imageIndex, x, y, angle, timeToLive, false);
	}

	@Override
	public void addDecal(int imageIndex, int x, int y, int angle, long timeToLive, boolean drawAboveAll)
	{
		DecalStack decals = dynamicTileMap[x][y].decals;
		
		// A limited time to live, or the never-expiring -1, takes the temporary path. Only zero
		// becomes a permanent decal that drops the angle and layer flag.
		if(0 != timeToLive)
		{
			// The stack is listed only while it has no temporaries yet, so it is not listed a
			// second time.
			if(!decals.temporaryExists())
			{
				dynamicDecals.add(decals);
			}
			
			decals.addDecal(imageIndex, angle, timeToLive, drawAboveAll);		
		}
		else
		{
			decals.addDecal(imageIndex);
			if(drawAboveAll)
			{
				Log.w("RenderSpeedAwareTileView","temp decal with limited TTL, drawn on top, is unsupported by this render");
			}
		}
	}

	@Override
	public void animate(long delta) 
	{
		if(!dynamicDecals.isEmpty())
		{
			// The validator's check advances each stack it tests by this delta, so the delta has
			// to be stored first.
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
		
		// Gives the field pixel at the canvas's top-left corner, clamped at 0 so that tile indices
		// and the bitmap slice start inside the field.
		PointTools.substract(fieldPoint, canvasPoint, topLeftCanvasCornerOnField);
		
		topLeftCanvasCornerOnField.x = Math.max(topLeftCanvasCornerOnField.x, 0);
		topLeftCanvasCornerOnField.y = Math.max(topLeftCanvasCornerOnField.y, 0);
		
		final int firstTileX = topLeftCanvasCornerOnField.x / tileSize;
		final int firstTileY = topLeftCanvasCornerOnField.y / tileSize;
		
		final int inTileX = topLeftCanvasCornerOnField.x % tileSize;
		final int inTileY = topLeftCanvasCornerOnField.y % tileSize;
		
		final int initialX = (-inTileX) + (Math.abs(fieldPoint.x - canvasPoint.x - topLeftCanvasCornerOnField.x));
		final int initialY = (-inTileY) + (Math.abs(fieldPoint.y - canvasPoint.y - topLeftCanvasCornerOnField.y));
		
		final int startdrawRealX = Math.max(0, initialX);
		final int startdrawRealY = Math.max(0, initialY);
		
		final int endDrawRealX = (canvasWidth - startdrawRealX) + (topLeftCanvasCornerOnField.x);
		final int endDrawRealY = (canvasHeight - startdrawRealY) + (topLeftCanvasCornerOnField.y);
		
		// Clamps the slice to the bitmap so the source rectangle stays within the field's right
		// and bottom edges.
		final int ceillingPreRenderedX = Math.min(endDrawRealX, preRenderedStatic.getWidth());
		final int ceillingPreRenderedY = Math.min(endDrawRealY, preRenderedStatic.getHeight());
		
		final int drawAreaWidth = ceillingPreRenderedX - topLeftCanvasCornerOnField.x;
		final int drawAreaHeight = ceillingPreRenderedY - topLeftCanvasCornerOnField.y;
		
		final float widthRatio = ((float)drawAreaWidth)/((float)tileSize);
		final float heightRatio = ((float)drawAreaHeight)/((float)tileSize);
		
		final int drawTilesAtX = (int)Math.ceil(widthRatio) + 1;
		final int drawTilesAtY = (int)Math.ceil(heightRatio) + 1;
		
		final int ceillingX = Math.min(drawTilesAtX, fieldWidth - firstTileX);
		final int ceillingY = Math.min(drawTilesAtY, fieldHeight - firstTileY);
		
		// For example, with corner x 100, start 0, a 480-pixel canvas and a 500-pixel bitmap: the
		// source spans 100..500 and lands on canvas 0..400, because offsetTo keeps the rectangle's
		// size.
		renderSourceBound.set(topLeftCanvasCornerOnField.x, topLeftCanvasCornerOnField.y, ceillingPreRenderedX, ceillingPreRenderedY);
		renderTargetBound.set(renderSourceBound);
		
		renderTargetBound.offsetTo(startdrawRealX, startdrawRealY);
		
		// The top pass skips the bitmap; the cell loop then draws only above-all temporaries and
		// permanent dynamic decals.
		if(drawingBottomLayer)
		{
			canvas.drawBitmap(preRenderedStatic, renderSourceBound, renderTargetBound, null);
		}
		
		for(int i = 0; i < ceillingX; i++)
		{
			final int dx = firstTileX + i;
			final int dLeft = initialX + tileSize*i;
			
			for(int j = 0; j < ceillingY; j++)
			{
				final int dy = firstTileY + j;
				final int dTop = initialY + tileSize*j;
				
				// Only the dynamic map is read here; all static content comes from the bitmap.
				Tile tileObject = dynamicTileMap[dx][dy];
				
				DecalStack decals = tileObject.decals;
				
				if(decals.nonEmpty())
				{
					// renderTargetBound is shared with the slice draw above and overwritten for
					// each cell, so it is reset before every use.
					renderTargetBound.set(dLeft,dTop,dLeft + tileSize,dTop + tileSize);
					decals.drawOnCanvas(canvas, tileSet, renderTargetBound, null, drawingBottomLayer);
				}
				
				if(drawingBottomLayer)
				{
					int tileIndexObj = tileObject.tileIndex;
				
					if(NO_TILE != tileIndexObj)
					{
						renderTargetBound.set(dLeft,dTop,dLeft + tileSize, dTop + tileSize);
						
						canvas.drawBitmap(tileSet[tileIndexObj], null, renderTargetBound,null);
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
		preRenderStaticTiles();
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
		
		if(preRenderedStatic != null)
		{
			preRenderedStatic.recycle();
		}
		
		preRenderedStatic = null;
		tileSet = null;
	}

	@Override
	public void removeDecals(int x, int y)
	{
		dynamicTileMap[x][y].decals.clearTemporary();	
		dynamicDecals.remove(dynamicTileMap[x][y].decals);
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
