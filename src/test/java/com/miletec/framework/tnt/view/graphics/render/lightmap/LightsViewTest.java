/*
 * Checks that a lit cell stays fully lit when its light is set again in place or when a second
 * light on the same cell is dimmed, and darkens only when its own light is dimmed. The view covers
 * 3x3 cells of 32 pixels, drawn over a 96x96 white scene.
 */
package com.miletec.framework.tnt.view.graphics.render.lightmap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.miletec.framework.tnt.view.graphics.render.FixedViewOrigin;
import com.miletec.pitman.labyrinth.objects.ControlledLabyrinthObject;
import com.miletec.pitman.view.controller.lightmap.LightmapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Drives the lights view as the game does, through its LightmapController and shining objects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightsViewTest {
	private final LightsView view = new LightsView(3, 3, 32, new FixedViewOrigin());
	private final LightmapController lights = new LightmapController(3, 3, 32, view);

	/**
	 * Each call makes a new object on cell (1, 1) with a one-cell white light, registers it with
	 * the controller and subscribes the controller to its events, so later changes on the object
	 * reach its light.
	 */
	private ControlledLabyrinthObject shining() {
		final ControlledLabyrinthObject object = new ControlledLabyrinthObject();
		object.setLocation(1, 1);
		object.setLightRadius(1);
		object.setLightColor(Color.WHITE);
		lights.addLight(object);
		object.registerEventListener(lights);
		return object;
	}

	/** The red of the drawn scene at the centre of cell (1, 1), white under a lit spot. */
	private int centre() {
		final Bitmap scene = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.WHITE);
		view.draw(new Canvas(scene));
		// Pixel (48, 48) is the middle of cell (1, 1): 1 * 32 + 16 on both axes.
		return Color.red(scene.getPixel(48, 48));
	}

	@Test
	public void lightStaysLitWhenUpdatedInPlaceOrWhenItsTwinGoes() {
		final ControlledLabyrinthObject lamp = shining();
		view.createResources();
		assertEquals(255, centre());
		lamp.setLocation(1, 1);
		assertEquals(255, centre());
		shining().setLightColor(0);
		assertEquals(255, centre());
		lamp.setLightColor(0);
		// With both lights at colour 0 the centre red falls to 64, about a quarter of 255,
		// accepted anywhere from 48 to 80.
		assertEquals(64, centre(), 16);
	}
}
