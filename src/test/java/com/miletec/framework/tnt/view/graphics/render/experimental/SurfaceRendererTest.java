/*
 * Checks that the surface renderer clears to black any part of the surface that no layer draws
 * over, using a 4x4 bitmap as the surface.
 */
package com.miletec.framework.tnt.view.graphics.render.experimental;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurfaceRendererTest {
	@Test
	public void areaNoLayerCoversIsClearedToBlack() {
		final Bitmap surface = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		final SurfaceHolder.Callback[] callback = new SurfaceHolder.Callback[1];
		// A dynamic proxy stands in for the holder: it keeps the callback given to addCallback,
		// returns a canvas over the bitmap for lockCanvas, and returns null for every other call.
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("addCallback")) callback[0] = (SurfaceHolder.Callback) args[0];
					return method.getName().equals("lockCanvas") ? new Canvas(surface) : null;
				});
		final SurfaceRenderer renderer = new SurfaceRenderer(holder, RuntimeEnvironment.getApplication());
		// The test calls surfaceCreated itself, as Android would once the surface exists, before
		// asking for a rendering.
		callback[0].surfaceCreated(holder);
		renderer.performRendering();
		assertEquals(Color.BLACK, surface.getPixel(3, 0));
	}
}
