/*
 * Draws a bar whose striped fill shrinks from right to left as progress grows, with the stripes
 * drifting as animate advances a shift. The background is painted with alpha 0, so only the
 * stripes show.
 */
package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * * VIEW * This class represent an hud progress bar as a row of colors.
 * 
 */

public final class HudHorizontalProgressBar extends HudElement {

	/* local data */
	private static final Paint BACKGROUND_STYLE = new Paint();
	private static final int BACKGROUND_ALPHA = 0;
	private static final int BAR_SLOPE = 45;
	private static final Rect drawArea = new Rect();
	/**
	 * Pixels per millisecond, which is 8 pixels per second.
	 */
	private static final float MOVEMENT_SPEED = 8E-3f;
	private static final Paint PROGRESS_STYLE = new Paint();
	private static final Paint FRAME_STYLE = new Paint();
	private static final int PROGRESS_ALPHA = 255;
	private static final Matrix rotation = new Matrix();
	public static final int MAX_PERCENTS = 100;

	/* vars */
	private final int[] colors;
	private final int backgroundColor;
	private int percentsDone = 0;
	private float shift = 0;

	/* methods */

	public HudHorizontalProgressBar(int backgroundColor, int firstColor,
			int secondColor) {
		this.backgroundColor = backgroundColor;

		// The first colour is repeated at the end, so each repeated span ends in the colour the
		// next one begins with.
		colors = new int[] { firstColor, secondColor, firstColor };
	}

	@Override
	public void animate(long elapsedMilliseconds) {
		final float proceed = elapsedMilliseconds * MOVEMENT_SPEED;
		shift += proceed;
	}

	@Override
	void drawSelf(Canvas canvas, Rect clip) {
		final float leftShifted = clip.left + shift;
		// One gradient span is as long as the clip is high, starts at the shifted left edge and
		// repeats; the matrix then turns it by BAR_SLOPE degrees.
		final LinearGradient gradient = new LinearGradient(leftShifted,
				clip.top, leftShifted + clip.height(), clip.top, colors, null,
				Shader.TileMode.REPEAT);
		rotation.reset();
		rotation.postTranslate(clip.centerX(), clip.centerY());
		rotation.postRotate(BAR_SLOPE);
		rotation.postTranslate(-clip.centerX(), -clip.centerY());
		gradient.setLocalMatrix(rotation);

		// The Paints are static and shared by all bars, so each draw reapplies its own colour,
		// alpha and shader.
		BACKGROUND_STYLE.setColor(backgroundColor);
		BACKGROUND_STYLE.setAlpha(BACKGROUND_ALPHA);
		PROGRESS_STYLE.setShader(gradient);
		PROGRESS_STYLE.setAlpha(PROGRESS_ALPHA);

		canvas.drawRect(clip, BACKGROUND_STYLE);
		// Shows what is left: width 200 at 25 percent done gives 150 pixels. Values are not
		// clamped to 0..100.
		final int width = clip.width() * (MAX_PERCENTS - percentsDone)
				/ MAX_PERCENTS;
		drawArea.set(clip.left, clip.top, width + clip.left, clip.bottom);
		canvas.drawRect(drawArea, PROGRESS_STYLE);
	}

	public void restore() {
		percentsDone = 0;
	}

	public void updateProgress(int percentsDone) {
		this.percentsDone = percentsDone;
	}
}
