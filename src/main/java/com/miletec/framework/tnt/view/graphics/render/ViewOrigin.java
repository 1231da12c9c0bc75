package com.miletec.framework.tnt.view.graphics.render;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Interface for general view origin guaranteed dimension and size of the view.
 * Range of valid values for both coordinates of the origin may be invalid
 * according to used concrete implementation.
 */
public interface ViewOrigin {
    
    /**
     * Gets point of guaranteed view origin.
     * 
     * @return view origin as point on a canvas.
     * 
     * @see PointOnCanvas
     */
    PointOnCanvas getMappingOnCanvas();
    
    /**
     * Method for getting the view origin on a canvas.
     * 
     * @return the point on A canvas. All coordinates of this point
     * could have any value. Even negative values.
     * 
     * @see Point
     */
    Point getOrigin();
    
    /**
     * Method for retrieving the view origin on a canvas.
     * 
     * @return the origin as point's of floating-point coordinates.
     * All coordinates of this point could have any value. 
     * Even negative values.
     * 
     * @see PointF
     */
    PointF getOriginFloat();

}
