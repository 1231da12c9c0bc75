package com.miletec.pitman;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miletec.framework.scoring.android.ScoringTool;
import com.miletec.framework.scoring.android.format.PlainIntegerFormatter;
import com.miletec.pitman.audio.AudioManager;
import com.miletec.pitman.util.game.ScoringItemPathBuilder;

import java.util.Formatter;

/**
 * Displays info about mission results, and shows some appropriate buttons. For
 * exampel, in case of win it asks user to post results, in any case it
 * let user to choose between restarting the game and continue.
 */
public class MissionResultsScreen extends Activity {
	
	/**
	 * Chapter name for which we are showing results scren. String.
	 */
	public static final String PARAMETER_CHAPTER_NAME = 
		"com.miletec.pitman.MissionResults.Chapter";
	
	/**
	 * Level name for which we are showing results scren. String.
	 */
	public static final String PARAMETER_MISSION_NAME = 
		"com.miletec.pitman.MissionResults.MissionName";
	
	/**
	 * If specified, it is string id (resource name - the same you use as param
	 * when calling <code>getString(<id>)</code>) of epilogue to show in case of
	 * victory. Optional. String.
	 */
	public static final String PARAMETER_MISSION_EPILOGUE = 
		"com.miletec.pitman.MissionResults.Mission.Outro";
	
	/**
	 * Type of mission results - Win or loose. Int.
	 */
	public static final String PARAMETER_MISSION_RESULT_TYPE = 
		"com.miletec.pitman.MissionResults.Type";
	
	/**
	 * Mission score. If mission result type is loose, this parameter will be
	 * ignored. Int.
	 */
	public static final String PARAMETER_MISSION_SCORE = 
		"com.miletec.pitman.MissionResults.MissionScore";
	
	/**
	 * If set, means that user chose to continue.
	 */
	public static final int RESULT_FINISH = 333;
	
	/**
	 * If set, means that mission should be started again after exiting.
	 */
	public static final int RESULT_REPLAY = 666;
	
	/**
	 * Mission was successfully finished.
	 */
	public static final int MISSION_WIN = 1;
	
	/**
	 * Player was dead.
	 */
	public static final int MISSION_LOOSE = 2;
	
	/**
	 * This field is used to prevent score posting during screen rotation.
	 */
	private static final String PARAMETER_INNER_STATE_SUBMIT_SCORES = 
		"com.miletec.pitman.MissionResults.Inner.SubmitScores";
	
	/**
	 * Text view with info about mission and score.
	 */
	private TextView infoTxt = null;
	
	/**
	 * Name of resource string (the same as you use in <code>getString(<id>)</code> method call)
	 * to get epilogue string from it.
	 */
	private String epilogueStringName = null;
	
	/**
	 * Chapter name read from intent.
	 */
	private String chapterName = null;
	
	/**
	 * Level name read from intent.
	 */
	private String levelName = null;
	
	/**
	 * Type of mission result - success of failure.
	 */
	private int resultType = -1;
	
	/**
	 * Score of mission. Not always makes sence. Defined if result type is success.
	 */
	private int score = -1;
	
	/**
	 * Music player we will use this time to play win or lose sounds.
	 */
	private MediaPlayer musicPlayer;
	
	/**
	 * If is set to <code>true</code>, invites user to submit scores in the proper moment.
	 * Things like screen rotation should ignore this inviting. Defaults to <code>true</code>.
	 */
	private boolean submitScores = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stream 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust the same
		// stream the result music plays on.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		
		// A restored state carries the flag already cleared after a first score prompt, so a
		// rotation does not invite the user to post the same score again.
		if (null != savedInstanceState) {
			submitScores = savedInstanceState.getBoolean(
					PARAMETER_INNER_STATE_SUBMIT_SCORES, submitScores);
		}
		
		//	Create layout
		Bundle params = getIntent().getExtras();
		// Extras are read without a null check: the caller must start this activity with extras,
		// at least the result type.
		chapterName = params.getString(PARAMETER_CHAPTER_NAME);
		levelName = params.getString(PARAMETER_MISSION_NAME);
		// A missing result type reads as 0, which matches neither MISSION_WIN nor MISSION_LOOSE
		// and makes process() throw.
		resultType = params.getInt(PARAMETER_MISSION_RESULT_TYPE);
		score = params.getInt(PARAMETER_MISSION_SCORE);
		epilogueStringName = params.getString(PARAMETER_MISSION_EPILOGUE);
		
		setContentView(R.layout.mission_results);
        
        infoTxt = (TextView) findViewById(R.id.mission_results_info_txt);
        // All three view lookups depend on the layout set just above, and must not be moved before
        // setContentView.
        Button replayBtn = (Button) findViewById(R.id.mission_results_replay_btn);
        Button continueBtn = (Button) findViewById(R.id.mission_results_continue_btn);
        
        replayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MissionResultsScreen.this.setResult(MissionResultsScreen.RESULT_REPLAY);
				finish();
			}
		});
        continueBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MissionResultsScreen.this.setResult(MissionResultsScreen.RESULT_FINISH);
				finish();
			}
		});
        
        // Default result, so leaving by the back key reports the same as pressing continue; the
        // buttons overwrite it.
        setResult(RESULT_FINISH);
        
        // Runs on every creation, including after rotation, so the result text and music are
        // rebuilt each time.
        process();
	}
	
	/**
	 * Prepare to play music, then - call appropriate method depending on actual
	 * info on mission result.
	 */
	private void process() {
		int soundId;
		
		// The text is set before the player exists; an unknown type throws here, so no MediaPlayer
		// is ever created for it.
		if (MISSION_WIN == resultType) {
			soundId = R.raw.music_victory;
			processMissionWin();
		} else if (MISSION_LOOSE == resultType) {
			soundId = R.raw.music_failure;
			processMissionLoose();
		} else {
			throw new RuntimeException("Invalid mission result type.");
		}
		
		// Setup musicPlayer
		float gain = AudioManager.getMusicVolume();
		// MediaPlayer.create returns null if the resource cannot be prepared, and the calls below
		// do not check for that.
		musicPlayer = MediaPlayer.create(this, soundId);
		musicPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
		// The same gain goes to both channels; it comes from the game's music volume setting, not
		// the system volume.
		musicPlayer.setVolume(gain, gain);
		musicPlayer.start();
	}
	
	private void processMissionWin() {
		findViewById(R.id.mission_results_root_container).setBackgroundResource(R.drawable.digger_gui_mission_win);
		String winText = getResources().getString(R.string.mission_results_success_message);
		
		
		//	Mission name and score formatting
		Formatter formatter = new Formatter();
		// The success message is a format string taking the level name first and the score second,
		// for example "%s: %d" with "Cave" and 120 gives "Cave: 120".
		formatter.format(winText, levelName, score);
		winText = formatter.out().toString();
		
		// An epilogue, when given, replaces the formatted win text entirely, so the score is then
		// not shown.
		if (null != epilogueStringName) {
			// The name is looked up at run time in this package's string resources; an unknown
			// name yields id 0 and getString throws.
			int stringResourceId = getResources().getIdentifier(
					epilogueStringName, "string", "com.miletec.pitman");
			String epilogueToShow = getString(stringResourceId);
			infoTxt.setText(epilogueToShow);
		} else {
			infoTxt.setText(winText);
		}
		
		//	Send our score
		
		if (submitScores && score > 0) {
			String itemPath = ScoringItemPathBuilder.getItemPath(chapterName, levelName);
			ScoringTool scoringTool = new ScoringTool(this, new PlainIntegerFormatter());
			scoringTool.suggestUserToPostScore(itemPath, score);
			// Cleared so that onSaveInstanceState stores false and a recreated screen skips the
			// prompt.
			submitScores = false;
		}
	}
	
	private void processMissionLoose() {
		findViewById(R.id.mission_results_root_container).setBackgroundResource(R.drawable.digger_gui_mission_fail);
		String looseText = getResources().getString(R.string.mission_results_failure_message);
		
		//	Mission name formatting
		Formatter formatter = new Formatter();
		// The failure message takes only the level name; any score is ignored here.
		formatter.format(looseText, levelName);
		looseText = formatter.out().toString();
		
		infoTxt.setText(looseText);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stopped on every pause, not only on exit; onCreate makes a new player on recreation, but
		// one that is only paused and then resumed stays silent.
		musicPlayer.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each creation makes its own player, so this one is released with its screen.
		musicPlayer.release();
	}
	
	/**
	 * Place some values into 'saved instance state' bundle.
	 * @param outState Will be filled with some info.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Carries the prompt-already-shown flag across recreation; read back in onCreate.
		outState.putBoolean(PARAMETER_INNER_STATE_SUBMIT_SCORES, submitScores);
	}
}
