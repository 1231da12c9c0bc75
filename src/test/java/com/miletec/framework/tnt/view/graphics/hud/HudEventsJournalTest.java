/*
 * Checks where the HUD events journal places a newly added message when it draws into a clip that
 * starts 100 pixels from the canvas's left edge. The canvas's drawText is replaced so the test can
 * read the x position of the text.
 */
package com.miletec.framework.tnt.view.graphics.hud;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudEventsJournalTest {
	/** A clip away from the canvas's left edge, with and without dividing images: a new message enters at the clip's right edge. */
	@Test
	public void messageEntersAtRightEdgeOfClipNotStartingAtZero() {
		for (final Bitmap image : new Bitmap[] { null, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888) }) {
			final float[] textX = new float[1];
			// drawText is overridden to paint nothing and to keep only the x of its latest call,
			// so textX ends up holding where the last text was placed.
			final Canvas canvas = new Canvas(Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					textX[0] = x;
				}
			};
			final HudEventsJournal journal = new HudEventsJournal(0.1f, image, 0, Color.WHITE, Color.BLACK, 10);
			final Rect clip = new Rect(100, 0, 300, 20);
			journal.renderOnCanvas(canvas, clip);
			journal.addString("bonus");
			// animate(0) advances no time, so the message is drawn at the position it enters at,
			// not somewhere it has moved to.
			journal.animate(0);
			journal.renderOnCanvas(canvas, clip);
			assertTrue("text at " + textX[0], textX[0] >= clip.right);
		}
	}
}
