/*
 * Base for HUD pieces: containers call drawSelf on their children directly with a computed Rect,
 * while renderOnCanvas is the public entry point and rejects a null canvas or clip before drawing.
 * Visibility is a flag plus a one-shot change marker that stateChanged reads and clears.
 */
package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;

/**
 * * VIEW * This class represent an element for Heads Up Display subsystem.
 * 
 */

public abstract class HudElement implements Animatable {

	private boolean visible = true;
	/**
	 * Starts true, so the first stateChanged() call always reports a change.
	 */
	private boolean stateChanged = true;

	@Override
	public void animate(long elapsedMilliseconds) {
	}

	abstract void drawSelf(Canvas canvas, Rect clip);

	public final boolean isVisible() {
		return visible;
	}

	public final void renderOnCanvas(Canvas canvas, Rect clip) {
		if (canvas == null || clip == null)
			throw new IllegalArgumentException(
					"HudElement.renderOnCanvas: 'destination' and 'clip' must be non-null reference");

		drawSelf(canvas, clip);
	}

	public final void setVisible(boolean visible) {
		stateChanged = (this.visible != visible);
		this.visible = visible;
	}

	/**
	 * @return true when the visibility state changes;
	 */
	public final boolean stateChanged() {
		boolean tempBoolean = stateChanged;
		stateChanged = false;
		return tempBoolean;
	}
}
