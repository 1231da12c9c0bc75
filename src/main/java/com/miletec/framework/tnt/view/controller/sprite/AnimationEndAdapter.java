/*
 * No-op AnimationEndListener, so a listener can override only the callbacks it needs.
 */
package com.miletec.framework.tnt.view.controller.sprite;

/**
 * Stub implementation of <code>AnimationEndListener</code>.
 */
public class AnimationEndAdapter implements AnimationEndListener {

	public void animationFinished() {  }

	public void motionAnimationFinished() {  }

	public void rotationAnimationFinished() {  }
}
