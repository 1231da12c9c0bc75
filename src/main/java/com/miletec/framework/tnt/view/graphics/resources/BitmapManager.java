/*
 * Owns every bitmap an image list describes and hands out integer indices for them. The
 * constructor has ImagesNameResolver parse the list and decodes each plain entry into the slot
 * matching its order id. Entries with tile-count attributes instead become ImagesPack sheets;
 * their frames are cut out lazily by getBitmapIndex(String, int) and appended after the plain
 * images. The expected order is: construct, resolve all frames, call loadingFinished to drop the
 * sheets, then call releaseBitmaps to recycle everything. After that, the lookups throw
 * IllegalStateException.
 */
package com.miletec.framework.tnt.view.graphics.resources;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BitmapManager
{
    private static final int STRING_BUILDER_CAPACITY = 64;

    private static final String NULL_SPRITE_IMAGE = "sprite_null";

    private boolean bitmapsFreed;

    /**
     * Optional caller-supplied list that also receives every decoded bitmap and unpacked frame; it
     * is dropped in loadingFinished.
     */
    private ArrayList<Bitmap> externalBitmapsStorage;

    private final HashMap<String, ImageNameResolution> nameResolveTable;

    private final ArrayList<Bitmap> bitmaps;

    /**
     * Maps a "sheetName_frameIndex" key to the frame's index in bitmaps, so each frame is cut out
     * only once.
     */
    private final HashMap<String, Integer> unpackedFrames;

    /**
     * Sheets keyed by image name; null once loadingFinished has run, which disables frame
     * unpacking.
     */
    private HashMap<String, ImagesPack> megaTextures;

    /** StringBuilder for constructing keys quickly */
    private final StringBuilder stringBuilder;


    public BitmapManager(Resources resources, String templateResourceFileName, int fileId,
        HashSet<String> exceptions) throws IOException, XmlPullParserException
    {
        this(resources, null, templateResourceFileName, fileId, exceptions);
    }

    public BitmapManager(Resources resources, final ArrayList<Bitmap> bitmapsStorage,
        String templateResourceFileName, int fileId, HashSet<String> exceptions)
        throws IOException, XmlPullParserException
    {
        this.bitmapsFreed = false;

        if (null == resources)
        {
            throw new IllegalArgumentException(
                "BitmapManager.BitmapManager: 'resources' argument must be non-null reference");
        }

        stringBuilder = new StringBuilder(STRING_BUILDER_CAPACITY);
        externalBitmapsStorage = bitmapsStorage;
        unpackedFrames = new HashMap<String, Integer>();
        // Must be created before loadImageList runs, because the callback below fills it while the
        // list is being parsed.
        megaTextures = new HashMap<String, ImagesPack>();

        nameResolveTable = ImagesNameResolver.loadImageList(
            resources,
            fileId,
            new UnsupportedDataNodesResolver()
            {
                // Receives only nodes that have more than two attributes. A node without both
                // x_tiles and y_tiles, or with a non-numeric value, is dropped: it becomes neither
                // a sheet nor a plain image.
                public void foundNodeWithUnsupportedAttributes(XmlPullParser xmlPullParser, String name, int resourceId)
                {
                    final String unsupportedAttribute0 = "x_tiles";
                    final String unsupportedAttribute1 = "y_tiles";
                    String unsupportedValue0 = xmlPullParser.getAttributeValue(null, unsupportedAttribute0);
                    String unsupportedValue1 = xmlPullParser.getAttributeValue(null, unsupportedAttribute1);

                    if ((null != unsupportedValue0) && (null != unsupportedValue1))
                    {
                        try
                        {
                            int xTilesDensity = Integer.parseInt(unsupportedValue0);
                            int yTilesDensity = Integer.parseInt(unsupportedValue1);

                            megaTextures.put(
                                name, new ImagesPack(
                                    resources, bitmapsStorage, resourceId, xTilesDensity,
                                    yTilesDensity));
                        }
                        catch (NumberFormatException e)
                        {
                            Log.e("BitmapManager.<init>", "bad node found");
                        }
                    }
                }
            },
            templateResourceFileName, exceptions
        );

        // Plain entries have dense order ids 0..n-1, so a list of n nulls gives exactly one slot
        // per id before decoding fills them.
        bitmaps = new ArrayList<Bitmap>(nameResolveTable.size());

        for (int i = 0; i < nameResolveTable.size(); ++i)
        {
            bitmaps.add(null);  // slots are filled by order id below
        }

        for (ImageNameResolution resolution : nameResolveTable.values())
        {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resolution.getResourceId());

            bitmaps.set(resolution.getOrderId(), bitmap);

            if (null != bitmapsStorage)
            {
                bitmapsStorage.add(bitmap);
            }
        }
    }

    /**
     * Validates an index against all bitmaps, including unpacked frames; getBitmap does not call
     * it itself.
     */
    public void checkBitmapIndex(int bitmapIndex)
    {
        if ((bitmapIndex < 0) || (bitmaps.size() <= bitmapIndex))
        {
            throw new IllegalArgumentException("BitmapManager.getBitmap: 'index' out of bounds [0..bitmaps.length)");
        }
    }

    public Bitmap getBitmap(int bitmapIndex)
    {
        if (this.bitmapsFreed)
        {
            throw new IllegalStateException("bitmaps were unloaded");
        }
        return bitmaps.get(bitmapIndex);
    }

    /**
     * Names missing from the table resolve to the "sprite_null" entry, so the image list must
     * contain that entry or this throws a NullPointerException.
     */
    public int getBitmapIndex(String imageName)
    {
        if (this.bitmapsFreed)
        {
            throw new IllegalStateException("bitmaps were unloaded");
        }

        ImageNameResolution resolution = nameResolveTable.get(imageName);

        if (null == resolution)
        {
            resolution = nameResolveTable.get(NULL_SPRITE_IMAGE);
        }

        return resolution.getOrderId();
    }

    /**
     * Returns the index of one frame of a sheet, unpacking it on first use. For example, with 10
     * plain images (indices 0..9), the first call for ("explosion", 2) stores the frame at index
     * 10 under key "explosion_2". Later calls return 10 without unpacking again. Names that are
     * not sheets resolve to the null sprite. Must be called before loadingFinished.
     */
    public int getBitmapIndex(String spriteFileName, int animationFrameIndex)
    {
        if (this.bitmapsFreed)
        {
            throw new IllegalStateException("bitmaps were unloaded");
        }
        if (this.megaTextures == null)
        {
            throw new IllegalStateException("mega textures unloaded");
        }

        ImagesPack megatextureToUnpack = this.megaTextures.get(spriteFileName);
        int index;

        if (null != megatextureToUnpack)
        {
            // The builder is shared across calls and reset here, so each key is rebuilt from
            // scratch.
            this.stringBuilder.setLength(0);

            this.stringBuilder.append(spriteFileName);
            this.stringBuilder.append('_');
            this.stringBuilder.append(animationFrameIndex);

            String key = this.stringBuilder.toString();
            Integer integerWrapper = this.unpackedFrames.get(key);

            if (null == integerWrapper)
            {
                // Out-of-range frame numbers yield null, which is still cached and appended, so
                // the index is valid but the bitmap is null.
                Bitmap frame = megatextureToUnpack.getPackedFrame(animationFrameIndex);

                // Recording the current size before add() makes the key point at the slot the
                // frame is about to occupy.
                this.unpackedFrames.put(key, this.bitmaps.size());

                integerWrapper = this.bitmaps.size();
                this.bitmaps.add(frame);

                if (null != this.externalBitmapsStorage)
                {
                    this.externalBitmapsStorage.add(frame);
                }
            }

            index = integerWrapper.intValue();
        }
        else
        {
            // unknown megatexture: fall back to the null sprite
            index = this.nameResolveTable.get(NULL_SPRITE_IMAGE).getOrderId();
        }

        return index;
    }

    public int getNullBitmapIndex()
    {
        if (this.bitmapsFreed)
        {
            throw new IllegalStateException("bitmaps were unloaded");
        }
        return this.nameResolveTable.get(NULL_SPRITE_IMAGE).getOrderId();
    }

    /**
     * Recycles every sheet bitmap. Unpacked frames survive because getPackedFrame copied them into
     * separate bitmaps. Afterwards, sheet lookups throw IllegalStateException.
     */
    public void loadingFinished()
    {
        for (ImagesPack pack : megaTextures.values())
        {
            pack.unloadPack();
        }
        this.megaTextures = null;
        this.externalBitmapsStorage = null;
    }

    public void releaseBitmaps()
    {
        // Each stored bitmap is recycled; a null frame kept from an out-of-range unpack is skipped.
        for (int i = 0; i < bitmaps.size(); ++i)
        {
            Bitmap bitmap = bitmaps.get(i);
            if (null != bitmap)
            {
                bitmap.recycle();
            }
        }
        this.bitmaps.clear();
        // From now on, getBitmap, both getBitmapIndex overloads and getNullBitmapIndex throw
        // IllegalStateException.
        this.bitmapsFreed = true;
    }
}
