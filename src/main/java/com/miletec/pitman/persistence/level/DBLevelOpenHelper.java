/*
 * Creates the four level tables through Android's SQLiteOpenHelper and, for most database names,
 * fills them with initial level data. onCreate runs table creation and filling in one transaction.
 * onUpgrade drops everything and reruns onCreate, so any version change discards existing level
 * data. dropTables and createTables are public and static, so DBLevelSaver can reset the schema on
 * a database that is already open.
 */
package com.miletec.pitman.persistence.level;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miletec.pitman.persistence.init.DBLevelFiller;

public class DBLevelOpenHelper extends SQLiteOpenHelper {
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
   * rebuilds and refills them.
   */
  public static final int DB_VERSION = 5;

  /**
   * Kept for the filler, which needs both the context and the database name.
   */
  private Context context = null;
  private String dbName = null;

  public DBLevelOpenHelper(Context context, String dbName) {
    super(context, dbName, null, DB_VERSION);
    this.context = context;
    this.dbName = dbName;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Wrapping both steps means a failure while filling also rolls back the created tables.
    db.beginTransaction();
    try {
      createTables(db);
      if (!dbName.startsWith("ss")) {
        // Databases whose names start with "ss" are left empty.
        DBLevelFiller.fillLevel(db, dbName, context);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * IF EXISTS lets this run on a database where some or all of the tables are absent.
   */
  public static void dropTables(SQLiteDatabase db) {
    db.beginTransaction();
    try {
      db.execSQL("DROP TABLE IF EXISTS " + DBLevelConstants.TABLE_TILES);
      db.execSQL("DROP TABLE IF EXISTS "
                     + DBLevelConstants.TABLE_TILES_DECORATIONS);
      db.execSQL("DROP TABLE IF EXISTS " + DBLevelConstants.TABLE_LEVEL);
      db.execSQL("DROP TABLE IF EXISTS "
                     + DBLevelConstants.TABLE_OBJECTS_PROPERTIES);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * The level table holds both the size row (object_id 0) and the placed objects;
   * objects_properties refers to it through object_id without a declared foreign key.
   */
  public static void createTables(SQLiteDatabase db) {
    String tableTiles = "CREATE TABLE " + DBLevelConstants.TABLE_TILES
                        + " ("
                        + " tile_id TEXT, "
                        + " x INTEGER NOT NULL, "
                        + " y INTEGER NOT NULL"
                        + ")";
    String tableTilesDecorations = "CREATE TABLE "
                                       + DBLevelConstants.TABLE_TILES_DECORATIONS
                                       + " ("
                                       + "dec_id TEXT, "
                                       + "dec_type INTEGER, "
                                       + "x INTEGER NOT NULL, "
                                       + "y INTEGER NOT NULL"
                                       + ")";
    String tableLevel = "CREATE TABLE " + DBLevelConstants.TABLE_LEVEL
                        + " ("
                        + " object_id INTEGER PRIMARY KEY, "
                        + " object_name TEXT NOT NULL, "
                        + " x INTEGER NOT NULL, "
                        + " y INTEGER NOT NULL "
                        + ")";
    String tableObjectsProperties = "CREATE TABLE "
                                        + DBLevelConstants.TABLE_OBJECTS_PROPERTIES
                                        + " ("
                                        + " object_id INTEGER NOT NULL, "
                                        + " prop_name TEXT NOT NULL, "
                                        + " prop_value TEXT NOT NULL "
                                        + ")";

    // The CREATE statements have no IF NOT EXISTS, so on a database that already has the tables,
    // callers must drop them first.
    db.beginTransaction();
    try {
      db.execSQL(tableLevel);
      db.execSQL(tableTiles);
      db.execSQL(tableObjectsProperties);
      db.execSQL(tableTilesDecorations);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.beginTransaction();
    try {
      // dropTables and onCreate open their own transactions, which nest inside this one and commit
      // only with it.
      dropTables(db);
      onCreate(db);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
