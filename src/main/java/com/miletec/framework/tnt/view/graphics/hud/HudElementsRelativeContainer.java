/*
 * Places children by percentages of the container's clip, so their pixel rectangles follow
 * whatever size the container has at draw time. Each child stores left, top, width and height in
 * percents. drawSelf converts these to pixels on every frame and hands each child a shared Rect.
 */
package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * * VIEW * This class represent a container for showing relative sized hud
 * elements on the HUD.
 * 
 */

public final class HudElementsRelativeContainer extends HudElement {

	/* local data */
	private static final int EXPECTED_ELEMENTS = 3;
	private static final int MAX_PERCENTS = 100;

	/* definitions */
	private static final class LayoutedElement {

		/* objects */
		private final HudElement element;
		private final int heightInPercents, leftInPercents, topInPercents,
				widthInPercents;

		/* methods */

		public LayoutedElement(HudElement element) {
			// The default placement fills the whole container: origin at 0 and 100 percent wide
			// and high.
			this(0, 0, MAX_PERCENTS, MAX_PERCENTS, element);
		}

		public LayoutedElement(int leftInPercents, int topInPercents,
				int widthInPercents, int heightInPercents, HudElement element) {
			if (element == null)
				throw new IllegalArgumentException(
						"LayoutedElement.LayoutedElement: element must be non-null reference");

			this.leftInPercents = leftInPercents;
			this.topInPercents = topInPercents;
			this.widthInPercents = widthInPercents;
			this.heightInPercents = heightInPercents;
			this.element = element;
		}

		public HudElement getElement() {
			return element;
		}

		public int getHeightInPercents() {
			return heightInPercents;
		}

		public int getLeftInPercents() {
			return leftInPercents;
		}

		public int getTopInPercents() {
			return topInPercents;
		}

		public int getWidthInPercents() {
			return widthInPercents;
		}
	}

	/* vars */
	private final Rect clipContainer = new Rect();

	private final ArrayList<LayoutedElement> slaves = new ArrayList<LayoutedElement>(
			EXPECTED_ELEMENTS);

	/* methods */

	public void addElement(HudElement element) {
		slaves.add(new LayoutedElement(element));
	}

	public void addElement(HudElement element, int leftInPercents,
			int topInPercents, int widthInPercents, int heightInPercents) {
		slaves.add(new LayoutedElement(leftInPercents, topInPercents,
				widthInPercents, heightInPercents, element));
	}

	@Override
	void drawSelf(Canvas canvas, Rect clip) {
		final int left = clip.left;
		final int top = clip.top;
		final int width = clip.width();
		final int height = clip.height();
		for (int index = 0, size = slaves.size(); index < size; index++) {
			final LayoutedElement child = slaves.get(index);
			// Multiplying before dividing keeps the precision. Clip (0, 0, 250, 100) with left 10
			// gives 25; dividing first would give 0.
			final int leftB = width * child.getLeftInPercents() / MAX_PERCENTS
					+ left;

			final int topB = height * child.getTopInPercents() / MAX_PERCENTS
					+ top;
			// 50 percent of 250 gives 125. The left offset and the width are truncated separately,
			// so a right edge can fall one pixel short of a neighbour that starts at the summed
			// percent: width 150 with 1 plus 1 percent ends at 2, while 2 percent starts at 3.
			final int widthB = width * child.getWidthInPercents()
					/ MAX_PERCENTS;

			final int heightB = height * child.getHeightInPercents()
					/ MAX_PERCENTS;
			clipContainer.set(leftB, topB, widthB + leftB, heightB + topB);
			// Children draw in insertion order, later over earlier, and they share clipContainer,
			// which is overwritten for the next child.
			child.getElement().drawSelf(canvas, clipContainer);
		}
	}
}
