package com.miletec.framework.tnt.view.graphics.animation;

import android.graphics.Bitmap;

import com.miletec.framework.tnt.view.graphics.resources.BitmapManager;

/**
 * Represents multiframe animation with possibility to set different timing and animation start/end for it's {@link Animatable#animate(long)} methods.<br/><br/>
 * Each animation can be animated (displayed) on different displaying units, like 
 * {@link StaticImageSprite StaticImageSprite} or {@link AnimatedImageSprite AnimatedImageSprite}. Animations do not hold it's image, 
 * but a set of it's indices, so you need to have 
 * an array of images and supply it in constructor as a storage.
 */
public final class FramesSequence implements Animatable
{
	/**
	 * currentFrame is an index into frames, not into the bitmap cache.
	 */
	private int currentFrame;
	/**
	 * delay holds the elapsed milliseconds not yet converted into frames.
	 */
	private int delay;
	private float fpm;
	private int[] frames;
	private final BitmapManager dataSource;

	private FramesSequence(final BitmapManager resources, final float fpm)
	{
		this.currentFrame = 0;
		this.delay = 0;
		if (null == resources)
		{
			throw new IllegalArgumentException("dataSource must be non-null reference");
		}
		if (0.0f >= fpm)
		{
			throw new IllegalArgumentException("framesPerMillis must be greater than zero");
		}
		this.fpm = fpm;
		this.dataSource = resources;
	}

	/**
	 * Constructs new animation.<br/><br/>
	 * Animation requires different set of parameters to controll it's state.
	 * Create new animation object and change parameters needed.
	 */
	public FramesSequence(final BitmapManager resources, final int framesToHold, final float fpm)
	{
		// frames is an int array of cache indices, with at least one entry.
		this.currentFrame = 0;
		this.delay = 0;
		if (null == resources)
		{
			throw new IllegalArgumentException("dataSource must be non-null reference");
		}
		if (0 >= framesToHold)
		{
			throw new IllegalArgumentException("framesToHold must be greater than zero");
		}
		if (0.0f >= fpm)
		{
			throw new IllegalArgumentException("framesPerMillis must be greater than zero");
		}

		this.frames = new int[framesToHold];
		this.fpm = fpm;
		this.dataSource = resources;
	}

	private void checkFrameIndex(final int frameIndex) throws IllegalArgumentException
	{
		if (frameIndex < 0 || frameIndex >= this.frames.length)
		{
			throw new IllegalArgumentException("frameIndex must lies in range [0..frames.length)");
		}
	}

	@Override
	public void animate(final long dt)
	{
		this.delay += dt;
		// fpm is frames per millisecond. For example, with fpm 0.01 and delay 250, 2 frames pass
		// and 50 ms remain.
		final int newFramePassed = (int) Math.floor(this.fpm * this.delay);
		this.currentFrame += newFramePassed;
		// Wraps around, so the animation loops forever.
		this.currentFrame %= this.frames.length;
		// The int cast truncates the remainder, so fractional milliseconds are lost on each step.
		this.delay -= (newFramePassed / this.fpm);
		if (this.delay < 0)
		{
			this.delay = 0;
		}
	}

	public Bitmap getCurrentFrame()
	{
		return this.dataSource.getBitmap(this.frames[this.currentFrame]);
	}

	public float getFpm()
	{
		return this.fpm;
	}

	public Bitmap getFrame(final int frameIndex)
	{
		return this.dataSource.getBitmap(this.frames[frameIndex]);
	}

	public int getFramesCount()
	{
		return this.frames.length;
	}

	/**
	 * Constructs new animation which stores (has reference to) same frames array
	 * and same animation data-source as original. So all frames editing in one
	 * animation will affect all other. This basic method for exemplar copy you
	 * can modify.
	 * 
	 * @return copy of this animation with same frames set
	 */
	public FramesSequence makeCopy()
	{
		// The private constructor leaves frames unset, so it is assigned right after.
		final FramesSequence copy = new FramesSequence(this.dataSource, this.fpm);
		copy.frames = this.frames;
		return copy;
	}

	public void restart()
	{
		this.currentFrame = 0;
		this.delay = 0;
	}

	/**
	 * Unlike the constructor, this accepts zero or negative values.
	 */
	public void setFpm(final float fpm)
	{
		this.fpm = fpm;
	}

	public void setFrame(final int frameIndex, final int bitmapIndex) throws IllegalArgumentException
	{
		this.checkFrameIndex(frameIndex);
		// Throws before storing, so an invalid cache index never enters the sequence.
		this.dataSource.checkBitmapIndex(bitmapIndex);
		this.frames[frameIndex] = bitmapIndex;
	}
}
