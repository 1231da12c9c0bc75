package com.miletec.pitman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;

import com.miletec.pitman.action.control.GameActionControl;
import com.miletec.pitman.action.data.ActionData;
import com.miletec.pitman.action.data.GameActionData;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.persistence.SavedGamesFileMappings;
import com.miletec.pitman.persistence.level.DBLevelSaver;
import com.miletec.pitman.persistence.level.fixtures.DBLevelSaveFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/**
 * A game screen created again from its saved state loads the autosave slot and goes on with the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSaveRestoreTest {
	/**
	 * Background tasks queue here instead of running, so a test decides when a screen's load
	 * happens.
	 */
	private final ArrayList<Runnable> loading = new ArrayList<Runnable>();

	/**
	 * Runs the oldest queued task, then GameActionScreenTest.run(ms). Throws
	 * IndexOutOfBoundsException if nothing was queued.
	 */
	private GameActionData load(final ActivityController<GameActionScreen> activity, final long ms) {
		loading.remove(0).run();
		GameActionScreenTest.run(ms);
		return data(activity);
	}

	private static GameActionData data(final ActivityController<GameActionScreen> activity) {
		// Throws ClassCastException unless the holdable is a GameActionControl whose context is a
		// GameActionData.
		return (GameActionData) ((GameActionControl) activity.get().getHoldable()).getOurContext();
	}

	/** Player's cell, lives and score. */
	private static String state(final GameActionData data) {
		final LabyrinthObject player = data.getLevelController().getPlayerController().getTarget();
		return player.getX() + "," + player.getY() + " lives " + Player.PROPERTY_LIVES.getInteger(player) + " score " + data.getScoreWatcher().getScore();
	}

	/** The HUD bonus (icon, instances, time left, lifetime) and the time left of the one running timer. */
	private static String[] bonus(final GameActionData data) {
		// The appended " no_timer" makes index 4 exist even when no timer is visited, e.g.
		// "hud_icon_bonus_speed 1 7990 8000 no_timer".
		final String[] bonus = (data.getHudController().getDataToSave().get(0) + " no_timer").split(" ");
		// Each visited timer overwrites index 4, so with several timers the last one visited wins.
		data.getTimerTimeLine().visitTimers(timer -> bonus[4] = Long.toString(timer.getRemainingTime()));
		return bonus;
	}

	private Intent intent;

	@Before
	public void setUp() {
		Robolectric.setupActivity(MainMenuScreen.class);
		// Must follow the menu setup above, so only tasks queued after this point are held.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		intent = new Intent(RuntimeEnvironment.getApplication(), GameActionScreen.class)
				.putExtra(GameActionData.PARAMETER_LEVEL_ID, R.xml.level_c1_1)
				.putExtra(GameActionData.PARAMETER_AMBIENT_SOUNDS_ID, R.xml.sounds_ambient_set_1);
	}

	/**
	 * Pause, stop, save, destroy follows the Android lifecycle order. The filled bundle passed to
	 * setup makes the new screen start from saved state.
	 */
	private ActivityController<GameActionScreen> recreate(final ActivityController<GameActionScreen> activity) {
		final Bundle saved = new Bundle();
		activity.pause().stop().saveInstanceState(saved).destroy();
		final ActivityController<GameActionScreen> recreated = Robolectric.buildActivity(GameActionScreen.class, intent).setup(saved);
		// The new screen's own load is queued and must run. With ms 0 the game is compared without
		// extra play.
		load(recreated, 0);
		return recreated;
	}

	@Test
	public void aRecreatedScreenGoesOnWithTheSavedGame() {
		final ActivityController<GameActionScreen> first = Robolectric.buildActivity(GameActionScreen.class, intent).setup();
		final GameActionData played = load(first, 1000);
		final int d = KeyEvent.KEYCODE_D, s = KeyEvent.KEYCODE_S;
		// turn, dig, take the crystal; turn, dig down into the teleport and out of its pair onto the bonus
		GameActionScreenTest.press(first.get(), d, d, d, s, s, s, s, s);
		final String before = state(played);
		final String[] running = bonus(played);
		assertEquals("0,4 lives 3 score 39", before);
		// Time left (index 2) is left out here because it keeps falling. It is compared with a
		// tolerance below.
		assertEquals("hud_icon_bonus_speed 1 8000", running[0] + " " + running[1] + " " + running[3]);
		// an opaque light colour is saved as well
		LabyrinthObject.PROPERTY_LIGHT_COLOR.set(played.getLevelController().getPlayerController().getTarget(), 0xffffe0b0);
		final GameActionData restored = data(recreate(first));
		assertEquals(before, state(restored));
		assertEquals(0xffffe0b0, restored.getLevelController().getPlayerController().getTarget().getLightColor());
		// the bonus, its HUD icon and its timer go on from where they stood (the new screen's first frame aside)
		final String[] resumed = bonus(restored);
		assertEquals(running[0] + running[1] + running[3], resumed[0] + resumed[1] + resumed[3]);
		// A 20 ms tolerance covers the time the new screen's first frame takes.
		assertEquals(Long.parseLong(running[2]), Long.parseLong(resumed[2]), 20);
		assertEquals(Long.parseLong(running[4]), Long.parseLong(resumed[4]), 20);
		// the dug soil and the crystal taken stay gone
		for (int[] cell : new int[][] {{1, 0}, {2, 0}, {2, 1}, {2, 2}, {0, 3}}) {
			// Cells are {x, y}.
			assertNull(restored.getLevel().getObject(cell[0], cell[1]));
		}
	}

	@Test
	public void aFailingSaveFixtureLeavesTheRestOfTheSave() {
		final ActivityController<GameActionScreen> first = Robolectric.buildActivity(GameActionScreen.class, intent).setup();
		final GameActionData played = load(first, 1000);
		GameActionScreenTest.press(first.get(), KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D);
		final DBLevelSaver saver = new DBLevelSaver(first.get(), SavedGamesFileMappings.getDBNameBySaveId(-1), played);
		// The throwing fixture is added after the configured ones.
		played.getPersistanceConfigurator().configureLevelSaver(saver);
		saver.addSaveFixture(new DBLevelSaveFixture() {
			public void initialize(SQLiteDatabase db) {}
			public void cleanup() {}
			public void performSave(ActionData data) {
				throw new IllegalStateException("fixture");
			}
		});
		// The test only passes if the fixture's exception does not come out of performSave.
		saver.performSave();
		// Level id -1 opens the game saved above under save id -1.
		final ActivityController<GameActionScreen> saved = Robolectric.buildActivity(GameActionScreen.class,
				new Intent(intent).putExtra(GameActionData.PARAMETER_LEVEL_ID, -1)).setup();
		assertEquals(state(played), state(load(saved, 0)));
	}

	@Test
	public void theRespawnedPlayerStandsInTheLevelAndIsSaved() {
		final ActivityController<GameActionScreen> first = Robolectric.buildActivity(GameActionScreen.class, intent).setup();
		final GameActionData played = load(first, 1000);
		// a step right and a backward shot: its blast at the wall behind takes a life
		GameActionScreenTest.press(first.get(), KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_G);
		// Leaves time for the blast and the respawn.
		GameActionScreenTest.run(2500);
		assertEquals("0,0 lives 2 score 2", state(played));
		// The respawned player must be the very object in the level grid at 0,0.
		assertSame(played.getLevelController().getPlayerController().getTarget(), played.getLevel().getObject(0, 0));

		final ActivityController<GameActionScreen> second = recreate(first);
		assertEquals("0,0 lives 2 score 2", state(data(second)));
		// the game goes on, and a blast next to him takes his next life
		GameActionScreenTest.press(second.get(), KeyEvent.KEYCODE_D);
		// The single D press leaves cell, lives and score as they were.
		assertEquals("0,0 lives 2 score 2", state(data(second)));
		GameActionScreenTest.press(second.get(), KeyEvent.KEYCODE_SPACE);
		GameActionScreenTest.run(2500);
		assertEquals("0,0 lives 1 score 28", state(data(second)));
	}
}
