/*
 * Rebuilds a Level from the SQLite tables written by DBLevelSaver and hands it to the action data.
 * performMainLoad reads the single row with object_id 0 for the grid size and creates the Level.
 * It then sets tile ids with their decorations and places objects with their stored properties;
 * each query uses its own cursor, closed in a finally block. Load fixtures are initialized against
 * the same database when added and run afterwards through performFixturesLoad. cleanup lets every
 * fixture release its resources and then closes the database, so it must be the last call on a
 * loader.
 */
package com.miletec.pitman.persistence.level;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miletec.framework.util.tech.Pair;
import com.miletec.pitman.action.data.ActionData;
import com.miletec.pitman.action.data.GameActionData;
import com.miletec.pitman.controller.BasicController;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.tiles.Decoration;
import com.miletec.pitman.labyrinth.tiles.LabyrinthTile;
import com.miletec.pitman.persistence.DBTools;
import com.miletec.pitman.persistence.level.fixtures.DBLevelLoadFixture;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Helper class that suports loading of the level from data base.
 * 
 * 
 */
public class DBLevelLoader {
  /**
   * Opened by the caller but closed by cleanup; every query in this class runs against it.
   */
  private SQLiteDatabase db = null;
  /**
   * Holds only fixtures whose initialize call succeeded, in the order they were added.
   */
  private LinkedList<DBLevelLoadFixture> loadFixtures = new LinkedList<DBLevelLoadFixture>();

  public DBLevelLoader(SQLiteDatabase db) {
    this.db = db;
  }

  /**
   * Method that performs cleanup of data.
   * 
   */
  public void cleanup() {
    // A fixture that throws during cleanup is only logged, so the remaining fixtures still get
    // cleaned up and the database still gets closed.
    for (DBLevelLoadFixture fixture : loadFixtures) {
      try {
        fixture.cleanup();
      } catch (Exception ex) {
        System.err.println("Failed to cleanup fixture: "
                           + fixture.getClass().getName());
      }
    }
    db.close();
  }

  public void addLoadFixture(DBLevelLoadFixture loadFixture) {
    try {
      // On failure the fixture is logged and dropped, so it never takes part in
      // performFixturesLoad or cleanup.
      loadFixture.initialize(db);
    } catch (Exception ex) {
      System.err.println("Failed to initialize load fixture: "
                         + loadFixture.getClass().getName());
      return;
    }
    loadFixtures.add(loadFixture);
  }

  /**
   * Method that performs defaul load steps.
   * 
   * @param actionData
   */
  public void performMainLoad(GameActionData actionData) {
    Cursor levelDescriptionCursor = null;

    try {
      // The saver writes the grid size as a row with object_id 0 and name "LEVEL", with the width
      // in x and the height in y.
      levelDescriptionCursor = db.rawQuery("SELECT x, y FROM level WHERE object_id=0",
                                           new String[]{});

      // Zero or several size rows make the level unreadable, so the load stops before any Level is
      // built.
      if (1 != levelDescriptionCursor.getCount()) {
        throw new RuntimeException("Invalid level. Can't locate width and height.");
      }

      levelDescriptionCursor.moveToFirst();
      int width = levelDescriptionCursor.getInt(0);
      int height = levelDescriptionCursor.getInt(1);
      // The Level must be in the action data before loadTiles and loadObjects run, because both
      // fetch it from there.
      Level lvl = new Level(width, height);
      actionData.setLevel(lvl);

      loadTiles(actionData);
      loadObjects(actionData);
    } finally {
      if (levelDescriptionCursor != null) {
        levelDescriptionCursor.close();
      }
    }
  }

  public void performFixturesLoad(ActionData actionData,
      HashMap<LabyrinthObject, BasicController> objectControllerMap) {
    // Fixtures run in insertion order; an exception from one is swallowed so later fixtures still
    // run.
    for (DBLevelLoadFixture fixture : loadFixtures) {
      try {
        fixture.performLoad(actionData, objectControllerMap);
      } catch (Exception ex) {
        // Fixture failed to load, but there is nothing we can do about it.
      }
    }
  }

  private void loadTiles(ActionData actionData) {
    Cursor tilesCursor = null;
    try {
      // First load tiles.
      tilesCursor = db.rawQuery("SELECT tile_id, x, y FROM tiles", new String[]{});
      if (tilesCursor.getCount() <= 0) {
        return;
      }

      // The cursor starts before the first row, so moving first and testing isLast after reading
      // visits each row once; the count check above keeps an empty result out of the loop.
      do {
        tilesCursor.moveToNext();

        String tileId = tilesCursor.getString(0);
        int x = tilesCursor.getInt(1);
        int y = tilesCursor.getInt(2);

        // Tiles are not created here: the row only assigns an id to the tile already present in
        // the grid at x,y.
        LabyrinthTile tile = actionData.getLevel().getTile(x, y);
        tile.setId(tileId);
        loadDecorationsForTile(tile, actionData);
      } while (!tilesCursor.isLast());
    } finally {
      if (tilesCursor != null) {
        tilesCursor.close();
      }
    }
  }

  private void loadDecorationsForTile(LabyrinthTile tile, ActionData actionData) {
    Cursor decorationsCursor = null;
    try {
      decorationsCursor = db.rawQuery("SELECT dec_id, dec_type FROM tiles_decorations WHERE "
                                          + "x=? AND y=?",
                                      new String[]{Integer.toString(tile.getX()),
                                                   Integer.toString(tile.getY())});
      if (decorationsCursor.getCount() <= 0) {
        // Nothing to load.
        return;
      }

      // Unlike the tile loop, the test comes before the move; with two rows the cursor goes from
      // -1 to 0 to 1 and then stops because row 1 is last.
      while (!decorationsCursor.isLast()) {
        decorationsCursor.moveToNext();
        String decId = decorationsCursor.getString(0);

        // Rows without a decoration id are skipped entirely.
        if (decId != null) {
          String decType = decorationsCursor.getString(1);
          Decoration decoration = new Decoration();
          decoration.setId(decId);

          if (decType != null) {
            // The type column is read as text and parsed; a null type leaves the decoration's
            // default type in place.
            decoration.setType(Integer.parseInt(decType));
          }

          // Reactions are looked up by decoration id from the reactions loader held in the action
          // data.
          decoration.setReactions(actionData.getReactionsLoader()
                                      .getDecorationsReactions(decId));
          tile.addDecoration(decoration);
        }
      }
    } finally {
      if (decorationsCursor != null) {
        decorationsCursor.close();
      }
    }
  }

  private void loadObjects(ActionData actionData) {
    Cursor objectsCursor = null;
    try {
      objectsCursor = db.rawQuery("SELECT object_id, object_name, x, y "
                                      + "FROM level WHERE object_id != 0",
                                  new String[]{});
      if (objectsCursor.getCount() <= 0) {
        // No objects on the map at all.
        return;
      }

      Level level = actionData.getLevel();
      int width = level.getWidth();
      int height = level.getHeight();
      do {
        objectsCursor.moveToNext();
        String objectDbId = objectsCursor.getString(0);
        String objectName = objectsCursor.getString(1);

        int x = objectsCursor.getInt(2);
        int y = objectsCursor.getInt(3);

        // Example: in a 10 by 8 level, a row at (10, 3) or (2, -1) is skipped without loading the
        // object or its properties.
        if (x >= width || x < 0 || y >= height || y < 0) {
          // This object is somehow placed outside the map.
          continue;
        }

        // The stored name is what the saver wrote from the object's id, and it selects which
        // object the objects loader builds.
        LabyrinthObject object = actionData.getObjectsLoader()
                                           .loadObject(objectName);
        loadPropertiesForObject(object, objectDbId, actionData);

        // The location is set after the stored properties are applied, so the row's x and y
        // replace any location among them.
        LabyrinthObject.PROPERTY_LOCATION.set(object, new Pair<Integer, Integer>(x,
                                                                                 y));

        level.setObject(object, x, y);

        // An object with this name is also registered as the level's entry point, besides being
        // placed on the grid.
        if ("object_level_enter_point".equals(objectName)) {
          level.setLevelEnterPoint(object);
        }
      } while (!objectsCursor.isLast());
    } finally {
      if (objectsCursor != null) {
        objectsCursor.close();
      }
    }
  }

  private void loadPropertiesForObject(LabyrinthObject object,
                                       String objectDbId, ActionData actionData) {
    Cursor propertiesCursor = null;
    try {
      propertiesCursor = db.rawQuery("SELECT prop_name, prop_value FROM "
                                         + "objects_properties WHERE object_id=?",
                                     new String[]{objectDbId});
      // Properties are matched by the object_id that links the object's level row to its
      // objects_properties rows.
      DBTools.setProperties(object, propertiesCursor);
    } finally {
      if (propertiesCursor != null) {
        propertiesCursor.close();
      }
    }
  }
}
