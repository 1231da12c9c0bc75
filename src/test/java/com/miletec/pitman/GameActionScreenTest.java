/*
 * Plays levels c1_1 and c1_2 on GameActionScreen using keys, touches, on-screen buttons, menu
 * items and lifecycle calls. Each check looks at the game through its control and data: player
 * cell, score, state, sounds, HUD and the result the screen finishes with. The AsyncTask executor
 * is replaced, so load tasks are queued in loading: start builds the screen, then a test runs the
 * queued task and idles the main looper so the result reaches the UI thread. Game time moves only
 * when run() advances the looper, and internal fields are read by name through ReflectionHelpers.
 */
package com.miletec.pitman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miletec.framework.tnt.view.graphics.render.lightmap.Light;
import com.miletec.framework.tnt.view.graphics.render.lightmap.storage.ElementKey;
import com.miletec.framework.tnt.view.graphics.render.lightmap.storage.ElementStorage;
import com.miletec.framework.util.tech.StringsTable;
import com.miletec.framework.util.tech.containers.DelayedModificationList;
import com.miletec.pitman.action.control.GameActionControl;
import com.miletec.pitman.action.control.ScreenControlsOnOffListener;
import com.miletec.pitman.action.data.GameActionData;
import com.miletec.pitman.audio.EffectsVolumeChangedListener;
import com.miletec.pitman.controller.BasicController;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.ObjectCreationEventArguments;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.GoldenBag;
import com.miletec.pitman.labyrinth.objects.actors.Monster;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.util.game.camera.CameraTiedToPlayer;
import com.miletec.pitman.util.game.camera.JitteringOptionOnOffListener;
import com.miletec.pitman.util.game.camera.VibrationOptionOnOffListener;
import com.miletec.pitman.view.LightingOnOffListener;
import com.miletec.pitman.view.ui.ProgressView;
import com.miletec.pitman.view.ui.dialogs.InfoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plays missions on GameActionScreen as the campaign gallery starts it; the level loads on the
 * background task, which each test runs by hand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActionScreenTest {
	/**
	 * Key of the score extra in the result intent the screen finishes with.
	 */
	private static final String SCORE = "com.miletec.pitman.MissionResults.MissionScore";
	/**
	 * Load tasks given to the AsyncTask executor are queued here instead of run, so each test
	 * decides when the background part happens.
	 */
	private final ArrayList<Runnable> loading = new ArrayList<Runnable>();
	private ActivityController<GameActionScreen> activity;
	private GameActionScreen screen;

	@Before
	public void setUp() {
		Robolectric.setupActivity(MainMenuScreen.class);
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
	}

	/**
	 * Builds and sets up the screen with the extras the campaign gallery sends, passing null for
	 * the images to ignore.
	 */
	private void start(final int levelId) {
		activity = Robolectric.buildActivity(GameActionScreen.class, new Intent(RuntimeEnvironment.getApplication(), GameActionScreen.class)
				.putExtra(GameActionData.PARAMETER_LEVEL_ID, levelId)
				.putExtra(GameActionData.PARAMETER_AMBIENT_SOUNDS_ID, R.xml.sounds_ambient_set_1)
				.putExtra(GameActionData.PARAMETER_IMAGES_TO_IGNORE_ID, (String[]) null));
		screen = activity.setup().get();
	}

	/**
	 * Starts the level, runs its queued load task, then idles one second so the UI-thread part can
	 * take the result; most tests begin here.
	 */
	private void load(final int levelId) {
		start(levelId);
		loading.remove(0).run();
		run(1000);
	}

	/**
	 * Advances the main looper by ms and runs everything due within that time, which is how game
	 * ticks and delays pass in these tests.
	 */
	static void run(final long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private void press(final int... keys) {
		press(screen, keys);
	}

	/**
	 * Each key is a down event followed by 500 ms of looper time, which the tests rely on for each
	 * step to finish before the next key.
	 */
	static void press(final GameActionScreen screen, final int... keys) {
		for (int key : keys) {
			screen.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
			run(500);
		}
	}

	/**
	 * A down event, 100 ms held, then an up event at the same point; both events carry the same
	 * time stamp.
	 */
	private void touch(final View view, final int x, final int y) {
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		run(100);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private GameActionControl control() {
		return (GameActionControl) screen.getHoldable();
	}

	private GameActionData data() {
		return (GameActionData) control().getOurContext();
	}

	private LabyrinthObject player() {
		return data().getLevelController().getPlayerController().getTarget();
	}

	/**
	 * The control's state field as text, for example GAME or PAUSED.
	 */
	private String state() {
		return ReflectionHelpers.getField(control(), "state").toString();
	}

	/**
	 * The sound pool inside the data's audio manager, whose shadow records what was played.
	 */
	private SoundPool sounds() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(data(), "audioManager"), "soundsPool");
	}

	/**
	 * Joins the journal's waiting messages with the texts of those already creeping across, so a
	 * message is found whether or not it has started to move.
	 */
	private String journal() {
		final Object journal = ReflectionHelpers.getField(data().getHudController(), "eventsJournal");
		String all = ReflectionHelpers.getField(journal, "pendingMessages").toString();
		for (Object text : (List<?>) ReflectionHelpers.getField(journal, "creepingMessages")) {
			all += ReflectionHelpers.getField(text, "text");
		}
		return all;
	}

	/**
	 * Scans a fixed 8x6 grid, the size these tests assume for their levels.
	 */
	private ArrayList<Monster> monsters() {
		final ArrayList<Monster> monsters = new ArrayList<Monster>();
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 6; y++) {
				if (data().getLevel().getObject(x, y) instanceof Monster) {
					monsters.add((Monster) data().getLevel().getObject(x, y));
				}
			}
		}
		return monsters;
	}

	/**
	 * Looks a text up by id in the strings table registered as a tool of the game data.
	 */
	private String message(final String id) {
		return ((StringsTable) data().getTool("com.miletec.pitman.localised_text_suorce_tool")).getById(id);
	}

	private List<?> bonuses() {
		return ReflectionHelpers.getField(data().getHudController(), "bonuses");
	}

	@Test
	public void loadsDrawsAndKeysPlayToTheExit() throws Exception {
		start(R.xml.level_c1_1);
		final String hint = ((TextView) screen.findViewById(R.id.splash_hint_txt)).getText().toString();
		// The splash hint is the hint label, a space, and then some text after it.
		assertTrue(hint, hint.startsWith(screen.getString(R.string.hint) + " ") && hint.length() > 6);
		assertTrue(screen.findViewById(R.id.progress_bar) instanceof ProgressView);
		// 300 ms pass on the splash before the load task runs, so the splash can be captured.
		run(300);
		GameStart.saveScreen(screen, "game_action_splash");
		loading.remove(0).run();
		run(1000);
		// Once the load result has been delivered, the progress bar is gone from the layout.
		assertNull(screen.findViewById(R.id.progress_bar));
		GameStart.saveScreen(screen, "game_action");

		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D);
		assertEquals(1, player().getX());
		assertEquals(1, data().getScoreWatcher().getScore());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, player().getX());
		// The step onto column 2 adds 25 points, taking the score from 1 to 26.
		assertEquals(26, data().getScoreWatcher().getScore());
		// down the soil to the bag and push it aside, then back up
		press(KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D);
		assertEquals(2, player().getY());
		// The pushed bag now sits at (4, 2).
		assertTrue(data().getLevel().getObject(4, 2) instanceof GoldenBag);
		press(KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_D);
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_A);
		assertEquals(6, player().getX());
		// forward flies left along the dug tunnel and blows up the soil under its end
		press(KeyEvent.KEYCODE_SPACE);
		GameStart.saveScreen(screen, "game_action_fire");
		run(2500);
		assertNull(data().getLevel().getObject(0, 1));
		// backward from facing the exit: the way behind is open
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_G);
		// Two shots so far, one forward and one backward, each playing the shoot sound once.
		assertEquals(2, shadowOf(sounds()).getResourcePlaybacks(R.raw.sound_shoot).size());
		run(2500);

		// The score is read before the last step, and the result intent must carry exactly this
		// value.
		final int score = data().getScoreWatcher().getScore();
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Stepping onto the exit finishes the screen with RETURN_WIN.
		assertTrue(screen.isFinishing());
		assertEquals(GameActionData.RETURN_WIN, shadowOf(screen).getResultCode());
		assertEquals(score, shadowOf(screen).getResultIntent().getIntExtra(SCORE, -1));
	}

	@Test
	public void theLoadedControlReachesTheScreenOnlyOnTheUiThread() throws Exception {
		start(R.xml.level_c1_1);
		// the background part is done; until the UI thread takes its result, keys, touches and
		// onResume find no control
		loading.remove(0).run();
		assertNull(screen.getHoldable());
		run(1000);
		// Once the looper runs, the control is on the screen and in the GAME state.
		assertEquals("GAME", state());
	}

	@Test
	public void aSecondLoadInOneRunReachesTheGame() throws Exception {
		// the drawable cache keeps these textures across both loads: a pack, a plain sprite, a tile
		final List<Drawable> cached = new ArrayList<Drawable>();
		// Holding these drawables keeps their textures referenced through both loads.
		for (int id : new int[] {R.drawable.object_player_4_3, R.drawable.hud_icon_reloading, R.drawable.digger_background_1}) {
			cached.add(RuntimeEnvironment.getApplication().getResources().getDrawable(id));
		}
		load(R.xml.level_c1_1);
		// left with the bonus still on: the next level's player starts without it
		((Player) player()).setBonusMode(true);
		// Back leaves the first game, and the activity then goes through pause, stop and destroy
		// before the second start.
		press(KeyEvent.KEYCODE_BACK);
		activity.pause().stop().destroy();
		load(R.xml.level_c1_1);
		assertEquals("GAME", state());
		assertFalse(((Player) player()).isBonusMode());
		assertNull(screen.findViewById(R.id.progress_bar));
		assertEquals(3, cached.size());
	}

	/** Gives each play a new stream, as SoundPool does, and keeps the streams stopped. */
	@Implements(SoundPool.class)
	public static class ShadowStreams extends ShadowSoundPool {
		/**
		 * Count of plays; each play returns the new count as its stream id, so ids run 1, 2, 3 and
		 * on.
		 */
		private int played;
		/**
		 * Stream ids that stop was called with; being a set, a stream stopped twice counts only
		 * once.
		 */
		private final HashSet<Integer> stopped = new HashSet<Integer>();

		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
			// The super call keeps the shadow's own record of plays, which getResourcePlaybacks
			// reads.
			super._play(soundId, left, right, priority, loop, rate, playerId);
			return ++played;
		}

		@Implementation
		protected void stop(int streamId) {
			// Only recorded; the call is not passed on to the base shadow.
			stopped.add(streamId);
		}
	}

	@Test
	@Config(shadows = ShadowStreams.class)
	public void pausingStopsEveryStreamPlayed() throws Exception {
		load(R.xml.level_c1_1);
		// drilling, ambient sounds and a shot with its blast: more streams than the pool plays at once
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_S);
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_D);
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SPACE);
		run(2500);
		// Shadow.extract gives the ShadowStreams instance behind this pool, with its counters.
		final ShadowStreams streams = Shadow.extract(sounds());
		assertTrue(streams.played > 8);
		activity.pause();
		// The set's size equals the play count only if every id from 1 to played was stopped by
		// the pause.
		assertEquals(streams.played, streams.stopped.size());
	}

	@Test
	public void touchWalksThePlayerToTheCell() throws Exception {
		load(R.xml.level_c1_1);
		final View view = data().getView();
		final int cell = (int) screen.getResources().getDimension(R.dimen.cell_size);
		// the map fits the screen: it is centred, shifted down by half the camera's HUD margin (43)
		touch(screen.getWindow().getDecorView(), (view.getWidth() - 8 * cell) / 2 + 4 * cell + cell / 2,
				(view.getHeight() - 6 * cell + 43) / 2 + cell / 2);
		GameStart.saveScreen(screen, "game_action_touch");
		// Three seconds to walk along row 0 to the tapped cell.
		run(3000);
		assertEquals(4, player().getX());
		assertEquals(0, player().getY());
		assertEquals(27, data().getScoreWatcher().getScore());
	}

	/** Taps the middle of the cell where the camera has it drawn: canvas centre - origin + cell. */
	private void tapDrawnCell(final int x, final int y) {
		final CameraTiedToPlayer camera = data().getRenderingSystem().getCamera();
		final Point origin = new Point(camera.getOrigin());
		final Point centre = camera.getMappingOnCanvas().get(data().getView().getWidth(), data().getView().getHeight());
		final int cell = (int) screen.getResources().getDimension(R.dimen.cell_size);
		touch(screen.getWindow().getDecorView(), centre.x - origin.x + x * cell + cell / 2, centre.y - origin.y + y * cell + cell / 2);
		// Three seconds for the walk to finish before the caller checks the player's cell.
		run(3000);
	}

	@Test
	public void withOnScreenControlsATapWalksToTheCellDrawnThere() throws Exception {
		// The on-screen controls option is switched on before the level loads.
		new ScreenControlsOnOffListener().optionChanged(true);
		load(R.xml.level_c1_1);
		tapDrawnCell(4, 0);
		assertEquals("4,0", player().getX() + "," + player().getY());
		// Landscape qualifiers and a configuration change check that taps still map through the
		// camera after the layout changes.
		RuntimeEnvironment.setQualifiers("+land");
		activity.configurationChange(screen.getResources().getConfiguration());
		run(100);
		tapDrawnCell(2, 0);
		assertEquals("2,0", player().getX() + "," + player().getY());
	}

	@Test
	public void lastLifeLostEndsTheMission() throws Exception {
		load(R.xml.level_c1_1);
		for (int lives = 3; lives > 0; lives--) {
			// Lives count down from 3, with each round of the backward shot costing exactly one.
			assertEquals(lives, Player.PROPERTY_LIVES.getInteger(player()).intValue());
			// the backward shot stops at the wall behind and its blast hits the player
			press(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_G);
			run(2500);
		}
		// After the third life is lost, the screen returns RETURN_LOST and still carries a score
		// extra.
		assertEquals(GameActionData.RETURN_LOST, shadowOf(screen).getResultCode());
		assertNotNull(shadowOf(screen).getResultIntent().getExtras().get(SCORE));
	}

	@Test
	public void menuPauseScreenOffAndBack() throws Exception {
		load(R.xml.level_c1_1);
		final RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertEquals(screen.getString(R.string.action_exit), menu.getItem(0).getTitle());
		assertEquals(screen.getString(R.string.continue_game), menu.getItem(1).getTitle());
		assertEquals(screen.getString(R.string.settings), menu.getItem(2).getTitle());
		// The menu key pauses the game.
		press(KeyEvent.KEYCODE_MENU);
		assertEquals("PAUSED", state());
		shadowOf(screen).clickMenuItem(GameActionScreen.MENU_ITEM_CONTINUE_GAME);
		run(100);
		assertEquals("GAME", state());
		shadowOf(screen).clickMenuItem(GameActionScreen.MENU_ITEM_SETTINGS);
		assertEquals(OptionsScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// A lifecycle pause also pauses the game, and resume brings it back to GAME.
		activity.pause();
		run(100);
		assertEquals("PAUSED", state());
		activity.resume();
		run(100);
		assertEquals("GAME", state());
		// Android hands the receiver the activity it was registered from
		((BroadcastReceiver) ReflectionHelpers.getField(screen, "screenOffListener")).onReceive(screen, new Intent(Intent.ACTION_SCREEN_OFF));
		run(100);
		assertEquals("PAUSED", state());

		// Back while paused cancels the mission, with a score of 0 in the result.
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(GameActionData.RETURN_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra(SCORE, -1));
	}

	@Test
	public void onScreenControlsInPortraitAndCrashReports() throws Exception {
		new ScreenControlsOnOffListener().optionChanged(true);
		load(R.xml.level_c1_1);
		// The down button moves the player one cell, from (0, 0) to (0, 1).
		touch(screen.findViewById(R.id.action_screen_button_down), 5, 5);
		run(1000);
		assertEquals(0, player().getX());
		assertEquals(1, player().getY());
		// The fire-backward button plays the shoot sound once.
		touch(screen.findViewById(R.id.action_screen_button_fire_backward), 5, 5);
		assertEquals(1, shadowOf(sounds()).getResourcePlaybacks(R.raw.sound_shoot).size());
		GameStart.saveScreen(screen, "game_action_buttons");

		// an error in a tick goes straight to the mail chooser
		data().getLevelController().registerTimeListener(new TimeListener() {
			// Throws only on the first tick, so the ticks after it carry on normally.
			private boolean thrown;

			@Override
			public void timePassed(long delta) {
				if (!thrown) {
					thrown = true;
					throw new IllegalStateException("tick");
				}
			}
		});
		run(100);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		// one out of the tick (a held button's move) asks first
		data().getLevelController().addEventListener(new EventAdapter() {
			@Override
			public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
				if (source instanceof Player && BasicGameEventsPack.MOVE_INITIATED == event) {
					throw new IllegalStateException("move");
				}
			}
		});
		final long now = SystemClock.uptimeMillis();
		// Only a down event is sent, so the button is held; the move it starts fires
		// MOVE_INITIATED, and the listener throws.
		screen.findViewById(R.id.action_screen_button_right).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		run(100);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.send_bug_report_question), shadowOf(dialog).getMessage().toString());
		// Confirming the question starts a chooser that wraps an ACTION_SEND intent.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(10);
		final Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// In landscape the on-screen buttons are gone, and the game view is a plain view rather
		// than a group holding them.
		RuntimeEnvironment.setQualifiers("+land");
		activity.configurationChange(screen.getResources().getConfiguration());
		assertNull(screen.findViewById(R.id.action_screen_buttons));
		assertFalse(data().getView() instanceof ViewGroup);
	}

	@Test
	public void theWorldOfTheFirstMine() throws Exception {
		// Lighting, camera jitter, vibration and an effects volume of 50 are all set before the
		// load, so the level starts with them.
		new LightingOnOffListener().optionChanged(true);
		new JitteringOptionOnOffListener().optionChanged(true);
		new VibrationOptionOnOffListener().optionChanged(true);
		new EffectsVolumeChangedListener().optionChanged(50);
		load(R.xml.level_c1_1);
		GameStart.saveScreen(screen, "game_action_lit");
		// a new light radius reaches the player's light, its colour stays
		final Object lightmap = ReflectionHelpers.getField(data().getRenderingSystem(), "lightmapController");
		// The player's light is found in two steps: the lightmap's source map gives its key, and
		// the render's light storage gives the light.
		final Light light = ((ElementStorage) ReflectionHelpers.getField(ReflectionHelpers.getField(lightmap, "lightsRender"), "lights"))
				.getElement((ElementKey) ((Map<?, ?>) ReflectionHelpers.getField(lightmap, "lightSources")).get(player()));
		LabyrinthObject.PROPERTY_LIGHT_RADIUS.set(player(), 3f);
		final int cell = (int) screen.getResources().getDimension(R.dimen.cell_size);
		// The radius is in pixels, 3 cells times the cell size, while the colour is left as it
		// was.
		assertEquals(3 * cell + " " + player().getLightColor(), ReflectionHelpers.getField(light, "radius") + " " + ReflectionHelpers.getField(light, "color"));
		// the pit lets out one monster at a time, two in all
		for (int i = 0; i < 3; i++) {
			assertEquals(i < 2 ? 1 : 0, monsters().size());
			for (LabyrinthObject monster : monsters()) {
				monster.inflictDamage(1000);
			}
			run(4000);
		}
		// down into the teleport, out of its pair
		press(KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_S);
		assertEquals(2, player().getX());
		// the info board
		press(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_W);
		assertEquals(4, player().getY());
		// Stepping onto the board shows an InfoDialog with the level's info text.
		final Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof InfoDialog && info.isShowing());
		assertEquals(message("msg_info_level_1"), ((TextView) info.findViewById(R.id.info_dialog_info_txt)).getText().toString());
		info.dismiss();
		// the bonus shows on the HUD
		press(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_A);
		assertEquals(1, bonuses().size());
		assertTrue(journal(), journal().contains(message("msg_bonus_mode")));
		GameStart.saveScreen(screen, "game_action_bonus");
		// bricks stop the player
		press(KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_S);
		assertEquals(4, player().getY());
		// a shot to the right blows the soil under the bag: it falls two cells and breaks; the blast shakes
		final CameraTiedToPlayer camera = data().getRenderingSystem().getCamera();
		final int restX = camera.getOrigin().x;
		final int[] shake = {0};
		// On every tick this listener keeps the largest horizontal distance of the camera from its
		// resting x.
		data().getLevelController().registerTimeListener(delta -> shake[0] = Math.max(shake[0], Math.abs(camera.getOrigin().x - restX)));
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_SPACE);
		run(1200);
		assertTrue((Boolean) ReflectionHelpers.getField(camera, "jittering"));
		// The blast asked for a 180 ms vibration.
		assertEquals(180, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		run(2000);
		// the shake reaches at least its smallest amplitude, 10 pixels
		assertTrue(shake[0] + "", shake[0] >= 10);
		// The bag lies broken at (3, 4).
		final GoldenBag bag = (GoldenBag) data().getLevel().getObject(3, 4);
		assertTrue(bag.isBroken());
		final int score = data().getScoreWatcher().getScore();
		// The two steps right add exactly 50 to the score.
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D);
		assertEquals(score + 50, data().getScoreWatcher().getScore());
		// sounds play at the effects volume, ambient ones too
		assertEquals(0.5f, shadowOf(sounds()).getResourcePlaybacks(R.raw.sound_gold_gather).get(0).leftVolume, 0);
		assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.sound_ambient_water_drop_0) || shadowOf(sounds()).wasResourcePlayed(R.raw.sound_ambient_water_drop_2)
				|| shadowOf(sounds()).wasResourcePlayed(R.raw.sound_ambient_rocks_fall) || shadowOf(sounds()).wasResourcePlayed(R.raw.sound_ambient_insect_moving));
		// Five more seconds and the bonus is gone from the HUD.
		run(5000);
		assertEquals(0, bonuses().size());
	}

	@Test
	public void aMonsterKilledOnThePitCellLetsThePitSpawnTheNext() throws Exception {
		start(R.xml.level_c1_1);
		loading.remove(0).run();
		// run(0) runs only what is due now, so the level is live but no monster has taken a step
		// yet.
		run(0);
		// the first monster dies as it starts its first step, still on the pit cell
		data().getLevelController().addEventListener(new EventAdapter() {
			private boolean killed;

			@Override
			public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
				if (!killed && source instanceof Monster && BasicGameEventsPack.MOVE_INITIATED == event) {
					killed = true;
					assertEquals("6,3", source.getX() + "," + source.getY());
					source.inflictDamage(1000);
				}
			}
		});
		run(3000);
		// Three seconds later the pit has let out the next monster, so exactly one is on the grid.
		assertEquals(1, monsters().size());
	}

	@Test
	public void aStepNoLongerThanATickStillChangesCell() throws Exception {
		load(R.xml.level_c1_1);
		// a speed of one 40 ms tick: the halfway and the end of the step fall in one tick
		Player.PROPERTY_SPEED.set(player(), 40);
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D);
		// The two presses still end one column right, at x = 1, as with the normal speed in the
		// first test.
		assertEquals(1, player().getX());
	}

	@Test
	public void randomFloatingObjectsAreEachAnObjectOfTheirOwn() throws Exception {
		load(R.xml.level_c1_1);
		// A floating creation request for 3 random crystals, fired on the player as the game would
		// fire it.
		final ObjectCreationEventArguments args = (ObjectCreationEventArguments) BasicGameEventsPack.OBJECT_CREATION_REQUESTED.obtainArguments();
		args.setObjectId("object_crystal");
		args.setFloating(true);
		args.setRandomObjectsAmount(3);
		player().fireEvent(player(), BasicGameEventsPack.OBJECT_CREATION_REQUESTED, args);
		run(100);
		// the level's two crystals and three new ones, each with its own controller
		final List<LabyrinthObject> crystals = new ArrayList<LabyrinthObject>();
		((DelayedModificationList<TimeListener>) ReflectionHelpers.getField(data().getLevelController(), "timeListeners")).visitElements(listener -> {
			if (listener instanceof BasicController && "object_crystal".equals(((BasicController) listener).getTarget().getId())) {
				crystals.add(((BasicController) listener).getTarget());
			}
		});
		// Crystals are counted through their controllers among the time listeners; five
		// controllers over five distinct objects rules out one crystal shared by several
		// controllers.
		assertEquals(5, crystals.size());
		assertEquals(5, new HashSet<LabyrinthObject>(crystals).size());
	}

	@Test
	public void eachAiMovesItsMonsterAndKillsInOneTickCombine() throws Exception {
		load(R.xml.level_c1_2);
		final ArrayList<Monster> monsters = monsters();
		final HashMap<String, HashSet<String>> cells = new HashMap<String, HashSet<String>>();
		// Twenty samples 500 ms apart, each recording a monster's cell under its AI level.
		for (int t = 0; t < 20; t++) {
			for (Monster monster : monsters) {
				cells.computeIfAbsent(monster.getAiLevel(), ai -> new HashSet<String>()).add(monster.getX() + "," + monster.getY());
			}
			run(500);
		}
		// one monster of each AI, and each was seen on more than one cell
		assertEquals(cells.toString(), 4, cells.size());
		for (HashSet<String> seen : cells.values()) {
			assertTrue(cells.toString(), seen.size() > 1);
		}
		final int score = data().getScoreWatcher().getScore();
		// Two monsters killed within the same 100 ms run count as a double kill: the message
		// appears and at least 400 points are added.
		monsters.get(0).inflictDamage(1000);
		monsters.get(1).inflictDamage(1000);
		run(100);
		assertTrue(journal(), journal().contains(screen.getString(R.string.scores_double_kill_message)));
		assertTrue(data().getScoreWatcher().getScore() >= score + 400);
	}

}
