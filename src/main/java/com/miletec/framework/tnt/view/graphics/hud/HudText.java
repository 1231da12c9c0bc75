package com.miletec.framework.tnt.view.graphics.hud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

/**
 * Class for draw short segment of text as HUD element.
 * 
 * @see HudElement
 */
public final class HudText extends HudElement {
    
    /**
     * This constant specifies that text will be aligned by view's center horizontally. 
     */
    public static final int TEXT_ALIGN_CENTER = 0;
    
    /**
     * This constant specifies that text will be aligned by view's left margin. 
     */
    public static final int TEXT_ALIGN_LEFT = 1;
    
    /**
     * This constant specifies that text will be aligned by view's right margin. 
     */
    public static final int TEXT_ALIGN_RIGHT = 2;
    
    /**
     * This constant specifies that the picture must be drawed
     * as text's background.
     */
    public static final int STATUS_BACKGROUND = 0;
    
    /**
     * This constant specifies that the picture must be drawed
     * as text's icon.
     */
    public static final int STATUS_ICON = 1;
    
    private static final int OFFSET_BETWEEN_BITMAP_AND_TEXT = 4;
    /**
     * Shared by every instance as static fields, so drawing must stay on one thread; workingRect
     * is overwritten on each drawSelf call.
     */
    private static final Paint picturePaint = new Paint();
    private static final Rect workingRect = new Rect();
    private final Paint textStyle = new Paint();
    private Bitmap picture;
    private String text;
    private int pictureStatus = STATUS_ICON;
    private int textAlign = TEXT_ALIGN_LEFT;
    private int textSize;
    private boolean scalePicture = true;
    
    /**
     * Default constructor, creates empty HUD test.
     */
    public HudText() {
        textStyle.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));        
        textStyle.setAntiAlias(true);
        textStyle.setSubpixelText(true);
        // Cached because drawText centres the baseline by this value; it must be kept equal to the
        // paint's size, which setTextSize does.
        textSize = (int) textStyle.getTextSize();
    }
    
    /**
     * Creates HUD text with the given picture and text.
     * @param picture picture to be drawed near to text.
     * @param text text.
     */
    public HudText(Bitmap picture, String text) {
        // Runs the default constructor first so the paint is configured before text and picture
        // are stored.
        this();
        this.text = text;
        this.picture = picture;
    }
    
    /**
     * Calculates text left coordinate.
     * 
     * @param clip selected domain for text.
     * @return left coordinate of text constrained by text align setting.
     */
    private int calculateTextLeft(Rect clip) {
        int textLeft;
        final int len;
        
        switch (textAlign) {
        
            case TEXT_ALIGN_LEFT:
                textLeft = clip.left;
                break;
                
            case TEXT_ALIGN_RIGHT:
                // The measured width is truncated to int, so right alignment may sit up to one
                // pixel off.
                len = (int) textStyle.measureText(text);
                textLeft = clip.right - len;
                break;
                
            case TEXT_ALIGN_CENTER:
                len = (int) textStyle.measureText(text);                
                // Example: clip from 10 to 110 and text 60 wide gives 10 + (100 - 60) / 2 = 30;
                // text wider than the clip gives a left edge before clip.left.
                textLeft = clip.left + (clip.width() - len) / 2;
                break;
                
            default:
                // An unknown alignment constant is logged and falls back to left alignment rather
                // than throwing.
                Log.e("HudText.calculateTextLeft", "invalid text alignement constant");
                textLeft = clip.left;
        }
        
        return textLeft;
    }
    
    private void drawPicture(Canvas canvas, Rect clip) {
        // Throws only for a null clip; picture is not checked here, so callers must pass a
        // non-null picture.
        if (clip == null) throw new IllegalArgumentException("'clip' must be non-null reference");
        if (scalePicture) 
            canvas.drawBitmap(picture, null, clip, picturePaint);
        else {
            // Without scaling the bitmap keeps its size and is centred; a bitmap larger than the
            // clip gets negative offsets and overflows it.
            final int pictureLeft = clip.left + (clip.width() - picture.getWidth()) / 2;
            final int pictureTop = clip.top + (clip.height() - picture.getHeight()) / 2;
            canvas.drawBitmap(picture, pictureLeft, pictureTop, picturePaint);
        }
    }
    
    private void drawText(Canvas canvas, Rect clip) {
        if (null != text) {
            // breakText counts how many characters fit in the clip width at the full scale.
            textStyle.setTextScaleX(1.0f);
            final int numCharsToFit = textStyle.breakText(text, true, clip.width(), null);
            // Shrinks horizontally by the fraction that fits, e.g. 5 of 10 characters gives scale
            // 0.5. At least one character is assumed to fit so the scale never reaches zero.
            if (numCharsToFit < text.length())
                textStyle.setTextScaleX((float) Math.max(1, numCharsToFit) / text.length());
            final int textLeft = calculateTextLeft(clip);
            // Puts the baseline textSize above the bottom of a centred band, e.g. height 40 and
            // size 20 gives bottom - 10.
            final int textBottom = clip.bottom - (clip.height() - textSize) / 2;
            canvas.drawText(text, textLeft, textBottom, textStyle);
        }
    }
    
    @Override
    void drawSelf(Canvas canvas, Rect clip) {                
        if ((null != text) && (null != picture)) {
            if (pictureStatus == STATUS_BACKGROUND) {
                // As a background the picture and the text share the same rectangle, with the text
                // drawn over it.
                workingRect.set(clip);
                drawPicture(canvas, workingRect);
                drawText(canvas, workingRect);
            }
            else {
                workingRect.set(clip);                
                // An icon takes its own bitmap width at the left; the text starts
                // OFFSET_BETWEEN_BITMAP_AND_TEXT pixels after it.
                workingRect.right = clip.left + picture.getWidth();                            
                drawPicture(canvas, workingRect);                                        
                workingRect.left = workingRect.right + OFFSET_BETWEEN_BITMAP_AND_TEXT;
                workingRect.right = clip.right;
                drawText(canvas, workingRect);                                
            }
        }
        else if (null != picture) {
            // A picture without text is drawn only in icon status, as the setter's documentation
            // states.
            if (pictureStatus != STATUS_BACKGROUND) drawPicture(canvas, clip);
        }
        else drawText(canvas, clip);
    }
    
    /**
     * Sets the status of picture. When there is no text,
     * the picture is drawed only with the icon status.
     * @param pictureStatus the status of picture.
     */
    public void setPictureStatus(int pictureStatus) {
        this.pictureStatus = pictureStatus;
    }
        
    /**
     * If the scaling flag was setted to <b>false</b>, the drawing
     * picture will have the same size then it has. Otherwise, the picture 
     * will be always scaled to the bounding rectangle.
     * 
     * @param scale picture scaling flag.
     */
    public void setScalePicture(boolean scale) {
        scalePicture = scale;
    }
    
    /**
     * Mutator for slave text. 
     * 
     * @param newText text to be show in HUD element.
     */
    public void setText(String newText) {
        text = newText;
    }    
    
    /**
     * Sets a constant, which determine the text alignment inside 
     * the HUD bounding rectangle.
     * 
     * @param newTextAlign text alignment constant.
     */
    public void setTextAlign(int newTextAlign) {
        textAlign = newTextAlign;
    }
    
    /**
     * Sets the bold text style (typically not recommended for very small text size
     * because such small text will be simply unreadable). 
     */
    public void setTextBold() {
        textStyle.setTypeface(Typeface.DEFAULT_BOLD);
    }
    
    /**
     * Sets the text color.
     * 
     * @param newTextColor the new text color.
     */
    public void setTextColor(int newTextColor) {
        textStyle.setColor(newTextColor);
    }
    
    /**
     * Sets the text size.
     * 
     * @param newTextSize the new text size.
     */
    public void setTextSize(int newTextSize) {
        textStyle.setTextSize(newTextSize);
        textSize = newTextSize;
    }
    
}
