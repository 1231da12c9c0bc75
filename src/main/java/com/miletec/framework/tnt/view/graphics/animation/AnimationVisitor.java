package com.miletec.framework.tnt.view.graphics.animation;

/**
 * Used to implement implicit data structure iterating.
 *
 * @param <T>
 * type of animations container contains
 * @see AnimationContainer
 * 
 */
public interface AnimationVisitor<T extends Animatable>
{
	/**
	 * Called once per held animation, in insertion order.
	 */
	void visit(T animation);
}
