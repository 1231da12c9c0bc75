/*
 * Writes the current Level from the action data into a level database, replacing whatever it held.
 * The constructor opens the database, drops and recreates the tables, and compiles one insert
 * statement per table; save fixtures added afterwards are initialized against the same database.
 * performSave writes the size row, then every tile with its decorations and every object with its
 * properties, then runs the fixtures, all inside one transaction. It finally calls cleanup, which
 * closes the statements and the database, so a saver serves a single save.
 */
package com.miletec.pitman.persistence.level;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.miletec.pitman.action.data.ActionData;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.tiles.Decoration;
import com.miletec.pitman.labyrinth.tiles.LabyrinthTile;
import com.miletec.pitman.persistence.level.fixtures.DBLevelSaveFixture;

import java.util.LinkedList;

/**
 * Helper class for saving level to database.
 * 
 * 
 */
public class DBLevelSaver {
  private SQLiteDatabase db = null;
  private ActionData actionData = null;
  private SQLiteStatement tileInsertStatement = null;
  private SQLiteStatement decorationInsertStatement = null;
  private SQLiteStatement objectInsertStatement = null;
  private SQLiteStatement propertiesInsertStatement = null;
  private LinkedList<DBLevelSaveFixture> fixtures = new LinkedList<DBLevelSaveFixture>();

  /**
   * Statements are compiled only after the tables are recreated, since compiling an INSERT needs
   * the target table to exist.
   */
  public DBLevelSaver(Context context, String dbName, ActionData actionData) {
    prepareDb(context, dbName);
    prepareStatements();
    this.actionData = actionData;
  }

  private void prepareDb(Context context, String dbName) {
    DBLevelOpenHelper levelOpenHelper = new DBLevelOpenHelper(context, dbName);
    // Opening may trigger onCreate and its initial filling, which the following drop discards.
    db = levelOpenHelper.getWritableDatabase();
    DBLevelOpenHelper.dropTables(db);
    DBLevelOpenHelper.createTables(db);
  }

  public void addSaveFixture(DBLevelSaveFixture fixture) {
    try {
      fixture.initialize(db);
    } catch (Exception ex) {
      System.err.println("Fixture initialization failed: "
                             + fixture.getClass().getName());
      // Failed initialization. Nothing we can do about it.
      return;
    }
    // Only fixtures that initialized are kept, and only they are later run and cleaned up.
    fixtures.add(fixture);
  }

  private void prepareStatements() {
    try {
      tileInsertStatement = db.compileStatement("INSERT INTO "
                                                    + DBLevelConstants.TABLE_TILES
                                                    + " values( ?, ?, ?)");

      decorationInsertStatement = db.compileStatement("INSERT INTO "
                                                          + DBLevelConstants.TABLE_TILES_DECORATIONS
                                                          + " values( ?, ?, ?, ?)");

      objectInsertStatement = db.compileStatement("INSERT INTO "
                                                      + DBLevelConstants.TABLE_LEVEL
                                                      + " values( ?, ?, ?, ?)");

      propertiesInsertStatement = db.compileStatement("INSERT INTO "
                                                          + DBLevelConstants.TABLE_OBJECTS_PROPERTIES
                                                          + " values( ?, ?, ?)");

    } catch (SQLiteException ex) {
      // On failure, the statements compiled so far and the database are closed before the
      // exception is rethrown, leaving the saver unusable.
      cleanup();
      throw new RuntimeException("SQLException occured while preparing statements. DB was closed.",
                                 ex);
    }
  }

  /**
   * Each statement is nulled after closing so that a second cleanup call skips it; the database is
   * closed in finally even if a statement close or fixture cleanup throws.
   */
  public void cleanup() {
    try {
      if (objectInsertStatement != null) {
        objectInsertStatement.close();
        objectInsertStatement = null;
      }

      if (tileInsertStatement != null) {
        tileInsertStatement.close();
        tileInsertStatement = null;
      }

      if (decorationInsertStatement != null) {
        decorationInsertStatement.close();
        decorationInsertStatement = null;
      }

      if (propertiesInsertStatement != null) {
        propertiesInsertStatement.close();
        propertiesInsertStatement = null;
      }
      for (DBLevelSaveFixture fixture : fixtures) {
        try {
          fixture.cleanup();
        } catch (Exception ex) {
          System.err.println("Failed to cleanup fixture: "
                             + fixture.getClass().getName());
          ex.printStackTrace();
        }
      }
    } finally {
      db.close();
    }
  }

  public void performSave() {
    // Object ids start at 0 for the size row and then advance once per grid cell, whether or not
    // the cell holds an object.
    int objectId = 0;
    Level level = actionData.getLevel();
    int width = level.getWidth();
    int height = level.getHeight();

    // Save the level's width and height.
    db.beginTransaction();

    try {
      // The size row reuses the object layout, with name "LEVEL", width in x and height in y,
      // which DBLevelLoader reads back by object_id 0.
      objectInsertStatement.bindLong(1, objectId++);
      objectInsertStatement.bindString(2, "LEVEL");
      objectInsertStatement.bindLong(3, width);
      objectInsertStatement.bindLong(4, height);
      objectInsertStatement.execute();

      // Iterate through x axis first.
      for (int x = 0; x < width; ++x) {
        for (int y = 0; y < height; ++y) {
          saveTile(level.getTile(x, y));
          // Example: in a 3 by 2 level the cells (0,0), (0,1), (1,0) and so on get ids 1 to 6 in
          // that order; an empty cell uses up its id without writing a row.
          saveObject(level.getObject(x, y), objectId++);
        }
      }

      for (DBLevelSaveFixture fixture : fixtures) {
        // Each fixture runs in a nested transaction; a failing one is logged but the outer commit
        // still proceeds, keeping the rows the fixture wrote before it failed.
        db.beginTransaction();
        try {
          fixture.performSave(actionData);
          db.setTransactionSuccessful();
        } catch (Exception ex) {
          System.out.println("Fialed to perform save with fixture: "
                                 + fixture.getClass().getName());
          // Fixture failed to save, but there is nothing we can do
          // about it. Marked successful all the same, as a failed nested
          // transaction rolls back the outer one.
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      }
      // Reached only when the grid writes finished, so an exception in a tile or object insert
      // rolls back the whole save while cleanup still runs.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      cleanup();
    }
  }

  /**
   * @param object
   * @param objectId
   */
  private void saveObject(LabyrinthObject object, int objectId) {
    if (object == null) {
      return;
    }

    objectInsertStatement.bindLong(1, objectId);
    objectInsertStatement.bindString(2, object.getId());
    objectInsertStatement.bindLong(3, object.getX());
    objectInsertStatement.bindLong(4, object.getY());
    objectInsertStatement.execute();

    // Column 1 stays bound across the executions in savePropertiesForObject, which rebinds only
    // the name and value.
    propertiesInsertStatement.bindLong(1, objectId);
    savePropertiesForObject(object);
  }

  private void savePropertiesForObject(LabyrinthObject object) {
    LinkedList<Property> properties = object.getListOfSupportedProperties();

    for (Property property : properties) {
      String propName = property.getName();
      String propValue = property.getString(object);
      // Properties with no name or no value for this object are not written; the table declares
      // both columns NOT NULL.
      if (propName == null || propValue == null) {
        continue;
      }

      propertiesInsertStatement.bindString(2, propName);
      propertiesInsertStatement.bindString(3, propValue);
      propertiesInsertStatement.execute();
    }
  }

  private void saveTile(LabyrinthTile tile) {
    if (tile == null) {
      return;
    }

    // Tile rows carry the tile's own coordinates, which the loader uses to find the tile in the
    // new grid.
    tileInsertStatement.bindString(1, tile.getId());
    tileInsertStatement.bindLong(2, tile.getX());
    tileInsertStatement.bindLong(3, tile.getY());
    tileInsertStatement.execute();
    saveDecorations(tile.getDecorations(), tile.getX(), tile.getY());
  }

  private void saveDecorations(LinkedList<Decoration> decorations, int x, int y) {
    // Each decoration becomes one row keyed by the tile's x and y, the same pair the loader
    // queries with.
    for (Decoration decoration : decorations) {
      decorationInsertStatement.bindString(1, decoration.getId());
      decorationInsertStatement.bindLong(2, decoration.getType());
      decorationInsertStatement.bindLong(3, x);
      decorationInsertStatement.bindLong(4, y);
      decorationInsertStatement.execute();
    }
  }
}
