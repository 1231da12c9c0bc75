package com.miletec.pitman.persistence.init;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miletec.pitman.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads "reaction_batches.xml" and fills the batches and affectors tables. Each batch holds a list of affector
 * handler calls, run before or after the batch.
 */
public class DBReactionBatchesFiller {

	private static int batchId = 0;
	private static int affectorCallId = 0;

	/**
	 * Parses the reaction_batches.xml file into the database.
	 */
	public static void fillReactionBatches(Context context, SQLiteDatabase db) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.reaction_batches);
		try {
			parseBatches(parser, db);
		} catch (Exception ex) {
			throw new RuntimeException("Error occured during batches parsing", ex);
		} finally {
			parser.close();
		}
	}

	/**
	 * Sets up batches properties. It's current call trace is
	 * 
	 * fillReactionBatches->parseBatches->parseAffectors
	 */
	private static void parseBatches(XmlPullParser parser, SQLiteDatabase db) throws IOException, XmlPullParserException {
		Cursor cursor = null;
		try {
			// continue numbering after the ids already stored
			String query = "SELECT MAX(batch_id) FROM batches";
			cursor = db.rawQuery(query, new String[] {});
			if (1 == cursor.getCount()) {
				cursor.moveToNext();
				DBReactionBatchesFiller.batchId = cursor.getInt(0) + 1;
			}
			// Closing here and again in finally is harmless, because a second close has no effect.
			cursor.close();
			query = "SELECT MAX(affector_call_id) FROM affectors";
			cursor = db.rawQuery(query, new String[] {});
			if (1 == cursor.getCount()) {
				cursor.moveToNext();
				DBReactionBatchesFiller.affectorCallId = cursor.getInt(0) + 1;
			}
			cursor.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		parser.next();
		parser.next();
		if (XmlPullParser.START_TAG != parser.getEventType() || !"batches".equals(parser.getName())) {
			throw new IllegalArgumentException("invalid batches parser");
		}
		Object[] params = new Object[4];
		while (true) {
			int eventType = parser.next();
			if (XmlResourceParser.START_TAG == eventType && "batch".equals(parser.getName())) {
				params[0] = batchId;
				params[1] = parser.getAttributeValue(null, "name");
				params[2] = parser.getAttributeValue(null, "delay");
				// The "addittive" spelling must match the attribute name used in the XML file.
				params[3] = parser.getAttributeValue(null, "addittive");

				// A batch missing any attribute is skipped together with its id, but its do tags
				// are not consumed. They are read as top-level events and ignored, so that batch's
				// affectors are lost.
				if (params[1] == null || params[2] == null || params[3] == null) {
					continue;
				}
				db.execSQL("insert into batches values( ?, ?, ?, ?)", params);
				parseAffectors(parser, db);
				// The increment comes after parseAffectors, because the affectors must link to
				// this batch's id.
				batchId++;
			} else if (XmlResourceParser.END_TAG == eventType && "batches".equals(parser.getName())) {
				return;
			}
		}
	}

	/**
	 * This method is responsible for:
	 * 
	 * <ol>
	 * <li>giving each affector call the next affector_call_id</li>
	 * <li>linking each affector call to the current batch id</li>
	 * <li>prefixing handler names without a package with the default affector package</li>
	 * <li>recording whether the call belongs to the "before" or "after" part of the batch</li>
	 * </ol>
	 */
	private static void parseAffectors(XmlPullParser parser, SQLiteDatabase db) throws IOException, XmlPullParserException {
		// Affectors that appear before any before or after tag are recorded as "before".
		String position = "before";
		Object[] params = new Object[5];
		while (true) {
			int eventType = parser.next();
			if (XmlResourceParser.START_TAG == eventType && "do".equals(parser.getName())) {
				params[0] = affectorCallId;
				params[1] = batchId;
				params[2] = parser.getAttributeValue(null, "handler");
				params[3] = parser.getAttributeValue(null, "args");
				params[4] = position;
				if (params[3] == null || params[2] == null) {
					continue;
				}
				// A handler name without a dot is treated as a bare class name, e.g. "Move"
				// becomes com.miletec.pitman.controller.reactions.affector.Move.
				if (-1 == params[2].toString().indexOf('.')) {
					params[2] = "com.miletec.pitman.controller.reactions.affector." + params[2].toString();
				}
				db.execSQL("INSERT into affectors values( ?, ?, ?, ?, ?)", params);

				affectorCallId++;
			} else if ((XmlResourceParser.START_TAG == eventType)
					&& ("before".equals(parser.getName()) || "after".equals(parser.getName()))) {
				// The position stays set until the next before or after tag; closing tags do not
				// reset it.
				position = parser.getName();
			} else if (XmlResourceParser.END_TAG == eventType && "batch".equals(parser.getName())) {
				return;
			}

		}

	}
}
