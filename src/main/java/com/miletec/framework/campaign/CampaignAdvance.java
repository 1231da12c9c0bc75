/*
 * Keeps one profile's per-mission results for one campaign and persists them in an SQLite table
 * shared by all profiles and campaigns. load reads the matching rows into a name-to-statistics
 * map, missionFinished merges new results into that map in memory, and save replaces the stored
 * rows with the map inside one transaction. unlockMissions hands the stored statistics to
 * Mission.finished. DATABASE_NAME and the MissionStatistics statics must be set before
 * construction, and status columns follow STATUSES_NAMES in order.
 */
package com.miletec.framework.campaign;

import static com.miletec.framework.campaign.MissionStatistics.STATUSES_COUNT;
import static com.miletec.framework.campaign.MissionStatistics.STATUSES_NAMES;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Прогресс профиля в кампании
 */
public final class CampaignAdvance {
	/**
	 * Name for SQLite database file
	 */
	public static String DATABASE_NAME = null;

	/**
	 * Initial size only; the StringBuilder grows for longer queries.
	 */
	private static final int DEFAULT_QUERY_CAPACITY = 512;
	
	private static final String MISSIONS_TABLE_NAME = "finished_missions";
	private static final String TABLE_COLUMN_PROFILE = "profile"; // INTEGER field containing profile id
	private static final String TABLE_COLUMN_CAMPAIGN_NAME = "campaign";
	private static final String TABLE_COLUMN_MISSION_NAME = "mission_name";
	private static final String TABLE_COLUMN_SCORES = "scores";
	
	/**
	 * Keyed by mission name; values are objects passed to missionFinished or read in load.
	 */
	private final HashMap<String, MissionStatistics> finishedMissions;
	
	private DatabaseHelper serializationHelper;
	/**
	 * Shared by the insert builder and the helper's onCreate and onUpgrade; each builder resets
	 * its length before writing.
	 */
	private final StringBuilder queryTextBuffer;
	/**
	 * Where clause used by both load and save, so each touches only this profile's rows for this
	 * campaign.
	 */
	private final String selectionFilter;
	
	/**
	 * Cursor positions of the status columns in STATUSES_NAMES order, filled by load.
	 */
	private final int[] columnIndices;
	private final int profileId;
	
	private final String campaignFile;
	
	/**
	 * Создает прогресс профиля
	 * @param context контекст приложения
	 * @param campaignFile xml-файл с описанием кампании, к которой будет относиться этот прогресс
	 * @param profileId идентификатор профиля
	 */
	public CampaignAdvance(final Context context, final String campaignFile, final int profileId) {
		// Checked first because the DatabaseHelper built below is given this name.
		if (DATABASE_NAME == null) {
			throw new RuntimeException("DATABASE_NAME was not setted up");
		}
		
		finishedMissions = new HashMap<String, MissionStatistics>();
		queryTextBuffer = new StringBuilder(DEFAULT_QUERY_CAPACITY);
		columnIndices = new int[STATUSES_COUNT];
		
		if (MissionStatistics.STATUSES_NAMES == null) {
			throw new RuntimeException("MissionStatistics.STATUSES_NAMES was not initted");
		}
		// Query builders index STATUSES_NAMES up to STATUSES_COUNT-1, so the two must agree.
		if (STATUSES_COUNT != STATUSES_NAMES.length) {
			throw new RuntimeException("MissionStatistics.STATUSES_COUNT is invalid");
		}
		
		if (context == null || campaignFile == null) {
			throw new IllegalArgumentException("all arguments must be non-null references");
		}
		serializationHelper = new DatabaseHelper(context);

		this.profileId = profileId;
		// For profile 7 and campaign file "main" this gives profile='7' AND campaign='main';
		// sqlEscapeString quotes the file name and doubles any single quote inside it.
		selectionFilter = TABLE_COLUMN_PROFILE+"='"+this.profileId+"' AND "+TABLE_COLUMN_CAMPAIGN_NAME+"="+DatabaseUtils.sqlEscapeString(campaignFile);
		this.campaignFile = campaignFile;
	}
	
	/**
	 * Writes the prefix shared by every insert: the column list, then the profile id and the
	 * quoted campaign file as the first two values. Column order here must match the value order
	 * appended in save, and STATUSES_COUNT must be at least 1 because the last name is appended
	 * outside the loop.
	 */
	private void formatInsertQueryBegin() {
		queryTextBuffer.setLength(0);
		queryTextBuffer.append("insert into ").append(MISSIONS_TABLE_NAME).append('(');
		queryTextBuffer.append(TABLE_COLUMN_PROFILE).append(',');
		queryTextBuffer.append(TABLE_COLUMN_CAMPAIGN_NAME).append(',');
		queryTextBuffer.append(TABLE_COLUMN_MISSION_NAME).append(',');
		queryTextBuffer.append(TABLE_COLUMN_SCORES).append(',');

		for (int i = 0; i < STATUSES_COUNT-1; ++i) {
			queryTextBuffer.append(STATUSES_NAMES[i]);
			queryTextBuffer.append(',');
		}
		queryTextBuffer.append(STATUSES_NAMES[STATUSES_COUNT-1]);
		queryTextBuffer.append(") values (");

		queryTextBuffer.append(profileId).append(',');
		DatabaseUtils.appendEscapedSQLString(queryTextBuffer, campaignFile);
		queryTextBuffer.append(',');
	}
	
	/**
	 * Удаляет прогресс удалённого профиля
	 */
	public static void profileDeleted(int profileId) {
		SQLiteDatabase db = null;
		try {
			// Opens the database by name without the helper, and removes this profile's rows
			// across all campaigns; errors are only logged.
			db = SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			db.delete(MISSIONS_TABLE_NAME, TABLE_COLUMN_PROFILE+ " = "+profileId, null);
		} catch (Exception e) {
			Log.e("CampaignAdvance", "Failed to cleanup advance: " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Загружает информацию о пройденных игроком миссиях кампании
	 */
	public void load() {
		Cursor missionsCursor = null;
		SQLiteDatabase db = null;
		try {
			// Opening through the helper creates the table if the database is new.
			db = serializationHelper.getWritableDatabase();
			missionsCursor = db.query(MISSIONS_TABLE_NAME, null, selectionFilter, null, null, null, null);
			
			final int missionColIndex = missionsCursor.getColumnIndexOrThrow(TABLE_COLUMN_MISSION_NAME);
			final int scoresColIndex = missionsCursor.getColumnIndexOrThrow(TABLE_COLUMN_SCORES);

			for (int i = 0; i < STATUSES_COUNT; ++i) {
				columnIndices[i] = missionsCursor.getColumnIndexOrThrow(STATUSES_NAMES[i]);
			}
			
			// Adds to the map without clearing it: a stored row replaces any in-memory entry for
			// that mission, and entries with no row stay.
			while (missionsCursor.moveToNext()) {
				final String missionName = missionsCursor.getString(missionColIndex);
				final int scores = missionsCursor.getInt(scoresColIndex);
				final boolean[] statuses = new boolean[STATUSES_COUNT];
				for (int i = 0; i < STATUSES_COUNT; ++i) {
					// A stored 1 reads as met; any other value reads as not met.
					statuses[i] = (1 == missionsCursor.getInt(columnIndices[i]));
				}
				finishedMissions.put(missionName, new MissionStatistics(statuses, scores));
			}
		} finally {
			if (missionsCursor != null) {
				missionsCursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Позволяет пометить миссию как "закончена".
	 * @param missionName название миссии, которую нужно объявить как "закончена"
	 * @param stats статистика по пройденной игроком миссии
	 */
	public void missionFinished(final String missionName, MissionStatistics stats) {
		if (missionName == null || stats == null) {
			throw new IllegalArgumentException("all arguments must be non-null references");
		}
		
		// The first statistics for a mission are stored as given, so later merges change that
		// caller's object.
		MissionStatistics current = finishedMissions.get(missionName);
		if (current == null) {
			finishedMissions.put(missionName, stats);
		} else {
			current.mergeWith(stats);
		}
	}
	
	/**
	 * Сохраняет прогресс игрока.
	 */
	public void save() {
		SQLiteDatabase db = serializationHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			try {
				// Old rows go first, so after commit the table holds exactly the map's missions.
				db.delete(MISSIONS_TABLE_NAME, selectionFilter, null);
				if (finishedMissions.size() > 0) { // don't insert empty transaction
					formatInsertQueryBegin();
					// Each mission truncates the buffer back to this length instead of rebuilding
					// the prefix.
					int queryBeginLen = queryTextBuffer.length();
					for (Iterator<Map.Entry<String, MissionStatistics>> it = finishedMissions.entrySet().iterator(); it.hasNext(); ) {
						queryTextBuffer.delete(queryBeginLen, queryTextBuffer.length());
						Map.Entry<String, MissionStatistics> entry = it.next();
						MissionStatistics stats = entry.getValue();
						DatabaseUtils.appendEscapedSQLString(queryTextBuffer, entry.getKey());
						queryTextBuffer.append(',').append(stats.getScoresCount()).append(',');
						for (int i = 0; i < STATUSES_COUNT-1; ++i) {
							queryTextBuffer.append(stats.conditionMet(i)? 1 : 0).append(',');
						}
						// With STATUSES_COUNT 2, mission "m1", 120 scores and statuses true,false,
						// the statement ends with 'm1',120,1,0);.
						queryTextBuffer.append(stats.conditionMet(STATUSES_COUNT-1)? 1 : 0).append(");");
						db.execSQL(queryTextBuffer.toString());
					}
				}
				// A failing insert throws before this line, so endTransaction rolls back
				// everything, the delete included.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}
	
	/**
	 * Разблокировать выходы из пройденных миссий в списке
	 */
	public void unlockMissions(List<Mission> missions) {
		// Missions without stored statistics are skipped; for the rest, Mission.finished unlocks
		// each next mission whose condition holds for those statistics and that has an unlocker.
		for (Mission m: missions) {
			MissionStatistics stats = finishedMissions.get(m.getName());
			if (stats != null) {
				m.finished(stats);
			}
		}
	}
	
	/**
	 * An inner class so it can reuse queryTextBuffer; SQLiteOpenHelper calls onCreate for a new
	 * database file and onUpgrade when DATABASE_VERSION rises.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			queryTextBuffer.setLength(0);
			queryTextBuffer.append("CREATE TABLE ").append(MISSIONS_TABLE_NAME).append(' ').append('(');
			queryTextBuffer.append("__id INTEGER PRIMARY KEY AUTOINCREMENT,");
			queryTextBuffer.append(TABLE_COLUMN_CAMPAIGN_NAME).append(" TEXT,");
			queryTextBuffer.append(TABLE_COLUMN_MISSION_NAME).append(" TEXT,");
			queryTextBuffer.append(TABLE_COLUMN_PROFILE).append(" INTEGER,");

			for (int i = 0; i < STATUSES_COUNT; ++i) {
				queryTextBuffer.append(STATUSES_NAMES[i]).append(" INTEGER,");
			}
			queryTextBuffer.append(TABLE_COLUMN_SCORES).append(" INTEGER);");
			db.execSQL(queryTextBuffer.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the table with all stored progress and recreates it empty.
			queryTextBuffer.setLength(0);
			queryTextBuffer.append("DROP TABLE IF EXISTS ").append(MISSIONS_TABLE_NAME);
			db.execSQL(queryTextBuffer.toString());
			onCreate(db);
		}
	}
}
