/*
 * Builds reaction batches from the reactions database and attaches them to reactions. For a
 * reaction id it reads the batches_calls rows in batch_call_id order, looks up each batch by name
 * and adds every batch that resolves to the reaction. A batch is read once from the batches table
 * and becomes an additive or a repeatable batch sharing the timer timeline. Its affectors are
 * created from stored class names, and the batch is kept in a name-keyed cache, so later reactions
 * naming the same batch receive the same object.
 */
package com.miletec.pitman.persistence.reactions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miletec.pitman.action.data.ToolProvider;
import com.miletec.pitman.controller.reactions.Reaction;
import com.miletec.pitman.controller.reactions.affector.Affector;
import com.miletec.pitman.controller.reactions.batches.AddittiveBatch;
import com.miletec.pitman.controller.reactions.batches.Batch;
import com.miletec.pitman.controller.reactions.batches.RepeatableBatch;
import com.miletec.pitman.util.tech.TimerTimeLine;

import java.util.HashMap;

public class DBBatchesLoader {

	private SQLiteDatabase db = null;
	private TimerTimeLine timerTimeline = null;
	private ToolProvider toolProvider = null;

	/**
	 * Maps a batch name to its loaded batch. A name without exactly one matching row maps to null,
	 * so that name is not queried again.
	 */
	private HashMap<String, Batch> batchesCache = new HashMap<String, Batch>();

	/**
	 * Package-private. The database handle is queried directly by every load, so it must be usable
	 * whenever a load runs.
	 */
	DBBatchesLoader(SQLiteDatabase db, TimerTimeLine timerTimeline, ToolProvider toolProvider) {
		this.db = db;
		this.timerTimeline = timerTimeline;
		this.toolProvider = toolProvider;
	}

	/**
	 * The reaction must already carry its database id. Without one, a RuntimeException is thrown
	 * before any query runs.
	 */
	public void loadBatchesForReaction(Reaction reaction) {
		if (reaction.getDbReactionId() == null) {
			throw new RuntimeException("Attempt to batches for reaction with unknown id =(");
		}
		this.loadBatchesForReaction(reaction, reaction.getDbReactionId());
	}

	public void loadBatchesForReaction(Reaction reaction, String reactionId) {

		Cursor batchesCallsCursor = null;

		try {
			batchesCallsCursor = this.db.rawQuery("SELECT batch_name FROM " + DBReactionsConstants.TABLE_BATCHES_CALLS
					+ " WHERE reaction_id=? ORDER BY batch_call_id"
					+ " ASC", new String[]{reactionId});

			// An empty result adds nothing. The check also keeps the do-while below from reading
			// an empty cursor.
			if (0 >= batchesCallsCursor.getCount()) {
				return;
			}

			// The cursor starts before the first row, so each pass moves first and the loop stops
			// after the last row. Batches are added in call order, and names that resolve to null
			// are skipped.
			do {
				batchesCallsCursor.moveToNext();
				String batchName = batchesCallsCursor.getString(0);
				Batch batch = loadBatchByName(batchName);
				if (batch != null) {
					reaction.addBatch(batch);
				}
			} while (!batchesCallsCursor.isLast());

		} finally {
			if (batchesCallsCursor != null) {
				batchesCallsCursor.close();
			}
		}
	}

	public Batch loadBatchByName(String batchName) {
		Batch result = null;
		// Uses containsKey rather than a null check, so cached nulls for missing batches also
		// count as hits.
		if (this.batchesCache.containsKey(batchName)) {
			result = this.batchesCache.get(batchName);
		} else {
			result = loadBatch(batchName);
			this.batchesCache.put(batchName, result);
		}

		return result;
	}



	private Batch loadBatch(String batchName) {

		Cursor batchCursor = null;
		Batch batch;

		try {
			batchCursor = this.db.rawQuery("SELECT batch_id, batch_delay, batch_addittive FROM " + DBReactionsConstants.TABLE_BATCHES +
					" WHERE batch_name=?", new String[]{batchName});

			// Zero rows and several rows with the same name both give null after a warning.
			if (1 != batchCursor.getCount()) {
				System.err.println("TNT_W: batch with name=" + batchName + " not found or more than one batch found");
				return null;
			}

			batchCursor.moveToNext();
			String batchId = batchCursor.getString(0);
			int batchDelay = batchCursor.getInt(1);
			String addittive = batchCursor.getString(2);

			// Only the exact text "true" selects an additive batch; any other value, including
			// null, gives a repeatable one.
			if ("true".equals(addittive)) {
				batch = new AddittiveBatch(batchName, batchDelay, this.timerTimeline);
			} else {
				batch = new RepeatableBatch(batchName, batchDelay, this.timerTimeline);
			}

			// Affectors are attached before the batch is returned and cached.
			loadAffectorsForBatch(batch, batchId);

		} finally {
			if (batchCursor != null) {
				batchCursor.close();
			}
		}

		return batch;
	}

	private void loadAffectorsForBatch(Batch batch, String batchId) {

		Cursor affectorsCursor = null;

		try {
			affectorsCursor = this.db.rawQuery("SELECT handler, args, timing FROM " + DBReactionsConstants.TABLE_AFFECTORS +
					" WHERE batch_id=? ORDER BY affector_call_id ASC",
					new String[]{batchId});

			if (0 >= affectorsCursor.getCount()) {
				return;
			}

			do {
				affectorsCursor.moveToNext();

				String handlerClassName = affectorsCursor.getString(0);
				String args = affectorsCursor.getString(1);
				String timing = affectorsCursor.getString(2);

				// Rows without a handler or timing are reported and skipped. Args may be null and
				// is passed on unchanged.
				if (null == handlerClassName || null == timing) {
					System.err.println("Broken affector found inside batch with id: " + batchId);
					continue;
				}

				try {
					// The handler class is loaded through this class's own loader and built with
					// its no-argument constructor. An exception from loading, constructing or
					// setArgs is printed, and only that row is skipped.
					@SuppressWarnings("unchecked")
					Class<? extends Affector> handlerClass = (Class<? extends Affector>) getClass().getClassLoader().loadClass(handlerClassName);
					Affector affector = handlerClass.newInstance();
					affector.setArgs(args, this.toolProvider);

					// A timing other than "before" or "after" still builds the affector but
					// attaches it to neither list.
					if ("before".equals(timing)) {
						batch.addAffectorBefore(affector);
					} else if ("after".equals(timing)) {
						batch.addAffectorAfter(affector);
					}
				} catch (Exception ex) {
					Exception ex1 = new Exception("Incorrect handler class name in affector in batch with id: " + batchId, ex);
					ex1.printStackTrace(System.err);
				}
			} while (!affectorsCursor.isLast());
		} finally {
			if (affectorsCursor != null) {
				affectorsCursor.close();
			}
		}
	}
}
