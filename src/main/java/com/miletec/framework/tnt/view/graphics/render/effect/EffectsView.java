package com.miletec.framework.tnt.view.graphics.render.effect;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.miletec.framework.tnt.view.graphics.render.CanvasRenderer;
import com.miletec.framework.tnt.view.graphics.render.ViewOrigin;
import com.miletec.framework.util.tech.PointTools;
import com.miletec.framework.util.tech.containers.ArrayListCleaner;
import com.miletec.framework.util.tech.containers.Validator;

import java.util.ArrayList;

/**
 * View class for specially rendering some visual effects.
 * That is, the class draws all such effects from {@link Effect} 
 * class on a canvas.
 */
public final class EffectsView implements CanvasRenderer {
    
    private final ArrayList<Effect> effects = new ArrayList<Effect>();
    private final ViewOrigin viewOrigin;
    private final EffectDrawer drawer = new EffectDrawer();
    private final PointF canvasTranslation = new PointF();
    
    /**
     * Constructor for creating effects view instance a given view origin strategy.
     * 
     * @param origin an view origin strategy.
     */
    public EffectsView(ViewOrigin origin) {
        viewOrigin = origin;
    }
    
    /**
     * This method add some new {@link Effect effect} object to a given
     * view instance. On the next animation frame, this effect will be 
     * presented on a given canvas.
     * 
     * @param effect {@link Effect} effect object for presenting some visual effect.
     */
    public void addEffect(Effect effect) {
        effects.add(effect);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!effects.isEmpty()) {
            // The translation is the mapped canvas point minus the view origin, so effects draw in
            // origin-relative coordinates.
            canvasTranslation.set(viewOrigin.getMappingOnCanvas().getAsFloat(canvas));
            PointTools.substract(canvasTranslation, viewOrigin.getOriginFloat(), canvasTranslation);
            // The matrix is saved so that the translation applies only to the effects and is
            // undone by restore below.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(canvasTranslation.x, canvasTranslation.y);
            drawer.setCanvas(canvas);
            // draws alive effects and removes dead ones
            ArrayListCleaner.<Effect>removeInvalidObjects(effects, drawer);
            canvas.restore();
        }
    }
    
    private final static class EffectDrawer implements Validator<Effect> {
        
        private Canvas canvas = null;
        
        @Override
        public boolean invalid(Effect arg) {
            // Reports an effect as invalid, and so removed, exactly when it is no longer alive;
            // drawing is a side effect of the check.
            final boolean doDraw = arg.alive();
            if (doDraw) arg.drawSelf(canvas);
            return !doDraw;
        }
        
        /**
         * Must be set before each pass, because invalid draws on whatever canvas was stored last.
         */
        public void setCanvas(Canvas afterSetup) {
            canvas = afterSetup;
        }
    }
     
}
