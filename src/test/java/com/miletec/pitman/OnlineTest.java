/*
 * Runs the online score and games-list screens under Robolectric against local Python servers from
 * the stubs directory. A test either starts a server on a fixed port before opening a screen, or
 * starts none to reach the failure paths. setUp points the games-list URL at port 8766, and stop
 * clears it and ends any server process. nextDialog runs the main looper while background work
 * finishes and returns only a dialog newer than the one passed in. Each test therefore passes the
 * last dialog along so that every wait moves to the next screen.
 */
package com.miletec.pitman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Score submit, world top and the other-games list, against the stand-ins in stubs/ (started here).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * Set only by startServer. It stays null in the tests that expect a down server, so stop skips
	 * it.
	 */
	private Process server;

	@Before
	public void setUp() {
		// otherGamesListOpensMarketLinkOrToasts starts its server on this port. With nothing
		// listening here, gamesListDownShowsToastAndPredefinedList sees the download fail.
		System.setProperty("gameslist.url", "http://127.0.0.1:8766/");
		new CampaignTest().registerMusic(); // the results screen plays its music
	}

	@After
	public void stop() throws InterruptedException {
		System.clearProperty("gameslist.url");
		if (server != null) {
			server.destroy();
			// Waiting for the exit lets the next test's server bind the same port.
			server.waitFor();
		}
	}

	private void startServer(final String script, final int port) throws Exception {
		// Discarding stderr means no error pipe has to be drained while the server runs.
		server = new ProcessBuilder("python3", "stubs/" + script, Integer.toString(port))
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// readLine blocks until the server prints its first line, so no request is sent before it
		// is listening.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // "... on 127.0.0.1:PORT"
	}

	/** Runs the main looper while the AsyncTasks work, until a dialog other than previous (and not a progress) shows. */
	private static AlertDialog nextDialog(final AlertDialog previous) throws InterruptedException {
		// 200 rounds with a 50 ms sleep give about ten seconds before the AssertionError.
		for (int i = 0; i < 200; i++) {
			// idle runs the work posted to the main thread, including results that background
			// tasks post back.
			shadowOf(Looper.getMainLooper()).idle();
			final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A dismissed dialog can still be the latest one, so isShowing keeps an old top-scores
			// dialog from being returned.
			if (dialog != null && dialog != previous && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	private static String text(final int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static CampaignGalleryScreen gallery() {
		// Opens the gallery for campaign_1 as the PROFILE_ID_FAKE profile.
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignGalleryScreen.class)
				.putExtra(CampaignGalleryScreen.PARAMETER_GAMER_PROFILE_ID, MainMenuScreen.PROFILE_ID_FAKE)
				.putExtra(CampaignGalleryScreen.PARAMETER_CAMPAIGN_FILE_ID, R.xml.campaign_1);
		// setup takes the activity through create, start and resume, so its views can be clicked.
		return Robolectric.buildActivity(CampaignGalleryScreen.class, intent).setup().get();
	}

	/** Wins the gallery's selected mission with the score; returns the results screen's submit dialog. */
	private static AlertDialog win(final CampaignGalleryScreen gallery, final int score, final AlertDialog previous) throws InterruptedException {
		final Bundle result = new Bundle();
		result.putInt(MissionResultsScreen.PARAMETER_MISSION_SCORE, score);
		// Delivers the win directly, as if the mission had returned this bundle. The gallery then
		// starts the results screen, and the next line builds that screen from the started intent.
		gallery.handleActivityResultWin(result);
		Robolectric.buildActivity(MissionResultsScreen.class, shadowOf(gallery).getNextStartedActivity()).setup();
		return nextDialog(previous);
	}

	private static void assertRow(final AlertDialog top, final int index, final String nickname, final int background) {
		// Assumes the rows are the table's direct children in rank order, with index 0 for rank 1.
		final TableRow row = (TableRow) ((TableLayout) top.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_table)).getChildAt(index);
		assertEquals(Integer.toString(index + 1), ((TextView) row.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_rank)).getText().toString());
		// The cell holds the nickname followed by the date, so only the first space-separated word
		// is compared.
		assertEquals(nickname, ((TextView) row.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_nickname_date)).getText().toString().split(" ")[0]);
		// Two loads of one drawable are different objects that share a constant state, so the
		// states are compared.
		assertEquals(top.getContext().getDrawable(background).getConstantState(), row.getBackground().getConstantState());
	}

	@Test
	public void winSubmitTwoScoresThenWorldTopMarksPlayerAndGalleryShowsIt() throws Exception {
		startServer("score_server.py", 8765);
		final CampaignGalleryScreen gallery = gallery();
		gallery.findViewById(R.id.screen_campaign_gallery_show_top_btn).performClick();
		AlertDialog top = nextDialog(null);
		// The new server holds no scores yet.
		assertEquals(text(R.string.tnt_framework_scoring_dialog_no_scores), shadowOf(top).getMessage().toString());
		top.dismiss();
		// ann submits 50, then bob submits 120.
		for (final String[] player : new String[][] { { "ann", "50" }, { "bob", "120" } }) {
			final AlertDialog submit = win(gallery, Integer.parseInt(player[1]), top);
			final EditText nickname = submit.findViewById(R.id.tnt_framework_scoring_dialog_submit_scores_nickname_txt);
			// The first submit shows the default text. The second shows "ann", kept from the first
			// submission.
			assertEquals(player[0].equals("ann") ? "nickname" : "ann", nickname.getText().toString()); // last one remembered
			nickname.setText(player[0]);
			submit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A successful submit is followed by the world top dialog.
			top = nextDialog(submit);
		}
		// bob's 120 ranks first and, as the score just sent, gets the marked background. ann's 50
		// is second with the odd background.
		assertRow(top, 0, "bob", R.drawable.tnt_framework_scoring_dialog_score_item_bg_marked);
		assertRow(top, 1, "ann", R.drawable.tnt_framework_scoring_dialog_score_item_bg_odd);
		top.dismiss();
		shadowOf(gallery).clickMenuItem(R.id.screen_campaign_gallery_menu_item_top_scores);
		top = nextDialog(top);
		// Opened from the menu, no row is the fresh submission, so bob's first row shows the even
		// background.
		assertRow(top, 0, "bob", R.drawable.tnt_framework_scoring_dialog_score_item_bg_even);
		assertRow(top, 1, "ann", R.drawable.tnt_framework_scoring_dialog_score_item_bg_odd);
	}

	@Test
	public void scoreServerDownShowsDownloadAndSubmitFailures() throws Exception {
		// No server is started, so both the download and the submit have nothing to reach.
		final CampaignGalleryScreen gallery = gallery();
		gallery.findViewById(R.id.screen_campaign_gallery_show_top_btn).performClick();
		final AlertDialog failed = nextDialog(null);
		assertEquals(text(R.string.tnt_framework_scoring_dialog_scores_top_download_failed), shadowOf(failed).getMessage().toString());
		// win waits past the failure dialog for the results screen's submit dialog.
		final AlertDialog submit = win(gallery, 70, failed);
		submit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(text(R.string.tnt_framework_scoring_dialog_scores_submitted_failed_message),
				shadowOf(nextDialog(submit)).getMessage().toString());
	}

	@Test
	public void otherGamesListOpensMarketLinkOrToasts() throws Exception {
		startServer("games_list_server.py", 8766);
		final AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
		about.findViewById(R.id.screen_about_show_swine_games_button).performClick();
		final ShadowAlertDialog list = shadowOf(nextDialog(null));
		// The test server lists three games.
		assertEquals(3, list.getItems().length);
		list.clickOnItem(Arrays.asList(list.getItems()).indexOf("Sample Racer"));
		// Choosing a game starts a market search for its package name.
		assertEquals("market://search?q=pname:org.example.sampleracer", shadowOf(about).getNextStartedActivity().getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes market links now
		// With activity checking on, the first game's market link has no handler, so a toast is
		// shown instead.
		list.clickOnItem(0);
		assertEquals(text(R.string.market_was_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gamesListDownShowsToastAndPredefinedList() throws Exception {
		final AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
		about.findViewById(R.id.screen_about_show_swine_games_button).performClick();
		final AlertDialog predefined = nextDialog(null);
		// Nothing listens on port 8766, so the download fails with a toast, and the dialog falls
		// back to five built-in entries.
		assertEquals(text(R.string.failed_to_load_games_list), ShadowToast.getTextOfLatestToast());
		assertEquals(5, shadowOf(predefined).getItems().length);
	}
}
