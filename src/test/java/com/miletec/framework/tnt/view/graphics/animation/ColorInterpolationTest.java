/*
 * Checks that a colour interpolation stepped through its whole 1000 ms duration ends exactly on
 * its finish colour.
 */
package com.miletec.framework.tnt.view.graphics.animation;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorInterpolationTest {
	@Test
	public void stepToTheEndGivesFinishColour() {
		final ColorInterpolation fade = new ColorInterpolation(1000, new ColorInterpolation.ColorFour(0, 0, 0, 0),
				new ColorInterpolation.ColorFour(255, 200, 100, 50));
		fade.animate(1000);
		// ColorFour takes red, green, blue, then alpha, while Color.argb takes alpha first, so 50
		// moves to the front here.
		assertEquals(Color.argb(50, 255, 200, 100), fade.getCurrentColor());
	}
}
