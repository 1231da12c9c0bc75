/*
 * Writes reactions and their batch calls to the reactions database. Each reaction gets a row in
 * reactions (id, kind, owner type, owner id), then one row in a kind-specific table, then one
 * batches_calls row per batch_call child that names a batch by its target. Object reactions arrive
 * mid-stream from the objects parser through parseObjectReactions, and decoration reactions come
 * from the tile_decorations resource through parseDecorations. Both paths share the reactionId and
 * batchCallId counters, which the constructor seeds from the ids already stored, so repeated fills
 * keep ids unique.
 */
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
 * This class is responsible for organization and filling reactions and "atomic" calls of batches to database.
 * 
 * Reactions are read from the "reactions" nodes of objects.xml and from tile_decorations.xml.
 */
public class DBReactionsFiller {

	private int reactionId = 0;
	private int batchCallId = 0;
	private SQLiteDatabase db;

	public DBReactionsFiller(SQLiteDatabase db) {
		this.db = db;
		Cursor cursor = null;
		try {
			// continue numbering after the ids already stored
			String query = "SELECT MAX(reaction_id) FROM reactions";
			cursor = db.rawQuery(query, new String[] {});
			// An aggregate query without GROUP BY yields one row, so this holds; if the table
			// holds ids up to 4, numbering resumes at 5.
			if (1 == cursor.getCount()) {
				cursor.moveToNext();
				reactionId = cursor.getInt(0) + 1;
			}
			// Closes the first cursor before the variable is reused; the finally block closes only
			// the second.
			cursor.close();
			query = "SELECT MAX(batch_call_id) FROM batches_calls";
			cursor = db.rawQuery(query, new String[] {});
			if (1 == cursor.getCount()) {
				cursor.moveToNext();
				batchCallId = cursor.getInt(0) + 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * This is visitor method for "reactions" node of objects.xml. This entity is processed by objectsFiller parser, but reactions-specific
	 * parsing is performed by this helper class.
	 * 
	 * E.g. entity :
	 * 
	 * <pre>
	 * {@code
	 * <reactions>
	* 	<onCollision intruder_id="mouse" property="status" lb="disabled" ub="none">
	* 		<batch_call target="send_alert"/>
	* 	</onCollision>
	* </reactions>
	 * }
	 * </pre>
	 */
	public void parseObjectReactions(XmlPullParser parser, String objectId) throws XmlPullParserException, IOException {
		// Delegates with the database this filler was built with, so object reactions land in the
		// reactions database rather than the caller's.
		parseObjectReactions(parser, db, objectId);
	}

	/**
	 * This is a call for this class parser. It parses decoration reactions from tile_decorations.xml.
	 */
	public void parseDecorations(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.tile_decorations);
		try {
			parseDecorationReactions(parser);
		} catch (Exception ex) {
			throw new RuntimeException("Decorations parsing failed", ex);
		} finally {
			parser.close();
		}
	}

	/**
	 * Reads events from the start of the resource, with no root check, until the closing
	 * decorations tag.
	 */
	private void parseDecorationReactions(XmlPullParser parser) throws XmlPullParserException, IOException {
		String decorationId = "";
		while (true) {
			int eventType = parser.next();
			if ((XmlResourceParser.START_TAG == eventType) && "decoration".equals(parser.getName())) {
				// Reaction tags that follow are attributed to this id until the next decoration
				// tag.
				decorationId = parser.getAttributeValue(null, "id");
			} else if ((XmlResourceParser.START_TAG == eventType)
					&& ("onEnter".equals(parser.getName()) || "onExit".equals(parser.getName()))) {
				String type = parser.getName();
				String targets = parser.getAttributeValue(null, "targets");
				if (targets != null) {
					// For example, an onEnter tag with targets x stores the kind onEnter:x, while
					// one without targets stores plain onEnter.
					type += ":" + targets;
				}
				db.execSQL("INSERT INTO reactions values( ?, ?, ?, ?)", new Object[] { reactionId, type, "decoration",
						decorationId });
				// The batch-call parser stops at the closing onEnter or onExit tag, so the next
				// event read here is outside this reaction.
				parseBatchesCalls(parser, db, reactionId);
				reactionId++;
			} else if (XmlResourceParser.END_TAG == eventType && "decorations".equals(parser.getName())) {
				return;
			}
		}
	}

	/**
	 * Entry point method. It sets up parsing process.
	 */
	private void parseObjectReactions(XmlPullParser parser, SQLiteDatabase db, String objectId) throws XmlPullParserException,
			IOException {
		// The first event is read before the loop and each later one at its end, so every branch
		// sees the event that triggered it.
		int eventType = parser.next();
		while (true) {
			if ((XmlResourceParser.START_TAG == eventType) && "onCollision".equals(parser.getName())) {
				db.execSQL("insert into reactions values( ?, ?, ?, ?)",
						new Object[] { reactionId, "collision", "object", objectId });
				parseCollisionReactions(parser, db, reactionId);
				reactionId++;
			} else if ((XmlResourceParser.START_TAG == eventType) && "onProperty".equals(parser.getName())) {
				db.execSQL("insert into reactions values( ?, ?, ?, ?)", new Object[] { reactionId, "property", "object",
						objectId });
				parsePropertyReactions(parser, db, reactionId);
				reactionId++;
			} else if ((XmlResourceParser.START_TAG == eventType) && "onEvent".equals(parser.getName())) {
				db.execSQL("insert into reactions values( ?, ?, ?, ?)",
						new Object[] { reactionId, "event", "object", objectId });
				parseEventReactions(parser, db, reactionId);
				reactionId++;
			} else if (XmlResourceParser.END_TAG == eventType && "reactions".equals(parser.getName())) {
				return;
			}
			eventType = parser.next();

		}
	}

	/**
	 * The reactionId parameter shadows the field, so this method uses the id already assigned and
	 * leaves incrementing to the caller.
	 */
	private void parseCollisionReactions(XmlPullParser parser, SQLiteDatabase db, int reactionId) throws XmlPullParserException,
			IOException {
		String intruderObjectId = parser.getAttributeValue(null, "intruder_id");
		String propertyName = parser.getAttributeValue(null, "property");
		String lb = parser.getAttributeValue(null, "lb");
		String ub = parser.getAttributeValue(null, "ub");
		if (propertyName == null) {
			// Missing optional attributes are stored as the text NULL, not as SQL nulls.
			propertyName = "NULL";
		}
		if (lb == null) {
			lb = "NULL";
		}
		if (ub == null) {
			ub = "NULL";
		}

		// Without an intruder id, neither the collision row nor the batch calls are written; the
		// caller's loop then steps over the nested tags, since it ignores batch_call and the
		// closing onCollision tag.
		if (intruderObjectId != null) {
			db.execSQL("insert into collision_reactions values( ?, ?, ?, ?, ?)", new Object[] { reactionId, intruderObjectId,
					propertyName, lb, ub });
			parseBatchesCalls(parser, db, reactionId);

		}
	}

	private void parsePropertyReactions(XmlPullParser parser, SQLiteDatabase db, int reactionId) throws XmlPullParserException,
			IOException {
		String propName = parser.getAttributeValue(null, "property");
		String lb = parser.getAttributeValue(null, "lb");
		String ub = parser.getAttributeValue(null, "ub");
		// All three attributes are required; otherwise only the generic reactions row exists for
		// this reaction.
		if (propName != null && lb != null && ub != null) {
			db.execSQL("insert into property_reactions values( ?, ?, ?, ?)", new Object[] { reactionId, propName, lb, ub });
			parseBatchesCalls(parser, db, reactionId);
		}
	}

	private void parseEventReactions(XmlPullParser parser, SQLiteDatabase db, int reactionId) throws XmlPullParserException,
			IOException {
		String event = parser.getAttributeValue(null, "event");

		// Without an event name, the nested batch_call tags are left to the caller's loop, which
		// ignores them.
		if (event != null) {
			db.execSQL("insert into event_reactions values( ?, ?)", new Object[] { reactionId, event });
			parseBatchesCalls(parser, db, reactionId);
		}
	}

	/* *
	 * Stores every batch_call of a reaction until the reaction node closes, as a reaction may call more than one batch
	 * */
	private void parseBatchesCalls(XmlPullParser parser, SQLiteDatabase db, int reactionId) throws XmlPullParserException,
			IOException {
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlResourceParser.START_TAG && "batch_call".equals(parser.getName())) {
				String batchName = parser.getAttributeValue(null, "target");
				// The post-increment gives each call its own id; for example, a reaction with id 3
				// and two batch_call children gets two consecutive call ids, both linked to 3, and
				// the target name is stored even when absent.
				db.execSQL("INSERT INTO batches_calls values( ?, ?, ?)", new Object[] { batchCallId++, reactionId, batchName });
			} else if (eventType == XmlResourceParser.END_TAG
					&& ("onCollision".equals(parser.getName()) || "onProperty".equals(parser.getName())
							|| "onEvent".equals(parser.getName()) || "onEnter".equals(parser.getName()) || "onExit".equals(parser
							.getName()))) {
				// Any of the five reaction closing tags ends the scan, which lets both object and
				// decoration reactions share this method.
				return;
			}
		}
	}

}
