package com.miletec.framework.tnt.view.controller.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.miletec.framework.tnt.view.controller.sprite.SpriteFactory;
import com.miletec.framework.tnt.view.graphics.render.effect.Effect;
import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;
import com.miletec.framework.util.tech.Point;

/**
 * The very simple and rude effects that draw some animated sprite.
 * The AnimatedSprite will be acquired in the "setup" method call and will be 
 * animated by framework in "act" method call.
 * 
 *
 */

public final class EffectOneShotAnimation extends Effect
{
  /**
   * Static and reused by every instance to avoid allocating per frame. This is only correct while
   * drawing happens on one thread.
   */
  private static final Rect localSpaceClipper = new Rect();
  
  private Sprite sprite;
  
  private int spriteHalfWidth;
  
  private int spriteHalfHeight;
  
  public EffectOneShotAnimation(Point origin, long lifeTimeInMilliseconds)
  {    
    super(origin, lifeTimeInMilliseconds);
  } // <init>
  
  @Override
  protected void act(long mms)
  {
    // Throws a NullPointerException if setup received no arguments, because sprite stays unset.
    sprite.animate(mms);
  } // act

  @Override
  public void drawSelf(Canvas canvas)
  {
    Rect screenBounds = sprite.getClipBox();
    // save current canvas state
    canvas.save(Canvas.MATRIX_SAVE_FLAG);
    // switch the origin to the center of the sprite ptp
    canvas.translate(screenBounds.centerX(), screenBounds.centerY());
    Bitmap bmp = sprite.image();
    // Draws the bitmap at its own size, centred on the sprite's box, in the translated space.
    localSpaceClipper.set(-spriteHalfWidth, -spriteHalfHeight, spriteHalfWidth, spriteHalfHeight);
    canvas.drawBitmap(bmp, null, localSpaceClipper, null);
    // restore canvas state back to its original place
    canvas.restore();
  } // drawSelf

  /**
   * The setup arguments are positional: index 0 is a SpriteFactory and index 1 is the animation id
   * string.
   */
  private static final int ARGUMENT_FACTORY = 0;
  
  private static final int ARGUMENT_ANIMATION_ID = ARGUMENT_FACTORY + 1;
  
  @Override
  public void setup(Object... arguments)
  {
    // Null or empty arguments leave the sprite unset, and later act or draw calls will then fail.
    if (null != arguments && arguments.length > 0)
    {
      sprite = ((SpriteFactory)arguments[ARGUMENT_FACTORY]).createAnimatedSprite((String)arguments[ARGUMENT_ANIMATION_ID]);
      
      Bitmap bmp = sprite.image();
      int width = bmp.getWidth();
      int height = bmp.getHeight();
      
      // Sizes the sprite from its first frame. Frames of other sizes are still drawn at this size.
      sprite.setSize(width, height);
      
      spriteHalfWidth = width / 2;
      spriteHalfHeight = height / 2;
      
      // Places the sprite's top-left corner so that the sprite is centred on the effect origin.
      sprite.placeAt(getOrigin().getX() - spriteHalfWidth, getOrigin().getY() - spriteHalfHeight);
      
      sprite.startImageAnimation();
    }
  } // setup
}
