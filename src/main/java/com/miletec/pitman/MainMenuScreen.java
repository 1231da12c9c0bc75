/*
 * Main menu and app entry: onCreate validates the stored options, registers listeners that apply
 * volume, camera, control and lighting options, notifies them once with the current values, and
 * then builds the menu. The menu's four buttons open campaign selection, options, how-to and about
 * screens. The static block fills ProjectContext.R with string ids used by the bug report dialogs.
 */
package com.miletec.pitman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.miletec.framework.util.tech.report.ProjectContext;
import com.miletec.pitman.action.control.AutopilotOptionOnOffListener;
import com.miletec.pitman.action.control.ScreenControlsOnOffListener;
import com.miletec.pitman.audio.EffectsVolumeChangedListener;
import com.miletec.pitman.audio.MusicVolumeChangedListener;
import com.miletec.pitman.options.OptionsManager;
import com.miletec.pitman.util.game.camera.JitteringOptionOnOffListener;
import com.miletec.pitman.util.game.camera.VibrationOptionOnOffListener;
import com.miletec.pitman.view.LightingOnOffListener;

public class MainMenuScreen extends Activity {
	/** Will be used as a continuous identifier of a single profile of single player in context of current device. */
	public static final int PROFILE_ID_FAKE = 1;
	/*
	 * Resource ids used by the bug report dialogs
	 */
	static {
		// Runs once when the class loads, so these ids are set before any instance of this
		// activity exists.
		ProjectContext.R.ok_text_id = R.string.ok;
		ProjectContext.R.cancel_text_id = R.string.cancel;
		ProjectContext.R.send_bug_report_question_text_id = R.string.send_bug_report_question;
		ProjectContext.R.send_bug_report_title_id = R.string.send_bug_report_title;
	}
	
	/**
	 * Sets the main content that becomes visible to user. 
	 */
	public void activateInterface() {
		// Each call replaces the content view and attaches new click listeners.
		setContentView( R.layout.screen_main_menu );
		findViewById(R.id.screen_main_menu_outer_scroll).setBackgroundColor( Color.BLACK );
		final Button campaignSelectionButton = (Button)findViewById( R.id.screen_main_menu_select_campaign_btn );
		campaignSelectionButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(MainMenuScreen.this, CampaignSelectionScreen.class);
				// Campaign selection always receives PROFILE_ID_FAKE as the profile id, which it
				// forwards to the campaign gallery.
				intent.putExtra(CampaignSelectionScreen.PARAMETER_GAMER_PROFILE_ID, PROFILE_ID_FAKE);
				startActivity( intent );
			}
		} );
		final Button optionsButton = (Button)findViewById( R.id.screen_main_menu_options_btn );
		optionsButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity( new Intent(MainMenuScreen.this, OptionsScreen.class) );
			}
		} );
		final Button howtoButton = (Button)findViewById( R.id.screen_main_menu_howto_btn );
		howtoButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity( new Intent(MainMenuScreen.this, HowToScreen.class) );
			}
		} );
		final Button aboutButton = (Button) findViewById(R.id.screen_main_menu_about_btn);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainMenuScreen.this, AboutScreen.class));
			}
		});
		
	}
	
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Options are validated before the listeners below are registered and notified.
		OptionsManager.validate(this);
		
		// Add our system listeners
		final OptionsManager optionsManager = OptionsManager.getInstance();
		// The two volume listeners take integer options; the other five take boolean on/off
		// options.
		OptionsManager.getInstance().addIntegerOptionListener( new MusicVolumeChangedListener() );
		OptionsManager.getInstance().addIntegerOptionListener( new EffectsVolumeChangedListener() );
		optionsManager.addBooleanOptionListener(new JitteringOptionOnOffListener());
		optionsManager.addBooleanOptionListener(new VibrationOptionOnOffListener());		
		optionsManager.addBooleanOptionListener(new AutopilotOptionOnOffListener());
		optionsManager.addBooleanOptionListener(new ScreenControlsOnOffListener());
		optionsManager.addBooleanOptionListener(new LightingOnOffListener());
		optionsManager.notifyAllListeners(); // let the listeners added above pick up the current option values
		
		// The menu is built only after the listeners have applied the current option values.
		activateInterface();
	}
}
