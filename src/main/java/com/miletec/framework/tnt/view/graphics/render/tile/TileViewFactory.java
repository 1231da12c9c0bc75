/*
 * Builds the tile view for a field. When the hint is set it first tries the render-speed variant
 * and falls back to the memory-aware variant if that allocation fails; otherwise it builds the
 * memory-aware variant directly.
 */
package com.miletec.framework.tnt.view.graphics.render.tile;

import android.util.Log;

import com.miletec.framework.tnt.view.graphics.render.ViewOrigin;

public final class TileViewFactory
{
    private TileViewFactory() {}

    public static TileView createTileView(boolean modeHint,
        ViewOrigin viewOrigin, int fieldWidth, int fieldHeight, int tileSetSize, int tileSize)
    {
        if (modeHint)
        {
            try
            {
                return new RenderSpeedAwareTileView(
                    viewOrigin, fieldWidth, fieldHeight, tileSetSize, tileSize);
            }
            catch (HugeMemoryFragmentAllocationException e)
            {
                // Only this allocation failure is caught and logged; any other exception from the
                // constructor propagates to the caller.
                Log.e("TileViewFactory", "error while creating cached tile view: " + e.getMessage());
            }
        }
        return new MemoryAwareTileView(
            viewOrigin, fieldWidth, fieldHeight, tileSetSize, tileSize);
    }
}
