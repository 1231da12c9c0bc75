/*
 * Builds game objects from the objects database. loadObject keeps one prototype per object id,
 * loading it on first request, and returns a clone of it. load reads the stored class name,
 * instantiates it reflectively, sets the id and stored properties, and registers collision checks
 * from the reactions loader.
 */
package com.miletec.pitman.persistence.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miletec.pitman.controller.reactions.CollisionReaction;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.ObjectsBasicBitsConstants;
import com.miletec.pitman.persistence.DBTools;
import com.miletec.pitman.persistence.reactions.DBReactionsLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class DBObjectsLoader {
	
	private DBReactionsLoader reactionsLoader = null;
	private SQLiteDatabase objectsDb = null;
	
	/**
	 * Filled only after a successful load, so an id that fails is queried again on each call.
	 */
	private HashMap<String, LabyrinthObject> cache = new HashMap<String, LabyrinthObject>();
	
	public DBObjectsLoader(SQLiteDatabase objectsDb, DBReactionsLoader reactionsLoader) {
		this.objectsDb = objectsDb;
		this.reactionsLoader = reactionsLoader;
	}
	
	public LabyrinthObject loadObject(String objectId) {
		if (objectId == null || "".equals(objectId)) {
			throw new RuntimeException("Illegal object id");
		}
		
		LabyrinthObject obj = cache.get(objectId);
		if (obj == null) {
			obj = load(objectId);
			cache.put(objectId, obj);
		}
		
		LabyrinthObject object;
		try {
			// Callers get a clone, never the prototype; if cloning is unsupported, null is
			// returned.
			object = obj.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			object = null;
		}
		
		return object;
	}
	
	private LabyrinthObject load(String objectId) {
		Cursor cursor = null;
		try {
			cursor = objectsDb.rawQuery("SELECT class FROM objects WHERE object_id=?", new String[] {objectId}); 
							
			int count = cursor.getCount();
			// An unknown id gives zero rows and fails here.
			if (1 != count) {
				throw new RuntimeException("Unable to load object:" + objectId + ". Records found:" + count);
			}
			cursor.moveToFirst();
			
			String clazz = cursor.getString(0);
			// Closed now because the variable is reused for the second query, which the finally
			// block closes.
			cursor.close();
	
			LabyrinthObject obj;
			try {
				// The class must be a LabyrinthObject type with an accessible no-argument
				// constructor; any failure, a bad cast included, is wrapped with the id.
				obj = (LabyrinthObject) getClass().getClassLoader().loadClass(clazz).newInstance();
			} catch (Exception ex) {
				throw new RuntimeException("Failed to instanciate " + objectId, ex);
			}
			LabyrinthObject.PROPERTY_ID.set(obj, objectId);
			
			cursor = objectsDb.rawQuery(
					"SELECT name, value FROM objects_properties WHERE object_id=?", 
					new String[] {objectId});
			// With no property rows the object is returned without the basic bit or the collision
			// checks below.
			if (cursor.getCount() <= 0) {
				return obj;
			}
			DBTools.setProperties(obj, cursor);
			
			//Preloading collision reactions.
			LabyrinthObject.PROPERTY_BASIC_BITS.setBit(obj, ObjectsBasicBitsConstants.BIT_ALWAYS_TRUE, true);
			
			HashMap<String, ArrayList<CollisionReaction>> collisionReactions = 
					reactionsLoader.getCollisionReactions(objectId);
			
			// Every reaction listed for an intruder adds its own check, so one intruder can add
			// several.
			for (String intruderId : collisionReactions.keySet()) {
				for (CollisionReaction reaction : collisionReactions.get(intruderId)) {
					obj.addCollisionCheck(intruderId, reaction.getPropertyChecker());
				}
			}
			
			return obj;
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
