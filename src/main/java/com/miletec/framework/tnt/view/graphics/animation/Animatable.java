package com.miletec.framework.tnt.view.graphics.animation;

/**
 * can change its state in time
 */
public interface Animatable
{
	/**
	 * Change state depending on elapsed time <br/>
	 * 
	 * @param dt
	 * time elapsed since last this method call <br/>
	 *            - time is measured in milliseconds in loop
	 */
	abstract void animate(final long dt);
}
