/*
 * Names of the objects database and its three tables; the database and the objects table share one
 * name.
 */
package com.miletec.pitman.persistence.objects;

public class DBObjectsConstants {
	
	public static final String DB_OBJECTS_NAME = "objects";
	public static final String TABLE_PROPERTIES = "properties";
	public static final String TABLE_OBJECTS = "objects";
	public static final String TABLE_OBJECTS_PROPERTIES = "objects_properties";
}
