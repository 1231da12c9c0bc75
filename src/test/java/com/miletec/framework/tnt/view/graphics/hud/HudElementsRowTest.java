package com.miletec.framework.tnt.view.graphics.hud;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HudElementsRowTest {
	/** Remembers the width the row gave it on the last draw. */
	private static final class Widget extends HudElement {
		int width;

		@Override
		void drawSelf(Canvas canvas, Rect clip) {
			width = clip.width();
		}
	}

	@Test
	public void strutOfALaterRemovalShrinksOnlyItsOwnSlot() {
		final HudElementsRow row = new HudElementsRow();
		final Widget[] widgets = { new Widget(), new Widget(), new Widget(), new Widget() };
		for (Widget widget : widgets) {
			// Each element gets a 100-pixel slot. Removing one leaves a strut that shrinks in its
			// place.
			row.addElement(widget, 100);
		}
		row.removeElement(widgets[0]);
		row.animate(500);
		// Removed 500 ms after the first, so the two struts are at different stages.
		row.removeElement(widgets[2]);
		// the first strut dies here and its slot goes; the second is then half shrunk
		row.animate(500);
		row.animate(100);
		row.renderOnCanvas(new Canvas(), new Rect(0, 0, 1000, 10));
		// Only the removed elements' slots shrink. The survivors keep the 100 given at addElement.
		assertEquals(100, widgets[1].width);
		assertEquals(100, widgets[3].width);
	}
}
