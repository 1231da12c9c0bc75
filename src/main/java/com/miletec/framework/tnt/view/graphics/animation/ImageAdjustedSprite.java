package com.miletec.framework.tnt.view.graphics.animation;

import android.graphics.Bitmap;

import com.miletec.framework.tnt.view.graphics.render.sprite.AnimationSpeedControlProxy;
import com.miletec.framework.tnt.view.graphics.render.sprite.NullAnimationSpeedControlProxy;
import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;

/**
 * Image is automatically stretched, shrinked or skewed (by width and height) every time new image
 * is being set on sprite.
 */
public final class ImageAdjustedSprite extends Sprite
{
	private final FramesSequence frames;
	private int xGrow = 0;
	private int yGrow = 0;
	private final int imageWidthInPercents; // for this class width and height just defines primary image size (that is size when the real size is 100%)
	private final int imageHeightInPercents;

	// //////////////////////////// NON-PUBLIC METHODS ///////////////////////
	private ImageAdjustedSprite(final FramesSequence original, final int x, final int y, final int imageWidthInPercents, final int imageHeightInPercents)
	{
		// The 1x1 size is a placeholder. adjust() sets the real clip size from the first frame.
		super(x, y, 1, 1);
		if (original == null)
		{
			throw new IllegalArgumentException("animation must be non-null reference");
		}
		this.frames = original;
		this.imageWidthInPercents = imageWidthInPercents;
		this.imageHeightInPercents = imageHeightInPercents;
		this.adjust();
	}

	private void adjust()
	{
		final int originalWidth = this.frames.getCurrentFrame().getWidth();
		final int originalHeight = this.frames.getCurrentFrame().getHeight();

		// The image is scaled up as the percentage falls: a 50 px frame at 50% gives 100. A
		// percentage of 0 throws ArithmeticException.
		final int newWidth = (originalWidth * MAX_PERCENTS) / this.imageWidthInPercents;
		final int newHeight = (originalHeight * MAX_PERCENTS) / this.imageHeightInPercents;

		// With a factor of -1 and a width change of +20, the sprite moves left by 20 px, so it
		// grows toward that side.
		final int xShift = this.xGrow * (newWidth - super.getWidth());
		final int yShift = this.yGrow * (newHeight - super.getHeight());

		super.setClipSize(newWidth, newHeight);
		super.move(xShift, yShift);
	}

	// //////////////////////////// PUBLIC METHODS ///////////////////////////
	public ImageAdjustedSprite(final FramesSequence animation, final int imageWidthPercents, final int imageHeightPercents)
	{
		this(animation, 0, 0, imageWidthPercents, imageHeightPercents);
	}

	@Override
	protected void animateImage(final long dt)
	{
		this.frames.animate(dt);
		// The size is recomputed every tick, because frames may have different dimensions.
		this.adjust();
	}

	/**
	 * {@inheritDoc} <br/>
	 * <p>
	 * Animation speed control is not available for this sprite.
	 * 
	 * @return NullAnimationSpeedControlProxy
	 */
	@Override
	public AnimationSpeedControlProxy getAnimationEditor()
	{
		return NullAnimationSpeedControlProxy.getInstance();
	}

	@Override
	public Bitmap image()
	{
		return this.frames.getCurrentFrame();
	}

	/**
	 * Sets grow direction factors. On each image change the sprite is moved by
	 * the change of its width and height multiplied by these factors.<br/>
	 * <br/>
	 * 0 0 - no shift, sprite keeps its position while resized<br/>
	 */
	public void setGrowDirection(final int xGrow, final int yGrow)
	{
		this.xGrow = xGrow;
		this.yGrow = yGrow;
	}

	// //////////////////////////// CONSTANTS AND CONSTANT-LIKE ENTITIES ///////////////////////////
	public static final int MAX_PERCENTS = 100;
}
