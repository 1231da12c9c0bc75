/*
 * Stacks children from top to bottom at the full clip width, each with the fixed height given when
 * it was added, and keeps the running sum of those heights for callers that size the column.
 */
package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.miletec.framework.util.tech.Pair;

import java.util.ArrayList;

/**
 * * VIEW * This class represent a container for showing elements on the HUD as a
 * column.
 * 
 */

public final class HudElementsColumn extends HudElement {
	private static final int DEFAULT_ELEMENTS_COUNT = 4;
	private final ArrayList<Pair<HudElement, Integer>> elements = new ArrayList<Pair<HudElement, Integer>>(
			DEFAULT_ELEMENTS_COUNT);
	private int height = 0;
	private final Rect widgetArea = new Rect();

	public void addElement(HudElement element, int elementHeight) {
		// A null element or a negative height is logged and ignored, and height stays unchanged.
		if (elementHeight < 0 || element == null) {
			Log.e("HudElementsColumn.addElement", "illegal arguments");
			return;
		}

		elements.add(new Pair<HudElement, Integer>(element, elementHeight));
		height += elementHeight;
	}

	@Override
	void drawSelf(Canvas canvas, Rect clip) {
		int top = clip.top;
		// Stops once a child would start at or below clip.bottom, but the last child drawn can
		// still reach past it: heights 20, 20, 20 in a 50-pixel clip draw the third at 40..60.
		for (int index = 0; index < elements.size() && top < clip.bottom; index++) {
			final Pair<HudElement, Integer> element = elements.get(index);
			widgetArea.set(clip.left, top, clip.right, top
					+ element.getSecond());
			element.getFirst().drawSelf(canvas, widgetArea);
			top += element.getSecond();
		}
	}

	public int getHeight() {
		return height;
	}

	public void removeElement(HudElement element) {
		for (int index = 0, size = elements.size(); index < size; index++) {
			final Pair<HudElement, Integer> pair = elements.get(index);
			if (pair.getFirst().equals(element)) {
				height -= pair.getSecond();
				elements.remove(index);
				break;
			}
		}
	}
}
