package com.miletec.framework.tnt.view.graphics.animation;

/**
 * Interface used to handle animations removal.
 *
 * @param <T>
 * type of animations container holds
 * @see AnimationContainer
 */
public interface AnimationRemovedListener<T extends Animatable>
{
	/**
	 * Receives null if the removed id was not present.
	 */
	void removed(T animation);
}
