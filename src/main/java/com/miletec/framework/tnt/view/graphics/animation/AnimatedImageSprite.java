package com.miletec.framework.tnt.view.graphics.animation;

import android.graphics.Bitmap;

import com.miletec.framework.tnt.view.graphics.render.sprite.AnimationSpeedControlProxy;
import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;

/**
 * This sprite displays animation. Animation is defined by {@link FramesSequence FramesSequence}
 * In order to keep primary animation untouched, pass a copy of the animation to the constructor
 * And though if you modify animation data (for example change fpm, {@link FramesSequence FramesSequence}), 
 * only displaying on current sprite will be affected. This is because AnimatedImageSprite never change
 * displayed image pointers, it just holds it. Image data stored separately. 
 */
public final class AnimatedImageSprite extends Sprite
{
	/**
	 * Each sprite owns its own FramesSequence, which is why it should be given a copy.
	 */
	private final FramesSequence frames;
	private FramesSequenceFpmEditor fpmEditor;

	// //////////////////////////// NON-PUBLIC METHODS ///////////////////////
	private AnimatedImageSprite(final FramesSequence animation, final int x, final int y, final int width, final int height)
	{
		super(x, y, width, height);
		if (animation == null)
		{
			throw new IllegalArgumentException("animation must be non-null reference");
		}
		this.frames = animation;
	}

	// //////////////////////////// PUBLIC METHODS ///////////////////////////
	/**
	 * Creates the sprite at x = y = 0.
	 */
	public AnimatedImageSprite(final FramesSequence animation, final int width, final int height)
	{
		this(animation, 0, 0, width, height);
		// The editor captures the fpm at construction, so resetFpsToInitial restores that value.
		this.fpmEditor = new FramesSequenceFpmEditor(animation);
	}

	@Override
	protected void animateImage(final long dt)
	{
		this.frames.animate(dt);
	}

	/**
	 * {@inheritDoc} <br/>
	 * <br/>
	 * This sprite returns its own {@link AnimationSpeedControlProxy} which performs necessary
	 * actions on animation.
	 */
	@Override
	public AnimationSpeedControlProxy getAnimationEditor()
	{
		return this.fpmEditor;
	}

	@Override
	public Bitmap image()
	{
		return this.frames.getCurrentFrame();
	}

	/**
	 * Changes only this sprite's sequence. The shared frame indices are not touched.
	 */
	void setFpm(final float fpm)
	{
		this.frames.setFpm(fpm);
	}
}
