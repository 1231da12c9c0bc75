/*
 * Gives tests an origin that never moves: every method returns a new zero point, and the object
 * serves as its own canvas mapping, so field coordinates land unshifted on the canvas.
 */
package com.miletec.framework.tnt.view.graphics.render;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

/** A view origin at the field's top-left corner, mapped onto the canvas's top-left corner. */
public final class FixedViewOrigin implements ViewOrigin, PointOnCanvas {
	@Override
	public PointOnCanvas getMappingOnCanvas() {
		return this;
	}

	@Override
	public Point getOrigin() {
		// A new point is made on each call, so a caller that changes the returned point cannot
		// shift the origin for anyone else.
		return new Point();
	}

	@Override
	public PointF getOriginFloat() {
		return new PointF();
	}

	@Override
	public Point get(Canvas canvas) {
		return new Point();
	}

	@Override
	public PointF getAsFloat(Canvas canvas) {
		return new PointF();
	}

	@Override
	public Point get(int parentWidth, int parentHeight) {
		return new Point();
	}
}
