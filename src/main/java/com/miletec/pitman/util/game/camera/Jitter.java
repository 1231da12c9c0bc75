package com.miletec.pitman.util.game.camera;

import java.util.Random;

/**
 * Used for storing jittering information for camera.
 * */
final class Jitter
{
   /**
    * Shows how much time left until jittering will be ended.
    * */
   private long timeToJitteringRemain = 0;
   /**
    * Maximum scaling coefficient in percents.
    * */
   private static final int MAX_PERCENTS = 100;
   /**
    * Time for the entire jittering to occur. In milliseconds.
    * */
   private static final long JITTERING_TIME = 380;
   /**
    * Time for a single jitter. In milliseconds.
    * */
   private static final long MILLISECONDS_PER_JITTER = 95;
   /**
    * Number of precomputed jitter offsets.
    * */
   private static final int JITTERS_COUNT = 8;
   /**
    * X-coordinates of jittering.
    * */
   private static final int[] JITTERS_X = new int[Jitter.JITTERS_COUNT];
   /**
    * Y-coordinates of jittering.
    * */
   private static final int[] JITTERS_Y = new int[Jitter.JITTERS_COUNT];
   /**
    * The maximum amplitude of jittering.
    * */
   private static final int JITTER_MAX_COORD_AMPLITUDE = 20;
   /**
    * The minimum amplitude of jittering.
    * */
   private static final int JITTER_MIN_COORD_AMPLITUDE = 10;
   /**
    * Fills in the arrays for jittering.
    * */
   static
   {
      final Random generator = new Random();
      for ( int i = 0; i < Jitter.JITTERS_COUNT; ++i )
      {
         // jitters must be big enough but not too large
         Jitter.JITTERS_X[i] = generator.nextInt( Jitter.JITTER_MAX_COORD_AMPLITUDE
            - Jitter.JITTER_MIN_COORD_AMPLITUDE )
            + Jitter.JITTER_MIN_COORD_AMPLITUDE;
         Jitter.JITTERS_X[i] *= generator.nextBoolean() ? 1 : -1;
         
         Jitter.JITTERS_Y[i] = generator.nextInt( Jitter.JITTER_MAX_COORD_AMPLITUDE
            - Jitter.JITTER_MIN_COORD_AMPLITUDE )
            + Jitter.JITTER_MIN_COORD_AMPLITUDE;
         Jitter.JITTERS_Y[i] *= generator.nextBoolean() ? 1 : -1;
      } // for
   } // static initialization
   /**
    * Manages the current scale of the jitter in percents.
    * */
   private int currentJitterScale = 0;
   /**
    * Direction in which the jitter scale is changing: 1 - growing, -1 - shrinking.
    * */
   private int jitteringSign = 1;
   /**
    * Number of jitters in a single jittering session.
    * */
   private static final long JITTERS_PER_SESSION = 4;
   /**
    * Index of the next jitter for jittering.
    * */
   private int jitterPointer = 0;
   /**
    * Current x-offset of the jitter in pixels.
    * */
   private int jitterX = 0;
   /**
    * Current y-offset of the jitter in pixels.
    * */
   private int jitterY = 0;
   
   /**
    * Resets timer and scale.
    * */
   void reset()
   {
      // 4 jitters of 95 ms give a session of 380 ms, the same as JITTERING_TIME, which is not used
      // directly.
      this.timeToJitteringRemain = Jitter.JITTERS_PER_SESSION * Jitter.MILLISECONDS_PER_JITTER;
      this.currentJitterScale = 0;
      this.jitteringSign = 1;
   } // reset
   
   /**
    * Updates jitter instance in accord with amount of time passed.
    * 
    * @param amountOfTime Amount of time passed.
    * @return boolean Whether jittering is still going on.
    */
   boolean update( final long amountOfTime )
   {
      this.timeToJitteringRemain -= amountOfTime;
      if ( 0 >= this.timeToJitteringRemain )
      {
         // reset jittering fields, because we are now stopping to jitter
         this.jitterX = 0;
         this.jitterY = 0;
         return false;
      }
      else
      {
         // otherwise, scale amount of time passed to a proper wave phase
         this.currentJitterScale += this.jitteringSign * Jitter.MAX_PERCENTS * amountOfTime
            / Jitter.MILLISECONDS_PER_JITTER;
         
         if ( 0 >= this.currentJitterScale && this.jitteringSign < 0 )
         {
            // if reached jitter
            // begin next wave
            this.jitterPointer = ( this.jitterPointer + 1 ) % Jitter.JITTERS_COUNT;
            this.jitteringSign = 1;
            this.currentJitterScale = 0;
         } // if
         else if ( Jitter.MAX_PERCENTS <= this.currentJitterScale && this.jitteringSign > 0 )
            this.jitteringSign = -1;
         
         // and scale to get actual jittering
         this.jitterX = Jitter.JITTERS_X[this.jitterPointer] * this.currentJitterScale / Jitter.MAX_PERCENTS;
         this.jitterY = Jitter.JITTERS_Y[this.jitterPointer] * this.currentJitterScale / Jitter.MAX_PERCENTS;
      } // else
      return true;
   } // update
   
   /**
    * Returns x-coordinate jittering result.
    * 
    * @return int X jittering result.
    * */
   public int getJitterX()
   {
      return this.jitterX;
   }
   
   /**
    * Returns y-coordinate jittering result.
    * 
    * @return int Y jittering result.
    * */
   public int getJitterY()
   {
      return this.jitterY;
   } // getJitterY
} // class Jitter
