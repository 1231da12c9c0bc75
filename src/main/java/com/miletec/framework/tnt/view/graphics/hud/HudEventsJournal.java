/*
 * Scrolls text messages from right to left across a filled strip. addString queues text. animate
 * moves every scrolling message, drops the oldest once it is fully off the left edge, and starts
 * the next queued message once the newest has fully entered. drawSelf records the clip width that
 * new messages start from, fills the background and draws each message, framed by a divider bitmap
 * when one was given.
 */
package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;

/**
 * * VIEW * This class represent a HUD element for showing text messages on the
 * screen.
 * 
 */
public final class HudEventsJournal extends HudElement {
	private final class CreepingText {
		private float x;
		private final String text;
		private final int width;

		CreepingText(String text, int basePadding) {
			textShader.getTextBounds(text, 0, text.length(), boundBuffer);
			this.text = text;
			width = boundBuffer.width();
			// A message starts just past the right edge, pushed further out by the padding. xBound
			// stays 0 until the first drawSelf.
			this.x = xBound;
			this.x += basePadding;
		}

		/**
		 * True once the tail has passed the right edge: xBound 300 and width 80 at x 219 gives 299
		 * < 300.
		 */
		boolean completelyVisible() {
			return x + width < xBound;
		}

		String getText() {
			return text;
		}

		public int getWidth() {
			return width;
		}

		float getX() {
			return x;
		}

		void move(long elapsedMilliseconds) {
			// Speed is the constructor's pixels per millisecond, so 0.1 over a 16 ms frame moves
			// the message 1.6 pixels.
			final float ticks = elapsedMilliseconds * pixelsInMillisecond;
			x -= ticks;
		}

		boolean outOfBound() {
			return 0 > x + width;
		}
	}

	/* local data */

	private static final Rect boundBuffer = new Rect();
	private static final int DEFAULT_QUEUE_CAPCITY = 8;
	private int xBound;
	/**
	 * The newest text goes in at index 0 and the next text to show is taken from the end, which
	 * gives first-in first-out order.
	 */
	private final ArrayList<String> pendingMessages = new ArrayList<String>(
			DEFAULT_QUEUE_CAPCITY);
	private final ArrayList<CreepingText> creepingMessages = new ArrayList<HudEventsJournal.CreepingText>(
			DEFAULT_QUEUE_CAPCITY);

	private final Paint baseShader = new Paint();
	private final Paint textShader = new Paint();
	private final Paint bitmapShader = new Paint();

	private int textBottomOffset = 0;
	private int devidingImagePaddingFromText = 0;

	private final float pixelsInMillisecond;
	private final int messagesPadding;
	private final Bitmap messagesDevidingImage;

	public HudEventsJournal(float pixelsInMillisecond,
			Bitmap messagesDevidingImage, int messagesPadding, int textColor,
			int backgroundColor, int textSize) {
		this.pixelsInMillisecond = pixelsInMillisecond;
		this.messagesDevidingImage = messagesDevidingImage;
		textShader.setAntiAlias(true);
		textShader.setSubpixelText(true);
		textShader.setColor(textColor);
		textShader.setTextSize(textSize);
		textShader.setTypeface(Typeface.DEFAULT_BOLD);

		baseShader.setAntiAlias(true);
		baseShader.setColor(backgroundColor);

		// With a divider bitmap, the gap between messages grows by two bitmap widths to leave room
		// for an image on each side.
		if (this.messagesDevidingImage != null)
			this.messagesPadding = messagesPadding
					+ 2 * this.messagesDevidingImage.getWidth();
		else
			this.messagesPadding = messagesPadding;
	}

	/**
	 * A new message starts at xBound plus the padding only after the previous tail is left of
	 * xBound, so the gap between them is more than the padding.
	 */
	private boolean canShowPendingMessage() {
		return !pendingMessages.isEmpty()
				&& (creepingMessages.isEmpty() || creepingMessages.get(0)
						.completelyVisible());
	}

	private void drawBase(Canvas canvas, Rect clip) {
		canvas.drawRect(clip, baseShader);
	}

	private void drawWithImages(Canvas canvas, Rect clip) {
		// Centres the divider vertically in the clip: clip height 40 and bitmap height 20 place it
		// 10 pixels below clip.top.
		final int yBound = (clip.height() - messagesDevidingImage.getHeight()) / 2;
		final int size = creepingMessages.size();
		for (int index = 0; index < size; index++) {
			final CreepingText message = creepingMessages.get(index);
			float xBound = clip.left + message.getX() - messagesDevidingImage.getWidth()
					- devidingImagePaddingFromText;
			canvas.drawBitmap(messagesDevidingImage, xBound, clip.top + yBound,
					bitmapShader);

			xBound += messagesDevidingImage.getWidth()
					+ devidingImagePaddingFromText;
			// The baseline sits textBottomOffset above clip.bottom, so descenders stay inside the
			// strip.
			canvas.drawText(message.getText(), xBound, clip.bottom
					- textBottomOffset, textShader);

			xBound += message.getWidth() + devidingImagePaddingFromText;
			canvas.drawBitmap(messagesDevidingImage, xBound, clip.top + yBound,
					bitmapShader);
		}
	}

	private void drawWithoutImages(Canvas canvas, Rect clip) {
		for (int index = 0, size = creepingMessages.size(); index < size; index++) {
			final CreepingText message = creepingMessages.get(index);
			canvas.drawText(message.getText(), clip.left + message.getX(), clip.bottom,
					textShader);
		}
	}

	public void addString(String eventDescription) {
		if (eventDescription != null)
			pendingMessages.add(0, eventDescription);
		else
			Log.e("HudEventsJournal.addString",
					"came null argument 'eventDescription'");
	}

	@Override
	public void animate(long elapsedMilliseconds) {
		if (!creepingMessages.isEmpty()) {
			final int size = creepingMessages.size();
			for (int index = 0; index < size; index++)
				creepingMessages.get(index).move(elapsedMilliseconds);
			// Only the oldest message is tested, so at most one message is removed per call.
			final CreepingText message = creepingMessages.get(size - 1);
			if (message.outOfBound())
				creepingMessages.remove(size - 1);
		}
		if (canShowPendingMessage()) {
			final CreepingText newMessage = new CreepingText(
					pendingMessages.remove(pendingMessages.size() - 1),
					messagesPadding);
			creepingMessages.add(0, newMessage);
		}
	}

	@Override
	public void drawSelf(Canvas canvas, Rect clip) {
		// CreepingText reads xBound for its start x, so any message started before the first draw
		// begins at the padding alone.
		xBound = clip.width();
		drawBase(canvas, clip);

		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(clip);
		if (messagesDevidingImage != null)
			drawWithImages(canvas, clip);
		else
			drawWithoutImages(canvas, clip);
		canvas.restore();
	}

	public void setCalculateTextBottomOffset(String alphabet) {
		if (alphabet != null) {
			textShader.getTextBounds(alphabet, 0, alphabet.length(), boundBuffer);
			// The depth of the given characters below the baseline, plus one: bounds bottom 5
			// gives 6.
			this.textBottomOffset = boundBuffer.bottom + 1;
		} else
			Log.e("HudEventsJournal.setCalculateTextBottomOffset",
					"'alphabet' argument must be non-null reference");
	}

	public void setDevidingImagePaddingFromText(
			int devidingImagePaddingFromText) {
		this.devidingImagePaddingFromText = devidingImagePaddingFromText;
	}
}
