package com.miletec.pitman.persistence.level;

/**
 * Global helper class with constants for level representation in db.
 * 
 * 
 */
public class DBLevelConstants {
  /**
   * Name of the table with level objects.
   */
  public static final String TABLE_LEVEL = "level";
  /**
   * Name of the table with tiles.
   */
  public static final String TABLE_TILES = "tiles";
  /**
   * Name of the table with objects properties.
   */
  public static final String TABLE_OBJECTS_PROPERTIES = "objects_properties";
  /**
   * Name of the table with tiles decorations.
   */
  public static final String TABLE_TILES_DECORATIONS = "tiles_decorations";

}
