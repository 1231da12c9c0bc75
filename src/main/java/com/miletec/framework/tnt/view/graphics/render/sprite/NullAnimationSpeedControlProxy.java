/*
 * Does-nothing AnimationSpeedControlProxy shared as a single instance, so a sprite without frame
 * animation can return it from getAnimationEditor and callers need no null checks.
 */
package com.miletec.framework.tnt.view.graphics.render.sprite;

public class NullAnimationSpeedControlProxy implements AnimationSpeedControlProxy {

    private static final NullAnimationSpeedControlProxy singleton =
            new NullAnimationSpeedControlProxy();

    /**
     * Private, so getInstance is the only way to obtain it.
     */
    private NullAnimationSpeedControlProxy() {

    }

    public static NullAnimationSpeedControlProxy getInstance() {
        return singleton;
    }

    public void scaleToTime(long timeUntilRequestedFrame) {
        // empty method
    }

    public void skip(int steps) {
        // empty method
    }

    public void resetFpsToInitial() {
        // empty method
    }

    public void goToStart() {
        // empty method
    }
}
