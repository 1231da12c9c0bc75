/*
 * Draws a set of sprites in z-order onto a canvas shifted by the view origin. Each sprite is
 * registered both in an AnimationContainer, which returns the handle used for deletion and has
 * this view as its removal listener, and in a list sorted by z-order index that drives drawing.
 * draw skips sprites whose box misses the canvas clip. Each visible sprite is rotated about its
 * box center and either scaled into the box or, when mirrored, flipped through a matrix.
 */
package com.miletec.framework.tnt.view.graphics.render.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.miletec.framework.tnt.view.graphics.animation.AnimationContainer;
import com.miletec.framework.tnt.view.graphics.animation.AnimationRemovedListener;
import com.miletec.framework.tnt.view.graphics.render.CanvasRenderer;
import com.miletec.framework.tnt.view.graphics.render.ViewOrigin;
import com.miletec.framework.util.tech.PointTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class SpriteSetView
        implements
        CanvasRenderer,
        AnimationRemovedListener<Sprite> {

    private static final int DEFAULT_SPRITES_CAPACITY = 128;

    private final Rect localSpaceClipper = new Rect();
    private final AnimationContainer<Sprite> sprites = new AnimationContainer<Sprite>();
    private final ArrayList<Sprite> zOrderedSprites =
            new ArrayList<Sprite>(DEFAULT_SPRITES_CAPACITY);
    private final PointF translationVector = new PointF();
    /**
     * Ascending z-order: lower indexes are drawn first, so higher ones end up on top.
     */
    private final Comparator<Sprite> comparator = new Comparator<Sprite>() {
        public int compare(Sprite sprite1, Sprite sprite2) {
            return sprite1.getZOrderIndex() > sprite2.getZOrderIndex() ?
                    1 :
                    sprite1.getZOrderIndex() < sprite2.getZOrderIndex() ?
                            -1 :
                            0;
        }
    };

    private final Rect canvasClipper = new Rect();
    private final Matrix spriteBitmapTransform = new Matrix();
    private ViewOrigin viewOrigin;

    public SpriteSetView(ViewOrigin viewOrigin) {
        setViewOrigin(viewOrigin);
        // Lets removals in the container also drop the sprite from the z-ordered list.
        sprites.setListener(this);
    }

    private void setViewOrigin(ViewOrigin viewOrigin) {
        if (viewOrigin == null) {
            throw new IllegalArgumentException("pointOfView must be non-null reference");
        }

        this.viewOrigin = viewOrigin;
    }

    /**
     * The z-order index is read only here, so changing it after adding does not reorder the
     * sprite.
     */
    public int addSprite(Sprite target) {
        if (target == null) {
            throw new IllegalArgumentException("target must be non-null reference");
        }

        int position = Collections.binarySearch(zOrderedSprites, target, comparator);
        if (position < 0) {
            position = -(position + 1);
        }
        // Steps past equal indexes so that equal z draws in insertion order, e.g. adding z 1 to 0,
        // 1, 1, 2 inserts at position 3.
        while (position < zOrderedSprites.size() && comparator.compare(zOrderedSprites.get(position), target) == 0) {
            position++;
        }

        zOrderedSprites.add(position, target);

        return sprites.addAnimation(target);
    }

    /**
     * The z-ordered entry is dropped in removed, the container's listener.
     */
    public void deleteSprite(int handle) {
        sprites.removeAnimation(handle);
    }

    public void draw(Canvas canvas) {
        translationVector.set(viewOrigin.getMappingOnCanvas().getAsFloat(canvas));
        PointTools.substract(translationVector, viewOrigin.getOriginFloat(), translationVector);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(translationVector.x, translationVector.y);

        // The clip bounds are in the shifted space, the same as the sprite boxes; when they come
        // back empty, the whole canvas size is used instead.
        if (!canvas.getClipBounds(canvasClipper)) {
            canvasClipper.set(0, 0, canvas.getWidth(), canvas.getHeight());
        }

        final int spriteCount = zOrderedSprites.size();
        for (int i = 0; i < spriteCount; i++) {
            final Sprite sprite = zOrderedSprites.get(i);
            final Rect clip = sprite.getClipBox();

            if (Rect.intersects(canvasClipper, clip)) {
                canvas.save(Canvas.MATRIX_SAVE_FLAG);

                Bitmap nextFrame = sprite.image();

                if (sprite.xMirrored() || sprite.yMirrored()) {
                    // Scale fits the bitmap to the box, e.g. box 64x32 over a 32x32 bitmap gives 2
                    // and 1; a negative scale flips it, and the translation by the box size moves
                    // it back into place.
                    float scaleX = (float) clip.width() / nextFrame.getWidth();
                    float scaleY = (float) clip.height() / nextFrame.getHeight();
                    int translateX = 0;
                    int translateY = 0;
                    if (sprite.xMirrored()) {
                        translateX = clip.width();
                        scaleX = -scaleX;
                    }
                    if (sprite.yMirrored()) {
                        translateY = clip.height();
                        scaleY = -scaleY;
                    }
                    spriteBitmapTransform.reset();
                    spriteBitmapTransform.setScale(scaleX, scaleY);
                    spriteBitmapTransform.postTranslate(translateX, translateY);

                    // Moves to the box center, rotates, then moves back to the top-left, so
                    // rotation turns about the center.
                    canvas.translate(clip.centerX(), clip.centerY());

                    int angle = sprite.getAngle();
                    if (angle != 0) {
                        canvas.rotate(angle);
                    }

                    canvas.translate(-clip.width() / 2, -clip.height() / 2);

                    canvas.drawBitmap(nextFrame, spriteBitmapTransform, null);
                } else {
                    canvas.translate(clip.centerX(), clip.centerY());

                    int angle = sprite.getAngle();
                    if (angle != 0) {
                        canvas.rotate(angle);
                    }

                    // Integer halves: an odd width of 33 gives a 32-pixel destination from -16 to
                    // 16.
                    final int halfWidth = clip.width() / 2;
                    final int halfHeight = clip.height() / 2;
                    localSpaceClipper.set(-halfWidth,
                            -halfHeight,
                            +halfWidth,
                            +halfHeight);

                    canvas.drawBitmap(nextFrame,
                            null,
                            localSpaceClipper,
                            null);
                }
                // Undoes this sprite's transform before the next one.
                canvas.restore();
            }
        }

        // Undoes the view-origin shift made at the start of draw.
        canvas.restore();
    }

    /**
     * Removes the first entry equal to the sprite.
     */
    public void removed(Sprite removed) {
        zOrderedSprites.remove(removed);
    }

}
