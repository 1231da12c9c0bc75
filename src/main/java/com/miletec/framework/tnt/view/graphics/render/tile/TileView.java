package com.miletec.framework.tnt.view.graphics.render.tile;

import android.graphics.Bitmap;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;
import com.miletec.framework.tnt.view.graphics.render.CanvasRenderer;

/**
 * Represents abstract tile view concept,
 * is responsible for drawing in terms of "layer" and
 * "tile index" (no direct {@link android.graphics.Bitmap}
 * management).
 */
public abstract class TileView implements Animatable, CanvasRenderer
{
    /**
     * Sentinel value, presumably for an unlimited repetition count or lifetime in addDecal.
     */
    public static final int INFINITY = -1;

    /** <p>Index of tile which will not be drawn.</p> */
    static final int NO_TILE = Integer.MAX_VALUE;

    /** Whether the bottom layer is drawn */
    protected boolean drawingBottomLayer;


    public TileView()
    {
        // The bottom layer is drawn by default until setDrawingBottomLayer(false) turns it off.
        this.drawingBottomLayer = true;
    }

    /**
     * Subclasses prepare their tile data here before rendering.
     */
    public abstract void preprocessData();

    public final void setDrawingBottomLayer(boolean flag)
    {
        this.drawingBottomLayer = flag;
    }

    public abstract void addDecal(int imageIndex, int x, int y);
    public abstract void addDecal(int imageIndex, int x, int y, int angle, long timeToLive);
    public abstract void addDecal(int imageIndex, int x, int y, int angle, long timeToLive, boolean drawAboveAll);

    public abstract void setFrontTile(int tileIndex, int x, int y);

    public abstract void setBackTile(int tileIndex, int x, int y);

    public abstract void removeDecals(int x, int y);

    public abstract int getTileSourcesCount();

    public abstract void setTileSource(int tileIndex, Bitmap bitmap);

    public abstract void releaseResources();
}
