/*
 * Checks that a sprite controller reports the end of a timed motion, and that an image animation
 * started inside that callback runs from there and reports its own end on a later step. The
 * controller is driven only through the shared animation container's animate calls.
 */
package com.miletec.framework.tnt.view.controller.sprite;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;
import com.miletec.framework.tnt.view.graphics.animation.AnimationContainer;
import com.miletec.framework.tnt.view.graphics.animation.StaticImageSprite;
import com.miletec.framework.tnt.view.graphics.render.FixedViewOrigin;
import com.miletec.framework.tnt.view.graphics.render.sprite.SpriteSetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpriteControllerTest {
	@Test
	public void endOfATimedAnimationIsReportedAndTheNextMayStartThere() {
		final AnimationContainer<Animatable> store = new AnimationContainer<Animatable>();
		// Built through the factory on the same container the test steps, so store.animate is what
		// moves this controller.
		final SpriteController controller = new SpriteControllerFactory(store, null, new SpriteSetView(new FixedViewOrigin()))
				.makeWare().getController();
		controller.addAnimation(new StaticImageSprite(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), 32, 32));
		final ArrayList<String> ends = new ArrayList<String>();
		controller.setListener(new AnimationEndAdapter() {
			@Override
			public void motionAnimationFinished() {
				ends.add("motion");
				// Started from inside the callback, so the image animation's 50 ms only begin
				// counting once the motion has ended.
				controller.animateImage(0, 50);
			}

			@Override
			public void animationFinished() {
				ends.add("frames");
			}
		});
		controller.place(0, 0, 0);
		controller.performMotion(0, 100, 1, 0);
		// 100 ms and then 50 ms: the first step is expected to end the motion, and the second the
		// 50 ms image animation begun in its callback, giving the order motion, then frames.
		store.animate(100);
		store.animate(50);
		assertEquals(Arrays.asList("motion", "frames"), ends);
	}
}
