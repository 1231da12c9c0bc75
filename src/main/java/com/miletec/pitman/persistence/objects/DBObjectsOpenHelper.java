/*
 * Creates and versions the objects database on Android. On first open, onCreate builds the three
 * tables and fills them through DBObjectsFiller in one transaction. On a version change, onUpgrade
 * drops all three tables and reruns onCreate, so stored rows are replaced rather than migrated.
 */
package com.miletec.pitman.persistence.objects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.miletec.pitman.persistence.init.DBObjectsFiller;

public class DBObjectsOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this value makes the next open call onUpgrade, which rebuilds and refills every
	 * table.
	 */
	private static final int DB_VERSION = 5;
	/**
	 * Kept for onCreate, which passes it to the filler.
	 */
	Context context;

	public DBObjectsOpenHelper(Context context) {
		super(context, DBObjectsConstants.DB_OBJECTS_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			
			createTables(db);
			DBObjectsFiller.fillObjectsDB(db, context);
			
			db.setTransactionSuccessful();
		}
		catch (Exception ex) {
			// The error is logged and rethrown, so the transaction rolls back and the caller
			// gets no empty database.
			Log.e("DBObjectsOpenHelper", "Exception while creating objects database", ex);
			throw ex;
		}
		finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			dropTables(db);

			// A failure inside onCreate is rethrown past setTransactionSuccessful, so the drop is
			// rolled back with it.
			onCreate(db);
			
			db.setTransactionSuccessful();
		}
		catch (Exception ex) {
			Log.e("DBObjectsOpenHelper", "Exception while upgrading objects database", ex);
			throw ex;
		}
		finally {
			db.endTransaction();
		}
	}
	
	private void dropTables(SQLiteDatabase db) {
		final String tableObjectsPropertiesDrop = 
				"DROP TABLE IF EXISTS " + DBObjectsConstants.TABLE_OBJECTS_PROPERTIES;
		
		final String tablePropertiesDrop = 
				"DROP TABLE IF EXISTS " + DBObjectsConstants.TABLE_PROPERTIES;
		
		final String tableObjectsDrop = 
				"DROP TABLE IF EXISTS " + DBObjectsConstants.TABLE_OBJECTS;

		// objects_properties goes first, then properties, then objects; IF EXISTS lets this run
		// when some tables are absent.
		db.execSQL(tableObjectsPropertiesDrop);
		db.execSQL(tablePropertiesDrop);
		db.execSQL(tableObjectsDrop);
	}

	private void createTables(SQLiteDatabase db) {
		final String tableProperties = 
				"CREATE TABLE " + DBObjectsConstants.TABLE_PROPERTIES + " (" + 
					"name TEXT PRIMARY KEY, type TEXT NOT NULL, " +
					"pdefault TEXT NOT NULL " +
				")";
		
		final String tableObjects = 
				"CREATE TABLE " + DBObjectsConstants.TABLE_OBJECTS + " (" +
					"object_id TEXT PRIMARY KEY, class TEXT NOT NULL " +
				")";

		// No key here, so one object may hold several rows for the same property name, and value
		// may be null.
		final String tableObjectsProperties = 
				"CREATE TABLE " + DBObjectsConstants.TABLE_OBJECTS_PROPERTIES + " (" +
					"object_id TEXT NOT NULL, name TEXT NOT NULL, value TEXT " +
				")";

		
		db.execSQL(tableProperties);
		db.execSQL(tableObjects);
		db.execSQL(tableObjectsProperties);
	}
	
}
