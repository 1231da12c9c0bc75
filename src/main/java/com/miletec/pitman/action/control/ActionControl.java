package com.miletec.pitman.action.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.Toast;

import com.miletec.framework.tnt.view.controller.effect.EffectsController;
import com.miletec.framework.util.tech.Point;
import com.miletec.framework.util.tech.report.BugReporter;
import com.miletec.framework.util.tech.report.SendBugReportDialogListener;
import com.miletec.pitman.R;
import com.miletec.pitman.action.data.ActionData;
import com.miletec.pitman.action.handler.HandlerPlugin;
import com.miletec.pitman.action.handler.PluginBasedHandler;
import com.miletec.pitman.controller.PlayerController;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.persistence.SavedGamesFileMappings;
import com.miletec.pitman.persistence.level.DBLevelSaver;

import java.util.ArrayList;

/**
* We use this class as a base class for classes, responsible for controlling
* gameplay. Except of core part (cycle methods), it contains part, responsible for
* user actions proccessing, such as moving player and auto player target
* configuration.
* 
* When the player cannot go to the next cell of the autopilot path, we just reset
* the remembered goal to allow user to resume his moves as he wants.
*/
public class ActionControl extends EventAdapter {
	/**
	 * Maximum handler msg id. Needed only when we create handler.
	 */
	protected final static int MAX_HANDLER_MESSAGE_WHAT = 8;
	
	/**
	 * Represents available player actions.
	 */
	public enum PlayerAction { PRIMARY_WEAPON, SECONDARY_WEAPON, PHONY }
	
	/**
	 * Defines current state of the game.
	 *
	 */
	protected enum ActionState {
		/**
		 * GAME lets start and resume schedule cycle ticks; PAUSED is set when cycle messages are
		 * dropped.
		 */
		GAME, PAUSED
	}
	
	/**
	 * Indicates whether specified controls should be added on the screen.
	 */
	private static boolean controlsOnScreenEnabled = false;
	
	/**
	 * Indicates whether we should enable player auto movements or not.
	 */
	private static boolean autopilotOn = true;
	
	/**
	 * Accessor method for {@link #controlsOnScreenEnabled}.
	 * @return {@link #controlsOnScreenEnabled}.
	 */
	public static boolean isControlsOnScreenEnabled() {
		return controlsOnScreenEnabled;
	}
	
	/**
	 * Accessor method for {@link #controlsOnScreenEnabled}.
	 * @param controlsOnScreenEnabled Value to set.
	 */
	public static void setControlsOnScreenEnabled(boolean controlsOnScreenEnabled) {
		ActionControl.controlsOnScreenEnabled = controlsOnScreenEnabled;
	}
	
	/**
	 * Accessor method for {@link #autopilotOn}.
	 * @return {@link #autopilotOn}.
	 */
	static boolean isAutopilotOn() {
		return autopilotOn;
	}
	
	/**
	 * Accessor method for {@link #autopilotOn}.
	 * @param autopilotOn Value to set.
	 */
	static void setAutopilotOn(boolean autopilotOn) {
		ActionControl.autopilotOn = autopilotOn;
	}
	
	/**
	 * Last time we realized {@link #cycle()} step. Millisec. 
	 */
	protected long time = 0;
	
	/**
	 * Current state of the game.
	 */
	protected ActionState state = ActionState.GAME;
	
	/**
	 * Current action context.
	 */
	protected ActionData ourContext = null;
	
	/**
	 * Handler driving the game cycle.
	 */
	protected PluginBasedHandler cycler = null;
	
	/**
	 * Current game activity.
	 */
	protected Activity activity = null;
	
	/**
	 * Path the autopilot moves the player along; the next cell is the last
	 * element. Cleared when user moves the player manually.
	 */
	protected ArrayList<com.miletec.framework.util.tech.Point> playerPath = 
		new ArrayList<com.miletec.framework.util.tech.Point>();
	
	/**
	 * This and next fields provide possibility to memorize last goal cell and
	 * prevent re-finding paths any time person clicks on the same (previous) cell.
	 */
	private int lastAutopilotX = -1;
	
	/**
	 * @see ActionControl#lastAutopilotX This is id for 'y' parameter of path target cell.
	 */
	private int lastAutopilotY = -1;
	
	/**
	 * Center of the goal cell highlight effect.
	 */
	private final Point effectCenter = new Point();
	
	/**
	 * We do not allow to touch screen very often: touches closer than 300 ms
	 * to the previous one are ignored.
	 */
	private long lastTouchEventTime = SystemClock.uptimeMillis();
	
	/**
	 * Duration of the goal cell highlight effect.
	 */
	private final long millisecondsToHighlightCell;
	
	/**
	 * Called on each cycle tick. Responsible for advancing the game time and
	 * performing other 'core' tasks.
	 */
	protected void cycle() {
		try {
			if (ourContext == null) {
				return;
			}
			
			long currentTime = SystemClock.uptimeMillis();
			// The step is capped at the configured tick delta, so a long stall such as a pause
			// does not advance game time in one large jump.
			long delta = Math.min(ourContext.getTimeDelta(), currentTime - time);
			
			// Updated before the controllers run, so the next delta counts from this tick's start.
			time = currentTime;
			
			// Rechecked because the time callbacks may end the game and clear ourContext through
			// cleanup().
			if (ourContext != null) {
				ourContext.getLevelController().timePassed(delta);
			}
			
			if (ourContext != null) {
				ourContext.getTimerTimeLine().timePassed(delta);
				
				autopilotPlayer();
			}
		} catch (Throwable e) {
			// Errors in one tick are reported by mail; the cycle handler then still schedules the
			// next tick.
			new BugReporter(e).reportViaEmail(activity, R.string.send_bug_report_title);
		}
	}
	
	private void autopilotPlayer() {
		PlayerController playerController = ourContext
				.getLevelController().getPlayerController();
		// The next step is taken only when the player has stopped, so moves are issued one cell at
		// a time.
		if (!playerPath.isEmpty() && !playerController.isInMotion()) {
			// Start moving
			com.miletec.framework.util.tech.Point nextPoint = playerPath.get(playerPath.size() - 1);
			boolean isMovePermitted = playerController.move(nextPoint.getX(), nextPoint.getY(), false);
			
			if (isMovePermitted) {
				// A cell is removed only after a move is accepted; a refused cell stays in the
				// list.
				playerPath.remove(playerPath.size() - 1);
				
				// Forgetting the goal at arrival lets a touch on the same cell plan a new path.
				if (playerPath.isEmpty()) {
					lastAutopilotX = -1;
					lastAutopilotY = -1;
				}
			} else {
				//	Player cannot go to this cell, so forget the goal
				lastAutopilotX = -1;
				lastAutopilotY = -1;
			}
		}
	}
	
	/**
	 * Time to finish our game and return a result.
	 * @param result Result to return.
	 * @param returnValues Some values to return.
	 */
	protected void finishGame(int result, Intent returnValues) {
		activity.setResult(result, returnValues);
		
		// Resources go before finish(), after the result is set, so the caller receives the result
		// even if cleanup throws.
		cleanup();
		
		activity.finish();
	}
	
	/**
	 * Method, called to release some resources and other stuff.
	 */
	protected void cleanup() {
		if (ourContext != null) {
			ourContext.releaseResources();
			// Cleared so cycle() and the other entry points stop acting on a released context.
			ourContext = null;
		}
	}
	
	/**
	 * We start our game from here.
	 */
	public void startAction() {
		// The handler is sized to message types up to MAX_HANDLER_MESSAGE_WHAT; all plugin ids
		// below are within 1..5.
		cycler = new PluginBasedHandler(MAX_HANDLER_MESSAGE_WHAT);
		
		// Ticks are spaced by the level's time delta; ourContext must be set before starting.
		cycleHandler = new ActionCycleHandlerPlugin(ourContext.getTimeDelta());
		
		cycler.addPlugin(new ActionStartHandlerPlugin());
		cycler.addPlugin(cycleHandler);
		cycler.addPlugin(new ActionPauseHandlerPlugin());
		cycler.addPlugin(new ActionResumeHandlerPlugin());
		cycler.addPlugin(new ActionSaveGameHandlerPlugin());
		
		cycler.sendEmptyMessage(ActionStartHandlerPlugin.HANDLER_MESSAGE_START);
	}
	
	/**
	 * Well, called when we want to pause our actions. Effectively - we
	 * just adds correspondent message to the handler and stop sounds.
	 */
	public void pauseAction() {
		if (cycler != null) {
			// Put at the front of the queue, so a pending cycle tick cannot run before the pause.
			cycler.sendMessageAtFrontOfQueue(cycler.obtainMessage(ActionPauseHandlerPlugin.HANDLER_MESSAGE_PAUSED));
		}
		
		if (ourContext != null){
			ourContext.stopAllSounds();
		}
	}
	
	/**
	 * This method will be called when we want to continue from
	 * pause. Effectively - we send correspodent message.
	 */
	public void continueAction()	{
		if (cycler != null) {
			cycler.sendEmptyMessage(ActionResumeHandlerPlugin.HANDLER_MESSAGE_RESUMED);
		}
	}
	
	/**
	 * Notify current level controller about moving command.
	 * 
	 * @param x X-axis component of moving.
	 * @param y Y-axis component of moving.
	 * @param moveWhileCan Whether player should go while it has direction.
	 */
	public void movePlayer(int x, int y, boolean moveWhileCan) {
		// Any manual move cancels the autopilot path and its remembered goal.
		lastAutopilotX = -1;
		lastAutopilotY = -1;
		playerPath.clear();
		
		if (ourContext != null) {
			ImageButton[] onScreenButtons = ourContext.getOnScreenButtons();
			for (int i = 0; i < onScreenButtons.length; i++) {
				// Clearing focus keeps the key events from the on-screen buttons.
				onScreenButtons[i].clearFocus();
			}
			
			//	We need to move our guy
			ourContext.getLevelController().getPlayerController().moveOrRotate(x, y, moveWhileCan);
		}
	}
	
	/**
	 * Moves the player if the key is one of navigation keys
	 * (D-pad or W, A, S, D).
	 * 
	 * @param keyCode Which key was pressed.
	 * @return <code>true</code> if the key was a navigation key.
	 */
	public boolean movePlayer(int keyCode) {
		boolean result = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_S:
			// Screen y grows downward, so down is +1 and up is -1.
			movePlayer(0, 1, false);
			result = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_W:
			movePlayer(0, -1, false);
			result = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_A:
			movePlayer(-1, 0, false);
			result = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_D:
			movePlayer(1, 0, false);
			result = true;
			break;
		}
		
		return result;
	}
	
	/**
	 * Notify current level controller about player doing special action.
	 * 
	 * @param action What player should do.
	 */
	public void makePlayerDoSmth(PlayerAction action) {
		if (ourContext != null && ourContext.getLevelController() != null) {
			if (ourContext.getLevelController().getPlayerController() != null) {
				//	We need to fire
				switch (action) {
				case PRIMARY_WEAPON:
					ourContext.getLevelController().getPlayerController().usePrimaryWeapon();
					break;
				case SECONDARY_WEAPON:
					ourContext.getLevelController().getPlayerController().useSecondaryWeapon();
					break;
				default:
					//	NOP
				}
			}
		}
	}
	
	/**
	 * Finds a path for the player to the cell under the given screen point and
	 * remembers it, so that {@link ActionControl#cycle()} moves the player along it.
	 * 
	 * @param x X-coord of the touched screen point.
	 * @param y Y-coord of the touched screen point.
	 */
	public void autopilotPlayerTo(int x, int y) {
		if (!autopilotOn) {
			return;
		}
		
		long currentTime = SystemClock.uptimeMillis();
		
		// Touches less than 300 ms after the previous accepted one are dropped; a dropped touch
		// does not reset the timer.
		if (300 <= currentTime - lastTouchEventTime) {
			lastTouchEventTime = SystemClock.uptimeMillis();
		} else {
			return;
		}
		
		if (ourContext != null && ourContext.getLevelController() != null) {
			if (ourContext.getLevelController().getPlayerController() != null) {
				LabyrinthObject player = ourContext.getLevelController()
						.getPlayerController().getTarget();
				android.graphics.Point resultingPoint = 
					ourContext.getRenderingSystem().getCamera().getCell(x, y);
				
				// A touch on the same goal cell as before does not search the path again.
				if (lastAutopilotX != resultingPoint.x || lastAutopilotY != resultingPoint.y) {				
					ourContext.getPlayerPathFinder().setGoalCell(resultingPoint.x, resultingPoint.y);
					ArrayList<com.miletec.framework.util.tech.Point> ourPlayerPath =
						ourContext.getPlayerPathFinder().findPath(player.getX(), player.getY());
					// An empty path means the cell cannot be reached; then the old path and goal
					// stay as they were.
					if (!ourPlayerPath.isEmpty()) {
						//	Make pretty picture and update last position
						effectCenter.set(resultingPoint.x, resultingPoint.y);
						playerPath.clear();
						playerPath.addAll(ourPlayerPath);
						EffectsController effectsController = ourContext.getRenderingSystem().getEffectsController();
						effectsController.createEffect(effectCenter, 
								millisecondsToHighlightCell, "com.miletec.framework.tnt.view.controller.effect.EffectCellHighlight");
						
						// The goal is remembered only when a path was found.
						lastAutopilotX = resultingPoint.x;
						lastAutopilotY = resultingPoint.y;
					}
				}
			}
		}
	}
	
	/**
	 * Trivial constructor. 
	 * 
	 * @param activity Sets it to correspondent field.
	 */
	public ActionControl(Activity activity) {
		super();
		this.activity = activity;
		time = SystemClock.uptimeMillis();
		// The highlight time comes from a string resource and must parse as an integer, or the
		// constructor throws.
		millisecondsToHighlightCell = 
			Integer.parseInt(activity.getResources().getString(R.string.misc_cell_highlight_time));
	}
	
	/**
	 * Handles the game start.
	 */
	protected class ActionStartHandlerPlugin implements HandlerPlugin {
		/**
		 * We use this message type as a signal to start cycling the game.
		 */
		public static final int HANDLER_MESSAGE_START = 1;

		public void handleMessage(Message msg) {
			time = SystemClock.uptimeMillis();
			// The game view replaces the screen only when the start message is handled.
			activity.setContentView(ourContext.getView());
			
			// A pause that arrives before the start leaves the game without ticks until resume.
			if (ActionState.GAME == state)
				cycler.sendEmptyMessage(ActionCycleHandlerPlugin.HANDLER_MESSAGE_CYCLE);
		}
		
		public int getMessageType() {
			return HANDLER_MESSAGE_START;
		}
	}
	
	/**
	 * Handles game cycle ticks and schedules the next one.
	 */
	protected class ActionCycleHandlerPlugin implements HandlerPlugin {
		public static final int HANDLER_MESSAGE_CYCLE = 3;
		/**
		 * Overwritten by the constructor; 50 is never used.
		 */
		private int delayTime = 50;
		
		public ActionCycleHandlerPlugin(int delayTime) {
			this.delayTime = delayTime;
		}

		public static final int NULL_MOVING_DIRECTION = -1;
		
		/**
		 * If some direction is set here, we must call correspondent directions handler.
		 * Default value is <code>-1</code>.
		 */
		private int continiousPlayerMovingDirection = NULL_MOVING_DIRECTION;

		/**
		 * Called (from external code) when player begins continious run.
		 * 
		 * @param direction Direction in which player is running.
		 */
		public void startPlayerMotion(int direction) {
			continiousPlayerMovingDirection = direction;
		}
		
		/**
		 * Complement method for {@link #startPlayerMotion(int)}.
		 */
		public void stopPlayerMotion() {
			continiousPlayerMovingDirection = NULL_MOVING_DIRECTION;
		}

		public void handleMessage(Message msg) {
			try {
				cycle();
				
				if (NULL_MOVING_DIRECTION != continiousPlayerMovingDirection) {
					// Feeds the stored value through the key code mapping, so it must be a
					// KeyEvent key code; other values do nothing.
					movePlayer(continiousPlayerMovingDirection);
				}
				
				//	Ask Android to perform redraw
				if (null != ourContext) {
					ourContext.getView().invalidate();
				}
				
				// Rescheduled only after a tick succeeds; an exception stops the loop and shows a
				// report dialog.
				cycler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CYCLE, delayTime);
			} catch (Throwable e) {
				e.printStackTrace(System.err);
				
				BugReporter.createSendReportRequestDialog(activity, 
						new SendBugReportDialogListener(activity, e, R.string.send_bug_report_title)).show();	
			}
		}
		
		public int getMessageType() {
			return HANDLER_MESSAGE_CYCLE;
		}
	}
	
	/**
	 * This class responis for handling pause requests.
	 */
	protected class ActionPauseHandlerPlugin implements HandlerPlugin {
		protected final static int HANDLER_MESSAGE_PAUSED = 4;

		public void handleMessage(Message msg) {
			state = ActionState.PAUSED;
			// Dropping queued ticks stops the loop, since each tick schedules the next.
			cycler.removeMessages(ActionCycleHandlerPlugin.HANDLER_MESSAGE_CYCLE);
		}
		
		public int getMessageType() {
			return HANDLER_MESSAGE_PAUSED;
		}
	}
	
	/**
	 * This class responis for handling resume requests.
	 */
	protected class ActionResumeHandlerPlugin implements HandlerPlugin {
		/**
		 * We use this message type to resume the game.
		 */
		public static final int HANDLER_MESSAGE_RESUMED = 2;

		public void handleMessage(Message msg) {
			state = ActionState.GAME;
			// Resuming while already running adds a second tick chain, which doubles the tick
			// rate.
			cycler.sendEmptyMessage(ActionCycleHandlerPlugin.HANDLER_MESSAGE_CYCLE);
		}
		
		public int getMessageType() {
			return HANDLER_MESSAGE_RESUMED;
		}
	}
	
	/**
	 * This class is responsible for handling of game saving.
	 */
	protected class ActionSaveGameHandlerPlugin implements HandlerPlugin {
		/**
		 * We use this message type to save the game.
		 */
		public static final int HANDLER_MESSAGE_SAVE_GAME = 5;

		public void handleMessage(Message msg) {
			DBLevelSaver dbLevelSaver = new DBLevelSaver(activity, 
					SavedGamesFileMappings.getDBNameBySaveId(SavedGamesFileMappings.DEFAULT_AUTOSAVE_SLOT), ourContext);
			
			ourContext.getPersistanceConfigurator().configureLevelSaver(dbLevelSaver);
			dbLevelSaver.performSave();
			
			Toast gameSavedToast = Toast.makeText(activity, "Game Saved", Toast.LENGTH_LONG);
			
			gameSavedToast.show();
		}
		
		public int getMessageType() {
			return HANDLER_MESSAGE_SAVE_GAME;
		}
	}
	
	/**
	 * This object is responsible for handling of ticks.
	 */
	protected ActionCycleHandlerPlugin cycleHandler;

	/**
	 * Accessor for the {@link ActionControl#ourContext} field.
	 * @return The field value.
	 */
	public ActionData getOurContext() {
		return ourContext;
	}
}
