/*
 * Creates and versions the reactions SQLite database through SQLiteOpenHelper. On first creation
 * it builds the seven tables and fills them from the context using the batch and decoration
 * fillers. On a version increase it drops every table and rebuilds from scratch, so no stored rows
 * survive an upgrade.
 */
package com.miletec.pitman.persistence.reactions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.miletec.pitman.persistence.init.DBReactionBatchesFiller;
import com.miletec.pitman.persistence.init.DBReactionsFiller;

public class DBReactionsOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the platform call onUpgrade on an existing database, which
     * discards all data and generates it again.
     */
    private static final int DB_VERSION = 5;

	/**
	 * Kept for the fillers, which read their source data through it during onCreate.
	 */
	Context context;

    public DBReactionsOpenHelper(Context context) {
		super(context, DBReactionsConstants.DB_REACTIONS_NAME, null, DB_VERSION);
		this.context = context;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table creation and filling are done as one unit; if any step throws, the error is logged
		// and rethrown, and the transaction is not marked successful, so it is rolled back.
		db.beginTransaction();
		try {
			// The tables must exist before the fillers insert rows, and batches are filled before
			// decorations are parsed.
			createTables(db);
			DBReactionBatchesFiller.fillReactionBatches(this.context, db);

			DBReactionsFiller reactionsFiller = new DBReactionsFiller(db);
			reactionsFiller.parseDecorations(context);

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("DBReactionsOpenHelper", "Error while creating reaction_batches db", ex);
			throw ex;
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and rebuilding share one transaction, so a failure during the rebuild also
		// undoes the drop. onCreate's own transaction nests inside this one.
		db.beginTransaction();
		try {
			dropTables(db);
			onCreate(db);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("DBReactionsOpenHelper", "Error while upgrading reaction_batches db", ex);
			throw ex;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Drops all seven tables, each guarded by IF EXISTS, so a partly created schema can still be
	 * cleared.
	 */
	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + DBReactionsConstants.TABLE_REACTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + DBReactionsConstants.TABLE_COLLISION_REACTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + DBReactionsConstants.TABLE_PROPERTY_REACTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + DBReactionsConstants.TABLE_EVENT_REACTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + DBReactionsConstants.TABLE_BATCHES);
		db.execSQL("DROP TABLE IF EXISTS " + DBReactionsConstants.TABLE_BATCHES_CALLS);
		db.execSQL("DROP TABLE IF EXISTS " + DBReactionsConstants.TABLE_AFFECTORS);
	}


	private void createTables(SQLiteDatabase db) {

		// reaction_id is the row key of reactions, batches_calls is ordered by batch_call_id and
		// affectors by affector_call_id. The other tables link through reaction_id or batch_id
		// without declared foreign keys.
		String tableReactions = "CREATE TABLE " + DBReactionsConstants.TABLE_REACTIONS + " (" +
				"reaction_id INTEGER PRIMARY KEY, " +
				"reaction_type TEXT NOT_NULL, owner TEXT NOT NULL, " +
				"id TEXT NOT NULL " + ")";

		// property_name, lb and ub may be null here, which matches the loader's case of a
		// collision reaction without a property.
		String tableCollisionReactions = "CREATE TABLE " + DBReactionsConstants.TABLE_COLLISION_REACTIONS + " (" +
				"reaction_id INTEGER NOT NULL, intruder_object_id TEXT NOT NULL, "
				+ "property_name TEXT," + "lb TEXT," +
				"ub TEXT " + ")";

		String tablePropertyReactions = "CREATE TABLE " + DBReactionsConstants.TABLE_PROPERTY_REACTIONS + " (" + "reaction_id " +
				"INTEGER " + "NOT NULL, " + "property_name TEXT NOT NULL, " + "lb TEXT NOT NULL, " + "ub TEXT NOT NULL " + ")";

		String tableEventReactions = "CREATE TABLE " + DBReactionsConstants.TABLE_EVENT_REACTIONS + " (" + "reaction_id INTEGER" +
				" " + "NOT NULL, " + "event TEXT NOT NULL" + ")";

		String tableBatches = "CREATE TABLE " + DBReactionsConstants.TABLE_BATCHES + " (" + "batch_id INTEGER PRIMARY KEY," +
				"batch_name TEXT NOT NULL, " + "batch_delay INTEGER NOT NULL, " +
				"batch_addittive TEXT NOT NULL " + ")";

		String tableBatchesCalls = "CREATE TABLE " + DBReactionsConstants.TABLE_BATCHES_CALLS + " (" + "batch_call_id INTEGER" +
				" PRIMARY KEY, " + "reaction_id INTEGER NOT NULL," + "batch_name TEXT NOT NULL" + ")";

		String tableAffectors = "CREATE TABLE " + DBReactionsConstants.TABLE_AFFECTORS + " (" + "affector_call_id INTEGER PRIMARY KEY"
				+ ", " + "batch_id INTEGER NOT NULL, " + "handler TEXT NOT NULL, "
				+ "args TEXT, " + "timing TEXT NOT NULL" + ")";

		db.execSQL(tableReactions);
		db.execSQL(tableCollisionReactions);
		db.execSQL(tablePropertyReactions);
		db.execSQL(tableEventReactions);
		db.execSQL(tableBatches);
		db.execSQL(tableBatchesCalls);
		db.execSQL(tableAffectors);
	}


}
