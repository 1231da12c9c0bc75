package com.miletec.framework.tnt.view.controller.sprite;

/**
 * Notifies user about end of animation.
 */
public interface AnimationEndListener {
	
	/**
	 * Called when a frame animation started by animateImage runs to its end.
	 */
	void animationFinished();
	/**
	 * Called when a motion started by performMotion runs to its end.
	 */
	void motionAnimationFinished();
	void rotationAnimationFinished();

}
