/*
 * Draws an animated progress bar as a fixed base bitmap with a moving tile pattern laid over it,
 * centred horizontally in the view. The constructor loads the bitmaps and sets up two paints, and
 * onMeasure sizes an offscreen buffer to the base bitmap. Because onDraw uses that buffer, a
 * measure pass must come before any draw. Each draw rebuilds the buffer from the mask and the
 * tiles, then shifts the tile shader further right.
 */
package com.miletec.pitman.view.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.miletec.pitman.R;

public final class ProgressView extends View
{
   private final Paint      maskShader   = new Paint();
   private final Paint      tilesShader  = new Paint();
   private final Rect       onScreenRect = new Rect();
   private final Rect       backBufferRect = new Rect();
   private final Matrix      tilerMatrix  = new Matrix();

   private final Bitmap     progressBarBase, transparencyMask;
   private Bitmap           backBuffer;
   private Canvas           backBufferCanvas;

   private final BitmapShader tiler;
   /**
    * Per-second dimension divided by 1000; a 200 px resource gives 0.2 pixels per millisecond.
    */
   private final float        pixelsInMilliseconds;

   private static final float MILLISECONDS_IN_SECOND = 1000;
   
   public ProgressView(final Context context, final AttributeSet attributeSet)
   {
      super(context, attributeSet);
      
      final Resources staticResources = context.getResources();
      progressBarBase = ((BitmapDrawable)staticResources.getDrawable(R.drawable.misc_progress_bar_base_green))
         .getBitmap();
      
      transparencyMask = ((BitmapDrawable)staticResources.getDrawable(R.drawable.misc_progress_mask)).getBitmap();
      
      // SRC copies the mask's pixels, alpha included, over whatever the buffer held.
      maskShader.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
      
      final Bitmap progressBarTile = ((BitmapDrawable)staticResources.getDrawable(R.drawable.misc_progress_tile))
         .getBitmap();
      
      tiler = new BitmapShader(progressBarTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      
      // SRC_OUT keeps a tile pixel in proportion to one minus the buffer's alpha, so the tiles
      // fill the mask's transparent areas.
      tilesShader.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
      tilesShader.setShader(tiler);
      tilesShader.setAntiAlias(true);
      pixelsInMilliseconds =
      staticResources.getDimensionPixelSize(R.dimen.splash_screen_progress_bar_speed) / MILLISECONDS_IN_SECOND;
   }
   
   @Override
   protected void onMeasure(int widthSpec, int heightSpec)
   {
      super.onMeasure(widthSpec, heightSpec);
      final int avalibleWidth = MeasureSpec.getSize(widthSpec);

      final int desiredWidth = progressBarBase.getWidth();
      final int desiredHeight = progressBarBase.getHeight();

      // Width takes the full available size, while height always equals the base bitmap's height.
      setMeasuredDimension(avalibleWidth, desiredHeight);
      
      // A new buffer is made on every measure pass, sized to the base bitmap rather than to the
      // view.
      backBuffer = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
      backBufferCanvas = new Canvas(backBuffer);
      backBufferRect.set(0, 0, desiredWidth, desiredHeight);
      
      // Centres the bar: with 480 px available and a 300 px bitmap, left is 90 and right is 390.
      final int left = (avalibleWidth - desiredWidth) / 2;
      final int right = left + desiredWidth;
      onScreenRect.set(left, 0, right, progressBarBase.getHeight());
   }

   @Override
   public void onDraw(Canvas canvas)
   {
      backBufferCanvas.drawColor(Color.argb(0, 0, 0, 0));
      backBufferCanvas.drawBitmap(transparencyMask, null, backBufferRect, maskShader);

      tiler.getLocalMatrix(tilerMatrix);
      // The translation builds up in the shader's matrix, so each draw moves the tiles 70 times
      // the per-millisecond rate further; at 0.2 that is 14 px per draw.
      tilerMatrix.postTranslate(pixelsInMilliseconds * 70, 0);
      tiler.setLocalMatrix(tilerMatrix);
      backBufferCanvas.drawRect(backBufferRect, tilesShader);

      canvas.drawBitmap(progressBarBase, null, onScreenRect, null);
      canvas.drawBitmap(backBuffer, null, onScreenRect, null);
   }
}
