/*
 * Opens the how-to screen through the main menu's button and saves a picture of it. It then checks
 * that the intro text appears and that each listed description sits in a parent whose first child
 * is an ImageView with a drawable.
 */
package com.miletec.pitman;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HowToScreenTest {
	@Test
	public void showsTextAndEachDescriptionBesideAnIcon() throws Exception {
		MainMenuScreen menu = Robolectric.setupActivity(MainMenuScreen.class);
		menu.findViewById(R.id.screen_main_menu_howto_btn).performClick();
		// The screen is built from the intent the menu click recorded, so it starts just as the
		// button asked.
		HowToScreen howTo = Robolectric.buildActivity(HowToScreen.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
		GameStart.saveScreen(howTo, "howto");
		View screen = howTo.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		screen.findViewsWithText(found, howTo.getString(R.string.howto_text), View.FIND_VIEWS_WITH_TEXT);
		// get(0) throws when no view has the text, so the lookup is the real check here.
		assertNotNull(found.get(0));
		for (int id : new int[] {R.string.how_to_description_gold_cart, R.string.how_to_description_emerald,
				R.string.how_to_description_gold, R.string.how_to_description_bullet, R.string.how_to_description_soil,
				R.string.how_to_description_enter, R.string.how_to_description_exit}) {
			// findViewsWithText appends to the list, so it must be emptied before each id.
			found.clear();
			screen.findViewsWithText(found, howTo.getString(id), View.FIND_VIEWS_WITH_TEXT);
			// This relies on each icon being the first child of its description's parent; any
			// other layout fails the cast.
			assertNotNull(((ImageView) ((ViewGroup) found.get(0).getParent()).getChildAt(0)).getDrawable());
		}
	}
}
