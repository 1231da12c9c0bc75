package com.miletec.pitman.action.control;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.miletec.framework.util.system.Info;
import com.miletec.pitman.R;
import com.miletec.pitman.action.data.GameActionData;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.logic.score.ScoreWatcher;
import com.miletec.pitman.util.game.ActionControlHelper;
import com.miletec.pitman.util.tech.InfoDialogLauncherTool;
import com.miletec.pitman.view.LoadingContext;
import com.miletec.pitman.view.controller.hud.StatElementUpdater;

/**
 * Controls one mission: loads it, ends it with a win when the player finds the exit or a loss
 * when the player dies, and takes input from the on-screen buttons.
 */
public class GameActionControl extends ActionControl {
	/**
	 * Extra of the result intent holding the mission score.
	 */
	private static final String RESULT_MISSION_SCORE = "com.miletec.pitman.MissionResults.MissionScore";

	/**
	 * Level resource id (or saved game id) being played.
	 */
	private final int levelId;

	/**
	 * Loads the level and builds the game session.
	 * 
	 * @param activity Game activity.
	 * @param loadingContext Loading context.
	 * @param levelId ID of the level resource, or a non-positive saved game id.
	 * @param ambientSoundsId ID of the ambient sounds XML, 0 for none.
	 * @param infoDialogLauncher Tool for showing info dialogs.
	 */
	public GameActionControl(Activity activity, LoadingContext loadingContext, int levelId, int ambientSoundsId,
			InfoDialogLauncherTool infoDialogLauncher) {
		super(activity);
		this.levelId = levelId;
		// Landscape always hides on-screen controls.
		final GameActionData data = new GameActionData(activity, loadingContext, levelId, ambientSoundsId, infoDialogLauncher,
				isControlsOnScreenEnabled() && Configuration.ORIENTATION_PORTRAIT == Info.getScreenOrientation(activity));
		// Set before this object is registered as a listener, so the finishGame and
		// makePlayerDoSmth guards pass once events arrive.
		ourContext = data;
		data.getLevelController().addEventListener(this);

		final Resources res = activity.getResources();
		final ScoreWatcher scoreWatcher = data.getScoreWatcher();
		final StatElementUpdater scoresElement = new StatElementUpdater(
				data.getRenderingSystem().getSpriteBitmap(R.string.hud_icon_scores, res), scoreWatcher.getScore());
		data.getHudController().addStatElement(scoresElement, res.getDimensionPixelSize(R.dimen.hud_status_panel_cell_width_scores));
		// The HUD element starts from the current score, and the watcher updates it from here on.
		scoreWatcher.setScoreUpdater(scoresElement);
		// Kills of one tick are settled together, so they can earn a combo.
		data.getLevelController().registerTimeListener(new TimeListener() {
			@Override
			public void timePassed(long delta) {
				// delta is not used; only the tick itself matters.
				scoreWatcher.click();
			}
		});
		data.setOnScreenButtonsListener(new OnScreenButtonsListener());
	}

	@Override
	public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
		if (source instanceof Player) {
			if (BasicGameEventsPack.EXIT_FOUND == event) {
				finishGame(GameActionData.RETURN_WIN);
			} else if (BasicGameEventsPack.DEATH == event) {
				finishGame(GameActionData.RETURN_LOST);
			}
		}
	}

	/**
	 * Ends the game returning the result and the mission score.
	 * @param result One of GameActionData.RETURN_* codes.
	 */
	public void finishGame(int result) {
		// Does nothing while no game data is set.
		if (ourContext == null) {
			return;
		}
		final ScoreWatcher scoreWatcher = ((GameActionData) ourContext).getScoreWatcher();
		// Settles pending kills so that the returned score includes them.
		scoreWatcher.click();
		final Intent returnValues = new Intent();
		returnValues.putExtra(RESULT_MISSION_SCORE, scoreWatcher.getScore());
		ActionControlHelper.killDBForLevel(activity, levelId);
		finishGame(result, returnValues);
	}

	/**
	 * Weapons are used only once the score reaches their thresholds.
	 */
	@Override
	public void makePlayerDoSmth(PlayerAction action) {
		if (ourContext == null) {
			return;
		}
		final GameActionData data = (GameActionData) ourContext;
		// A blocked weapon action is dropped, not queued.
		if ((PlayerAction.PRIMARY_WEAPON == action && !data.canUsePrimaryWeapon())
				|| (PlayerAction.SECONDARY_WEAPON == action && !data.canUseSecondaryWeapon())) {
			return;
		}
		super.makePlayerDoSmth(action);
	}

	/**
	 * Arrows move the player while held, as the D-pad keys do; fire buttons shoot on press.
	 */
	private final class OnScreenButtonsListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getActionMasked();
			// Any release or cancel stops the motion, whichever button it came from.
			if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
				// Touches may arrive while no cycle handler is set.
				if (cycleHandler != null) {
					cycleHandler.stopPlayerMotion();
				}
			} else if (MotionEvent.ACTION_DOWN == action) {
				final int id = v.getId();
				if (R.id.action_screen_button_fire == id) {
					makePlayerDoSmth(PlayerAction.PRIMARY_WEAPON);
				} else if (R.id.action_screen_button_fire_backward == id) {
					makePlayerDoSmth(PlayerAction.SECONDARY_WEAPON);
				} else {
					// Any id not matched here moves right, so a new button needs its own branch.
					final int keyCode = R.id.action_screen_button_up == id ? KeyEvent.KEYCODE_DPAD_UP
							: R.id.action_screen_button_down == id ? KeyEvent.KEYCODE_DPAD_DOWN
							: R.id.action_screen_button_left == id ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
					// One step at once on press; the cycle handler carries the motion on while the
					// button is held.
					movePlayer(keyCode);
					if (cycleHandler != null) {
						cycleHandler.startPlayerMotion(keyCode);
					}
				}
			}
			// The button still handles the touch, to show its pressed state.
			return false;
		}
	}
}
