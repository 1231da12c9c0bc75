/*
 * Wraps a HudText built from a picture, shows the text of an initial value, and lets callers
 * replace that text later through update.
 */
package com.miletec.pitman.view.controller.hud;

import android.graphics.Bitmap;

import com.miletec.framework.tnt.view.graphics.hud.HudText;

public class StatElementUpdater {
	protected final HudText updateTarget;
	
	public StatElementUpdater(Bitmap picture, Object defaultValue) {
		updateTarget = new HudText(picture, null);
		// defaultValue must be non-null, and its toString becomes the starting text.
		updateTarget.setText(defaultValue.toString());
		updateTarget.setScalePicture(false);
	}

	public HudText getUpdateTarget() {
		return updateTarget;
	}
	
	public void update(String text) {
		updateTarget.setText(text);
	}
}
