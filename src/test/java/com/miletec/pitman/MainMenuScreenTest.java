/*
 * Clicks each main menu button in turn and checks that the matching screen is started next. The
 * campaign button must also pass the fake profile id.
 */
package com.miletec.pitman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {
	@Test
	public void eachButtonStartsItsScreen() {
		final MainMenuScreen menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		final int[] buttons = { R.id.screen_main_menu_select_campaign_btn, R.id.screen_main_menu_options_btn,
				R.id.screen_main_menu_howto_btn, R.id.screen_main_menu_about_btn };
		// Buttons and screens are paired by index, so both arrays must keep the same order.
		final Class<?>[] screens = { CampaignSelectionScreen.class, OptionsScreen.class, HowToScreen.class, AboutScreen.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// The intent is taken off the shadow's queue, so each step sees only the intent from
			// its own click.
			final Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i == 0) {
				assertEquals(MainMenuScreen.PROFILE_ID_FAKE,
						started.getIntExtra(CampaignSelectionScreen.PARAMETER_GAMER_PROFILE_ID, 0));
			}
		}
	}
}
