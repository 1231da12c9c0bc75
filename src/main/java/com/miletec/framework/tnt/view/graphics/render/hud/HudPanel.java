package com.miletec.framework.tnt.view.graphics.render.hud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;
import com.miletec.framework.tnt.view.graphics.hud.HudElement;

/**
 * Organized state machine designed for manage and animate any custom HUD
 * visual elements along the specified (currently in X or Y axes)
 * direction.
 * 
 * @see HudElement
 */
final class HudPanel implements Animatable {

    private final HudElement slave;
    private Bitmap background;
    private final Paint style;
    private final Paint backgroundStyle;
    private float coord;
    private int size;
    private int base;
    private float speed = 0;
    private int margin = 0;
    private int previousWidth = 0, previousHeight = 0;
    
    /**
     * These working rectangles are static and shared by all panels, so drawing is assumed to run
     * on one thread.
     */
    private static final Rect clipper = new Rect();
    private static final Rect bound = new Rect();

    /**
     * Basic constructor.
     * 
     * @param acceptedSlave slaved object to be animated.
     * @param panelStartX panel starting coordinate along the
     * axe of drawing direction of panel.
     * @param panelSize size  of the panel along the axe of panel's drawing direction.
     * @param position coordinate along the axe of drawing direction of panel.
     * @param backgroundColor background color of the panel.
     * If the background image was initialized, then it overlaps the given color.
     */
    HudPanel(HudElement acceptedSlave, int panelStartX, int panelSize, int position, int backgroundColor) {
        if (acceptedSlave == null) 
            throw new IllegalArgumentException("'slave' must be non-null");
        style = new Paint();
        backgroundStyle = new Paint();
        slave = acceptedSlave;
        // The coordinate is the panel's current position; it slides between base - size (hidden)
        // and base (shown).
        coord = position;
        base = panelStartX;
        size = panelSize;
        style.setColor(backgroundColor);
        style.setFilterBitmap(true);
        style.setAntiAlias(true);
        backgroundStyle.setFilterBitmap(true);
        backgroundStyle.setAntiAlias(true);
    }

    @Override
    public void animate(long milliseconds) {
        // The slave animates every frame, even while the panel itself is not moving.
        slave.animate(milliseconds);
        if (0 != speed) {
            // The speed is in pixels per millisecond, e.g. 0.5 over 16 ms moves 8 pixels.
            coord += speed * milliseconds;
            if (0 < speed) {
                // A positive speed moves the panel in and clamps it at base; a negative speed
                // hides it and clamps at base - size, and either way the motion stops.
                if (coord >= base) {
                    coord = base;
                    speed = 0;
                }
            } else
                if (coord <= base - size) {
                    coord = base - size;
                    speed = 0;
                }
        }
    }

    /**
     * Method to initialize panel motion.
     * 
     * @param newSpeed type of motion.
     */
    void beginMotion(float newSpeed) {
        speed = newSpeed;
    }
    
    /**
     * Method for rendering HUD panel along X direction.
     * 
     * @param canvas canvas for painting.
     * @param widthLimit maximum width of HUD panel for current canvas.
     */
    void drawHorizontal(Canvas canvas, int widthLimit) {
        drawHorizontal(canvas, widthLimit, true);
    }
    
    /**
     * Method for rendering HUD panel along X direction.
     * 
     * @param canvas canvas for painting.
     * @param widthLimit maximum width of HUD panel for current canvas.
     * @param useClipping set to <code>false</code> if you want to apply the
     * external clipping rectangle.
     */
    void drawHorizontal(Canvas canvas, int widthLimit, boolean useClipping) {
        // The shader matrix is rebuilt only when the width changes, to avoid a new Matrix per
        // frame; a shader set later waits until the next width change.
        if (previousWidth != widthLimit && style.getShader() != null) {
            final Matrix newMatrix = new Matrix();
            // Stretches the shader across the panel width on x only.
            newMatrix.setScale(widthLimit, 1.0f);
            style.getShader().setLocalMatrix(newMatrix);
            previousWidth = widthLimit;
        }
        // The clip covers the panel's resting slot, so the part of the panel still sliding outside
        // it is hidden.
        clipper.set(0, base, widthLimit, base + size);
        bound.set(0, (int) coord, widthLimit, (int) (coord + size));
        // Saves the clip so that clipRect is undone by the restore below.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        if (useClipping) canvas.clipRect(clipper);
        // draw the segment of panel
        canvas.drawRect(bound, style);
        // draw background of panel
        if (null != background) canvas.drawBitmap(background, null, bound, backgroundStyle);
        // draw content
        slave.renderOnCanvas(canvas, bound);
        canvas.restore();
    }
    
    /**
     * Method for rendering HUD panel along Y direction.
     * 
     * @param canvas canvas for painting.
     * @param heightLimit maximum height of HUD panel for current canvas.
     * @param offset coordinate along the axe that orthogonal of drawing direction of panel.
     */
    void drawVertical(Canvas canvas, int heightLimit, int offset) {
        if (previousHeight != heightLimit && style.getShader() != null) {
            final Matrix newMatrix = new Matrix();
            newMatrix.setScale(heightLimit, heightLimit);
            style.getShader().setLocalMatrix(newMatrix);
            previousHeight = heightLimit;
        }
        // Vertical panels draw only their content, with no background or clipping, from offset
        // down to heightLimit.
        clipper.set((int) coord, offset, (int) coord + size, heightLimit);
        // draw content
        slave.renderOnCanvas(canvas, clipper);
    }
    
    /**
     * Method for retrieving base coordinate of this
     * HUD panel view view along the panel's drawing direction.
     * 
     * @return base coordinate along the panel's drawing direction.
     */
    int getBaseCoord() {
        return base;
    }
    
    /**
     * Method for retrieving panel coordinate along the axe 
     * that orthogonal of panel's drawing direction.
     * 
     * @return coordinate along the axe that orthogonal of panel's
     * drawing direction.
     */
    float getCoord() {
        return coord;
    }
    
    /**
     * Method for retrieving this panel's margin from another panels in a
     * numbers of pixels.
     *  
     * @see #setMargin
     *  
     * @return panel's margin from other panels.
     */
    public int getMargin() {
        return margin;
    }
    
    /**
     * Method for getting size of the panel along panel's
     * drawing direction.
     * 
     * @return size of the panel along panel's drawing direction.
     */
    int getSize() {
        return size;
    }
    
    /**
     * Method for checking whether the panel is moving.
     * 
     * @return <code>true</code> if panel are in motion;
     * <code>false</code> otherwise.
     */
    boolean isInMotion() {
        return 0 != speed;
    }
    
    /**
     * Returns slave's state.
     * 
     * @return <b>true</b> if slave's state have been changed.
     * Otherwise - <b>false</b>.
     */
    boolean isStateChanged() {
        return slave.stateChanged();
    }
    
    /**
     * Method for checking visibility of slave.
     * 
     * @return <code>true</code> if slave is visible.
     * <code>false</code> otherwise.
     */
    boolean isVisible() {
        return slave.isVisible();
    }
    
    /**
     * Resize panel's size and sets the motion speed.
     * 
     * @param newSize new size of panel along panel's
     * drawing direction.
     * @param newSpeed new speed of motion during resize operation.
     */
    void resize(int newSize, float newSpeed) {
        size = newSize;
        speed = newSpeed;
    }

    /**
     * Method for setting background image of panel.
     * 
     * @param newBackground new background image.
     * @see #setBackgroundShader
     */
    void setBackground(Bitmap newBackground) {
        background = newBackground;
    }

    /**
     * Method for setting background shader for panel.
     * 
     * @param newShader new shader for filling background of panel.
     * @see #setBackground
     */
    void setBackgroundShader(Shader newShader) {
        backgroundStyle.setShader(newShader);
        style.setShader(newShader);
    }
    
    /**
     * Method for setting base coordinate of this
     * HUD panel view view along the panel's drawing direction.
     * 
     * @param newBase new base coordinate along the panel's drawing direction.
     */
    void setBase(int newBase) {        
        base = newBase;
    }
    
    /**
     * Method for setting this panel's margin from another panels
     * in a numbers of pixels.
     *  
     * @param newMargin panel's margin from other panels.
     */
    public void setMargin(int newMargin) {
        margin = newMargin;
    }
    
}
