/*
 * Defines an effect subclass whose time update and drawing both do nothing, so while it lives it
 * changes no state and draws nothing on the canvas.
 */
package com.miletec.framework.tnt.view.controller.effect;

import android.graphics.Canvas;

import com.miletec.framework.tnt.view.graphics.render.effect.Effect;
import com.miletec.framework.util.tech.Point;

public final class ParticleEffect extends Effect {

  protected ParticleEffect(Point origin, long millisecondsToLive) {
    super(origin, millisecondsToLive);
  }

  @Override
  protected void act(long mms) {
  }

  @Override
  public void drawSelf(Canvas canvas) {
  }
}
