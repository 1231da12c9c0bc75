package com.miletec.framework.tnt.view.graphics.render;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Interface designed for mapping the point on given canvas.
 */
public interface PointOnCanvas {

    /**
     * Method for mapping point on given canvas.
     * 
     * @param canvas canvas for mapping point.
     * 
     * @return already mapped point.
     */
    Point get(Canvas canvas);
    
    /**
     * Method for mapping point on given canvas.  
     * 
     * @param canvas canvas for mapping point.
     * 
     * @return already mapped point as floating-point numbers.
     */
    PointF getAsFloat(Canvas canvas);    
    
    /**
     * Method for mapping point on space of any size.
     * 
     * @param parentWidth parent space horizontal size.
     * @param parentHeight parent space vertical size.
     * 
     * @return already mapped point.
     */
    Point get(int parentWidth, int parentHeight);
    
}
