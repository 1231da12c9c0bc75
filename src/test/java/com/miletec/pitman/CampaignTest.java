/*
 * Drives the campaign screens under Robolectric: choosing a campaign, the mission gallery with its
 * prologue and locked missions, launching a mission, the results screen with its picture and
 * music, and unlocking the next mission through its condition. No game is ever played: play()
 * feeds the gallery the result a game would return, with a chosen score. The helpers at the end
 * find views by id and read strings from the application's resources.
 */
package com.miletec.pitman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Xml;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletec.framework.campaign.Campaign;
import com.miletec.framework.campaign.condition.Condition;
import com.miletec.framework.campaign.condition.ConditionAnd;
import com.miletec.pitman.action.data.GameActionData;
import com.miletec.pitman.audio.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignTest {
	/**
	 * Runs before each test: fixes the music volume that results() later checks on the player, and
	 * gives the media player shadow a 1000 ms media info for the victory and failure tracks so it
	 * can play them.
	 */
	@Before
	public void registerMusic() {
		AudioManager.setMusicVolume(0.4f);
		for (final int id : new int[] { R.raw.music_victory, R.raw.music_failure }) {
			// Keyed by the android.resource URI of the raw id, which has to match the source the
			// results screen gives its player for the info to apply.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.miletec.pitman/" + id),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	@Test
	public void selectionOpensTheOnlyCampaign() {
		final Intent start = new Intent(RuntimeEnvironment.getApplication(), CampaignSelectionScreen.class)
				.putExtra(CampaignSelectionScreen.PARAMETER_GAMER_PROFILE_ID, MainMenuScreen.PROFILE_ID_FAKE);
		final CampaignSelectionScreen selection = Robolectric.buildActivity(CampaignSelectionScreen.class, start).setup().get();
		final LinearLayout list = selection.findViewById(R.id.screen_campaign_selection_campaigns_list);
		assertEquals(1, list.getChildCount());
		// The gallery was started without any click, so with a single campaign the selection
		// screen opens it on its own, for a result.
		final Intent gallery = shadowOf(selection).getNextStartedActivityForResult().intent;
		assertEquals(CampaignGalleryScreen.class.getName(), gallery.getComponent().getClassName());
		assertEquals(R.xml.campaign_1, gallery.getIntExtra(CampaignGalleryScreen.PARAMETER_CAMPAIGN_FILE_ID, 0));
		assertEquals(MainMenuScreen.PROFILE_ID_FAKE, gallery.getIntExtra(CampaignGalleryScreen.PARAMETER_GAMER_PROFILE_ID, 0));
		// RESULT_FINISH coming back from the gallery finishes the selection screen as well.
		shadowOf(selection).receiveResult(gallery, MissionResultsScreen.RESULT_FINISH, null);
		assertTrue(selection.isFinishing());
	}

	@Test
	public void galleryShowsMissionsPrologueAndLaunches() throws Exception {
		final CampaignGalleryScreen gallery = gallery();
		// The prologue shows in an alert dialog as soon as the gallery opens.
		assertEquals(text(R.string.prologue_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		GameStart.saveScreen(gallery, "campaign_gallery");
		final Gallery thumbs = gallery.findViewById(R.id.screen_campaign_gallery_level_selection_gallery);
		// Mission 1 shows its own thumbnail, while mission 2 is still locked and gets the locked
		// thumbnail in its place.
		assertEquals(R.drawable.level_thumb_1, thumbs.getAdapter().getItem(0));
		assertEquals(R.drawable.level_thumb_locked, thumbs.getAdapter().getItem(1));
		assertLabels(gallery, "First steps", "Dig along the top tunnel and touch the exit. Gems on the way add to your score.", true);
		select(gallery, 1);
		// Selecting the locked mission swaps in the locked name and description and disables the
		// launch button.
		assertLabels(gallery, text(R.string.screen_campaign_gallery_level_locked_name),
				text(R.string.screen_campaign_gallery_level_locked_descr), false);
		select(gallery, 0);
		final Intent launch = launch(gallery);
		assertEquals(GameActionScreen.class.getName(), launch.getComponent().getClassName());
		assertEquals(R.xml.level_c1_1, launch.getIntExtra(GameActionData.PARAMETER_LEVEL_ID, 0));
		assertEquals(R.xml.sounds_ambient_set_1, launch.getIntExtra(GameActionData.PARAMETER_AMBIENT_SOUNDS_ID, 0));
		// Only the presence of the images-to-ignore extra is checked, not its value.
		assertTrue(launch.hasExtra(GameActionData.PARAMETER_IMAGES_TO_IGNORE_ID));

		// The dialog record is reset so that the next check sees only a dialog opened by the menu
		// item.
		ShadowAlertDialog.reset();
		shadowOf(gallery).clickMenuItem(R.id.screen_campaign_gallery_menu_item_show_prologue_text);
		assertEquals(text(R.string.prologue_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		// Opening the gallery again shows no prologue, since the prologue has already been shown
		// once in this test.
		gallery();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void resultsShowWinAndLossAndReturn() throws Exception {
		final CampaignGalleryScreen gallery = gallery();
		// A win with a score of 120 brings the win picture and the victory music, and a message
		// formatted with the mission name and the score.
		final MissionResultsScreen win = results(play(gallery, 0, GameActionData.RETURN_WIN, 120),
				R.drawable.digger_gui_mission_win, R.raw.music_victory);
		assertEquals(String.format(text(R.string.mission_results_success_message), "First steps", 120), info(win));
		GameStart.saveScreen(win, "mission_results_win");
		win.findViewById(R.id.mission_results_continue_btn).performClick();
		// Continue hands RESULT_FINISH back to whoever started the results screen.
		assertEquals(MissionResultsScreen.RESULT_FINISH, shadowOf(win).getResultCode());

		// A loss brings the fail picture and the failure music, and its message takes only the
		// mission name.
		final Intent lossIntent = play(gallery, 0, GameActionData.RETURN_LOST, 0);
		final MissionResultsScreen loss = results(lossIntent, R.drawable.digger_gui_mission_fail, R.raw.music_failure);
		assertEquals(String.format(text(R.string.mission_results_failure_message), "First steps"), info(loss));
		GameStart.saveScreen(loss, "mission_results_loss");
		loss.findViewById(R.id.mission_results_replay_btn).performClick();
		assertEquals(MissionResultsScreen.RESULT_REPLAY, shadowOf(loss).getResultCode());
		// Feeding RESULT_REPLAY back to the gallery makes it start the same level again.
		shadowOf(gallery).receiveResult(lossIntent, MissionResultsScreen.RESULT_REPLAY, null);
		assertEquals(R.xml.level_c1_1, shadowOf(gallery).getNextStartedActivity().getIntExtra(GameActionData.PARAMETER_LEVEL_ID, 0));
	}

	@Test
	public void resultsMusicIsReleasedWithItsScreen() {
		// Takes the results screen through pause, stop and destroy, then expects its media player
		// to have been released, which puts the player's shadow in the END state.
		final ActivityController<MissionResultsScreen> results = Robolectric.buildActivity(MissionResultsScreen.class,
				play(gallery(), 0, GameActionData.RETURN_LOST, 0)).setup();
		// The player is read by reflection from the screen before its lifecycle ends.
		final MediaPlayer music = ReflectionHelpers.getField(results.get(), "musicPlayer");
		results.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void winUnlocksNextMissionOnlyWhenItsConditionHolds() {
		final CampaignGalleryScreen gallery = gallery();
		// A score of 49 leaves mission 2 locked, while 50 below unlocks it, so the mission's
		// condition accepts 50 but not 49.
		play(gallery, 0, GameActionData.RETURN_WIN, 49);
		select(gallery, 1);
		assertFalse(gallery.findViewById(R.id.screen_campaign_gallery_launch_btn).isEnabled());
		play(gallery, 0, GameActionData.RETURN_WIN, 50);
		final Gallery thumbs = gallery.findViewById(R.id.screen_campaign_gallery_level_selection_gallery);
		assertEquals(R.drawable.level_thumb_2, thumbs.getAdapter().getItem(1));
		// A freshly started gallery sees the unlock too, so the unlock outlives the screen that
		// recorded it.
		final CampaignGalleryScreen restarted = gallery();
		select(restarted, 1);
		assertTrue(restarted.findViewById(R.id.screen_campaign_gallery_launch_btn).isEnabled());
		assertEquals("Deeper tunnels", ((TextView) restarted.findViewById(R.id.screen_campaign_gallery_level_name_lbl)).getText().toString());
		final MissionResultsScreen won = results(play(restarted, 1, GameActionData.RETURN_WIN, 80),
				R.drawable.digger_gui_mission_win, R.raw.music_victory);
		// Winning mission 2 shows the epilogue text instead of the usual success message.
		assertEquals(text(R.string.epilogue_text), info(won));
		select(restarted, 2);
		ShadowAlertDialog.reset();
		// Launching mission 3 starts no activity, so launch() returns null, and an ad dialog is
		// shown instead.
		assertNull(launch(restarted));
		assertEquals(text(R.string.screen_campaign_gallery_ad_dialog_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Parses a two-term condition through the private static Campaign.parseCondition. The term
	 * without a threshold attribute is kept, and the text joins the localized term texts with a
	 * comma; an empty ConditionAnd gives an empty string.
	 */
	@Test
	public void termWithoutThresholdIsKeptAndEmptyConditionHasText() throws Exception {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<condition><term class=\"ConditionNoDeath\"/>"
				+ "<term class=\"ConditionScoresThreshold\" threshold=\"50\"/></condition>"));
		// next() moves the parser onto the condition start tag, which is where parseCondition is
		// handed the parser.
		parser.next();
		final Condition condition = ReflectionHelpers.callStaticMethod(Campaign.class, "parseCondition",
				ReflectionHelpers.ClassParameter.from(XmlPullParser.class, parser));
		// The resource texts are loaded first, so textualize has them to join.
		condition.loadLocalizedStrings(RuntimeEnvironment.getApplication().getResources());
		assertEquals(text(R.string.condition_no_death) + "," + String.format(text(R.string.condition_scores), 50),
				condition.textualize());
		assertEquals("", new ConditionAnd().textualize());
	}

	/**
	 * Starts a fresh gallery for campaign_1 and the fake profile, then idles the main looper so
	 * that any work posted during setup has already run.
	 */
	private static CampaignGalleryScreen gallery() {
		final Intent start = new Intent(RuntimeEnvironment.getApplication(), CampaignGalleryScreen.class)
				.putExtra(CampaignGalleryScreen.PARAMETER_CAMPAIGN_FILE_ID, R.xml.campaign_1)
				.putExtra(CampaignGalleryScreen.PARAMETER_GAMER_PROFILE_ID, MainMenuScreen.PROFILE_ID_FAKE);
		final CampaignGalleryScreen gallery = Robolectric.buildActivity(CampaignGalleryScreen.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	private static void select(final Activity gallery, final int position) {
		((Gallery) gallery.findViewById(R.id.screen_campaign_gallery_level_selection_gallery)).setSelection(position);
		// The looper is idled so whatever the selection posts has run before the caller checks the
		// labels or the launch button.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the intent of the activity the click started, or null when nothing was started, as
	 * happens for mission 3.
	 */
	private static Intent launch(final Activity gallery) {
		gallery.findViewById(R.id.screen_campaign_gallery_launch_btn).performClick();
		return shadowOf(gallery).getNextStartedActivity();
	}

	/** Launches the mission at POSITION and returns from the game as GameActionControl does; gives the results screen's intent. */
	private static Intent play(final Activity gallery, final int position, final int result, final int score) {
		select(gallery, position);
		// The launch intent is handed back with the result code and the score extra, as a finished
		// game would return it; the gallery then starts the results screen, whose intent is
		// returned.
		shadowOf(gallery).receiveResult(launch(gallery), result,
				new Intent().putExtra(MissionResultsScreen.PARAMETER_MISSION_SCORE, score));
		return shadowOf(gallery).getNextStartedActivity();
	}

	/**
	 * Builds the results screen and checks what every result shares: the background picture, the
	 * music resource, and music already playing at the 0.4 volume set in registerMusic.
	 */
	private static MissionResultsScreen results(final Intent intent, final int background, final int music) {
		final MissionResultsScreen screen = Robolectric.buildActivity(MissionResultsScreen.class, intent).setup().get();
		assertEquals(background, shadowOf(screen.findViewById(R.id.mission_results_root_container).getBackground()).getCreatedFromResId());
		final ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(screen, "musicPlayer"));
		assertEquals(music, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(0.4f, player.getLeftVolume(), 0f);
		return screen;
	}

	private static void assertLabels(final Activity gallery, final String name, final String descr, final boolean launchable) {
		assertEquals(name, ((TextView) gallery.findViewById(R.id.screen_campaign_gallery_level_name_lbl)).getText().toString());
		assertEquals(descr, ((TextView) gallery.findViewById(R.id.screen_campaign_gallery_level_descr_lbl)).getText().toString());
		assertEquals(launchable, gallery.findViewById(R.id.screen_campaign_gallery_launch_btn).isEnabled());
	}

	private static String info(final Activity results) {
		return ((TextView) results.findViewById(R.id.mission_results_info_txt)).getText().toString();
	}

	private static String text(final int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
