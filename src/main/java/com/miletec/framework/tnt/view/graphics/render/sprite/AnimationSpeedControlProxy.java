package com.miletec.framework.tnt.view.graphics.render.sprite;

/**
 * Commands a sprite hands out through getAnimationEditor to steer its image animation.
 */
public interface AnimationSpeedControlProxy {

    void scaleToTime(long timeUntilRequestedFrame);

    void skip(int steps);

    void resetFpsToInitial();

    void goToStart();

}
