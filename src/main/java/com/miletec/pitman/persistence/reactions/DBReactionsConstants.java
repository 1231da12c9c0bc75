/*
 * Names shared by the reactions database code: the database file name, the reaction_type values
 * stored in the reactions table, and the table names used both in queries and when creating the
 * schema.
 */
package com.miletec.pitman.persistence.reactions;

public class DBReactionsConstants {
	public static final String DB_REACTIONS_NAME = "reactions";
	
	/**
	 * Values stored in reactions.reaction_type. The loaders select rows by the property, event and
	 * collision values.
	 */
	public static final String REACTION_TYPE_PROPERTY = "property";
	public static final String REACTION_TYPE_EVENT = "event";
	public static final String REACTION_TYPE_COLLISION = "collision";
	public static final String REACTION_TYPE_ON_ENTER = "onEnter";
	public static final String REACTION_TYPE_ON_EXIT = "onExit";

	public static final String TABLE_AFFECTORS = "affectors";
	public static final String TABLE_BATCHES = "batches";
	public static final String TABLE_BATCHES_CALLS = "batches_calls";
	public static final String TABLE_COLLISION_REACTIONS = "collision_reactions";
	public static final String TABLE_EVENT_REACTIONS = "event_reactions";
	public static final String TABLE_PROPERTY_REACTIONS = "property_reactions";
	public static final String TABLE_REACTIONS = "reactions";
}
