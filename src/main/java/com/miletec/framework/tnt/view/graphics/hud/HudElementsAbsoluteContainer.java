/*
 * Lays out children at fixed pixel offsets and sizes, measured from the top-left corner of the
 * container's clip. Drawing is confined to the container's area by a canvas clip, which is saved
 * before the loop and restored after it.
 */
package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * * VIEW * This class represent a container for showing absolute sized hud
 * elements on the HUD.
 * 
 */

public final class HudElementsAbsoluteContainer extends HudElement {

	/* local data */
	private static final int EXPECTED_ELEMENTS = 3;

	/* definitions */
	private static final class LayoutedElement {

		/* objects */
		private final HudElement element;
		private final int height, left, top, width;

		/* methods */

		public LayoutedElement(int left, int top, int width, int height,
				HudElement element) {
			if (element == null)
				throw new IllegalArgumentException(
						"LayoutedElement.LayoutedElement: element must be non-null reference");

			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
			this.element = element;
		}

		public HudElement getElement() {
			return element;
		}

		public int getHeight() {
			return height;
		}

		public int getLeft() {
			return left;
		}

		public int getTop() {
			return top;
		}

		public int getWidth() {
			return width;
		}
	}

	/* vars */
	private final Rect clipContainer = new Rect();

	/**
	 * Children are kept in insertion order, so later ones draw over earlier ones.
	 */
	private final ArrayList<LayoutedElement> slaves = new ArrayList<LayoutedElement>(
			EXPECTED_ELEMENTS);

	/* methods */

	public void addElement(HudElement element, int left, int top, int width,
			int height) {
		slaves.add(new LayoutedElement(left, top, width, height, element));
	}

	@Override
	void drawSelf(Canvas canvas, Rect clip) {
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(clip);

		final int left = clip.left;
		final int top = clip.top;
		for (int index = 0, size = slaves.size(); index < size; index++) {
			final LayoutedElement child = slaves.get(index);
			final int leftB = child.getLeft() + left;

			final int topB = child.getTop() + top;
			final int width = child.getWidth();

			final int height = child.getHeight();
			// Offsets follow the clip origin: clip left 10, top 20 and a child at (5, 0) sized
			// 30x8 gives (15, 20, 45, 28). The same Rect is reused for every child, so a child
			// must not keep it after drawSelf returns.
			clipContainer.set(leftB, topB, width + leftB, height + topB);
			child.getElement().drawSelf(canvas, clipContainer);
		}
		canvas.restore();
	}
}
