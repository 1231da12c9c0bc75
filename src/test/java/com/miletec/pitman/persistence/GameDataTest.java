/*
 * Loads the game's XML resources through the real persistence classes under Robolectric. Object
 * templates load through DBObjectsLoader, levels through GameActionData, and two tests check that
 * the open helpers pass fill failures on to their caller. Expected ids and counts come from
 * tagIds, which reads the same XML directly. assertNoErrorLogged fails a test if the loading
 * logged at error level.
 */
package com.miletec.pitman.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.util.Log;

import com.miletec.pitman.R;
import com.miletec.pitman.action.data.GameActionData;
import com.miletec.pitman.audio.AmbientSoundsPlayer;
import com.miletec.pitman.audio.AudioManager;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.persistence.init.DBLevelFiller;
import com.miletec.pitman.persistence.objects.DBObjectsLoader;
import com.miletec.pitman.persistence.objects.DBObjectsOpenHelper;
import com.miletec.pitman.persistence.reactions.DBReactionsConstants;
import com.miletec.pitman.persistence.reactions.DBReactionsLoader;
import com.miletec.pitman.persistence.reactions.DBReactionsOpenHelper;
import com.miletec.pitman.util.tech.TimerTimeLine;
import com.miletec.pitman.view.LoadingContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The game data in res/xml fills the objects and reactions databases and loads into levels.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
	/**
	 * All database helpers and resource reads here go through the application context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void everyObjectTemplateLoads() throws Exception {
		final SQLiteDatabase reactionsDb = new DBReactionsOpenHelper(context).getReadableDatabase();
		final SQLiteDatabase objectsDb = new DBObjectsOpenHelper(context).getReadableDatabase();
		// The reactions loader gets a TimerTimeLine and null as its third argument. The objects
		// loader reads its templates' reactions through it.
		final DBObjectsLoader loader = new DBObjectsLoader(objectsDb, new DBReactionsLoader(reactionsDb, new TimerTimeLine(), null));
		final ArrayList<String> ids = tagIds(R.xml.objects, "object");
		assertTrue(ids.size() > 0);
		for (String id : ids) {
			// Each id in objects.xml loads a template that reports the same id.
			assertEquals(id, loader.loadObject(id).getId());
		}
		// Finds calls to batches with no batch defined. A count of zero means every batch that is
		// called exists.
		final Cursor unknownBatches = reactionsDb.rawQuery(
				"SELECT batch_name FROM batches_calls WHERE batch_name NOT IN (SELECT batch_name FROM batches)", null);
		assertEquals(0, unknownBatches.getCount());
		unknownBatches.close();
		objectsDb.close();
		reactionsDb.close();
		assertNoErrorLogged();
	}

	@Test
	public void eachLevelLoadsWithItsObjectsPlaced() throws Exception {
		// Checks both levels of campaign 1.
		for (int levelId : new int[] { R.xml.level_c1_1, R.xml.level_c1_2 }) {
			final GameActionData data = new GameActionData(context,
					new LoadingContext(new HashSet<String>(), new ArrayList<Bitmap>()), levelId, R.xml.sounds_ambient_set_1, null, false);
			final Level level = data.getLevel();
			assertEquals(8, level.getWidth());
			assertEquals(6, level.getHeight());
			int placed = 0;
			for (int x = 0; x < level.getWidth(); x++) {
				for (int y = 0; y < level.getHeight(); y++) {
					// Counts occupied cells.
					placed += null == level.getObject(x, y) ? 0 : 1;
				}
			}
			// There must be one placed object per object tag. This holds only while no two tags
			// share a cell.
			assertEquals(tagIds(levelId, "object").size(), placed);
			// A player controller exists only once the level has been set up with its player.
			assertTrue(data.getLevelController().getPlayerController() != null);
		}
		assertNoErrorLogged();
	}

	@Test
	public void aFileWithoutItsElementEndsItsReading() throws Exception {
		// xml resources that are no level and no sound set: the reading stops at the end of each
		final AudioManager audio = new AudioManager(context);
		final AmbientSoundsPlayer[] ambient = new AmbientSoundsPlayer[1];
		// The reads run on a daemon thread. A read that never ended would leave the thread alive
		// and fail the isAlive check, instead of hanging the test or the JVM.
		final Thread fill = new Thread(() -> {
			// Fills an in-memory database from the sound-set file, which has no level element.
			DBLevelFiller.fillLevel(SQLiteDatabase.create(null), "sounds_ambient_set_1", context);
			// Gives the ambient player the level file, which has no sound-set element.
			ambient[0] = new AmbientSoundsPlayer(audio, context.getResources().getXml(R.xml.level_c1_1), context.getResources());
		});
		fill.setDaemon(true);
		fill.start();
		fill.join(10000);
		assertFalse(fill.isAlive());
		// a set without sounds plays none
		ambient[0].timePassed(10000);
	}

	@Test(expected = SQLiteException.class)
	public void aFailedFillOfTheObjectsDatabaseReachesItsOpener() {
		// a reactions database of a newer version can't be opened to fill the objects' reactions
		final SQLiteDatabase reactions = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBReactionsConstants.DB_REACTIONS_NAME), null);
		// Raises the version above the helper's own.
		reactions.setVersion(99);
		reactions.close();
		// Opening the objects database fills its reactions. The SQLiteException this raises must
		// come out of getReadableDatabase for the test to pass.
		new DBObjectsOpenHelper(context).getReadableDatabase();
	}

	@Test(expected = SQLiteException.class)
	public void aFailedFillOfTheReactionsDatabaseReachesItsOpener() {
		// a table left in a database of no version keeps the reactions' tables from being created
		final SQLiteDatabase reactions = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBReactionsConstants.DB_REACTIONS_NAME), null);
		// The file is left at version 0 with this table already present, so the helper's create
		// step meets an existing table.
		reactions.execSQL("CREATE TABLE " + DBReactionsConstants.TABLE_REACTIONS + " (reaction_id INTEGER)");
		reactions.close();
		new DBReactionsOpenHelper(context).getReadableDatabase();
	}

	private ArrayList<String> tagIds(int xmlId, String tag) throws Exception {
		final ArrayList<String> ids = new ArrayList<String>();
		final XmlResourceParser parser = context.getResources().getXml(xmlId);
		// Walks every parser event up to END_DOCUMENT. Tags with a matching name add their id
		// attribute, which is null when the tag has none.
		for (int type = parser.next(); XmlPullParser.END_DOCUMENT != type; type = parser.next()) {
			if (XmlPullParser.START_TAG == type && tag.equals(parser.getName())) {
				ids.add(parser.getAttributeValue(null, "id"));
			}
		}
		parser.close();
		return ids;
	}

	private static void assertNoErrorLogged() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// VERBOSE through WARN rank below Log.ERROR. A failure message names the tag and the
			// logged text.
			assertTrue(item.tag + ": " + item.msg, item.type < Log.ERROR);
		}
	}
}
