/*
 * Checks that an animation which removes itself during its own animate call is still handed to the
 * container's removal listener.
 */
package com.miletec.framework.tnt.view.graphics.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class AnimationContainerTest {
	@Test
	public void removalFromInsideAnAnimateStepReachesTheListener() {
		final AnimationContainer<Animatable> container = new AnimationContainer<Animatable>();
		final ArrayList<Animatable> removed = new ArrayList<Animatable>();
		container.setListener(removed::add);
		// A one-element array lets the anonymous animation read the id that is only assigned after
		// the animation is created.
		final int[] id = new int[1];
		final Animatable effect = new Animatable() {
			@Override
			public void animate(long dt) {
				container.removeAnimation(id[0]);
			}
		};
		id[0] = container.addAnimation(effect);
		container.animate(10);
		assertEquals(Arrays.asList(effect), removed);
	}
}
