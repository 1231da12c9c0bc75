/*
 * Checks that the options screen, opened from the main menu, writes changed settings to
 * OptionsManager's preferences file and applies them to the static values in RenderingSystem and
 * AudioManager. It also checks that stored values come back when the screen opens again. Those
 * values and the OptionsManager instance live in static fields, so newProcess resets them before
 * each test. Views are found by their displayed text, not by id.
 */
package com.miletec.pitman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.miletec.pitman.audio.AudioManager;
import com.miletec.pitman.options.OptionsManager;
import com.miletec.pitman.view.RenderingSystem;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric's own TabActivity/TabHost shadows are bare fakes (a TabHost with no id, no tabs drawn); these run the real ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { OptionsScreenTest.RealTabActivity.class, OptionsScreenTest.RealTabHost.class, OptionsScreenTest.RealTabSpec.class })
public class OptionsScreenTest {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Each test starts like a new app process: no OptionsManager yet, static option values at their start values. */
	@Before
	public void newProcess() throws Exception {
		// Clears the private static ourInstance by reflection, so no OptionsManager from an
		// earlier test carries its loaded values over.
		Field instance = OptionsManager.class.getDeclaredField("ourInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The volume starts at 1, so reading 0.3 later shows that the stored 30 was applied.
		AudioManager.setMusicVolume(1f);
		RenderingSystem.setDrawLightmap(true);
	}

	private static OptionsScreen openFromMainMenu() {
		MainMenuScreen menu = Robolectric.setupActivity(MainMenuScreen.class);
		menu.findViewById(R.id.screen_main_menu_options_btn).performClick();
		// Builds the options activity from the intent that the menu click started.
		return Robolectric.buildActivity(OptionsScreen.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private static View shown(Activity activity, int textId) {
		ArrayList<View> found = new ArrayList<View>();
		// Only visible views are searched, and get(0) throws if none shows the text. This is why
		// musicSlider switches tabs before searching.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** The slider follows its label in the sound tab. */
	private static SeekBar musicSlider(OptionsScreen options) {
		// The sound tab's tag is its label string.
		options.getTabHost().setCurrentTabByTag(options.getString(R.string.options_menu_tab_sound));
		View label = shown(options, R.string.options_menu_music_volume);
		ViewGroup tab = (ViewGroup) label.getParent();
		// The slider is taken to be the label's next sibling in the tab, at index + 1.
		return (SeekBar) tab.getChildAt(tab.indexOfChild(label) + 1);
	}

	@Test
	public void changeIsStoredAndApplied() throws Exception {
		OptionsScreen options = openFromMainMenu();
		GameStart.saveScreen(options, "options_game");
		CheckBox lightmap = (CheckBox) shown(options, R.string.options_menu_draw_lightmap);
		// The lightmap checkbox's container holds five children.
		assertEquals(5, ((ViewGroup) lightmap.getParent()).getChildCount());
		lightmap.performClick();
		musicSlider(options).setProgress(30);
		// Runs the posted main-thread work from the clicks before the screen is saved and the
		// preferences are read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		GameStart.saveScreen(options, "options_sound");

		SharedPreferences prefs = options.getSharedPreferences(OptionsManager.PREFERENCES_FILE, Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("DRAW_LIGHTMAP", false));
		assertTrue(RenderingSystem.isDrawLightmap());
		// The slider's progress of 30 is stored as is and applied as 30 / 100 = 0.3.
		assertEquals(30, prefs.getInt("MUSIC_VOLUME", -1));
		assertEquals(0.3f, AudioManager.getMusicVolume(), 1e-6f);
	}

	@Test
	public void storedValuesComeBackWhenAppStarts() {
		// commit writes the values before the app opens.
		RuntimeEnvironment.getApplication().getSharedPreferences(OptionsManager.PREFERENCES_FILE, Context.MODE_PRIVATE)
				.edit().putBoolean("DRAW_LIGHTMAP", true).putInt("MUSIC_VOLUME", 30).commit();
		OptionsScreen options = openFromMainMenu();

		// The stored values are applied when the screens open, before any click.
		assertTrue(RenderingSystem.isDrawLightmap());
		assertEquals(0.3f, AudioManager.getMusicVolume(), 1e-6f);
		assertTrue(((CheckBox) shown(options, R.string.options_menu_draw_lightmap)).isChecked());
		assertEquals(30, musicSlider(options).getProgress());
	}
}
