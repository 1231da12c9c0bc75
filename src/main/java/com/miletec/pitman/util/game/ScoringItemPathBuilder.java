package com.miletec.pitman.util.game;

/**
 * This util class delegates responsibility of name construction of scoring items to a single place.
 * */
public final class ScoringItemPathBuilder
{
   /**
    * A hidden constructor to prevent instantiation.
    * */
   private ScoringItemPathBuilder()
   {
      // nothing
   } // ScoringItemPathBuilder
   
   /**
    * Constructs a name of a scoring item from the specified campaign and mission file names.
    * 
    * @param campaignFileName The name of the campaign file.
    * @param missionName The name of the scoring item.
    * @return The name of the scoring item composed from the campaign and mission file names.
    * */
   public static String getItemPath( final String campaignFileName, final String missionName )
   {
      // The underscore joins the two names, so "a_b" + "c" and "a" + "b_c" give the same path.
      return campaignFileName + "_" + missionName;
   } // getItemPath
} // class ScoringItemPathBuilder
