package com.miletec.framework.tnt.view.controller.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.miletec.framework.tnt.view.graphics.animation.ColorInterpolation;
import com.miletec.framework.tnt.view.graphics.render.effect.Effect;
import com.miletec.framework.util.tech.Point;

/**
 * The combined effect that create "explossion" at the center of origin and 
 * an "shockwave" ring that is spreaded outside of the explosion.
 * 
 * Explossion effect is just a big circle with RadialGradient drawn at the center.
 * The circle has visible color near the center and become fully transparent at the edge of circle
 * 
 * The shockwave effect is a ring that is "grows" outside of the explosion. 
 * The ring is "drawn" as a circle of defined size with RadialGradient as shader.
 * Ring color changes from alpha-color (be invisible) to some glossy color during the time elapsed.
 *
 *
 */

public final class EffectExplosionWave extends Effect
{
  /**
   * Must equal the length of gradientPoints, because RadialGradient needs the same number of
   * colors and positions.
   */
  private static final int GRADIENT_POINTS = 4;
  
  /**
   * Gradient slot 2 (position 0.9) carries the ring color. Slots 0 and 1 carry the inner explosion
   * color.
   */
  private static final int WAVE_COLOR_START_INDEX = 2;
  
  /**
   * Example: over a 1000 ms life the radius grows by about 170 px from its starting value of 5.
   */
  private static final float PIXELS_PER_MILLISECOND = 0.17f;
  
  /**
   * Despite the name, this color is opaque black. Under the LIGHTEN transfer mode it leaves the
   * destination unchanged, so it looks invisible.
   */
  private static final int FULLY_TRANSPARENT = Color.argb(255, 0, 0, 0);
  
  // the color of established explosion
  private static final ColorInterpolation.ColorFour waveColorStart = new ColorInterpolation.ColorFour(255, 255, 200, 80);
  
  // the color of the ring when it almost died
  private static final ColorInterpolation.ColorFour waveColorEnd   = new ColorInterpolation.ColorFour(155, 155, 155, 255);
  
  // the color of explosion when it is established
  private static final ColorInterpolation.ColorFour innerColorStart = new ColorInterpolation.ColorFour(0,     0,   0, 64);
  
  // the color of explosion when it become invisible
  private static final ColorInterpolation.ColorFour innerColorEnd   = new ColorInterpolation.ColorFour(0,     0,   0, 255);

  /**
   * Positions run from the centre (0) to the edge (1). Slot 3 stays at the initial color, so the
   * circle fades out at its rim.
   */
  private static final float[] gradientPoints = new float[] { 0f, 0.5f, 0.9f, 1.0f };
  
  // the instance used for filling color of 
  private final Paint bloomFilter = new Paint();
  
  private float radius = 5.0f;
  
  // the colors that will be used by RadialGradient shader
  private final int[] gradientColors = new int[GRADIENT_POINTS];
  
  // the object that manages color change for the explosion and for the ring
  private final ColorInterpolation ringColorAnimation;
  /**
   * Both interpolators span the full lifetime, so the ring and the inner colors reach their end
   * values together.
   */
  private final ColorInterpolation innerColorAnimation;
  
  public EffectExplosionWave(Point origin, long lifeTimeInMillisecons)
  {
    super(origin, lifeTimeInMillisecons);
    
    // LIGHTEN keeps the brighter value of each channel. That is why black parts of the gradient
    // leave the scene untouched.
    bloomFilter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
    
    // create the color interpolators
    ringColorAnimation = new ColorInterpolation(lifeTimeInMillisecons, waveColorStart, waveColorEnd);
    innerColorAnimation = new ColorInterpolation(lifeTimeInMillisecons, innerColorStart, innerColorEnd);
    
    // reset the color gradient array by fully transparent color
    for (int i = 0; i < gradientColors.length; ++i)
    {
      gradientColors[i] = FULLY_TRANSPARENT;
    }
  } // <init>
  
  /**
   * The colors are sampled before the interpolators advance, so each frame shows the color from
   * the previous step.
   */
  @Override
  protected void act(long mms)
  {
    // increase the radius by time elapsed
    radius += mms * PIXELS_PER_MILLISECOND;
    // update the ring color index 
    gradientColors[WAVE_COLOR_START_INDEX] = ringColorAnimation.getCurrentColor();
    // update the color of explosion first points
    gradientColors[WAVE_COLOR_START_INDEX - 2] = innerColorAnimation.getCurrentColor();
    gradientColors[WAVE_COLOR_START_INDEX - 1] = innerColorAnimation.getCurrentColor();

    // move the color animators accordingly to the time elapsed
    innerColorAnimation.animate(mms);
    ringColorAnimation.animate(mms);    
  } // act

  @Override
  public void drawSelf(Canvas canvas)
  {
    Point origin = getOrigin();
    // A new shader is built on every draw because the radius and the colors change each frame.
    bloomFilter.setShader(new RadialGradient(origin.getX(), origin.getY(), radius, gradientColors, gradientPoints, Shader.TileMode.CLAMP));

    canvas.drawCircle(origin.getX(), origin.getY(), radius, bloomFilter);
  } // drawSelf
}
