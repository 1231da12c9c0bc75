package com.miletec.pitman.util.game;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.miletec.pitman.R;

import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

/**
 * Manipulates hints and provides interface for retrieving them by clients.
 * */
public class Hints
{
   /**
    * Name of the hints database.
    * */
   private static final String HINTS_DB_NAME = "hintsDB";
   /**
    * The name of the table that contains hints.
    * */
   private static final String HINTS_TABLE_NAME = "hints";
   /**
    * The random object used for retrieving hints.
    * */
   private static Random random = new Random( SystemClock.uptimeMillis() );
   
   /**
    * Retrieves a random hint from the database.
    * 
    * @param currentContext The current context that serves as an application context.
    * @return String A hint taken randomly from the database.
    * */
   public static String getRandomHint( Context currentContext )
   {
      // This fallback text is returned when the table is empty or the cursor cannot be moved to
      // the chosen row.
      String resultHint = currentContext.getString( R.string.no_hints );
      
      SQLiteOpenHelper openHelper = new DBHintsOpenHelper( currentContext );
      SQLiteDatabase database = openHelper.getWritableDatabase();
      
      String selectQuery = "SELECT hint FROM " + HINTS_TABLE_NAME;
      
      Cursor hintCursor = null;
      try
      {
         // Opening the database the first time runs onCreate, which fills the table from the hints
         // XML before this query runs.
         hintCursor = database.rawQuery( selectQuery, new String[] {} );
         
         int numberOfRecords = hintCursor.getCount();
         // The cursor starts before the first row, so a relative move of n+1 lands on row n; with
         // 3 hints, nextInt(3) gives 0 to 2 and the cursor moves 1 to 3 steps.
         if ( numberOfRecords > 0 && hintCursor.move( Hints.random.nextInt( numberOfRecords ) + 1 ) )
            resultHint = hintCursor.getString( 0 );
      } // try
      finally
      {
         if ( hintCursor != null )
            hintCursor.close();
         // The database is closed after every call, so each hint lookup opens it again.
         if ( database != null )
            database.close();
      } // finally
      return resultHint;
   } // getRandomHint
   
   /**
    * The storage for hints.
    * */
   private static class DBHintsOpenHelper extends SQLiteOpenHelper
   {
      /**
       * Instance of context that serves as an application context.
       * */
      private Context context = null;
      
      /**
       * Constructs hints helping database.
       * 
       * @param context The context instance to allow database to open/create a database correspondingly.
       * */
      public DBHintsOpenHelper( Context context )
      {
         // The version is 1; raising it makes onUpgrade drop the table and reload every hint from
         // XML.
         super( context, HINTS_DB_NAME, null, 1 );
         this.context = context;
      }
      
      /**
       * Called to create the tables for the DB and fill them with hints.
       * 
       * @param database Database to create tables in.
       * */
      @Override
      public void onCreate( SQLiteDatabase database )
      {
         this.createTables( database );
         this.appendToDBFromFile( this.context, database, R.xml.hints );
      } // onCreate
      
      /**
       * Drops the hints table and recreates it regardless of the versions.
       * 
       * @param database Database to upgrade.
       * 
       * @param oldVersion Previous version of the database.
       * 
       * @param newVersion New version of the database.
       * */
      @Override
      public void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion )
      {
         database.execSQL( "DROP TABLE IF EXISTS " + HINTS_TABLE_NAME );
         onCreate( database );
      } // onUpgrade
      
      /**
       * Creates tables for this database.
       * 
       * @param database Database to create tables in.
       * */
      private void createTables( SQLiteDatabase database )
      {
         String tableHints = "CREATE TABLE " + HINTS_TABLE_NAME + " (hint TEXT NOT NULL)";
         database.execSQL( tableHints );
      } // createTables
      
      /**
       * Fills in the SQLite database with data from the specified file.
       * 
       * @param context Context that holds all the resources to gain access to the xml. Needed for opening database.
       * @param database Database to fill in.
       * @param xmlFile File to fill database from.
       * */
      private void appendToDBFromFile( Context context, SQLiteDatabase database, int xmlFile )
      {
         XmlResourceParser hintsParser = null;
         try
         {
            hintsParser = context.getResources().getXml( xmlFile );
            for ( ;; )
            {
               int eventType = hintsParser.next();
               if ( XmlPullParser.START_TAG == eventType && "hint".equals( hintsParser.getName() ) )
               {
                  // Moves to the text inside the hint tag; an empty tag gives a null text, which
                  // the NOT NULL column rejects, and that exception ends the whole load.
                  hintsParser.next();
                  String hint = hintsParser.getText();
                  String insertSQL = "INSERT INTO " + HINTS_TABLE_NAME + " VALUES( ?)";
                  database.execSQL( insertSQL, new Object[] { hint } );
               } // if
               else if ( XmlPullParser.END_TAG == eventType && "hints".equals( hintsParser.getName() ) )
                  break;
            } // for
         } // try
         catch ( Exception ex )
         {
            // Any parse or insert error is only printed, so hints inserted before the error stay
            // and the rest are lost.
            ex.printStackTrace();
         } // catch
         finally
         {
            if ( hintsParser != null )
               hintsParser.close();
         } // finally
      } // appendToDBFromFile
   } // class DBHintsOpenHelper
} // class Hints
