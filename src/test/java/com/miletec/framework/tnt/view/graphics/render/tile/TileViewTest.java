/*
 * Checks that a decal with a 100 ms lifetime, added again after its cell's decals were removed,
 * lives its full time counted from the new add. Both tile views the factory makes, speed-aware or
 * not, are checked.
 */
package com.miletec.framework.tnt.view.graphics.render.tile;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.miletec.framework.tnt.view.graphics.render.FixedViewOrigin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileViewTest {
	/**
	 * Tile source index of the red tile; index 0 holds the white background tile.
	 */
	private static final int RED = 1;

	/** The colour drawn at the middle of tile (0, 0) over a white scene. */
	private static int drawn(final TileView view) {
		final Bitmap scene = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.WHITE);
		view.draw(new Canvas(scene));
		// (8, 8) is the middle of tile (0, 0), since tiles are 16 pixels wide.
		return scene.getPixel(8, 8);
	}

	private static Bitmap filled(final int color) {
		final Bitmap tile = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		tile.eraseColor(color);
		return tile;
	}

	@Test
	public void decalWithLimitedTimeLivesItsTimeOnceReplaced() {
		for (boolean speedAware : new boolean[] { true, false }) {
			final TileView view = TileViewFactory.createTileView(speedAware, new FixedViewOrigin(), 2, 2, 2, 16);
			view.setTileSource(0, filled(Color.WHITE));
			view.setTileSource(RED, filled(Color.RED));
			view.preprocessData();
			view.addDecal(RED, 0, 0, 0, 100L);
			view.removeDecals(0, 0);
			view.addDecal(RED, 0, 0, 0, 100L);
			// 60 ms falls inside the 100 ms lifetime, and 60 + 41 = 101 passes it, so the decal
			// must be gone by the second check and the white tile shows again.
			view.animate(60);
			assertEquals(Color.RED, drawn(view));
			view.animate(41);
			assertEquals(Color.WHITE, drawn(view));
		}
	}
}
