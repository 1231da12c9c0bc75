package com.miletec.pitman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miletec.pitman.action.control.GameActionControl;
import com.miletec.pitman.action.control.ScreenControlsOnOffListener;
import com.miletec.pitman.action.data.GameActionData;
import com.miletec.pitman.controller.LevelController;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.view.ui.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Plays missions on GameActionScreen as the campaign gallery starts it; the level loads on the
 * background task, which each test runs by hand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActionScreenTest {
	private static final String SCORE = "com.miletec.pitman.MissionResults.MissionScore";
	private final ArrayList<Runnable> loading = new ArrayList<Runnable>();
	private ActivityController<GameActionScreen> activity;
	private GameActionScreen screen;

	@Before
	public void setUp() {
		Robolectric.setupActivity(MainMenuScreen.class);
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
	}

	private void start(final int levelId) {
		activity = Robolectric.buildActivity(GameActionScreen.class, new Intent(RuntimeEnvironment.getApplication(), GameActionScreen.class)
				.putExtra(GameActionData.PARAMETER_LEVEL_ID, levelId)
				.putExtra(GameActionData.PARAMETER_AMBIENT_SOUNDS_ID, R.xml.sounds_ambient_set_1)
				.putExtra(GameActionData.PARAMETER_IMAGES_TO_IGNORE_ID, (String[]) null));
		screen = activity.setup().get();
	}

	private void load(final int levelId) {
		start(levelId);
		loading.remove(0).run();
		run(1000);
	}

	private static void run(final long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private void press(final int... keys) {
		for (int key : keys) {
			screen.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
			run(500);
		}
	}

	private void touch(final View view, final int x, final int y) {
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		run(500);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private GameActionControl control() {
		return ReflectionHelpers.getField(screen, "actionControl");
	}

	private GameActionData data() {
		return (GameActionData) control().getOurContext();
	}

	private LevelController levelController() {
		return data().getLevelController();
	}

	private LabyrinthObject player() {
		return levelController().getPlayerController().getTarget();
	}

	private int lives() {
		return Player.PROPERTY_LIVES.getInteger(player());
	}

	private String state() {
		return ReflectionHelpers.getField(control(), "state").toString();
	}

	private SoundPool sounds() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(data(), "audioManager"), "soundsPool");
	}

	@Test
	public void loadsDrawsAndKeysPlayToTheExit() throws Exception {
		start(R.xml.level_c1_1);
		final String hint = ((TextView) screen.findViewById(R.id.splash_hint_txt)).getText().toString();
		assertTrue(hint, hint.startsWith(screen.getString(R.string.hint) + " ") && hint.length() > 6);
		assertTrue(screen.findViewById(R.id.progress_bar) instanceof ProgressView);
		loading.remove(0).run();
		run(1000);
		assertNull(screen.findViewById(R.id.progress_bar));
		GameStart.saveScreen(screen, "game_action");

		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D);
		assertEquals(1, player().getX());
		assertEquals(1, data().getScoreWatcher().getScore());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, player().getX());
		assertEquals(26, data().getScoreWatcher().getScore());
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_A);
		assertEquals(6, player().getX());
		// forward flies left along the dug tunnel and blows up the soil under its end
		press(KeyEvent.KEYCODE_SPACE);
		GameStart.saveScreen(screen, "game_action_fire");
		run(2500);
		assertNull(data().getLevel().getObject(0, 1));
		// backward from facing the exit: the way behind is open
		press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_G);
		assertEquals(2, shadowOf(sounds()).getResourcePlaybacks(R.raw.sound_shoot).size());
		run(2500);

		final int score = data().getScoreWatcher().getScore();
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(screen.isFinishing());
		assertEquals(GameActionData.RETURN_WIN, shadowOf(screen).getResultCode());
		assertEquals(score, shadowOf(screen).getResultIntent().getIntExtra(SCORE, -1));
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
		run(3000);
		assertEquals(4, player().getX());
		assertEquals(0, player().getY());
		assertEquals(27, data().getScoreWatcher().getScore());
	}

	@Test
	public void lastLifeLostEndsTheMission() throws Exception {
		load(R.xml.level_c1_1);
		for (int lives = 3; lives > 0; lives--) {
			assertEquals(lives, lives());
			// the backward shot stops at the wall behind and its blast hits the player
			press(KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_G);
			run(2500);
		}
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
		press(KeyEvent.KEYCODE_MENU);
		assertEquals("PAUSED", state());
		shadowOf(screen).clickMenuItem(GameActionScreen.MENU_ITEM_CONTINUE_GAME);
		run(100);
		assertEquals("GAME", state());
		shadowOf(screen).clickMenuItem(GameActionScreen.MENU_ITEM_SETTINGS);
		assertEquals(OptionsScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		activity.pause();
		run(100);
		assertEquals("PAUSED", state());
		activity.resume();
		run(100);
		assertEquals("GAME", state());
		screen.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		run(100);
		assertEquals("PAUSED", state());

		press(KeyEvent.KEYCODE_BACK);
		assertEquals(GameActionData.RETURN_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra(SCORE, -1));
	}

	@Test
	public void onScreenControlsInPortraitAndCrashReports() throws Exception {
		new ScreenControlsOnOffListener().optionChanged(true);
		load(R.xml.level_c1_1);
		touch(screen.findViewById(R.id.action_screen_button_down), 5, 5);
		run(1000);
		assertEquals(1, player().getY());
		touch(screen.findViewById(R.id.action_screen_button_fire), 5, 5);
		GameStart.saveScreen(screen, "game_action_buttons");

		// an error in a tick goes straight to the mail chooser
		levelController().registerTimeListener(new TimeListener() {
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
		levelController().addEventListener(new EventAdapter() {
			@Override
			public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
				if (source instanceof Player && BasicGameEventsPack.MOVE_INITIATED == event) {
					throw new IllegalStateException("move");
				}
			}
		});
		final long now = SystemClock.uptimeMillis();
		screen.findViewById(R.id.action_screen_button_up).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		run(100);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.send_bug_report_question), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		RuntimeEnvironment.setQualifiers("+land");
		activity.configurationChange(screen.getResources().getConfiguration());
		assertNull(screen.findViewById(R.id.action_screen_buttons));
		assertFalse(data().getView() instanceof android.view.ViewGroup);
	}
}
