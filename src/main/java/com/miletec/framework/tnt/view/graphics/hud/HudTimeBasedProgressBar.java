package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Class visualize the remaining time as the progress bar.
 * Typically this animatable will affect the programmer's code
 * by its state and brings about its self independently.
 * Rendering of progress bar depend on the rest of time.
 * 
 * @see HudHorizontalProgressBar
 * @see HudElement
 */
public final class HudTimeBasedProgressBar extends HudElement {

    private HudHorizontalProgressBar bar;
    private long millisecondsElapsed = 0;
    private long millisecondsToLive;
    
    /**
     * Constructor of visual time-based progress bar.
     * 
     * @param millisecondsToLiveToSet length of progress bar in milliseconds,
     * which shows the rest of time (syn: waiting period). 
     * @param barsWidth width of progress bar in pixels.
     * @param barsHeight height of progress bar in pixels.
     * @param newBarColor changeable part of progress bar color (right positioned).
     */
    public HudTimeBasedProgressBar(long millisecondsToLiveToSet, 
            int barsWidth,
            int barsHeight, 
            int newBarColor) {
        
        bar = new HudHorizontalProgressBar(barsWidth, barsHeight, newBarColor);
        millisecondsToLive = millisecondsToLiveToSet;
    }
    
    /**
     * Adds time to the progress bar waiting period.     
     * 
     * @param milliseconds time interval to add.
     */
    public void addTime(long milliseconds) {
        // The remaining time is carried over: with 1000 to live and 300 elapsed, adding 500 gives
        // 1200 from a fresh start.
        millisecondsToLive += milliseconds - millisecondsElapsed;
        millisecondsElapsed = 0;
        bar.restore();
        // Elapsed is zero here, so this always reports 0 percent. Division by millisecondsToLive
        // throws if it reaches zero.
        bar.updateProgress((int)(millisecondsElapsed * HudHorizontalProgressBar.MAX_PERCENTS / millisecondsToLive));
    }
    
    @Override
    public void animate(long deltaMilliseconds) {
        millisecondsElapsed += deltaMilliseconds;        
        bar.animate(deltaMilliseconds);
        // Percent elapsed, e.g. 250 of 1000 gives 25; once elapsed passes the total the value
        // exceeds 100.
        bar.updateProgress((int)(millisecondsElapsed * HudHorizontalProgressBar.MAX_PERCENTS / millisecondsToLive));
    }
    
    @Override
    void drawSelf(Canvas canvas, Rect clip) {
        bar.drawSelf(canvas, clip);
    }

    public boolean finished() {
        // The bar is finished once elapsed time reaches the total, including when the total is
        // zero or negative.
        return millisecondsToLive <= millisecondsElapsed;
    }

}
