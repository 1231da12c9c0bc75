/*
 * Shows several countdowns in one framed bar, each as a gradient stripe that slides from the top
 * toward the bottom as its remaining time falls. animate subtracts elapsed time and drops finished
 * instances, addTime extends every running one, and drawSelf turns each remaining percentage into
 * a vertical stripe position inside a rounded border.
 */
package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.ArrayList;

/**
 * * VIEW * This class represent one progress bar for showing many values of
 * diferent progresses.
 * 
 */
public final class HudMultipleProgressBar extends HudElement {

	private static final class ProgressInstance {
		private long millisecondsRemains;
		private long millisecondsToLive;

		ProgressInstance(long millisecondsToLive) {
			this.millisecondsToLive = millisecondsToLive;
			this.millisecondsRemains = millisecondsToLive;
		}

		void addTime(long elapsedMilliseconds) {
			// Extending both values raises the percentage: 500 of 1000 ms plus 500 becomes 1000 of
			// 1500, which is 66.
			millisecondsToLive += elapsedMilliseconds;
			millisecondsRemains += elapsedMilliseconds;
		}

		/**
		 * Remaining share of the current total: 500 of 1000 ms gives 50.
		 */
		int percentsRemains() {
			return (int) ((millisecondsRemains * MAX_PERCENTS) / millisecondsToLive);
		}

		boolean progress(long elapsedMilliseconds) {
			millisecondsRemains -= elapsedMilliseconds;
			return 0 < millisecondsRemains;
		}
	}

	/* local data */
	private static final int MAX_PERCENTS = 100;
	private static final int BORDER_CORNER_RADIUS = 3;
	private static final int BORDER_WIDTH = 2;
	private static final Rect drawArea = new Rect();
	private static final Matrix gradientLocation = new Matrix();

	/* vars */
	private ArrayList<ProgressInstance> instances = new ArrayList<ProgressInstance>();
	private final Paint borderStyle = new Paint();
	private final Paint instanceStyle = new Paint();
	private final LinearGradient instanceGradient;
	private int gradientStripeSize;

	/* methods */
	public HudMultipleProgressBar(int gradientStripeSize, int borderColor,
			int progressColor, int gradientHelperColor) {
		this.gradientStripeSize = gradientStripeSize;
		// The gradient runs from the helper colour to the progress colour over gradientStripeSize
		// pixels and then repeats. Each draw moves it to the stripe's top so that every stripe
		// shows the same pattern.
		instanceGradient = new LinearGradient(0, 0,
				1, this.gradientStripeSize, new int[] {
						gradientHelperColor, progressColor }, null,
				Shader.TileMode.REPEAT);
		instanceStyle.setShader(instanceGradient);
		instanceStyle.setColor(progressColor);

		borderStyle.setAntiAlias(true);
		borderStyle.setStrokeCap(Paint.Cap.SQUARE);
		borderStyle.setStrokeWidth(BORDER_WIDTH);
		borderStyle.setColor(borderColor);
		borderStyle.setPathEffect(new CornerPathEffect(BORDER_CORNER_RADIUS));
		borderStyle.setStyle(Paint.Style.STROKE);
	}

	public int addInstance(long millisecondsToLive) {
		instances.add(0, new ProgressInstance(millisecondsToLive));
		// Returns the new count, not a position, because new instances go to index 0.
		return instances.size();
	}

	public int addInstance(long millisecondsToLive, long millisecondsRemains) {
		instances.add(0, new ProgressInstance(millisecondsToLive));
		// The instance starts with the given remaining time, while the percentage still uses the
		// full lifetime as its total.
		instances.get(0).progress(millisecondsToLive - millisecondsRemains);
		return instances.size();
	}

	public void addTime(long elapsedMilliseconds) {
		for (int index = 0, size = instances.size(); index < size; index++)
			instances.get(index).addTime(elapsedMilliseconds);
	}

	@Override
	public void animate(long elapsedMilliseconds) {
		for (int index = 0; index < instances.size(); index++)
			if (!instances.get(index).progress(elapsedMilliseconds)) {
				instances.remove(index);
				// Steps back so the element that shifted into this slot is not skipped.
				index--;
			}
	}

	@Override
	void drawSelf(Canvas canvas, Rect clip) {
		final int doubleWidth = BORDER_WIDTH * 2;
		// Insetting by half the stroke keeps the 2-pixel border inside clip. The inset is then
		// undone, so the caller's Rect ends as it came in.
		clip.inset(BORDER_WIDTH / 2, BORDER_WIDTH / 2);
		canvas.drawRect(clip, borderStyle);
		clip.inset(-BORDER_WIDTH / 2, -BORDER_WIDTH / 2);
		final int height = clip.height() - doubleWidth;
		final int left = clip.left + BORDER_WIDTH;
		final int right = clip.right - BORDER_WIDTH;
		final int size = instances.size();
		for (int index = 0; index < size; index++) {
			final ProgressInstance inst = instances.get(index);
			final int percentsRemains = inst.percentsRemains();
			// The stripe moves down with the elapsed share of the inner height. Clip top 0, height
			// 54, stripe 10 and 60 percent left give top 0 - 10 + 2 + 50*40/100 = 12 and bottom
			// 22. At 100 percent the top is -8 and is raised to 2, with bottom 2, so a fresh
			// instance starts empty and enters from the top.
			final int top = clip.top - gradientStripeSize + BORDER_WIDTH + height
					* (MAX_PERCENTS - percentsRemains) / MAX_PERCENTS;
			final int bottom = top + gradientStripeSize;
			final int trueTop = top < clip.top + BORDER_WIDTH ? clip.top
					+ BORDER_WIDTH : top;
			drawArea.set(left, trueTop, right, bottom);
			gradientLocation.setTranslate(left, trueTop);
			instanceGradient.setLocalMatrix(gradientLocation);
			canvas.drawRect(drawArea, instanceStyle);
		}
	}

	public int getInstancesCount() {
		return instances.size();
	}

	public void setAlpha(int alpha) {
		borderStyle.setAlpha(alpha);
		instanceStyle.setAlpha(alpha);
	}
}
