/*
 * Fills the object tables from two XML resources. It first loads the general property definitions
 * into the properties table, then reads objects.xml, inserting each object with its own property
 * values. Each object's reactions node is passed to a DBReactionsFiller that writes to a separate
 * reactions database. The order matters: a property given without a value takes its default from
 * the properties table, so definitions must be stored before objects. The static reactionsFiller
 * is set only for the length of fillObjectsDB.
 */
package com.miletec.pitman.persistence.init;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miletec.pitman.R;
import com.miletec.pitman.persistence.reactions.DBReactionsOpenHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is responsible for filling objects-related data into DB. It fills information about objects properties and
 * reactions.
 * 
 * To work it uses res/xml/* files.
 */
public class DBObjectsFiller {

	/**
	 * Non-null only while fillObjectsDB runs; parseObject dereferences it, so the parsing methods
	 * work only when called from that method.
	 */
	private static DBReactionsFiller reactionsFiller;
	private static final int OBJECTS_FILES = R.xml.objects;
	private static final int PROPERTIES_FILE = R.xml.objects_properties;

	/**
	 * Entry point for this class.
	 */
	public static void fillObjectsDB(SQLiteDatabase db, Context context) {
		// The reactions database and both parsers are opened before the try block, the database
		// first, so a failure while opening it leaves nothing open.
		SQLiteDatabase reactionsDB = new DBReactionsOpenHelper(context).getWritableDatabase();
		XmlResourceParser propertiesParser = context.getResources().getXml(PROPERTIES_FILE);
		XmlResourceParser objectsParser = context.getResources().getXml(OBJECTS_FILES);
		try {
			// The constructor reads the highest ids already stored in the reactions database so
			// new rows continue after them.
			reactionsFiller = new DBReactionsFiller(reactionsDB);
			parseGeneralProperties(propertiesParser, db);
			parseObjects(objectsParser, db);

		} finally {
			propertiesParser.close();
			objectsParser.close();
			// Cleared before the database closes so no caller can reach a filler bound to a closed
			// database.
			reactionsFiller = null;
			reactionsDB.close();
		}
	}

	/**
	 * Processes objects.xml
	 */
	private static void parseObjects(XmlPullParser parser, SQLiteDatabase db) {
		try {
			parser.next();
			parser.next();
			// After two advances the parser must rest on the objects root start tag; otherwise the
			// IllegalArgumentException raised here is wrapped by the handler below.
			if (XmlPullParser.START_TAG != parser.getEventType() || !"objects".equals(parser.getName())) {
				throw new IllegalArgumentException("invalid objects parser");
			}
			while (true) {
				int eventType = parser.next();
				if (XmlResourceParser.START_TAG == eventType && "object".equals(parser.getName())) {
					parseObject(parser, db);
				} else if (XmlResourceParser.END_TAG == eventType && "objects".equals(parser.getName())) {
					return;
				}
			}
		} catch (Exception ex) {
			// Every failure, including RuntimeExceptions from nested parsing, reaches the caller
			// as a RuntimeException with this message.
			throw new RuntimeException("Exception occured while parsing objects from xml", ex);
		}
	}

	/**
	 * Processes object node
	 */
	private static void parseObject(XmlPullParser parser, SQLiteDatabase db) throws XmlPullParserException, IOException {
		String objectId = parser.getAttributeValue(null, "id");
		String clazz = parser.getAttributeValue(null, "class");
		// The id and class attributes are not checked, so a missing one is inserted as null.
		db.execSQL("insert into objects values( ?, ?)", new Object[] { objectId, clazz });
		int eventType = parser.next();
		while (true) {
			if (XmlResourceParser.START_TAG == eventType && "properties".equals(parser.getName())) {
				parsePrivateProperties(parser, db, objectId);
			} else if (XmlResourceParser.START_TAG == eventType && "reactions".equals(parser.getName())) {
				// The reactions filler consumes events through the closing reactions tag, so this
				// loop resumes after it.
				reactionsFiller.parseObjectReactions(parser, objectId);
			} else if (XmlResourceParser.END_TAG == eventType && "object".equals(parser.getName())) {
				return;
			}
			eventType = parser.next();
		}
	}

	/**
	 * Processes object properties node. If a property has no value attribute, its default value from the properties table
	 * will be used.
	 */
	private static void parsePrivateProperties(XmlPullParser parser, SQLiteDatabase db, String objectId)
			throws XmlPullParserException, IOException {
		while (true) {
			int eventType = parser.next();
			if ((XmlPullParser.START_TAG == eventType) && "property".equals(parser.getName())) {
				String propName = parser.getAttributeValue(null, "name");
				String propValue = parser.getAttributeValue(null, "value");
				if (propName == null) {
					throw new RuntimeException("Ilegal property tag at object:" + objectId);
				}

				if (propValue == null) {
					Cursor cursor = null;
					try {

						cursor = db
								.rawQuery("SELECT pdefault FROM properties WHERE name=?", new String[] { propName });

						// Exactly one definition must match; a property missing from
						// properties.xml, or a name defined twice, both stop the load.
						if (1 != cursor.getCount()) {
							throw new RuntimeException("Uable to find property record for property:" + propName);
						}
						cursor.moveToFirst();

						// For example, a property tag naming a property defined with default 0 and
						// giving no value stores 0 for this object.
						propValue = cursor.getString(0);
					} finally {
						if (cursor != null)
							cursor.close();
					}
				}
				db.execSQL("insert into objects_properties values( ?, ?, ?)", new Object[] { objectId, propName,
						propValue });
			} else if (XmlResourceParser.END_TAG == eventType && "properties".equals(parser.getName())) {
				return;
			}
		}
	}

	/**
	 * Processes objects-general properties file
	 */
	private static void parseGeneralProperties(XmlPullParser parser, SQLiteDatabase db) {
		try {
			parser.next();
			parser.next();
			if (XmlPullParser.START_TAG != parser.getEventType() || !"properties".equals(parser.getName())) {
				throw new IllegalArgumentException("invalid properties parser");
			}
			while (true) {
				int eventType = parser.next();
				if (XmlPullParser.START_TAG == eventType && "property".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					String type = parser.getAttributeValue(null, "type");
					String pdefault = parser.getAttributeValue(null, "default");
					// An incomplete definition is reported and skipped; continue goes straight to
					// the next parser event.
					if (name == null || type == null || pdefault == null) {
						System.err.println("Failed to parse property. Skipping...");
						continue;
					}
					db.execSQL("insert into properties values( ?, ?, ?)", new Object[] { name, type, pdefault });
				} else if (XmlPullParser.END_TAG == eventType && "properties".equals(parser.getName())) {
					return;
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException("Exception occured, while parsing general properties.", ex);
		}
	}

}
