package com.miletec.framework.util.tech;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Arithmetic on Android points. The result may be one of the arguments.
 */
public final class PointTools {
	private PointTools() {
	}

	/**
	 * result = a - b
	 */
	public static void substract(PointF a, PointF b, PointF result) {
		// Both differences are computed before set(), so result may be a or b. For example,
		// a=(5,3) minus b=(2,1), written into a, makes a=(3,2).
		result.set(a.x - b.x, a.y - b.y);
	}

	/**
	 * result = a - b
	 */
	public static void substract(Point a, Point b, Point result) {
		result.set(a.x - b.x, a.y - b.y);
	}
}
