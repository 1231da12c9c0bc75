/*
 * Walks from the main menu's about button to the about screen, then checks that pressing the games
 * button shows a progress dialog.
 */
package com.miletec.pitman;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutScreenTest {
	@Test
	public void gamesButtonShowsGamesList() throws Exception {
		// The games list download never runs here, so no host is contacted and the list stays "loading".
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		MainMenuScreen menu = Robolectric.setupActivity(MainMenuScreen.class);
		menu.findViewById(R.id.screen_main_menu_about_btn).performClick();
		// The about screen is built from the exact intent the menu started, so it receives
		// whatever extras the menu put on it.
		AboutScreen about = Robolectric.buildActivity(AboutScreen.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
		GameStart.saveScreen(about, "about");
		about.findViewById(R.id.screen_about_show_swine_games_button).performClick();
		// Idling the main looper runs the work that was posted, so a dialog shown through the
		// looper is already up when it is checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof ProgressDialog && shown.isShowing());
	}
}
