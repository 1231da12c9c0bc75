package com.miletec.framework.tnt.view.graphics.render.experimental;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import com.miletec.framework.tnt.view.graphics.render.CanvasRenderer;

import java.util.ArrayList;

/**
 * Atdn of all view objects to the one rendering container 
 * on the basis of public {@link View}. It accept only {@link CanvasRenderer}
 * as controllable view on a some {@link Canvas}.
 */
public final class SurfaceRenderer {
    
    private static final int DEFAULT_LAYERS_CAPACITY = 0x0004;
    private final ArrayList<CanvasRenderer> layers = new ArrayList<CanvasRenderer>(DEFAULT_LAYERS_CAPACITY);
    private final SurfaceHolder renderTargetHolder;
    private boolean couldRenderToSurface = false;
    
    /**
     * Constructor for creating object as given random canvas-renderer object. 
     * 
     * @param surfaceHolder holder for some surface.
     * @param callbackContext context of caller.
     * 
     * @throws IllegalArgumentException if any of given arguments is invalid.
     */
    public SurfaceRenderer(SurfaceHolder surfaceHolder, Context callbackContext) {
        if (null == surfaceHolder || null == callbackContext)
            throw new IllegalArgumentException("all arguments must be non-null references");
        renderTargetHolder = surfaceHolder;
        // Set before the callback is added; on newer Android versions this type is ignored because
        // it is chosen automatically.
        renderTargetHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);        
        renderTargetHolder.addCallback(new SurfaceHolder.Callback() {            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
            
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Rendering is allowed only between surfaceCreated and surfaceDestroyed;
                // lockCanvas on a missing surface yields null.
                couldRenderToSurface = true;
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                couldRenderToSurface = false;
            }
        });        
    }
    
    /**
     * This method adds some {@link CanvasRenderer} layer to this renderer.
     * On the next rendering frame, given drawer will be rendered as the next layers.
     * Layers are sorted from lower to upper.
     * 
     * @param drawable any canvas-render object which used for controlling and drawing.
     */
    public void addLayer(CanvasRenderer drawable) {
        // A null layer is ignored silently instead of failing later during rendering.
        if (null != drawable) layers.add(drawable);
    }
    
    /**
     * This method used for progressing the rendering done on a lower visual level 
     * than public visual view.
     */
    public void performRendering() {
        if (couldRenderToSurface) {
            final Canvas canvas = renderTargetHolder.lockCanvas(null);
            // lockCanvas can still return null, for example during a surface change, and then the
            // frame is skipped.
            if (null != canvas)
                try {
                    // The whole surface is cleared before layers draw in insertion order, lowest
                    // first.
                    canvas.drawColor(Color.BLACK);
                    final int layersCount = layers.size();
                    // The count is read once, so layers added while drawing are not drawn until
                    // the next frame.
                    for (int i = 0; i < layersCount; i++)
                        layers.get(i).draw(canvas);
                }
                finally { renderTargetHolder.unlockCanvasAndPost(canvas); }
        }
    }
    
}
