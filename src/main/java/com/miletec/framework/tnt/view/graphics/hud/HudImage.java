/*
 * Draws one bitmap scaled to fill whatever clip it is given, with an adjustable alpha.
 */
package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * * VIEW * This class represent a hud image.
 * 
 */

public final class HudImage extends HudElement {

	/* local data */
	public static final int MAX_ALPHA = 255;

	/* vars */
	private final Bitmap myImage;
	private final Paint paint = new Paint();

	/* methods */

	public HudImage(Bitmap myImage) {
		if (myImage == null)
			throw new IllegalArgumentException(
					"HudImage.HudImage: myImage must be non-null reference");

		this.myImage = myImage;
	}

	@Override
	void drawSelf(Canvas canvas, Rect clip) {
		// A null source rectangle stretches the whole bitmap into clip, without keeping its aspect
		// ratio.
		canvas.drawBitmap(myImage, null, clip, paint);
	}

	public Bitmap getMyImage() {
		return myImage;
	}

	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}
}
