/*
 * A sprite that always shows the one bitmap given at construction, placed at the origin with the
 * given width and height. animateImage does nothing, and the animation editor is the shared null
 * proxy, because a single bitmap has no frame timing to edit.
 */
package com.miletec.framework.tnt.view.graphics.animation;

import android.graphics.Bitmap;

import com.miletec.framework.tnt.view.graphics.render.sprite.AnimationSpeedControlProxy;
import com.miletec.framework.tnt.view.graphics.render.sprite.NullAnimationSpeedControlProxy;
import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;

/**
 * This sprite displays just one image.
 */
public final class StaticImageSprite extends Sprite
{
	private final Bitmap myImage;

	// //////////////////////////// NON-PUBLIC METHODS ///////////////////////
	private StaticImageSprite(final Bitmap image, final int x, final int y, final int width, final int height)
	{
		super(x, y, width, height);
		// A null image is rejected at construction, so image() never returns null.
		if (image == null)
		{
			throw new IllegalArgumentException("StaticImageSprite.StaticImageSprite: image must be non-null reference");
		}
		this.myImage = image;
	}

	// //////////////////////////// PUBLIC METHODS ///////////////////////////
	public StaticImageSprite(final Bitmap image, final int width, final int height)
	{
		this(image, 0, 0, width, height);
	}

	@Override
	protected final void animateImage(final long dt)
	{
	} // nothing to animate

	/** {@inheritDoc}*/
	@Override
	public AnimationSpeedControlProxy getAnimationEditor()
	{
		return NullAnimationSpeedControlProxy.getInstance();
	}

	@Override
	public Bitmap image()
	{
		// The same bitmap reference is returned on every call, whatever time has passed.
		return this.myImage;
	}
}
