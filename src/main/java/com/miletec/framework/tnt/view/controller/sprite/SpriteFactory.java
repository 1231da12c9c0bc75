/*
 * Reads an XML animation list from Android resources once, in the constructor, and builds a table
 * of animations keyed by name. Each sequence element becomes a FramesSequence of bitmap-cache
 * indices looked up through the BitmapManager, stored with a mirroring flag. The create methods
 * build sprites from that table: a one-frame sequence becomes a StaticImageSprite, a longer one an
 * AnimatedImageSprite over a copy of the sequence. An unknown animation id, or a null image id,
 * gets a sprite showing the manager's null bitmap. Sprites take whatever cell size is set when
 * they are created, which is 0 until setCellSize is called.
 */
package com.miletec.framework.tnt.view.controller.sprite;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;

import com.miletec.framework.tnt.view.graphics.animation.AnimatedImageSprite;
import com.miletec.framework.tnt.view.graphics.animation.FramesSequence;
import com.miletec.framework.tnt.view.graphics.animation.ImageAdjustedSprite;
import com.miletec.framework.tnt.view.graphics.animation.StaticImageSprite;
import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;
import com.miletec.framework.tnt.view.graphics.resources.BitmapManager;
import com.miletec.framework.util.tech.Pair;
import com.miletec.framework.util.tech.XmlNodeVisitor;
import com.miletec.framework.util.tech.XmlTraversal;
import com.miletec.framework.util.tech.containers.FixedSizeIntArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SpriteFactory
{
	// //////////////////////////// NON-PUBLIC CONTENT ///////////////////////
	private final HashMap<String, Pair<FramesSequence, Boolean>> animations = new HashMap<String, Pair<FramesSequence, Boolean>>(EXPECTED_ANIMATIONS_COUNT);
	/**
	 * Scratch list of frame image ids for loadSimpleAnimation; it is cleared for each sequence and
	 * set to null when the constructor ends, so the loaders work only during construction.
	 */
	private ArrayList<String> frames = new ArrayList<String>(FRAMES_PER_SEQUENCE_CAPACITY);
	/**
	 * Scratch list of mega-texture frame numbers for loadMegaTextureAnimation, with the same
	 * lifetime as frames.
	 */
	private FixedSizeIntArray intFrames = new FixedSizeIntArray(FRAMES_PER_SEQUENCE_CAPACITY);
	private final BitmapManager images;

	/**
	 * Width and height given to static and animated sprites; ImageAdjustedSprite takes its size
	 * from its bitmap instead.
	 */
	private int cellSize;

	// //////////////////////////// NON-PUBLIC METHODS ///////////////////////
	private Sprite createNullSprite(final int animationZIndex)
	{
		// The placeholder is the manager's null bitmap shown as a cellSize square, so a missing id
		// still yields a drawable sprite.
		final Bitmap nullImage = this.images.getBitmap(this.images.getNullBitmapIndex());
		final Sprite nullSprite = new StaticImageSprite(nullImage, this.cellSize, this.cellSize);
		nullSprite.setZOrderIndex(animationZIndex);
		return nullSprite;
	}

	/**
	 * Collects the integer in each frame element up to the closing sequence tag, then maps each
	 * number to a cache index with getBitmapIndex(megaTextureId, n). For example, frames 3 and 7
	 * give a two-frame sequence holding the cache indices of texture frames 3 and 7. A sequence
	 * with no frames makes the FramesSequence constructor throw, since it needs at least one
	 * frame.
	 */
	private FramesSequence loadMegaTextureAnimation(final String megaTextureId, final float fpm, final XmlPullParser animationsParser) throws XmlPullParserException, IOException
	{
		// <frame>
		//		<integer_value>
		// </frame>
		intFrames.clear();
		int type;

		while (true)
		{
			type = animationsParser.next();
			if (XmlPullParser.START_TAG == type && SpriteFactory.FRAME_TAG.equals(animationsParser.getName()))
			{
				try
				{
					// Steps from the frame start tag onto its text; the frame end tag is passed
					// over on a later turn because it matches neither branch.
					type = animationsParser.next();
					final String value = animationsParser.getText();
					final int frameNumberInMegaTexture = Integer.parseInt(value);
					// frame number in megatexture - not in cache!
					intFrames.add(frameNumberInMegaTexture);
				}
				catch (final NumberFormatException nfe)
				{
					// Non-numeric frame text is rethrown as the IOException the constructor
					// already declares.
					throw new IOException(nfe.getMessage());
				}
			}
			else if (XmlPullParser.END_TAG == type && SpriteFactory.SEQUENCE_TAG.equals(animationsParser.getName()))
			{
				final FramesSequence animation = new FramesSequence(images, intFrames.size(), fpm);
				final int cnt = intFrames.size();
				for (int i = 0; i < cnt; ++i)
				{
					final int animationFrameIndex = intFrames.get(i);
					// The stored value is the cache index, not the texture frame number, because
					// FramesSequence resolves frames through the BitmapManager.
					final int frameIndexInCache = this.images.getBitmapIndex(megaTextureId, animationFrameIndex);
					animation.setFrame(i, frameIndexInCache);
				}
				return animation;
			}
		}
	}

	/**
	 * Same walk as loadMegaTextureAnimation, but the text of each frame is an image id resolved
	 * with getBitmapIndex(id).
	 */
	private FramesSequence loadSimpleAnimation(final float fpm, final XmlPullParser animationsParser) throws XmlPullParserException, IOException
	{
		// <frame>
		//		image_id
		// </frame>
		frames.clear();
		int type;

		while (true)
		{
			type = animationsParser.next();
			if (XmlPullParser.START_TAG == type && SpriteFactory.FRAME_TAG.equals(animationsParser.getName()))
			{
				type = animationsParser.next();
				final String textFromXml = animationsParser.getText();
				frames.add(textFromXml);
			}
			else if (XmlPullParser.END_TAG == type && SpriteFactory.SEQUENCE_TAG.equals(animationsParser.getName()))
			{
				final FramesSequence animation = new FramesSequence(images, frames.size(), fpm);
				final int cnt = frames.size();
				for (int i = 0; i < cnt; ++i)
				{
					final String frameId = frames.get(i);
					final int frameIndex = this.images.getBitmapIndex(frameId);
					animation.setFrame(i, frameIndex);
				}
				return animation;
			}
		}
	}

	// //////////////////////////// PUBLIC CONTENT ///////////////////////////
	public SpriteFactory(final Resources resources, final BitmapManager imageStore, final int animationListResourceId)
			throws IOException, XmlPullParserException
	{
		if (resources == null || imageStore == null)
		{
			throw new IllegalArgumentException("SpriteFactory.SpriteFactory: 'resources' and 'imageStore' arguments must be non-null referencies");
		}
		this.images = imageStore;

		final XmlResourceParser animationsParser = resources.getXml(animationListResourceId);
		try
		{
			String tag;
			animationsParser.next();
			// pass 'start document'
			animationsParser.next();
			// enter root tag

			tag = animationsParser.getName();
			// The root must be the first tag after the start of the document, or construction
			// fails.
			if (false == SpriteFactory.ROOT_TAG.equals(tag))
			{
				throw new IllegalArgumentException("invalid image list file: root tag is not \"animations\"");
			}

			// at this point animations parser can be at any position (parser - shared object)
			XmlTraversal.visitNodesOnSameLevel(SpriteFactory.SEQUENCE_TAG, SpriteFactory.ROOT_TAG, animationsParser, new XmlNodeVisitor() {

				// Called for each sequence element under the root; it reads attributes from the
				// captured animationsParser rather than from the parser argument.
				@Override
				public void visit(final XmlPullParser parser) throws IOException, XmlPullParserException
				{
					final String AnimationSequenceId = animationsParser.getAttributeValue(null, "name");
					final String megaTextureId = animationsParser.getAttributeValue(null, "mega_texture");
					final String mirrorOnTurnValue = animationsParser.getAttributeValue(null, "mirror_on_moving");
					final String fpmValue = animationsParser.getAttributeValue(null, "fpm");
					// fpm is required: a missing attribute makes Float.parseFloat throw
					// NullPointerException, and a non-numeric one NumberFormatException.
					final float fpm = Float.parseFloat(fpmValue);

					FramesSequence animation;
					// mega_texture takes precedence over plain frames; a sequence with neither
					// mega_texture nor a name is not stored. Boolean.valueOf gives true only for
					// "true" in any case, so a missing mirror_on_moving means no mirroring.
					if (null != megaTextureId)
					{
						animation = loadMegaTextureAnimation(megaTextureId, fpm, animationsParser);
						animations.put(AnimationSequenceId, new Pair<FramesSequence, Boolean>(animation, Boolean.valueOf(mirrorOnTurnValue)));
					}
					else if (null != AnimationSequenceId)
					{
						animation = loadSimpleAnimation(fpm, animationsParser);
						animations.put(AnimationSequenceId, new Pair<FramesSequence, Boolean>(animation, Boolean.valueOf(mirrorOnTurnValue)));
					}
				}
			});
		}
		finally
		{
			// The parser is closed whether parsing succeeded or threw.
			animationsParser.close();
		}
		// release temporary refs
		frames = null;
		// After this the load helpers would fail on a null list; only the animations map is kept.
		intFrames = null;
	}

	public Sprite createAnimatedSprite(final String AnimationSequenceId)
	{
		return this.createAnimatedSprite(AnimationSequenceId, Sprite.DEFAULT_Z_ORDER);
	}

	public Sprite createAnimatedSprite(final String AnimationSequenceId, final int animationZIndex)
	{
		if (AnimationSequenceId == null)
		{
			throw new IllegalArgumentException("SpriteFactory.createAnimatedSprite: 'id' must be non-null reference");
		}

		final Pair<FramesSequence, Boolean> animationInfo = animations.get(AnimationSequenceId);

		Sprite sprite;
		if (null == animationInfo)
		{
			// An unknown id does not throw here; the caller gets the null-bitmap placeholder,
			// without mirroring.
			sprite = createNullSprite(animationZIndex);
		}
		else
		{
			final FramesSequence animation = animationInfo.getFirst();
			// When creating animation sprites, we copy animation
			// sequence in order to keep single animations storage as
			// a data source. If one of created this way sprites will
			// affect data (fpm editing etc.)
			// it should not
			// change things for other sprites.
			if (1 == animation.getFramesCount())
			{
				// A one-frame sequence needs no timing, so its single bitmap is shown by a static
				// sprite and no copy is made.
				sprite = new StaticImageSprite(animation.getFrame(0), this.cellSize, this.cellSize);
			}
			else
			{
				// The copy shares the frame index array but keeps its own current frame, delay and
				// fpm, so speed edits through this sprite's editor leave other sprites unchanged.
				sprite = new AnimatedImageSprite(animation.makeCopy(), this.cellSize, this.cellSize);
			}

			if (animationInfo.getSecond().booleanValue())
			{
				sprite.enableMirroring();
			}
			sprite.setZOrderIndex(animationZIndex);
		}
		return sprite;
	}

	/**
	 * Unlike createAnimatedSprite, an unknown id throws a RuntimeException here. A copy is always
	 * wrapped, even for one frame, and cellSize and mirroring are not applied.
	 */
	public ImageAdjustedSprite createImageAdjustedSprite(final String animationSequenceId, final int imageWidthInPercents, final int imageHeightInPercents, final int animationZIndex)
	{
		if (animationSequenceId == null)
		{
			throw new IllegalArgumentException("SpriteFactory.createAnimatedSprite: 'id' must be non-null reference");
		}

		ImageAdjustedSprite sprite;
		final Pair<FramesSequence, Boolean> animationInfo = animations.get(animationSequenceId);
		final FramesSequence animationSequence = null == animationInfo ? null : animationInfo.getFirst();

		if (null == animationSequence)
		{
			throw new RuntimeException("SpriteFactory.createAnimatedSprite: can't find animation for id '" + animationSequenceId + "'");
		}
		sprite = new ImageAdjustedSprite(animationSequence.makeCopy(), imageWidthInPercents, imageHeightInPercents);
		sprite.setZOrderIndex(animationZIndex);

		return sprite;
	}

	public Sprite createStaticSprite(final String imageId)
	{
		return this.createStaticSprite(imageId, Sprite.DEFAULT_Z_ORDER);
	}

	public Sprite createStaticSprite(final String imageId, final int animationZIndex)
	{
		Sprite sprite;
		// A null id gives the placeholder; a non-null id is resolved through the manager's cache
		// lookup.
		if (imageId == null)
		{
			sprite = createNullSprite(animationZIndex);
		}
		else
		{
			final int bitmapIndexInCache = this.images.getBitmapIndex(imageId);
			final Bitmap image = this.images.getBitmap(bitmapIndexInCache);
			sprite = new StaticImageSprite(image, this.cellSize, this.cellSize);
			sprite.setZOrderIndex(animationZIndex);
		}
		return sprite;
	}

	public int getCellSize()
	{
		return this.cellSize;
	}

	public void setCellSize(final int cellSize)
	{
		// Only sprites created after this call get the new size.
		this.cellSize = cellSize;
	}

	// //////////////////////////// CONSTANTS AND CONSTANT-LIKE ENTITIES ///////////////////////////
	private static final String ROOT_TAG = "animations";
	private static final String SEQUENCE_TAG = "sequence";
	private static final String FRAME_TAG = "frame";
	/**
	 * Initial capacities only; the map and the lists grow past them as needed.
	 */
	private static final int EXPECTED_ANIMATIONS_COUNT = 16;
	private static final int FRAMES_PER_SEQUENCE_CAPACITY = 64;
}
