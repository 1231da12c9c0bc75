/*
 * Checks that sprites added without distinct z-orders are drawn in the order they were added, so
 * the last one added ends up on top.
 */
package com.miletec.framework.tnt.view.graphics.render.sprite;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.miletec.framework.tnt.view.graphics.animation.StaticImageSprite;
import com.miletec.framework.tnt.view.graphics.render.FixedViewOrigin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteSetViewTest {
	@Test
	public void spritesOfEqualZOrderAreDrawnInTheOrderAdded() {
		final SpriteSetView view = new SpriteSetView(new FixedViewOrigin());
		// Three solid 8x8 sprites, red, green and blue, all placed at the fixed origin, so each
		// one covers the whole 8x8 scene.
		for (int color : new int[] { Color.RED, Color.GREEN, Color.BLUE }) {
			final Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			image.eraseColor(color);
			view.addSprite(new StaticImageSprite(image, 8, 8));
		}
		final Bitmap scene = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(scene));
		// Blue was added last; any pixel would do, since all three sprites overlap fully.
		assertEquals(Color.BLUE, scene.getPixel(4, 4));
	}
}
