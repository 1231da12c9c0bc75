/*
 * Blends linearly from a start colour to a finish colour, adding progress on a 0 to 255 scale from
 * each time step passed to animate. getCurrentColor packs the latest blend as an ARGB int. The
 * current colour is one mutable ColorFour that is reset in place on each step.
 */
package com.miletec.framework.tnt.view.graphics.animation;

import android.graphics.Color;

/**
 * Deals with color interpolation. Has starting and finishing color. Linearly change color from one 
 * to another according to time passed to {@link #animate(long)}. 
 */
public final class ColorInterpolation implements Animatable
{
	private static final int INTERPOLATION_COEF_SCALE = 255;
	/**
	 * Accumulated progress; it keeps growing past 255 once the finish colour is reached.
	 */
	private int interpolationCoefficient;
	private long animationLength;
	private ColorFour start;
	private ColorFour end;
	private ColorFour current;

	public ColorInterpolation(long interpolationTime, final ColorFour startColor, final ColorFour finishColor)
	{
		interpolationCoefficient = 0;

		current = new ColorFour(0, 0, 0, 0);

		if (null == startColor || null == finishColor)
		{
			throw new IllegalArgumentException("all reference-type arguments must be non-null");
		}

		this.animationLength = interpolationTime;
		this.start = startColor;
		this.end = finishColor;

		// The current colour starts as the start colour, so getCurrentColor returns it before the
		// first animate call.
		current.reset(start.getR(), start.getG(), start.getB(), start.getA());
	}

	@Override
	public void animate(long dt)
	{
		// Integer division truncates each step: with a length of 1000 ms and dt 16, 16*255/1000
		// gives 4, so steps shorter than length/255 add nothing. A length of 0 throws
		// ArithmeticException.
		final long transform = (dt * ColorInterpolation.INTERPOLATION_COEF_SCALE / this.animationLength);

		this.interpolationCoefficient += transform;

		// Once progress reaches 255 the colour is the finish colour.
		if (ColorInterpolation.INTERPOLATION_COEF_SCALE > this.interpolationCoefficient)
		{
			// Weighted sum scaled by 255: for example, start R 0, end R 200 and coefficient 51
			// give (200*51 + 204*0)/255 = 40.
			final int r = end.getR() * this.interpolationCoefficient + ((ColorInterpolation.INTERPOLATION_COEF_SCALE - this.interpolationCoefficient) * this.start.getR());
			final int g = end.getG() * this.interpolationCoefficient + ((ColorInterpolation.INTERPOLATION_COEF_SCALE - this.interpolationCoefficient) * this.start.getG());
			final int b = end.getB() * this.interpolationCoefficient + ((ColorInterpolation.INTERPOLATION_COEF_SCALE - this.interpolationCoefficient) * this.start.getB());
			final int a = end.getA() * this.interpolationCoefficient + ((ColorInterpolation.INTERPOLATION_COEF_SCALE - this.interpolationCoefficient) * this.start.getA());
			final int r1 = r / INTERPOLATION_COEF_SCALE;
			final int g1 = g / INTERPOLATION_COEF_SCALE;
			final int b1 = b / INTERPOLATION_COEF_SCALE;
			final int a1 = a / INTERPOLATION_COEF_SCALE;
			this.current.reset(r1, g1, b1, a1);
		}
		else
		{
			// At or past full progress the finish colour is copied exactly, avoiding rounding
			// loss.
			this.current.reset(end.getR(), end.getG(), end.getB(), end.getA());
		}
	}

	public int getCurrentColor()
	{
		// Color.argb takes alpha first, so the channels are reordered from the RGBA storage.
		return Color.argb(current.getA(), current.getR(), current.getG(), current.getB());
	}

	public static final class ColorFour
	{
		private int r;
		private int g;
		private int b;
		private int a;

		public ColorFour(int r, int g, int b, int a)
		{
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}

		int getA()
		{
			return this.a;
		}

		int getB()
		{
			return this.b;
		}

		int getG()
		{
			return this.g;
		}

		int getR()
		{
			return this.r;
		}

		void reset(int r, int g, int b, int a)
		{
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
	}
}
