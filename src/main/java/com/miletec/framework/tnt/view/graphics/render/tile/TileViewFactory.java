package com.miletec.framework.tnt.view.graphics.render.tile;

import android.util.Log;

import com.miletec.framework.tnt.view.graphics.render.ViewOrigin;

public final class TileViewFactory
{
    private TileViewFactory() {}

    /**
     * When modeHint is true, the speed-oriented view is tried first and the memory-oriented view
     * is used if that allocation fails.
     */
    public static TileView createTileView(boolean modeHint,
        ViewOrigin viewOrigin, int horizontalDensity, int verticalDensity, int pixelsPerTileX, int pixelsPerTileY)
    {
        if (modeHint)
        {
            try
            {
                return new RenderSpeedAwareTileView(
                    viewOrigin, horizontalDensity, verticalDensity, pixelsPerTileX, pixelsPerTileY);
            }
            catch (HugeMemoryFragmentAllocationException e)
            {
                Log.e("TileViewFactory", "error while creating cached tile view: " + e.getMessage());
            }
        }
        // Reached when modeHint is false or when the cached view could not allocate its memory.
        return new MemoryAwareTileView(
            viewOrigin, horizontalDensity, verticalDensity, pixelsPerTileX, pixelsPerTileY);
    }
}
