package com.miletec.pitman.util.game.camera;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.miletec.framework.tnt.view.graphics.render.PointOnCanvas;

/**
 * Canvas center displaced vertically by a configurable shift.
 * */
final class CanvasCenterWithVerticalShift implements PointOnCanvas
{
   /**
    * A cached reference to the center of the rectangle.
    * */
   private final Point integerPoint = new Point();
   
   /**
    * A cached floating point center of the rectangle.
    * */
   private final PointF floatingPoint = new PointF();
   
   /**
    * Cached reference to the clip bounds.
    * */
   private final Rect canvasClip = new Rect();
   /**
    * A number that should be added to the returned coordinates to compensate for the screen displacement.
    * */
   private int verticalShift;
   
   /**
    * Initializes the instance with the specified vertical shift.
    * 
    * @param verticalShift The value to shift the view returned by the <code>get</code> method.
    * */
   CanvasCenterWithVerticalShift( final int verticalShift )
   {
      this.verticalShift = verticalShift;
   } // CanvasCenterWithVerticalShift
   
   /**
    * Sets the vertical shift to the specified value.
    * 
    * @param verticalShift New value of the vertical shift.
    * */
   public void setVerticalShift( final int verticalShift )
   {
      this.verticalShift = verticalShift;
   } // setVerticalShift
   
   /**
    * Retrieves the shift that is set.
    * 
    * @return int The value of vertical shift that is currently set.
    * */
   public int getVerticalShift()
   {
      return this.verticalShift;
   } // getVerticalShift
   
   @Override
   public Point get( final int width, final int height )
   {
      // Integer halving truncates, so for a width of 481 the centre x is 240.
      this.integerPoint.set( width / 2, height / 2 + this.verticalShift );
      return this.integerPoint;
   } // get
   
   @Override
   public Point get( final Canvas source )
   {
      if ( null == source )
         throw new IllegalArgumentException( "source must be non-null reference" );
      // getClipBounds returns false when the clip is empty; the full canvas size is then used as
      // the fallback.
      if ( source.getClipBounds( this.canvasClip ) )
         this.integerPoint.set( this.canvasClip.centerX(), this.canvasClip.centerY() + this.verticalShift );
      else
         this.integerPoint.set( source.getWidth() / 2, source.getHeight() / 2 + this.verticalShift );
      return this.integerPoint;
   } // get
   @Override
   public PointF getAsFloat( Canvas source )
   {
      if ( null == source )
         throw new IllegalArgumentException( "source must be non-null reference" );
      if ( source.getClipBounds( this.canvasClip ) )
         this.floatingPoint.set( this.canvasClip.centerX(), this.canvasClip.centerY() + this.verticalShift );
      else
         this.floatingPoint.set( source.getWidth() / 2.0f, source.getHeight() / 2.0f + this.verticalShift );
      return this.floatingPoint;
   } // getAsFloat
} // class CanvasCenterWithVerticalShift
