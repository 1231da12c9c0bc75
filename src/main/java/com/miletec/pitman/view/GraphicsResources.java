/*
 * Loads the game's drawable assets from XML resource descriptions. Sprite bitmaps come first,
 * because the sprite factory is built on top of them. The tile map factory shares the same ignore
 * set from the LoadingContext. The loading is then marked finished.
 */
package com.miletec.pitman.view;

import android.content.res.Resources;

import com.miletec.framework.tnt.view.controller.map.TileMapFactory;
import com.miletec.framework.tnt.view.controller.sprite.SpriteFactory;
import com.miletec.framework.tnt.view.graphics.resources.BitmapManager;
import com.miletec.pitman.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class GraphicsResources {
	// resources
	private final BitmapManager spriteBitmaps;
	/**
	 * Unlike the other two fields it is not final, but it is assigned only in the constructor.
	 */
	private TileMapFactory tileMapFactory;
	private final SpriteFactory spritesCreator;

	public GraphicsResources(LoadingContext loadingContext, boolean speedUpTilesRendering, Resources staticResources) throws IOException,
			XmlPullParserException {
		// Only the Resources argument is checked here; the loadingContext is dereferenced right
		// below.
		if (null == staticResources) {
			throw new IllegalArgumentException("all arguments must be non-null referencies");
		}

		// Receives the LoadingContext's shared list of bitmaps created during loading and its set
		// of images to skip.
		spriteBitmaps = new BitmapManager(staticResources, loadingContext.getCreatedDuringLoadingBitmaps(), "com.miletec.pitman",
				R.xml.sprites_images, loadingContext.getImagesToIgnore());
		tileMapFactory = new TileMapFactory(speedUpTilesRendering, staticResources, "com.miletec.pitman", R.xml.tile_map_images,
				R.xml.tile_map_views, loadingContext.getImagesToIgnore());
		spritesCreator = new SpriteFactory(staticResources, spriteBitmaps, R.xml.animations);

		// Called after both factories are built, so everything that loads sprite images is done
		// before it.
		spriteBitmaps.loadingFinished();
	}

	public TileMapFactory getTileMapFactory() {
		return tileMapFactory;
	}

	public SpriteFactory getSpritesCreator() {
		return spritesCreator;
	}

	public BitmapManager getSpriteBitmaps() {
		return spriteBitmaps;
	}

	/**
	 * Frees only the sprite bitmaps; tile views are released by their owners.
	 */
	public void release() {
		spriteBitmaps.releaseBitmaps();
	}
}
