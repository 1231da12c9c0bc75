/*
 * Models one light as a circle with position, radius and color that paints itself onto a mask
 * canvas. drawBGColor lays a blurred disc of the overlay background color over the area the light
 * covered, and drawMask cuts a blurred transparent hole. Both paints use SRC mode, so they replace
 * pixels rather than blend with them. intersects tells whether two lights' blurred areas can
 * overlap, and clone and compareTo let a caller keep a snapshot of the state before a change and
 * match it later.
 */
package com.miletec.framework.tnt.view.graphics.render.lightmap;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public final class Light implements Cloneable, Comparable<Light> {

    private final static int BLUR_RADIUS = 9;
    private final static int CLIP_RECT_DELTA = 9;

    private final Paint maskPaint = new Paint();
    private final Paint bgPaint = new Paint();

    private int color;
    private int x;
    private int y;
    private int radius;

    public Light(int x, int y, int radius, int color) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        setColor(color);

        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        maskPaint.setMaskFilter(new BlurMaskFilter(BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));

        bgPaint.setColor(LightsView.BACKGROUND_COLOR);
        bgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        bgPaint.setMaskFilter(new BlurMaskFilter(BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));
    }

    private int sqr(int a) {
        return a * a;
    }

    public Object clone() {
        return new Light(x, y, radius, color);
    }

    /**
     * Returns 0 only when all four fields match and 1 otherwise, never a negative value, so it
     * works only as an equality test and not as an ordering.
     */
    public int compareTo(Light other) {
        if (other == null) {
            return 1;
        }
        return (x == other.x) && (y == other.y) && (radius == other.radius) && (color == other.color) ? 0 :
                1;
    }

    void drawBGColor(Canvas canvas) {
        if (radius != 0) {
            // Saving the clip lets restore undo the clipRect below; a radius of 0 draws nothing.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            // The background disc reaches past the hole by two blur widths, e.g. radius 30 gives r
            // = 30 + 18 + 9 = 57: a clip square of side 114 and a disc of radius 48.
            final int r = radius + BLUR_RADIUS * 2 + CLIP_RECT_DELTA;
            canvas.clipRect(new Rect(x - r, y - r, x + r, y + r));
            canvas.drawCircle(x, y, r - CLIP_RECT_DELTA, bgPaint);
            canvas.restore();
        }
    }

    void drawMask(Canvas canvas) {
        if (radius != 0) {
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            // Shrinks the hole so its blurred edge ends near the radius, e.g. radius 30 gives r =
            // 30 and a circle of radius 21; radius 5 gives r = 10 and a circle of radius 1.
            final int r = Math.max(1, radius - CLIP_RECT_DELTA) + CLIP_RECT_DELTA;
            canvas.clipRect(new Rect(x - r, y - r, x + r, y + r));
            canvas.drawCircle(x, y, r - CLIP_RECT_DELTA, maskPaint);
            canvas.restore();
        }
    }

    boolean intersects(Light other) {
        // Compares squared values to avoid a square root, e.g. radii 10 and 20 at distance 48:
        // 2304 <= (10 + 20 + 18)^2 = 2304, so the lights count as intersecting.
        return sqr(x - other.x) + sqr(y - other.y) <= sqr(radius + other.radius + BLUR_RADIUS * 2);
    }

    void setColor(int color) {
        this.color = color;
    }

    void setRadius(int radius) {
        this.radius = radius;
    }

    void setX(int x) {
        this.x = x;
    }

    void setY(int y) {
        this.y = y;
    }

}
