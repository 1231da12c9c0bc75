package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.miletec.framework.util.tech.containers.ArrayListCleaner;
import com.miletec.framework.util.tech.containers.FixedSizeIntArray;
import com.miletec.framework.util.tech.containers.Validator;

import java.util.ArrayList;

/**
 * * VIEW * This class represent a container for showing elements on the HUD as a
 * row.
 * 
 */

public final class HudElementsRow extends HudElement {
	/**
	 * At 0.1 pixels per millisecond a strut loses about 100 pixels per second.
	 */
	private static final float PIXELS_IN_MILLISECOND = 0.1f;

	/**
	 * this class represent a strut which has the same space as some other
	 * element. when an element is deleted, it is replaced by this class, which
	 * shrinks its space over time until it is removed.
	 */
	private final class HudStrutElement extends HudElement {
		/* vars */
		private long delay;
		/**
		 * Position in elements and widths that this strut shrinks; looked up again on each animate,
		 * since removing an earlier strut's slot moves it.
		 */
		private int index;
		private boolean alive = true;

		/* methods */

		public HudStrutElement(int index) {
			this.index = index;
			// Registers itself with the row's struts list on construction.
			struts.add(this);
		}

		@Override
		public void animate(long elapsedMilliseconds) {
			index = elements.indexOf(this);
			delay += elapsedMilliseconds;
			// delay accumulates, so the shrink amount grows each tick: after 20 ms the width drops
			// by 2, after 40 ms by a further 4.
			final float ticks = PIXELS_IN_MILLISECOND * delay;

			final int procceedWidth = (int) ticks;
			if (procceedWidth > 0) {
				final int remainsWidth = widths.get(index) - procceedWidth;
				// The width never reaches zero here; once it would, the strut is marked dead and
				// removed later.
				if (remainsWidth > 0)
					widths.set(index, remainsWidth);
				else
					alive = false;
			}
		}

		@Override
		void drawSelf(Canvas canvas, Rect clip) {
		}

		public boolean isAlive() {
			return alive;
		}
	}

	/* local data */
	private static final int DEFAULT_ELEMENTS_COUNT = 8;
	private int padding = 0;

	/* vars */

	private final Rect widgetArea = new Rect();

	private final ArrayList<HudElement> elements = new ArrayList<HudElement>(
			DEFAULT_ELEMENTS_COUNT);

	private final ArrayList<HudStrutElement> struts = new ArrayList<HudStrutElement>(
			DEFAULT_ELEMENTS_COUNT);

	private final FixedSizeIntArray widths = new FixedSizeIntArray(
			DEFAULT_ELEMENTS_COUNT);

	private final Validator<HudStrutElement> strutsDeleter = new Validator<HudStrutElement>() {

		@Override
		public boolean invalid(HudStrutElement element) {
			boolean result = false;
			if (element.isAlive())
				result = false;
			else {
				// Removing a dead strut also removes its width slot so later widths stay aligned
				// with elements.
				for (int index = 0; index < elements.size(); index++)
					if (elements.get(index).equals(element)) {
						elements.remove(index);
						widths.remove(index);
						index--;
					}
				elements.remove(element);
				result = true;
			}
			return result;
		}
	};

	/* methods */
	public void addElement(HudElement element, int width) {
		if (width < 0 || element == null) {
			Log.e("HudElementsColumn.addElement", "illegal arguments");
			return;
		}
		elements.add(element);
		widths.add(width);
	}

	/**
	 * remove all struts and all elements when only struts are left; otherwise
	 * animate the struts and drop the ones at end of their life.
	 */
	@Override
	public void animate(long elapsedMilliseconds) {
		// When every remaining element is a strut the row is cleared at once.
		if (struts.size() == elements.size())
			this.removeElements();
		else {
			for (int index = 0, size = struts.size(); index < size; index++)
				struts.get(index).animate(elapsedMilliseconds);

			// Runs strutsDeleter on each strut, which drops dead struts from the element list as
			// well.
			ArrayListCleaner.removeInvalidObjects(struts, strutsDeleter);
		}
	}

	@Override
	void drawSelf(Canvas canvas, Rect clip) {
		int left = clip.left;
		for (int index = 0; index < elements.size() && left < clip.right; index++) {
			final HudElement element = elements.get(index);
			// Each element gets its own width and the full clip height; padding is added only
			// between elements.
			widgetArea.set(left, clip.top, left + widths.get(index), clip.bottom);
			element.drawSelf(canvas, widgetArea);
			left += padding + widths.get(index);
		}
	}

	/**
	 * instead of deleting element, replaces it with a strut of the same width,
	 * which then shrinks away.
	 */
	public void removeElement(HudElement element) {
		for (int index = 0, size = elements.size(); index < size; index++) {
			if (elements.get(index).equals(element)) {
				// The strut keeps the element's width slot, so later elements slide left only as
				// it shrinks.
				elements.set(index, new HudStrutElement(index));
				break;
			}
		}
	}

	public void removeElements() {
		elements.clear();
		struts.clear();
		widths.clear();
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}
}
