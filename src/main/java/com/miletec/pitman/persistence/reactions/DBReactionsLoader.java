/*
 * Reads the reactions of an object or decoration from the reactions database on first request and
 * caches the result per id. Each public getter checks its own cache and, on a miss, calls a
 * private loader. That loader selects reaction ids from the reactions table by id, owner and type,
 * reads the type-specific table for each, builds the reaction and asks the shared batches loader
 * to attach its batches. Empty maps are cached too, so each getter queries a given id at most once
 * for the life of this object.
 */
package com.miletec.pitman.persistence.reactions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miletec.pitman.action.data.ToolProvider;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventsResolver;
import com.miletec.pitman.controller.reactions.CollisionReaction;
import com.miletec.pitman.controller.reactions.DecorationReaction;
import com.miletec.pitman.controller.reactions.EventReaction;
import com.miletec.pitman.controller.reactions.PropertyReaction;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;
import com.miletec.pitman.util.tech.TimerTimeLine;

import java.util.ArrayList;
import java.util.HashMap;

public class DBReactionsLoader {

	/**
	 * Created here and handed out by getBatchesLoader, so its batch cache is shared by every
	 * reaction this object loads.
	 */
	private DBBatchesLoader batchesLoader = null;
	private SQLiteDatabase db = null;

	/**
	 * Caches keyed by object or decoration id. Each inner map is the very object the matching
	 * getter returns.
	 */
	private HashMap<String, HashMap<Property, PropertyReaction>> propertyReactions = new HashMap<String, HashMap<Property, PropertyReaction>>();
	private HashMap<String, HashMap<Event, EventReaction>> eventReactions = new HashMap<String, HashMap<Event, EventReaction>>();
	private HashMap<String, HashMap<String, ArrayList<CollisionReaction>>> collisionReactions = new HashMap<String, HashMap<String, ArrayList<CollisionReaction>>>();
	private HashMap<String, HashMap<String, DecorationReaction>> decorationReactions = new HashMap<String, HashMap<String, DecorationReaction>>();

	public DBReactionsLoader(SQLiteDatabase db, TimerTimeLine timerTimeline, ToolProvider toolProvider) {
		this.db = db;
		this.batchesLoader = new DBBatchesLoader(this.db, timerTimeline, toolProvider);
	}

	public DBBatchesLoader getBatchesLoader() {
		return this.batchesLoader;
	}

	/**
	 * Callers receive the cached map itself, so any change they make to it is seen by later calls.
	 */
	public HashMap<Property, PropertyReaction> getPropertyReactions(String objectId) {
		HashMap<Property, PropertyReaction> reaction = this.propertyReactions.get(objectId);
		if (null == reaction) {
			reaction = loadProperties(objectId);
			this.propertyReactions.put(objectId, reaction);
		}

		return reaction;
	}

	public HashMap<Event, EventReaction> getEventReactons(String objectId) {
		HashMap<Event, EventReaction> reaction = this.eventReactions.get(objectId);
		if (null == reaction) {
			reaction = loadEvents(objectId);
			this.eventReactions.put(objectId, reaction);
		}

		return reaction;
	}

	public HashMap<String, ArrayList<CollisionReaction>> getCollisionReactions(String objectId) {
		HashMap<String, ArrayList<CollisionReaction>> reaction = this.collisionReactions.get(objectId);
		if (null == reaction) {
			reaction = loadCollisions(objectId);
			this.collisionReactions.put(objectId, reaction);
		}

		return reaction;
	}

	public HashMap<String, DecorationReaction> getDecorationsReactions(String decorationId) {
		HashMap<String, DecorationReaction> reaction = this.decorationReactions.get(decorationId);
		if (null == reaction) {
			reaction = loadDecorationReactions(decorationId);
			this.decorationReactions.put(decorationId, reaction);
		}

		return reaction;
	}

	private HashMap<String, DecorationReaction> loadDecorationReactions(String decorationId) {

		HashMap<String, DecorationReaction> reactions = new HashMap<String, DecorationReaction>();
		Cursor decorationsCursor = null;

		try {

			// Decoration rows are matched only by id and owner "decoration", so every reaction
			// type is loaded.
			decorationsCursor = this.db.rawQuery("SELECT reaction_id, reaction_type FROM "
					+ DBReactionsConstants.TABLE_REACTIONS + " WHERE id=? AND owner=?",
					new String[]{decorationId, "decoration"});

			if (0 >= decorationsCursor.getCount()) {
				return reactions;
			}

			do {
				decorationsCursor.moveToNext();
				String reactionId = decorationsCursor.getString(0);
				String reactionType = decorationsCursor.getString(1);

				// The reaction keeps the full type string, and its batches are loaded before the
				// map key is shortened.
				DecorationReaction reaction = new DecorationReaction(reactionType);
				reaction.setDbReactionId(reactionId);

				this.batchesLoader.loadBatchesForReaction(reaction, reactionId);
				// The map key is the type up to the first colon, so "onEnter:x" is stored under
				// "onEnter". If two rows share a prefix, only the later one remains.
				int colonPos = reactionType.indexOf(':');
				if (-1 != colonPos) {
					reactionType = reactionType.substring(0, colonPos);
				}

				reactions.put(reactionType, reaction);

			} while (!decorationsCursor.isLast());

		} finally {
			if (decorationsCursor != null) {
				decorationsCursor.close();
			}
		}

		return reactions;
	}

	private HashMap<Property, PropertyReaction> loadProperties(String objectId) {
		HashMap<Property, PropertyReaction> reactions = new HashMap<>();

		Cursor propertyCursor = null;
		// This cursor is opened before the try, so a failing query leaves nothing to close.
		Cursor propertiesCursor = this.db.rawQuery("SELECT reaction_id FROM " + DBReactionsConstants.TABLE_REACTIONS
				+ " WHERE id=? AND reaction_type=? AND owner="
				+ "?", new String[]{objectId, DBReactionsConstants.REACTION_TYPE_PROPERTY, "object"});

		try {
			if (0 >= propertiesCursor.getCount()) {
				return reactions;
			}

			do {
				propertiesCursor.moveToNext();
				String reactionId = propertiesCursor.getString(0);

				// propertyCursor is set back to null after each close, so the finally block closes
				// only a cursor that is still open when an exception escapes.
				propertyCursor = this.db.rawQuery("SELECT property_name, lb, ub FROM " + DBReactionsConstants.TABLE_PROPERTY_REACTIONS
						+ " WHERE reaction_id=?", new String[]{reactionId});

				// A reaction id needs exactly one property row with all three fields present;
				// otherwise it is skipped without a message.
				if (1 != propertyCursor.getCount()) {
					propertyCursor.close();
					propertyCursor = null;
					continue;
				}

				propertyCursor.moveToNext();
				String propName = propertyCursor.getString(0);
				String lb = propertyCursor.getString(1);
				String ub = propertyCursor.getString(2);

				if (null == propName || null == lb || null == ub) {
					propertyCursor.close();
					propertyCursor = null;
					continue;
				}

				PropertyResolver propResolver = PropertyResolver.getResolver();
				Property prop = propResolver.resolveProperty(propName);

				// The bounds are passed on as the stored text.
				PropertyReaction reaction = new PropertyReaction(prop, lb, ub);
				this.batchesLoader.loadBatchesForReaction(reaction, reactionId);

				// Keyed by the resolved property, so a second reaction for the same property
				// replaces the first.
				reactions.put(prop, reaction);

				propertyCursor.close();
				propertyCursor = null;

			} while (!propertiesCursor.isLast());
		} finally {
			if (propertiesCursor != null) {
				propertiesCursor.close();
			}
			if (propertyCursor != null) {
				propertyCursor.close();
			}
		}

		return reactions;
	}

	private HashMap<String, ArrayList<CollisionReaction>> loadCollisions(String objectId) {
		HashMap<String, ArrayList<CollisionReaction>> reactions = new HashMap<>();

		// A closed database gives an empty map, which the getter then caches for this id.
		if (!this.db.isOpen()) {
			return reactions;
		}

		Cursor collisionsCursor = null;

		try {
			collisionsCursor = this.db.rawQuery("SELECT reaction_id FROM " + DBReactionsConstants.TABLE_REACTIONS
					+ " WHERE id=? AND reaction_type=? AND owner="
					+ "?", new String[]{objectId, DBReactionsConstants.REACTION_TYPE_COLLISION, "object"});

			if (0 >= collisionsCursor.getCount()) {
				return reactions;
			}

			do {
				collisionsCursor.moveToNext();
				String reactionId = collisionsCursor.getString(0);
				Cursor collisionCursor = this.db.rawQuery("SELECT intruder_object_id, property_name, lb, ub FROM " + DBReactionsConstants.TABLE_COLLISION_REACTIONS
						+ " WHERE reaction_id=?", new String[]{reactionId});
				try {

					// With no collision rows, continue goes to the outer loop condition, and the
					// inner finally still closes this cursor.
					if (0 >= collisionCursor.getCount()) {
						continue;
					}

					do {
						collisionCursor.moveToNext();
						String intruderId = collisionCursor.getString(0);
						String propertyName = collisionCursor.getString(1);
						String lb = collisionCursor.getString(2);
						String ub = collisionCursor.getString(3);

						CollisionReaction reaction = null;
						// A null or literal "NULL" property name gives a reaction with only an
						// intruder. Otherwise the resolved property and the text bounds are added.
						if (propertyName == null || "NULL".equals(propertyName)) {
							reaction = new CollisionReaction(intruderId);
						} else {
							reaction = new CollisionReaction(intruderId, PropertyResolver.getResolver().resolveProperty(propertyName), lb, ub);
						}

						// All rows of one reaction id receive the same batch objects, because the
						// batches loader returns cached instances.
						this.batchesLoader.loadBatchesForReaction(reaction, reactionId);

						// Reactions are grouped by intruder id in row order, and each new list
						// starts with room for two.
						ArrayList<CollisionReaction> localReactions = reactions.get(intruderId);
						if (null == localReactions) {
							localReactions = new ArrayList<CollisionReaction>(2);
							reactions.put(intruderId, localReactions);
						}

						localReactions.add(reaction);

					} while (!collisionCursor.isLast());
				} finally {
					if (collisionCursor != null) {
						collisionCursor.close();
					}
				}

			} while (!collisionsCursor.isLast());

		} finally {
			if (collisionsCursor != null) {
				collisionsCursor.close();
			}
		}

		return reactions;
	}

	private HashMap<Event, EventReaction> loadEvents(String objectId) {

		HashMap<Event, EventReaction> reactions = new HashMap<Event, EventReaction>();
		Cursor eventsCursor = null;
		try {

			eventsCursor = this.db.rawQuery("SELECT reaction_id FROM " + DBReactionsConstants.TABLE_REACTIONS
					+ " WHERE id=? AND reaction_type=? AND owner="
					+ "?", new String[]{objectId, DBReactionsConstants.REACTION_TYPE_EVENT, "object"});

			if (0 >= eventsCursor.getCount()) {
				eventsCursor.close();
				return reactions;
			}

			do {
				eventsCursor.moveToNext();
				String reactionId = eventsCursor.getString(0);
				Cursor eventCursor = this.db.rawQuery("SELECT event FROM " + DBReactionsConstants.TABLE_EVENT_REACTIONS +
						" WHERE reaction_id=?", new String[]{reactionId});
				try {

					// A reaction id with zero or several event rows is skipped, and the finally
					// still closes its cursor.
					if (1 != eventCursor.getCount()) {
						continue;
					}

					eventCursor.moveToNext();
					String eventName = eventCursor.getString(0);
					Event event = EventsResolver.resolveEvent(eventName);
					EventReaction reaction = new EventReaction(event);

					this.batchesLoader.loadBatchesForReaction(reaction, reactionId);

					// Keyed by the resolved event, so a later reaction for the same event replaces
					// the earlier one.
					reactions.put(event, reaction);

				} finally {
					if (eventCursor != null) {
						eventCursor.close();
					}

				}

			} while (!eventsCursor.isLast());
		} finally {
			if (eventsCursor != null) {
				eventsCursor.close();
			}
		}

		return reactions;
	}
}
