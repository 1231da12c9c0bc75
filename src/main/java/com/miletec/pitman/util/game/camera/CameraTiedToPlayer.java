package com.miletec.pitman.util.game.camera;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Vibrator;

import com.miletec.framework.tnt.view.graphics.render.PointOnCanvas;
import com.miletec.framework.tnt.view.graphics.render.ViewOrigin;
import com.miletec.pitman.controller.PlayerController;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

/**
 * Can be used as a very simple camera implementation to attach to the player.
 * */
public final class CameraTiedToPlayer extends EventAdapter implements ViewOrigin, TimeListener
{
   /**
    * Instance of canvas center.
    * */
   private final CanvasCenterWithVerticalShift canvasCenter;
   /**
    * Reference to the player.
    * */
   private PlayerController player;
   /**
    * A cached integer view origin returned to clients.
    * */
   private final Point integerCenter = new Point();
   /**
    * A cached float view origin returned to clients.
    * */
   private final PointF originToReturn = new PointF();
   /**
    * Jitter instance that encapsulates jittering logic.
    * */
   private final Jitter jitter = new Jitter();
   /**
    * Shows whether jittering is enabled.
    * */
   private static boolean jitteringEnabled = true;
   /**
    * Shows whether phone vibration should be used when jittering.
    * */
   private static boolean vibrationEnabled = false;
   /**
    * Size of a single cell.
    * */
   private final int cellSize;
   /**
    * The cached width of the screen.
    * */
   private int cachedScreenWidth;
   /**
    * The cached height of the screen.
    * */
   private int cachedScreenHeight;
   /**
    * The cached and normalized position of the top corner of the screen.
    * */
   private int cachedScreenTop;
   /**
    * Holds the number of pixels occupied from the bottom of the screen.
    * */
   private int bottomPixelsOccupied = 0;
   /**
    * The width of the map.
    * */
   private int mapWidth = 0;
   /**
    * The cached height of the map.
    * */
   private int mapHeight = 0;
   /**
    * Results of conversion of screen pixels into a cell coordinates.
    * */
   private final Point cellCoord = new Point();
   /**
    * Instance of the vibrator to use for phone vibrating.
    * */
   private final Vibrator vibrator;
   /**
    * How long do we vibrate the device? In milliseconds.
    * */
   private static final int MILLISECONDS_TO_VIBRATE = 180;
   
   /**
    * Constructs the camera.
    * 
    * @param vibratorDevice The vibrator to use, may be null.
    * @param cellSize Size of a single cell in pixels.
    * @param hudMaxSize Initial vertical shift of the canvas center.
    * */
   public CameraTiedToPlayer( Vibrator vibratorDevice,
      final int cellSize,
      final int hudMaxSize )
   {
      this.vibrator = vibratorDevice;
      this.cellSize = cellSize;
      canvasCenter = new CanvasCenterWithVerticalShift( hudMaxSize );
   } // CameraTiedToPlayer
   
   /**
    * Sets additional amount of pixels that needs to be occupied from the bottom of the screen.
    * 
    * @param bottomPixels The number of pixels occupied from the bottom of the screen.
    * */
   public void setAdditionalVerticalShift( final int bottomPixels )
   {
      this.bottomPixelsOccupied = bottomPixels;
   } // setAdditionalVerticalShift
   
   /**
    * Sets a player for camera. Must be performed before the getOrigin is called.
    * 
    * @param player Player instance to tie camera to.
    * */
   public void setPlayer( final PlayerController player )
   {
      this.player = player;
   } // setPlayer
   
   /**
    * Returns cell index based on screen and map pixel coordinates.
    * 
    * @param pixelCoordinate X or Y coordinate in pixels.
    * @param playerCoordinate X or Y coordinate of the player in pixels.
    * @param playerCellCoordinate X or Y coordinate of the player in cells.
    * @param playerOnScreen X or Y coordinate of the player on the screen in pixels.
    * @param mapSize Width or height of the map in pixels.
    * @param screenSize Width or height of the screen in pixels.
    * @param screenPosition The position of the screen relative to player or (0,0) point.
    * @param screenVerticalOffset Number of pixels occupied from the bottom of the screen.
    * @return int Cell coordinate of the cell at the desired location.
    * */
   private int getCell( final int pixelCoordinate,
      final int playerCoordinate,
      final int playerCellCoordinate,
      final int playerOnScreen,
      final int mapSize,
      final int screenSize,
      final int screenPosition,
      final int screenVerticalOffset )
   {
      // the map fits on the screen, so it is centered
      if ( mapSize < screenSize - screenPosition - screenVerticalOffset )
      {
         // need to decrease the coordinate with screen position shift of the camera on the screen
         int desiredPixelCoordinate = pixelCoordinate - ( screenSize - mapSize ) / 2;
         // Half of the vertical shift is removed and half of the bottom strip added back, matching
         // getLocation, which centres the map using (shift + mapSize + offset) / 2.
         desiredPixelCoordinate -= ( screenPosition - screenVerticalOffset ) / 2;
         return desiredPixelCoordinate / this.cellSize;
      }
      else if ( playerCoordinate < screenSize / 2 )
         // the player is close to the start of the map
         return ( pixelCoordinate - screenPosition ) / this.cellSize;
      else if ( mapSize - playerCoordinate + screenVerticalOffset < screenSize / 2 - screenPosition )
      {
         // if the player is closer to the bottom
         final int pixelsShiftFromMapEnd = screenSize - pixelCoordinate;
         // The distance of the pixel from the screen end is measured back from the map end, with
         // the occupied bottom strip added back in.
         return ( mapSize + ( screenVerticalOffset - pixelsShiftFromMapEnd ) ) / this.cellSize;
      }
      else // easiest mode
      {
         // first, calculate cell position where pixel is located
         final int pixelsShift = pixelCoordinate - playerOnScreen;
         // Pixel offsets are rounded to the nearest cell, while the other branches truncate toward
         // zero.
         return playerCellCoordinate + this.convertIntoCells( pixelsShift );
      } // else
   } // getCell
   
   /**
    * Returns pixel coordinate of the look view.
    * 
    * @param playerCoordinate The coordinate of the player in pixels.
    * @param jitterCoordinate The coordinate of the jitter in pixels.
    * @param mapSize Size of the map in pixels (either width or height).
    * @param screenSize The width or height of the screen.
    * @param screenPosition Position on the screen to put the player to.
    * @param verticalOffset Number of pixels occupied from the bottom of the screen.
    * @return int The location to look at.
    * */
   private static int getLocation( final int playerCoordinate,
      final int jitterCoordinate,
      final int mapSize,
      final int screenSize,
      final int screenPosition,
      final int verticalOffset )
   {
      // The four branches here must stay in the same order and use the same conditions as the
      // private getCell, or taps will map to cells other than the ones drawn.
      if ( screenSize - screenPosition - verticalOffset > mapSize )
         return ( screenPosition + mapSize + verticalOffset ) / 2 + jitterCoordinate;
      else if ( playerCoordinate < screenSize / 2 )
         // the player is close to the start of the map
         return screenSize / 2 + jitterCoordinate;
      else if ( mapSize - playerCoordinate + verticalOffset < screenSize / 2 - screenPosition )
         // if the player is closer to the bottom
         return mapSize - screenSize / 2 + screenPosition + verticalOffset + jitterCoordinate;
      else
         return playerCoordinate + jitterCoordinate;
   } // getLocation
   
   /**
    * Gets the y-coordinate of the look view.
    * 
    * @return int The y-coordinate of the point to look at.
    * */
   private int getLookAtY()
   {
      return CameraTiedToPlayer.getLocation( this.player.getPixelY(),
         this.jitter.getJitterY(),
         this.mapHeight,
         this.cachedScreenHeight,
         this.canvasCenter.getVerticalShift(),
         this.bottomPixelsOccupied );
   } // getLookAtY
   
   /**
    * Gets the x-coordinate of the look view.
    * 
    * @return int The x-coordinate of the point to look at.
    * */
   private int getLookAtX()
   {
      // The horizontal axis has no HUD shift and no bottom strip, so both are passed as 0.
      return getLocation( this.player.getPixelX(),
         this.jitter.getJitterX(),
         this.mapWidth,
         this.cachedScreenWidth,
         0,
         0 );
   } // getLookAtX
   
   /**
    * Starts camera jittering and phone vibration if they are enabled.
    * */
   public void beginJittering()
   {
      if ( jitteringEnabled )
      {
         this.jitter.reset();
         // jittering is set only when the option is on, but vibration below is checked on its own,
         // so either can happen without the other.
         this.jittering = true;
      } // if
      
      if ( CameraTiedToPlayer.vibrationEnabled && this.vibrator != null )
         this.vibrator.vibrate( CameraTiedToPlayer.MILLISECONDS_TO_VIBRATE );
   } // beginJittering
   
   static void setJitteringStatus( final boolean newStatus )
   {
      CameraTiedToPlayer.jitteringEnabled = newStatus;
   } // setJitteringStatus
   
   static void setVibrationStatus( final boolean newStatus )
   {
      CameraTiedToPlayer.vibrationEnabled = newStatus;
   } // setVibrationStatus
   
   static boolean isJitteringEnabled()
   {
      return CameraTiedToPlayer.jitteringEnabled;
   }
   
   static boolean isVibrationEnabled()
   {
      return CameraTiedToPlayer.vibrationEnabled;
   }
   
   /**
    * Holds whether jittering is now on.
    * */
   private boolean jittering = false;
   
   /**
    * Caches parameters needed to convert screen coordinates into cell coordinates.
    * 
    * @param top The top of the screen.
    * @param width Width of the screen.
    * @param height Height of the screen.
    * @param clipWidth Width of the map.
    * @param clipHeight Height of the map.
    * */
   public void cacheEnvironmentSizes( final int top,
      final int width,
      final int height,
      final int clipWidth,
      final int clipHeight )
   {
      this.cachedScreenWidth = width;
      this.cachedScreenHeight = height;
      this.cachedScreenTop = top;
      this.mapWidth = clipWidth;
      this.mapHeight = clipHeight;
   } // cacheEnvironmentSizes
   
   /**
    * Converts specified pixels count into cell count.
    * 
    * @param pixels Number of pixels to convert.
    * @return int The corresponding number of cells.
    * */
   private int convertIntoCells( final int pixels )
   {
      final float cellFloat = (float)pixels / this.cellSize;
      // Rounds half away from zero; for cellSize 32, 48 pixels gives 1.5 and rounds to 2, and -48
      // gives -2.
      return (int)( ( cellFloat > 0 ? .5f : -.5f ) + cellFloat );
   } // convertIntoCells
   
   /**
    * Converts screen pixel coordinates into cell coordinates.
    * 
    * @param x Screen x-coordinate in pixels.
    * @param y Screen y-coordinate in pixels.
    * @return Point Cached point holding the cell coordinates.
    * */
   public Point getCell( final int x, final int y )
   {
      // Screen y is made relative to the top of the view before it is mapped to a cell.
      final int cachedY = y - this.cachedScreenTop;
      
      final Point playerOnScreenPoint = this.canvasCenter.get( this.cachedScreenWidth, this.cachedScreenHeight );
      
      final int cellX = getCell( x,
         this.player.getPixelX(),
         this.player.getTarget().getX(),
         playerOnScreenPoint.x,
         this.mapWidth,
         this.cachedScreenWidth,
         0,
         0 );
      
      final int cellY = getCell( cachedY,
         this.player.getPixelY(),
         this.player.getTarget().getY(),
         playerOnScreenPoint.y,
         this.mapHeight,
         this.cachedScreenHeight,
         this.canvasCenter.getVerticalShift(),
         this.bottomPixelsOccupied );
      
      this.cellCoord.set( cellX, cellY );
      // The same Point is returned on every call and is overwritten by the next one.
      return this.cellCoord;
   } // getCell
   
   @Override
   public void timePassed( long amountOfTime )
   {
      if ( this.jittering )
         this.jittering = this.jitter.update( amountOfTime );
   } // timePassed
   
   @Override
   public Point getOrigin()
   {
      // Both axes are computed again on each call, so the current jitter offset is always
      // included.
      this.integerCenter.set( this.getLookAtX(), this.getLookAtY() );
      return this.integerCenter;
   } // getOrigin
   
   @Override
   public PointF getOriginFloat()
   {
      this.originToReturn.set( this.getLookAtX(), this.getLookAtY() );
      return this.originToReturn;
   } // getOriginFloat
   
   @Override
   public PointOnCanvas getMappingOnCanvas()
   {
      return this.canvasCenter;
   } // getMappingOnCanvas
   
   /**
    * We are interested in the explosion event.
    * 
    * @param publisher The object that publisher instance.
    * @param happenedEvent The event that has occurred.
    * @param parameters Parameters of the event.
    * */
   @Override
   public void eventOccured( final LabyrinthObject publisher,
      final Event happenedEvent,
      final EventArguments parameters )
   {
      if ( BasicGameEventsPack.EXPLOSION == happenedEvent )
         this.beginJittering();
   } // eventOccured
} // class CameraTiedToPlayer
