package com.miletec.framework.tnt.view.graphics.render;

import android.graphics.Canvas;

/**
 * Drawer interface for draw on {@link Canvas} used by any of
 * {@link SurfaceRenderer} client for final rendering on all {@link Surface} layers.
 * 
 * @see HudElement
 */
public interface CanvasRenderer {

    /**
     * This method draws some graphics on specified {@link Canvas} in some layer, 
     * which has been added to {@link SurfaceRender} client. 
     * 
     * @param canvas canvas for drawing.
     * 
     * @throws IllegalArgumentException if specified canvas is invalid.
     * @throws RuntimeException if any sort of error occur.
     */
    void draw(Canvas canvas);
    
}
