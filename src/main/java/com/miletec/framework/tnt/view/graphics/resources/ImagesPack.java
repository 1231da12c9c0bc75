/*
 * Holds one decoded sheet image split into an evenly spaced grid and copies single cells out as
 * independent bitmaps. The constructor decodes the sheet and derives the cell size; getPackedFrame
 * may be called repeatedly until unloadPack recycles the sheet, after which it throws
 * IllegalStateException.
 */
package com.miletec.framework.tnt.view.graphics.resources;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public final class ImagesPack
{
    /**
     * A single static rectangle reused by every pack for each copy, overwritten on every
     * getPackedFrame call.
     */
    private static final Rect drawSource = new Rect();

    private final int frameWidth;

    private final int frameHeight;

    private final int colsCount;

    private final int rowsCount;

    private Bitmap megaTexture;

    private Rect imageSize;


    ImagesPack(final Resources applicationResources, final ArrayList<Bitmap> bitmapsStorage,
        final int fileId, final int x_tiles, final int y_tiles)
    {
        if (null == applicationResources)
        {
            throw new IllegalArgumentException("'applicationResources' must be non-null reference");
        }
        if ((x_tiles <= 0) || (y_tiles <= 0) || (0 == fileId))
        {
            throw new IllegalArgumentException("invalid int argument ('fileName', 'colsCount', 'rowsCount'");
        }

        this.colsCount = x_tiles;
        this.rowsCount = y_tiles;

        // Decoded anew, not taken from the drawable cache, since unloadPack recycles it.
        this.megaTexture = BitmapFactory.decodeResource(applicationResources, fileId);

        if (null == this.megaTexture)
        {
            throw new IllegalArgumentException(String.format("failed to find drawable with file id %d", fileId));
        }

        // Integer division drops any remainder. For example, a 130-pixel-wide sheet with 4 columns
        // gives 32-pixel frames, and the last 2 pixel columns are never copied.
        this.frameWidth = this.megaTexture.getWidth() / x_tiles;
        this.frameHeight = this.megaTexture.getHeight() / y_tiles;
        this.imageSize = new Rect(0, 0, this.frameWidth, this.frameHeight);

        if (null != bitmapsStorage)
        {
            bitmapsStorage.add(this.megaTexture);
        }
    }

    /**
     * Frames are numbered row by row. With 4 columns, frame 6 is row 6/4 = 1 and column 6%4 = 2,
     * so the source starts at x = 2·frameWidth, y = frameHeight. Frames outside [0, cols·rows)
     * return null.
     */
    Bitmap getPackedFrame(int frameId)
    {
        if (null == this.megaTexture)
        {
            throw new IllegalStateException("This instance of 'ImagePack' was unloaded!");
        }

        if ((frameId < 0) || (this.colsCount * this.rowsCount <= frameId))
        {
            return null;
        }

        // A fresh ARGB_8888 bitmap is created, so the frame stays usable after the sheet is
        // recycled.
        Bitmap result = Bitmap.createBitmap(this.frameWidth, this.frameHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapWrapper = new Canvas(result);

        int rowPositionIndex = frameId / this.colsCount;
        int colPositionIndex = frameId % this.colsCount;
        int positionDeltaY = rowPositionIndex * this.frameHeight;
        int positionDeltaX = colPositionIndex * this.frameWidth;

        drawSource.set(positionDeltaX, positionDeltaY, positionDeltaX + this.frameWidth,
            positionDeltaY + this.frameHeight);

        bitmapWrapper.drawBitmap(this.megaTexture, drawSource, this.imageSize, null);

        return result;
    }

    public void unloadPack()
    {
        this.megaTexture.recycle();
        this.megaTexture = null;
        this.imageSize = null;
    }
}
