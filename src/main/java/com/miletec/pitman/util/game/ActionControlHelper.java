package com.miletec.pitman.util.game;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.miletec.pitman.persistence.SavedGamesFileMappings;
import com.miletec.pitman.persistence.level.DBLevelOpenHelper;

/**
 * Various helper functions related to controlling user's actions and events triggered by those actions.
 * */
public class ActionControlHelper
{
   /**
    * Retrieves level database name for the specified level. The name can be used for manipulating log information for the specified
    * level.
    * 
    * @param parentContext The context instance used to obtain database name.
    * @param levelXmlId The id of the XML resource that contains level description.
    * @return String The name of the database for the specified level.
    * */
   private static String getDBNameForLevel( Context parentContext, int levelXmlId )
   {
      Resources resources = parentContext.getResources();
      String levelName = resources.getResourceName( levelXmlId );
      // getResourceName returns "package:type/entry", so only the entry after the last slash is
      // kept; for "pkg:xml/level3" the database is named "level3". Two levels with the same entry
      // name in different packages would share one database.
      return levelName.substring( levelName.lastIndexOf( '/' ) + 1 );
   }
   
   /**
    * Opens level database and returns it to clients for manipulating log information.
    * 
    * @param parentContext Context that holds all the resources, etc. Needed for opening database.
    * @param levelXmlId The id of the level. If positive - level with the specified id is opened, otherwise - saved game with the
    * specified id.
    * @return SQLiteDatabase Database filled with level log.
    * */
   public static SQLiteDatabase openDBForLevel( Context parentContext, int levelXmlId )
   {
      SQLiteDatabase resultDatabase = null;
      // Zero counts as a saved game id, not as a level resource id, because only strictly positive
      // ids take the resource-name branch.
      if ( levelXmlId > 0 )
      {
         String nameOfLevelDB = ActionControlHelper.getDBNameForLevel( parentContext, levelXmlId );
         DBLevelOpenHelper dbLevelOpenHelper = new DBLevelOpenHelper( parentContext, nameOfLevelDB );
         // Each call builds a new helper and hands out an open writable database, so the caller
         // owns it and has to close it.
         resultDatabase = dbLevelOpenHelper.getWritableDatabase();
      } // if
      else
      {
         // Negative and zero ids are handed as they are to the saved-game mapping, which picks the
         // database name.
         String levelName = SavedGamesFileMappings.getDBNameBySaveId( levelXmlId );
         DBLevelOpenHelper dbLevelOpenHelper = new DBLevelOpenHelper( parentContext, levelName );
         resultDatabase = dbLevelOpenHelper.getWritableDatabase();
      } // else
      return resultDatabase;
   }
   
   /**
    * Drops DB that holds level's log. Saved games (non-positive ids) are left intact.
    * 
    * @param parentContext The context instance that holds all the resources required to open the database.
    * @param levelXmlId The id of the XML resource that contains level description.
    * */
   public static void killDBForLevel( Context parentContext, int levelXmlId )
   {
      // Only level databases are deleted; a non-positive id does nothing, so saved-game databases
      // are never dropped here.
      if ( levelXmlId > 0 )
      {
         String levelName = ActionControlHelper.getDBNameForLevel( parentContext, levelXmlId );
         parentContext.deleteDatabase( levelName );
      } // if
   } // killDBForLevel
} // ActionControlHelper
