package com.miletec.framework.tnt.view.graphics.render.effect;

import android.graphics.Canvas;

import com.miletec.framework.util.tech.Point;

/**
 * Class visualize some graphical effect.
 * 
 * @see HudElement
 */
public abstract class Effect {
    
    private final Point effectCenter;
    private long millisecondsRemain;
    
    /**
     * Constructor for initialization of animation on effect action.
     * A contructor for {@link Effect} should contain point and remaining time.
     * 
     * @param origin center of effect image.
     * @param existence time to effect is alive.
     */
    protected Effect(Point origin, long existence) {
        millisecondsRemain = existence;
        effectCenter = origin;
    }
    
    /**
     * Method used for the sake of performing effect behavior on exact time frames.
     * Typically this code must contain at least changing of the object's position or image.
     * 
     * @param deltaMilliseconds difference between previous and current run frames.
     */
    protected abstract void act(long deltaMilliseconds);    
    
    /**
     * Method for checking the state of effect on the matter of some event. 
     * If this method return that effect is not alive, you shouldn't use 
     * any state-changeable/acting method for this object.
     * 
     * @return <b>false</b> if this object must be destoryed. <b>true</b> otherwise. 
     * 
     * @see HudElement
     */
    public final boolean alive() {
        return 0 < millisecondsRemain;
    }
    
    /**
     * This method give for object-effect an ability to be changed in several ways. 
     * Calling of this method should be very oftenly for smooth emulation of animation.
     * 
     * @param delta timeframe interval in milliseconds.
     * 
     * @return <b>false</b> if this object must be destoryed. <b>true</b> otherwise. 
     */
    public final boolean animate(long delta) {        
        // Time is subtracted before act runs, so act is never called on the frame that ends the
        // effect.
        millisecondsRemain -= delta;
        boolean show = 0 < millisecondsRemain;
        // The frame on which the remaining time reaches zero or below returns false without
        // acting.
        if (show) act(delta);
        return show;
    }
    
    /**
     * Method for drawing the effect on the given canvas.
     * You <b>don't</b> should make any transitions using this method.
     */
    public abstract void drawSelf(Canvas canvas);
    
    /**
     * Returns the stored point itself; subclasses that change it move the effect centre.
     */
    protected Point getOrigin() {
        return effectCenter;
    }    
    
    /**
     * Method for any custom effect setup.
     * 
     * @param in_params must have concrete effect implementation.
     * @throws IllegalArgumentException if given parameters are invalid;
     */
    public void setup(Object... in_params) { }
    
}
