package com.miletec.framework.tnt.view.graphics.animation;

import com.miletec.framework.util.tech.UniqueNamesStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Used to hold several {@link Animatable} objects which have same timing for 
 * it's {@link Animatable#animate(long)} methods and can be removed while being animated
 *
 * @param <T> object with animation behavior
 */
public final class AnimationContainer<T extends Animatable> implements Animatable
{
	private AnimationRemovedListener<T> listener;
	private boolean animating = false;
	/**
	 * A LinkedHashMap keeps the animation order equal to the insertion order.
	 */
	private final LinkedHashMap<Integer, T> slaves = new LinkedHashMap<Integer, T>(AnimationContainer.INITIAL_CAPACITY);
	private final ArrayList<Integer> removeQueue = new ArrayList<Integer>(AnimationContainer.INITIAL_CAPACITY);
	private final UniqueNamesStore namer = new UniqueNamesStore();

	private T remove(final int animationId)
	{
		final T removed = this.slaves.remove(Integer.valueOf(animationId));
		if (null != removed)
		{
			this.namer.returnName(animationId);
		}
		return removed;
	}

	public int addAnimation(final T animation)
	{
		if (animation == null)
		{
			throw new IllegalArgumentException("target must be non-null reference");
		}

		final int animationId = this.namer.getName();
		this.slaves.put(animationId, animation);
		return animationId;
	}

	@Override
	public void animate(final long dt)
	{
		this.animating = true;
		for (final T s : this.slaves.values())
		{
			s.animate(dt);
		}
		// Queued removals are applied after iteration to avoid ConcurrentModificationException,
		// and the listener is notified of them as of direct ones.
		this.animating = false;
		for (int i = this.removeQueue.size() - 1; i >= 0; --i)
		{
			this.removeAnimation(this.removeQueue.get(i).intValue());
		}
		this.removeQueue.clear();
	}

	public AnimationRemovedListener<T> getListener()
	{
		return this.listener;
	}

	public void removeAnimation(final int animationId)
	{
		if (false == this.animating)
		{
			// An unknown id gives null, and that null is still passed to the listener.
			final T deletedAnimation = this.remove(animationId);
			if (null != this.listener)
			{
				this.listener.removed(deletedAnimation);
			}
		}
		else
		{
			// removal is deferred until the current animation pass ends
			this.removeQueue.add(animationId);
		}
	}

	public void setListener(final AnimationRemovedListener<T> listener)
	{
		this.listener = listener;
	}

	public void visitAnimations(final AnimationVisitor<T> visitor)
	{
		if (visitor == null)
		{
			throw new IllegalArgumentException("visitor must be non-null reference");
		}
		// hide iteration from users
		for (final T s : this.slaves.values())
		{
			visitor.visit(s);
		}
	}

	// //////////////////////////// CONSTANTS AND CONSTANT-LIKE ENTITIES //
	private static final int INITIAL_CAPACITY = 64;
}
