package com.miletec.framework.tnt.view.controller.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.miletec.framework.tnt.view.graphics.render.effect.Effect;
import com.miletec.framework.util.tech.Point;

/**
 * The effects that builds glowing rectangle under the passed coordinates
 * 
 *
 */

public final class EffectCellHighlight extends Effect
{
  /**
   * Alpha ranges from 0 to 255, and the fade scales linearly across that range.
   */
  private static final int MAX_ALPHA = 255;
  
  private static final long MAX_PERCENTS = 100;
  
  /**
   * Each of the fade-in and fade-out takes this share of the lifetime. Example: a 1000 ms life
   * gives a 400 ms fade-in and a 400 ms fade-out, with full alpha only at 400 ms.
   */
  private static final long PERCENTS_TO_FADE = 40;
  
  // the bitmap that will be used for drawing
  private static Bitmap highlight;

  // the timing that will be used for fading in
  private final long millisecondsToFade;
  
  // total time that this effect will exist & total time spent
  private final long millisecondsToLive;
  /**
   * Grows by each frame's elapsed time. It drives both the fade-in and the fade-out branches in
   * act.
   */
  private long totalMillisecondsElapsed = 0;
  
  // the style for highlighting -- the alpha channel will be the only changing thing in it
  private final Paint drawStyle = new Paint();
  
  private Rect highlightedRect;
  
  public EffectCellHighlight(Point position, long millisecondsToLive)
  {
    super(position, millisecondsToLive);
    
    // we must have the bitmap in order to highlight things
    if (null == highlight)
    {
      // The bitmap is static and shared by all instances, so it has to be set once before any
      // highlight is built.
      throw new IllegalStateException("bitmap was not loaded: call 'setHighlightBitmap' before creating any instance of EffectCellHighlight");
    }
    
    this.millisecondsToLive = millisecondsToLive;
    // Integer arithmetic. If the result is 0, for lives under 3 ms, the fade-out branch would
    // divide by zero.
    millisecondsToFade = PERCENTS_TO_FADE * millisecondsToLive / MAX_PERCENTS;
    
    // compute the bounds of the draw box in which the 'highlight' will be drawn
    int halfWidth = highlight.getWidth() / 2;
    // Centres the bitmap on the origin. With odd sizes, integer halving shrinks the drawn box by
    // one pixel.
    int halfHeight = highlight.getHeight() / 2;
    
    int x = getOrigin().getX();
    int y = getOrigin().getY();
    
    highlightedRect = new Rect(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);    
  } // <init>
  
  public static void setHighlightBitmap(Bitmap bitmap)
  {
    if (null == bitmap)
    {
      throw new IllegalArgumentException("'bitmap' must be non-null reference");
    }
    
    highlight = bitmap;
  } // setHighlightBitmap
  
  @Override
  protected void act(long mms)
  {
    // Example of the alpha: for a 1000 ms life at 200 ms, 255*200/400 gives 127. At 900 ms,
    // 255*100/400 gives 63.
    totalMillisecondsElapsed += mms;
    
    // compute the fade-in or fade-out what alpha component to use at the currrent timing
    long alpha = MAX_ALPHA;
    
    // fade-in mode
    if (millisecondsToFade > totalMillisecondsElapsed)
    {
      alpha = MAX_ALPHA * totalMillisecondsElapsed / millisecondsToFade;
    }
    // fade-out mode
    else if (millisecondsToFade > millisecondsToLive - totalMillisecondsElapsed)
    {
      alpha = MAX_ALPHA * (millisecondsToLive - totalMillisecondsElapsed) / millisecondsToFade;
    }
    else
    {
      // do nothing here -- full 'alpha' will be used 
    }
    
    // actually apply tha alpha
    drawStyle.setAlpha((int)alpha);
  } // act

  @Override
  public void drawSelf(Canvas canvas)
  {
    // Scales the shared bitmap into the precomputed rectangle. Only the paint's alpha changes from
    // frame to frame.
    canvas.drawBitmap(highlight, null, highlightedRect, drawStyle);
  } // drawSelf
}
