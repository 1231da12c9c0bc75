/*
 * Keeps a darkening overlay bitmap the size of the level, with a hole cut for each light, and
 * draws it shifted by the view origin. Lights are added, changed and removed through keys from an
 * ElementStorage. Each change queues the old state to be covered with background and the new
 * state, plus nearby lights, to be cut again; the painting itself waits for the next draw. draw
 * does nothing until createResources has built the bitmap, and releaseResources frees it so that a
 * later createResources rebuilds it from all stored lights.
 */
package com.miletec.framework.tnt.view.graphics.render.lightmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;

import com.miletec.framework.tnt.view.graphics.render.CanvasRenderer;
import com.miletec.framework.tnt.view.graphics.render.ViewOrigin;
import com.miletec.framework.tnt.view.graphics.render.lightmap.storage.ElementKey;
import com.miletec.framework.tnt.view.graphics.render.lightmap.storage.ElementStorage;
import com.miletec.framework.util.tech.PointTools;

import java.util.ArrayList;

public class LightsView implements CanvasRenderer {

    /**
     * ARGB color: translucent black with alpha 0xbf.
     */
    static final int BACKGROUND_COLOR = 0xbf000000;

    private static final String INVALID_KEY_ERR = "Invalid key for light.";

    private final ViewOrigin viewOrigin;
    private final PointF canvasTranslation = new PointF();
    private ElementStorage lights = new ElementStorage();
    private Bitmap blackMask = null;
    private Canvas blackMaskCanvas = null;
    /**
     * Starts true so the first draw drains whatever was queued before it.
     */
    private boolean invalid = true;

    /**
     * Lights whose holes are cut again at the next draw.
     */
    private ArrayList<Light> lightsToRedraw = new ArrayList<Light>();
    /**
     * Old light states whose area is covered with background at the next draw.
     */
    private ArrayList<Light> lightsToRedrawBG = new ArrayList<Light>();

    private int levelWidth;
    private int levelHeight;
    private int cellSize;

    public LightsView(int levelWidth, int levelHeight, int cellSize, ViewOrigin viewOrigin) {
        this.viewOrigin = viewOrigin;
        this.levelWidth = levelWidth;
        this.levelHeight = levelHeight;
        this.cellSize = cellSize;
    }

    private boolean checkKey(Object key) {
        return (key instanceof ElementKey);
    }

    /**
     * Background goes first so that covering an old area cannot erase holes queued in the same
     * pass.
     */
    private void drawLightMasks() {
        final int bgLength = lightsToRedrawBG.size();
        for (int i = 0; i < bgLength; i++) {
            lightsToRedrawBG.get(i).drawBGColor(blackMaskCanvas);
        }
        lightsToRedrawBG.clear();
        final int length = lightsToRedraw.size();
        for (int i = 0; i < length; i++) {
            lightsToRedraw.get(i).drawMask(blackMaskCanvas);
        }
        lightsToRedraw.clear();
    }

    /**
     * Either argument may be null: adding passes no old state and removing passes no new one.
     */
    private void invalidateLight(Light lightBeforeChanges, Light lightAfterChanges) {
        invalid = true;

        if (lightAfterChanges != null) {
            lightsToRedraw.add(lightAfterChanges);
        }
        // Covering the old area can cover parts of neighbouring holes, so every stored light that
        // reaches into the old area is queued to be cut again.
        if (lightBeforeChanges != null) {
            lightsToRedrawBG.add(lightBeforeChanges);
            final ArrayList<Light> allLights = lights.getElemets();
            final int length = allLights.size();
            for (int i = 0; i < length; i++) {
                Light source = allLights.get(i);
                if (lightBeforeChanges.intersects(source)) {
                    lightsToRedraw.add(allLights.get(i));
                }
            }

            // Drops queued entries equal to the old state that are no longer stored, because
            // cutting them again would put back a hole of a removed light. Walking backwards keeps
            // the indices valid while removing.
            for (int i = lightsToRedraw.size() - 1; i >= 0; i--) {
                if (lightBeforeChanges.compareTo(lightsToRedraw.get(i)) == 0 && !allLights.contains(lightsToRedraw.get(i))) {
                    lightsToRedraw.remove(i);
                }
            }
        }
    }

    /**
     * Cuts every stored light's hole; only createResources calls it, right after filling the new
     * bitmap.
     */
    private void redrawAllMasks() {
        final ArrayList<Light> allLights = lights.getElemets();
        final int length = allLights.size();
        for (int i = 0; i < length; i++) {
            allLights.get(i).drawMask(blackMaskCanvas);
        }
    }

    /**
     * The shift is the canvas position of the view mapping minus the view origin; the matrix is
     * saved, so the caller must restore it, as draw does.
     */
    private void translateCanvas(Canvas canvas) {
        canvasTranslation.set(viewOrigin.getMappingOnCanvas().getAsFloat(canvas));
        PointTools.substract(canvasTranslation, viewOrigin.getOriginFloat(), canvasTranslation);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(canvasTranslation.x, canvasTranslation.y);
    }

    /**
     * Queued before storing; the returned key is what the update and remove methods expect.
     */
    public Object addLight(Light light) {
        invalidateLight(null, light);
        return lights.addElement(light);
    }

    /**
     * Builds the bitmap only once, e.g. a 20 by 15 level with 32-pixel cells gives 640 by 480
     * pixels, filled with the background and then holed for every light.
     */
    public void createResources() {
        if (blackMask == null) {
            blackMask = Bitmap.createBitmap(levelWidth * cellSize, levelHeight * cellSize,
                    Bitmap.Config.ARGB_4444);
            blackMaskCanvas = new Canvas(blackMask);
            blackMaskCanvas.drawColor(BACKGROUND_COLOR, PorterDuff.Mode.SRC);
            redrawAllMasks();
        }
    }

    /**
     * The queues are drained only when a change marked the view invalid.
     */
    public void draw(Canvas canvas) {
        if (blackMask != null) {
            if (invalid) {
                drawLightMasks();
                invalid = false;
            }
            translateCanvas(canvas);
            canvas.drawBitmap(blackMask, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * After this, draw paints nothing until createResources runs again.
     */
    public void releaseResources() {
        if (blackMask != null) {
            blackMask.recycle();
            blackMask = null;
        }
    }

    /**
     * A key that is not an ElementKey throws IllegalArgumentException.
     */
    public void removeLight(Object lightKey) {
        if (!checkKey(lightKey)) {
            throw new IllegalArgumentException(INVALID_KEY_ERR);
        }

        final Light source = lights.getElement((ElementKey) lightKey);
        // The snapshot is taken before removal because storage then moves another light into this
        // key's slot.
        final Light clone = (Light) source.clone();

        lights.removeElement((ElementKey) lightKey);
        invalidateLight(clone, null);
    }

    public void updateLightColor(Object lightKey, int newColor) {
        if (!checkKey(lightKey)) {
            throw new IllegalArgumentException(INVALID_KEY_ERR);
        }

        final Light source = lights.getElement((ElementKey) lightKey);
        // The snapshot keeps the old state; the stored light is changed in place, so it is also
        // the queued new state.
        final Light clone = (Light) source.clone();

        source.setColor(newColor);

        invalidateLight(clone, source);
    }

    public void updateLightPosition(Object lightKey, int x, int y) {
        if (!checkKey(lightKey)) {
            throw new IllegalArgumentException(INVALID_KEY_ERR);
        }

        final Light source = lights.getElement((ElementKey) lightKey);
        // Same snapshot order as for color: clone first, then change.
        final Light clone = (Light) source.clone();

        source.setX(x);
        source.setY(y);

        invalidateLight(clone, source);
    }

    public void updateLightRadius(Object lightKey, int radius) {
        if (!checkKey(lightKey)) {
            throw new IllegalArgumentException(INVALID_KEY_ERR);
        }

        final Light source = lights.getElement((ElementKey) lightKey);
        // Clone first so the old radius is still known when the old area is covered.
        final Light clone = (Light) source.clone();

        source.setRadius(radius);

        invalidateLight(clone, source);
    }
}
