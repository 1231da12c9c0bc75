package com.miletec.pitman.util.game;

/**
 * Stores various constants used across the entire code.
 * */
public final class Constants
{
   /**
    * A hidden constructor to prevent instantiation.
    * */
   private Constants()
   {
      // nothing
   } // Constants
   
   /**
    * Package name for the entire game.
    * */
   public static final String GAME_PACKAGE = "com.miletec.pitman";
} // class Constants
