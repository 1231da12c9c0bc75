/*
 * Loads one level layout from an XML resource into the database. fillLevel walks the document,
 * stores the level's width and height as a row with id 0, and hands each row element to parseRow.
 * parseRow tracks the current cell and writes object and tile rows. Objects pass their property
 * children to parseProperties, and tiles pass their decoration children to parseDecorations. Each
 * nested parser consumes events up to its own closing tag, so the calling loop resumes after that
 * element, and the static objectId counter numbers objects across all calls in the process.
 */
package com.miletec.pitman.persistence.init;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is responsible for filling data about on-screen level object and tiles.
 * For this purpose, it uses the level XML resource in res/xml folder named by the given filename.
 * 
 * The level XML is plain view of on-screen presentation of level elements.
 */
public class DBLevelFiller {

	// unique objectID counter
	private static int objectId = 1;

	/**
	 * Fills the database with info about on-screen objects, retrieving this info from the named level XML resource
	 * 
	 * @throws RuntimeException
	 */
	public static void fillLevel(SQLiteDatabase db, String filename, Context context) {
		// getIdentifier returns 0 when no XML resource with that name exists in the package.
		int fileId = context.getResources().getIdentifier(filename, "xml", "com.miletec.pitman");
		if (fileId == 0) {
			throw new RuntimeException("Unabe to find level: " + filename);
		}
		XmlResourceParser parser = context.getResources().getXml(fileId);
		try {
			int eventType = parser.next();
			while (true) {
				if ((XmlResourceParser.START_TAG == eventType) && "row".equals(parser.getName())) {
					parseRow(parser, db);
				} else if ((XmlResourceParser.START_TAG == eventType) && "level".equals(parser.getName())) {
					String widthStr = parser.getAttributeValue(null, "width");
					String heightStr = parser.getAttributeValue(null, "height");
					if (widthStr == null || heightStr == null) {
						throw new RuntimeException("Bad level(1):" + filename);
					}
					try {
						int width = Integer.parseInt(widthStr);
						int height = Integer.parseInt(heightStr);
						// Width and height go into the same columns that hold x and y for objects,
						// under the fixed id 0 and name LEVEL.
						db.execSQL("INSERT INTO level values( ?, ?, ?, ?)", new Object[] { 0, "LEVEL", width, height });
					} catch (NumberFormatException ex) {
						throw new RuntimeException("Bad level(2):" + filename, ex);
					}

				} else if (XmlResourceParser.END_TAG == eventType && "level".equals(parser.getName())) {
					// Stops at the closing level tag. An XML document without one reaches its end,
					// which surfaces as an exception caught below.
					return;
				} else if (XmlResourceParser.END_DOCUMENT == eventType) {
					// This exception is caught by the handler below, so a document with no level
					// element ends with a normal return rather than an error to the caller.
					throw new XmlPullParserException("Bad level(7): no level element in " + filename);
				}
				eventType = parser.next();
			}
		} catch (IOException ex) {
			// Parse and I/O errors are only printed, so rows inserted before the failure stay in
			// the database; RuntimeExceptions from bad attributes are not caught here and reach
			// the caller.
			ex.printStackTrace();
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
		} finally {
			// Runs on every exit path, including the RuntimeExceptions thrown for malformed
			// attributes.
			parser.close();
		}

	}

	/**
	 * Process XML node (row in the level)
	 */
	private static void parseRow(XmlPullParser parser, SQLiteDatabase db) throws IOException, XmlPullParserException {
		int cellX = 0;
		int cellY = 0;

		String yStr = parser.getAttributeValue(null, "y");
		try {
			// A missing y attribute gives parseInt a null, which also throws NumberFormatException
			// and so reports Bad level(3).
			cellY = Integer.parseInt(yStr);
		} catch (NumberFormatException ex) {
			throw new RuntimeException("Bad level(3)_row:" + yStr, ex);
		}
		int eventType = parser.next();
		while (true) {
			if ((XmlResourceParser.START_TAG == eventType) && "cell".equals(parser.getName())) {
				String xStr = parser.getAttributeValue(null, "x");
				try {
					// cellX is never reset at the end of a cell, so elements after a closing cell
					// tag keep the last x, and elements before the first cell in a row use x 0.
					cellX = Integer.parseInt(xStr);
				} catch (NumberFormatException ex) {
					throw new RuntimeException("Bad level(4)_cell:" + yStr + ":" + xStr, ex);
				}
			} else if ((XmlResourceParser.START_TAG == eventType) && "object".equals(parser.getName())) {
				String objNameId = parser.getAttributeValue(null, "id");
				if (objNameId == null) {
					throw new RuntimeException("Bad level(5) object at " + cellY + ":" + cellX);
				}
				db.execSQL("INSERT INTO level values( ?, ?, ?, ?)", new Object[] { objectId, objNameId, cellX, cellY });
				// The post-increment passes the id just inserted to the properties parser; for
				// example, the first object stores 1 with its properties, and the next object gets
				// 2.
				parseProperties(parser, db, objectId++);
			} else if ((XmlResourceParser.START_TAG == eventType) && "tile".equals(parser.getName())) {
				String tileId = parser.getAttributeValue(null, "id");
				if (tileId == null) {
					throw new RuntimeException("Bad level(6) tile at " + cellY + ":" + cellX);
				}
				db.execSQL("INSERT INTO tiles values( ?, ?, ?)", new Object[] { tileId, cellX, cellY });
				// Decorations take the enclosing tile's coordinates, since their own tags carry
				// none.
				parseDecorations(parser, db, cellX, cellY);
			} else if (XmlResourceParser.END_TAG == eventType && "row".equals(parser.getName())) {
				return;
			}
			eventType = parser.next();
		}
	}

	/**
	 * Process XML node (tile in the row)
	 */
	private static void parseDecorations(XmlPullParser parser, SQLiteDatabase db, int x, int y) throws IOException,
			XmlPullParserException {
		int eventType = parser.next();
		while (true) {
			if ((XmlResourceParser.START_TAG == eventType) && "decoration".equals(parser.getName())) {
				String decId = parser.getAttributeValue(null, "id");
				String decType = parser.getAttributeValue(null, "type");
				if (decId == null) {
					throw new RuntimeException("Bad level: bad decoration id");
				}
				// The type attribute may be absent and is then stored as null; only the id is
				// required.
				db.execSQL("INSERT INTO tiles_decorations values( ?, ?, ?, ?)", new Object[] { decId, decType, x, y });
			} else if (XmlResourceParser.END_TAG == eventType && "tile".equals(parser.getName())) {
				return;
			}
			eventType = parser.next();
		}
	}

	/**
	 * Process XML node (object in the tile).
	 */
	private static void parseProperties(XmlPullParser parser, SQLiteDatabase db, int objId) throws IOException,
			XmlPullParserException {
		int eventType = parser.next();
		while (true) {
			if ((XmlResourceParser.START_TAG == eventType) && "property".equals(parser.getName())) {
				String propName = parser.getAttributeValue(null, "name");
				String propValue = parser.getAttributeValue(null, "value");
				if (propName == null) {
					throw new RuntimeException("Bad level(6) property");
				}
				// The property value may be null, because only the name is checked.
				db.execSQL("INSERT INTO objects_properties values( ?, ?, ?)", new Object[] { objId, propName,
						propValue });
			} else if ((XmlResourceParser.END_TAG == eventType) && "object".equals(parser.getName())) {
				return;
			}
			eventType = parser.next();

		}
	}

}
