package com.miletec.framework.tnt.view.graphics.animation;

import com.miletec.framework.tnt.view.graphics.render.sprite.AnimationSpeedControlProxy;

/**
 * Used to allow circular dependency between frames sequence and sprite. <br/>
 * Frames sequence knows it's timing and animation frames. Sprite knows how to display animation.
 * 
 * @see AnimatedImageSprite
 */
final class FramesSequenceFpmEditor implements AnimationSpeedControlProxy
{
	private final FramesSequence host;
	private final float initialFpm;

	public FramesSequenceFpmEditor(final FramesSequence host)
	{
		if (null == host)
		{
			throw new IllegalArgumentException("'host' must be non-null");
		}
		this.host = host;
		this.initialFpm = host.getFpm();
	}

	@Override
	public void goToStart()
	{
		this.host.restart();
	}

	@Override
	public void resetFpsToInitial()
	{
		this.host.setFpm(this.initialFpm);
	}

	@Override
	public void scaleToTime(final long time)
	{
		// Fits one full loop into time ms. For example, 10 frames in 500 ms gives fpm 0.02.
		// Non-positive times are ignored.
		if (0 < time)
		{
			final float newFpm = this.host.getFramesCount() / (float) time;
			this.host.setFpm(newFpm);
		}
	}

	@Override
	public void skip(final int time)
	{
		// Advances the animation as if time ms had elapsed.
		this.host.animate(time);
	}
}
