/*
 * Runs one game level: shows a splash screen with a random hint and an animated progress bar while
 * an AsyncTask builds the GameActionControl in the background. When loading ends, onPostExecute
 * publishes the control on the UI thread and posts a start message; WatchHandler then starts the
 * action and ends the progress redraw loop. Lifecycle, key, menu and touch callbacks act on the
 * game only once actionControl is non-null, forwarding pause, resume, rendering resource cleanup
 * and restore, on-screen control layout and player input to it. onSaveInstanceState saves the
 * running level to the autosave database and stores the autosave slot as the level id, so a
 * recreated activity loads from it. Info dialogs are requested through the handler so any thread
 * can ask for one.
 */
package com.miletec.pitman;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miletec.framework.util.system.Info;
import com.miletec.framework.util.tech.report.BugReporter;
import com.miletec.pitman.action.control.ActionControl;
import com.miletec.pitman.action.control.GameActionControl;
import com.miletec.pitman.action.data.ActionData;
import com.miletec.pitman.action.data.GameActionData;
import com.miletec.pitman.persistence.SavedGamesFileMappings;
import com.miletec.pitman.persistence.level.DBLevelSaver;
import com.miletec.pitman.util.game.Hints;
import com.miletec.pitman.util.tech.ActionControlHolder;
import com.miletec.pitman.util.tech.InfoDialogLauncherTool;
import com.miletec.pitman.util.tech.ScreenOffListener;
import com.miletec.pitman.view.LoadingContext;
import com.miletec.pitman.view.ui.dialogs.InfoDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class GameActionScreen extends Activity implements ActionControlHolder {
	/**
	 * Only the starting capacity of the loading bitmap list; the list grows past it if more are
	 * created.
	 */
	private static final int EXPECTED_BITMAPS_COUNT = 200;

	/**
	 * Menu item ids, added in onCreateOptionsMenu and matched in onMenuItemSelected.
	 */
	public static final int MENU_ITEM_FINISH = 1;
	public static final int MENU_ITEM_CONTINUE_GAME = 2;
	public static final int MENU_ITEM_SETTINGS = 3; 
	/*
	 * Handler messages 
	 */
	private static final int HANDLER_MESSAGE_START_GAME = 1;
	private static final int HANDLER_MESSAGE_UPDATE_PROGRESS_BAR = 2;
	private static final int HANDLER_MESSAGE_ERROR_DURING_LOAD = 3;
	private static final int HANDLER_MESSAGE_SHOW_INFO = 4;
	
	/**
	 * Bundle key carrying the dialog text from infoDialogLauncherTool to WatchHandler.
	 */
	private static final String MESSAGE_PARAMETER_INFO_MESSAGE_KEY = "info_text";
	/**
	 * Milliseconds between progress bar redraws while the splash screen is up.
	 */
	private static final int UPDATE_DELAY = 100;
	
	/**
	 * Non-null while the level loads; onPostExecute clears it, which re-enables the back key and
	 * state saving.
	 */
	private AsyncTask<Void, Void, Void> levelLoading = null;
	/**
	 * Written by the loading thread and read by WatchHandler when the load error message arrives.
	 */
	private Throwable loadingError = null;
	/** Progress bar of the splash screen; null once the game has started. */
	private View progressRenderer; 
	private InfoDialog infoDialog = null;
	
	/**
	 * Created with the activity, so it is bound to the main thread's looper and handleMessage can
	 * touch views.
	 */
	private WatchHandler handler = new WatchHandler();
	/**
	 * Reusable implementation of {@link InfoDialogLauncherTool}, which shows a dialog with a given text by posting
	 * a message to this activity's handler.
	 */
	private InfoDialogLauncherTool infoDialogLauncherTool = new InfoDialogLauncherTool() {
		@Override
		public void showMe(final String infoText) {
			// Posting instead of showing directly lets callers such as the loading thread get the
			// dialog shown on the handler's thread.
			final Message requestToShow = new Message();
			requestToShow.what = HANDLER_MESSAGE_SHOW_INFO;
			final Bundle infoTextParameter = new Bundle();
			infoTextParameter.putString(MESSAGE_PARAMETER_INFO_MESSAGE_KEY, infoText);
			requestToShow.setData(infoTextParameter);
			handler.sendMessage(requestToShow);			
		}
	};
	/**
	 * Reference to a main control logic "facade" of this screen (it performs manipulation of current action and view).
	 */
	private GameActionControl actionControl = null;
	//loading parameter values
	private int levelXmlId = 0;
	private int ambientSoundsFileId = 0;
	/**
	 * Null means no images are ignored; the loader turns it into an empty set.
	 */
	private String[] imagesToIgnore = null;
	
	/**
	 * Listener of "screen off"/"screen on" events, which is dedicated to be listening in context of this activity. It still
	 * has to be attached and detached manually in proper methods of 'Activity'.
	 */
	private final ScreenOffListener screenOffListener = new ScreenOffListener(); 
	
	@Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Any throwable during setup is printed and offered to the user as an email bug report;
        // the splash screen stays.
        try {
        	setupSplashScreen();
        	
        	Bundle savedData = savedInstanceState;
        	if( null == savedData || !savedData.containsKey(GameActionData.PARAMETER_LEVEL_ID) ) {
        		//it's a regular startup, or a restart during loading, which saves no state
        		savedData = getIntent().getExtras();
        	}
        	// Gets whatever the source holds under the level key: the caller's level id from the
        	// intent, or the autosave slot written by onSaveInstanceState; either goes unchanged
        	// to GameActionControl.
        	levelXmlId = savedData.getInt(GameActionData.PARAMETER_LEVEL_ID);
        	ambientSoundsFileId = savedData.getInt(GameActionData.PARAMETER_AMBIENT_SOUNDS_ID);
        	imagesToIgnore = savedData.getStringArray(GameActionData.PARAMETER_IMAGES_TO_IGNORE_ID);
        	// Created before loading starts, so a SHOW_INFO message sent during loading finds it.
        	infoDialog = new InfoDialog(this);
        	levelLoading = new AsyncTask<Void, Void, Void>(){
        		private ArrayList<Bitmap> bitmapsCreatedDuringLoading;
        		private GameActionControl loadedControl;
        		
        		@Override
        		protected void onPostExecute(final Void result) {
        			// Runs on the UI thread, also after a caught load error because doInBackground
        			// still returns; loadedControl is then null if the constructor threw.
        			actionControl = loadedControl;
        			handler.sendEmptyMessage( HANDLER_MESSAGE_START_GAME );
        			levelLoading = null;
        			// Drops only this task's reference to the bitmap list.
        			bitmapsCreatedDuringLoading = null;
        		}
        		
        		@Override
				protected Void doInBackground(Void... arg0) {
        			try {
        				final HashSet<String> imagesToNotUse = null == imagesToIgnore ? new HashSet<String>() : new HashSet<String>(Arrays.asList(imagesToIgnore));
        				bitmapsCreatedDuringLoading = new ArrayList<Bitmap>(EXPECTED_BITMAPS_COUNT);
                    	final LoadingContext loadingContext = new LoadingContext(imagesToNotUse, bitmapsCreatedDuringLoading);
        				// Handed to actionControl on the UI thread once loaded, so onResume, onKeyDown
        				// and the other UI callbacks never use it while it is still loading.
        				loadedControl = new GameActionControl(
            					GameActionScreen.this,
            					loadingContext,
            					levelXmlId,
            					ambientSoundsFileId,
            					infoDialogLauncherTool
    					);
						// Restores rendering resources on the loading thread, before the game
						// starts.
						loadedControl.getOurContext().getRenderingSystem().restoreResources();
        			} catch( final Throwable e ) {
						// Any throwable, errors included, is kept for WatchHandler, which prints
						// it and shows a toast.
						loadingError = e;
        				handler.sendEmptyMessage( HANDLER_MESSAGE_ERROR_DURING_LOAD );
        			}
        			return null;
				}
        	};
        	levelLoading.execute();
        } catch( final Throwable e ) {
        	e.printStackTrace(System.err);
    		final BugReporter bugReporter = new BugReporter(e);
    		bugReporter.reportViaEmail(this, R.string.send_bug_report_title);
        }
    }
	/**
	 * Initialization of view content, which is shown before the main one, when game is started.
	 */
	private void setupSplashScreen() {
		setContentView(R.layout.splash);

		final TextView hintTxt = (TextView) findViewById(R.id.splash_hint_txt);
		hintTxt.setText(getString(R.string.hint) + " " + Hints.getRandomHint(this));
    	progressRenderer = findViewById(R.id.progress_bar);
    	// Starts the redraw loop; WatchHandler re-posts this message every UPDATE_DELAY ms until
    	// progressRenderer is null.
    	handler.sendEmptyMessage( HANDLER_MESSAGE_UPDATE_PROGRESS_BAR );			
	}

	@Override
    protected void onPause() {
    	super.onPause();
    	// Paired with startListen in onResume.
    	screenOffListener.stopListen(this);
    	if( null != actionControl ) {
    		actionControl.pauseAction();
    		if( null != actionControl.getOurContext() ) {
    			// Secondary rendering resources are freed while paused; onResume calls
    			// restoreResources again.
    			actionControl.getOurContext().getRenderingSystem().cleanUpSecondaryResources();
    		}
    	}
    }
	
	/**
	 * @param isScreenControlsOn whether on-screen controls are shown in the recreated view.
	 */
	private void setOnScreenControls(final boolean isScreenControlsOn) {
		// The view is rebuilt first and then set as content, so the new view replaces the old one.
		actionControl.getOurContext().recreateView(isScreenControlsOn);
		setContentView( actionControl.getOurContext().getView() );
	}
		
	private void setOnScreenControls() {
		// Any non-portrait orientation hides on-screen controls; in portrait they follow
		// ActionControl.isControlsOnScreenEnabled().
		if (Configuration.ORIENTATION_PORTRAIT != Info.getScreenOrientation(this)) {
			setOnScreenControls(false);
		} else if (Configuration.ORIENTATION_PORTRAIT == Info.getScreenOrientation(this)) {
			setOnScreenControls(ActionControl.isControlsOnScreenEnabled());
		}			
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Before loading ends there is no game view to rebuild.
		if( null != actionControl ) {
			setOnScreenControls();
		}
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	screenOffListener.startListen(this);
    	// During loading only the screen-off listener is attached; the game is neither resumed nor
    	// given a view.
    	if( null != actionControl ) {
    		setOnScreenControls();
            actionControl.getOurContext().getRenderingSystem().restoreResources();
    	    actionControl.continueAction();
    	}
    }
    
    @Override
    protected void onDestroy() {
    	if( null != actionControl && null != actionControl.getOurContext() ) {
            // Tells the rendering system before super.onDestroy runs.
            actionControl.getOurContext().getRenderingSystem().activityIsDestroying();
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
    	// Nothing is saved during loading, so a recreate falls back to the intent extras.
    	if( null == levelLoading ) {
        	// The level key holds the autosave slot instead of the level's xml id; onCreate passes
        	// it on as the level id.
        	outState.putInt(GameActionData.PARAMETER_LEVEL_ID, SavedGamesFileMappings.DEFAULT_AUTOSAVE_SLOT);
        	outState.putInt(GameActionData.PARAMETER_AMBIENT_SOUNDS_ID, ambientSoundsFileId);
        	outState.putStringArray(GameActionData.PARAMETER_IMAGES_TO_IGNORE_ID, imagesToIgnore);
        	if( null != actionControl ) {
        		// The action is paused before the level is written. The database name comes from
        		// the slot, and the level's persistence configurator sets up the saver before
        		// performSave.
        		actionControl.pauseAction();
        		final ActionData ourContext = actionControl.getOurContext();
        		final DBLevelSaver levelSaver = new DBLevelSaver(
        				this,
        				SavedGamesFileMappings.getDBNameBySaveId( SavedGamesFileMappings.DEFAULT_AUTOSAVE_SLOT ),
        				ourContext
            	);
            	ourContext.getPersistanceConfigurator().configureLevelSaver(levelSaver);
        		levelSaver.performSave();
        	}
    	}
    }
	
	@Override
	public ActionControl getHoldable() {
		return actionControl;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed during loading so it cannot leave the screen mid-load.
		if( null != levelLoading && KeyEvent.KEYCODE_BACK == keyCode ) {
			//there is ongoing loading, and back button is pressed - ignore it
			return true;
		}
		if( null != actionControl ) {
    		// Movement keys come first; a key movePlayer handles is not checked below.
    		if( actionControl.movePlayer(keyCode) ) {
    			return true;
    		}
    		switch( keyCode ) {
    		case KeyEvent.KEYCODE_BACK:
        		actionControl.finishGame(GameActionData.RETURN_CANCELED);
        		return true;
        	case KeyEvent.KEYCODE_MENU:
        		// Consumed while the splash is up, so no menu opens; otherwise the game pauses and
        		// super.onKeyDown goes on with the key.
        		if( progressRenderer != null ) {
        			return true;
        		}
        		actionControl.pauseAction();
        		break;
            // Fire keys: DPAD center and space use the primary weapon; call, G and period use the
            // secondary one.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
                actionControl.makePlayerDoSmth(ActionControl.PlayerAction.PRIMARY_WEAPON);
            	return true;
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_G:
            case KeyEvent.KEYCODE_PERIOD:
            	actionControl.makePlayerDoSmth(ActionControl.PlayerAction.SECONDARY_WEAPON);
            	return true;
    		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	menu.add(Menu.NONE, MENU_ITEM_FINISH, Menu.NONE, R.string.action_exit);
    	menu.add(Menu.NONE, MENU_ITEM_CONTINUE_GAME, Menu.NONE, R.string.continue_game);
    	menu.add(Menu.NONE, MENU_ITEM_SETTINGS, Menu.NONE, R.string.settings);
    	return true;
	}

	@Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// Menu choices act only after the game has started and a control exists; the method
		// returns true either way.
		if( null == progressRenderer && null != actionControl ) {
    		switch( item.getItemId() ) {
    		case MENU_ITEM_FINISH:
    			actionControl.finishGame(GameActionData.RETURN_CANCELED);
    			break;
    		case MENU_ITEM_CONTINUE_GAME:
    			actionControl.continueAction();
    			break;
    		case MENU_ITEM_SETTINGS:
    			startActivity( new Intent(this, OptionsScreen.class) );
    		}
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean result = false;
		if( null != actionControl ) {
			// Touch coordinates are cut to whole pixels and used as the autopilot target; once a
			// control exists every touch event is consumed.
			actionControl.autopilotPlayerTo( (int)event.getX(), (int)event.getY() );
			result = true;
		}
		return result;
	}

	private class WatchHandler extends Handler {
		@Override
		public void handleMessage(final Message message) {
			switch( message.what ) {
			case HANDLER_MESSAGE_UPDATE_PROGRESS_BAR:
				if (progressRenderer != null) {
						progressRenderer.invalidate();
						// Re-posts itself, redrawing the bar every 100 ms until progressRenderer
						// is cleared.
						sendEmptyMessageDelayed(HANDLER_MESSAGE_UPDATE_PROGRESS_BAR, UPDATE_DELAY);
				}
				break;
			case HANDLER_MESSAGE_START_GAME:
				if( null != actionControl ) {
					actionControl.startAction();
				}
				// Clearing progressRenderer ends the redraw loop and unlocks the menu;
				// removeMessages drops an already queued redraw.
				progressRenderer = null;
				removeMessages(HANDLER_MESSAGE_UPDATE_PROGRESS_BAR);
				break;
			case HANDLER_MESSAGE_ERROR_DURING_LOAD:
				if( null != loadingError ) {
					loadingError.printStackTrace();
				}
				// Only shows a long toast; no other state changes here.
				Toast.makeText(GameActionScreen.this, R.string.screen_game_action_internal_error, Toast.LENGTH_LONG).show();
				break;
			case HANDLER_MESSAGE_SHOW_INFO:
				final String infoText = message.getData().getString(MESSAGE_PARAMETER_INFO_MESSAGE_KEY);
				// Null, empty or whitespace-only text shows no dialog.
				if( null != infoText && infoText.trim().length() != 0 ) {
					infoDialog.setInfoText( infoText );
					infoDialog.show();
				}
				break;
			}
		}
	}
}
