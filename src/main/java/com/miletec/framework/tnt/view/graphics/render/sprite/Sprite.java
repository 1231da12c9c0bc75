/*
 * Base for drawable objects with a position box, optional constant velocity, rotation speed,
 * mirroring flags and a z-order index; subclasses supply the image and its frame animation.
 * animate moves the sprite and turns its angle by the elapsed time and, once image animation is
 * started, calls animateImage. Two boxes are kept: a float one that holds fractional motion and an
 * integer one handed out by getClipBox. move, placeAt and setClipSize change both boxes together.
 */
package com.miletec.framework.tnt.view.graphics.render.sprite;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;

public abstract class Sprite implements Animatable {

    public static final int DEFAULT_Z_ORDER = 0;
    /**
     * Angles are in degrees, so this is half a turn.
     */
    private static final int PI = 180;
    /**
     * Checked by reference: only this exact object counts as standing still, so a different PointF
     * of (0, 0) still moves the box by nothing in animate.
     */
    private static final PointF ZERO_VELOCITY = new PointF(0, 0);
    private final RectF clip = new RectF();
    private final Rect returnableToWorld = new Rect();
    private float rotationSpeed = 0f;
    private int angle = 0;
    private boolean animateImage = false;
    private int zOrderIndex = DEFAULT_Z_ORDER;
    /**
     * Distance per unit of the time value passed to animate.
     */
    private PointF velocity = ZERO_VELOCITY;
    private boolean mirroredX = false;
    private boolean mirroredY = false;
    private boolean useMirroring = false;
    private int width;
    private int height;

    /**
     * Places the sprite at the origin.
     */
    Sprite(int width, int height) {
        this(0, 0, width, height);
    }

    protected Sprite(int x, int y, int width, int height) {
        clip.set(x, y, x + width, y + height);
        returnableToWorld.set(x, y, x + width, y + height);
        this.width = width;
        this.height = height;
    }

    public final void animate(long timeUntilRequestedFrame) {
        if (velocity != ZERO_VELOCITY) {
            clip.offset(velocity.x * timeUntilRequestedFrame, velocity.y * timeUntilRequestedFrame);
            // The integer box is rebuilt from the float box so fractions add up, e.g. 0.8 per
            // frame takes left from 10 to 10.8 to 11.6, giving 10, 10, 11.
            returnableToWorld.left = (int) clip.left;
            returnableToWorld.top = (int) clip.top;
            returnableToWorld.right = returnableToWorld.left + width;
            returnableToWorld.bottom = returnableToWorld.top + height;
        }
        angle += rotationSpeed * timeUntilRequestedFrame;

        if (animateImage) {
            animateImage(timeUntilRequestedFrame);
        }
    }

    protected abstract void animateImage(long timeUntilRequestedFrame);

    public final void enableMirroring() {
        useMirroring = true;
    }

    public final int getAngle() {
        return angle;
    }

    public abstract AnimationSpeedControlProxy getAnimationEditor();

    /**
     * Returns the internal rect itself, which changes as the sprite moves.
     */
    public final Rect getClipBox() {
        return returnableToWorld;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getZOrderIndex() {
        return zOrderIndex;
    }

    public abstract Bitmap image();

    /**
     * Negates the PointF given to startMotion in place, so the caller's object changes too, and
     * turns the angle by 180 degrees.
     */
    public final void invertMotion() {
        if (ZERO_VELOCITY != velocity) {
            velocity.negate();
            setAngle(angle + PI);
        }
    }

    public final void mirrorImageX() {
        mirroredX = !mirroredX;
    }

    public final void mirrorImageY() {
        mirroredY = !mirroredY;
    }

    public final void move(int dx, int dy) {
        clip.offset(dx, dy);
        returnableToWorld.offset(dx, dy);
    }

    public final void placeAt(int x, int y) {
        clip.set(x, y, x + width, y + height);
        returnableToWorld.set(x, y, x + width, y + height);
    }

    public final void setAngle(int degree) {
        angle = degree;
    }

    /**
     * Resizes both boxes while keeping their top-left corner.
     */
    protected final void setClipSize(int width, int height) {
        clip.set(clip.left, clip.top, clip.left + width, clip.top + height);
        returnableToWorld.set(returnableToWorld.left, returnableToWorld.top,
                returnableToWorld.left + width, returnableToWorld.top + height);
        this.width = width;
        this.height = height;
    }

    /**
     * Changes only the stored size; the boxes keep their old extent until placeAt, setClipSize or
     * a moving animate rebuilds them from it.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setZOrderIndex(int index) {
        zOrderIndex = index;
    }

    public final void startImageAnimation() {
        animateImage = true;
    }

    /**
     * Keeps the reference, so later changes to the caller's PointF change the motion.
     */
    public final void startMotion(PointF newVelocity) {
        if (newVelocity == null) {
            throw new IllegalArgumentException("velocity must be non-null pointer");
        }
        velocity = newVelocity;
    }

    public final void startRotation(float rotationSpeedPerMillisecond) {
        rotationSpeed = rotationSpeedPerMillisecond;
    }

    public final void stopImageAnimation() {
        animateImage = false;
    }

    public final void stopMotion() {
        velocity = ZERO_VELOCITY;
    }

    public final void stopRotation() {
        rotationSpeed = 0;
    }

    /**
     * Flags toggle freely, but mirroring is reported only after enableMirroring.
     */
    public final boolean xMirrored() {
        return mirroredX && useMirroring;
    }

    public final boolean yMirrored() {
        return mirroredY && useMirroring;
    }
}
