/*
 * Builds the whole rendering stack for one level: graphics resources, a camera, and layered views
 * with their controllers for tiles, lights, sprites, effects and HUD. It then hooks them to the
 * LevelController so level events and time deltas drive the camera, lightmap, effects and a shared
 * animation container. createRenderer returns a View that draws the layers in a fixed order each
 * frame. Lightmap memory can be freed and restored separately from the core tile and sprite
 * resources.
 */
package com.miletec.pitman.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.miletec.framework.tnt.view.controller.effect.EffectCellHighlight;
import com.miletec.framework.tnt.view.controller.effect.EffectsController;
import com.miletec.framework.tnt.view.controller.map.TileMapFactory;
import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.framework.tnt.view.graphics.animation.Animatable;
import com.miletec.framework.tnt.view.graphics.animation.AnimationContainer;
import com.miletec.framework.tnt.view.graphics.render.effect.EffectsView;
import com.miletec.framework.tnt.view.graphics.render.hud.HudView;
import com.miletec.framework.tnt.view.graphics.render.lightmap.Light;
import com.miletec.framework.tnt.view.graphics.render.lightmap.LightsView;
import com.miletec.framework.tnt.view.graphics.render.sprite.SpriteSetView;
import com.miletec.framework.tnt.view.graphics.render.tile.TileView;
import com.miletec.pitman.R;
import com.miletec.pitman.controller.LevelController;
import com.miletec.pitman.controller.PlayerController;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.util.game.camera.CameraTiedToPlayer;
import com.miletec.pitman.view.controller.effects.GlobalEffectsCreator;
import com.miletec.pitman.view.controller.hud.HudController;
import com.miletec.pitman.view.controller.lightmap.LightmapController;
import com.miletec.pitman.view.controller.map.TileMapController;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

// TODO рендеринг в противоположную от движения сторону, прикол такой
public final class RenderingSystem {
	/**
	 * Static, so shared by all instances; onDraw checks it on every frame.
	 */
	private static boolean drawLightmap = true;

	public static boolean isDrawLightmap() {
		return drawLightmap;
	}

	public static void setDrawLightmap(boolean drawLightmap) {
		RenderingSystem.drawLightmap = drawLightmap;
	}

	private GraphicsResources graphicsResources;

	// layered objects
	private TileView tileLayer;
	private LightsView lightsLayer;
	private EffectsView effectsLayer;
	private SpriteSetView spritesLayer;
	private HudView hudLayer;

	// stand-in used when the lightmap could not be allocated
	private LightsView nullLightsView;

	// controllers
	private HudController hudController;
	private LightmapController lightmapController;
	private EffectsController effectsController;
	private TileMapController tileMapController;
	private SpriteControllerFactory spriteControllerFactory;

	/**
	 * Advanced by the time listener registered in the constructor; shared with the sprite
	 * controller factory.
	 */
	private final AnimationContainer<Animatable> allAnimations;

	// useful stuff
	private int mapWidthInPixels;
	private int mapHeightInPixels;
	private CameraTiedToPlayer camera;

	private void initHudRender(Context viewContext, Resources staticResources) {
		hudLayer = new HudView(viewContext.getResources(), R.string.hud_speed);
		hudController = new HudController(hudLayer, graphicsResources.getSpriteBitmaps(), staticResources);
	}

	/**
	 * Needs camera and graphicsResources set. The highlight bitmap is set statically on
	 * EffectCellHighlight, so it affects every cell highlight.
	 */
	private void initEffectsRender(Context viewContext, int cellSize) {
		effectsLayer = new EffectsView(camera);
		effectsController = new EffectsController(effectsLayer, cellSize);

		Bitmap cellHightlight = getSpriteBitmap(R.string.misc_cell_highlight_image, viewContext.getResources());
		EffectCellHighlight.setHighlightBitmap(cellHightlight);
	}

	private void initSpritesRender(int cellSize) {
		spritesLayer = new SpriteSetView(camera);
		spriteControllerFactory = new SpriteControllerFactory(allAnimations, graphicsResources.getSpritesCreator(), spritesLayer);
		spriteControllerFactory.setCellSize(cellSize);
	}

	/**
	 * Needs lightmapController, so it must run after initLightmap.
	 */
	private void initTilesRender(Context viewContext, ArrayList<Bitmap> createdDuringLoadingBitmaps, LevelController levelController,
			int cellSize) {
		int mapWidth = levelController.getLevel().getWidth();
		int mapHeight = levelController.getLevel().getHeight();
		TileMapFactory tileMapFactory = graphicsResources.getTileMapFactory();
		tileLayer = tileMapFactory.createTileView(viewContext, createdDuringLoadingBitmaps, camera, cellSize, mapWidth, mapHeight);
		tileMapController = new TileMapController(viewContext.getResources(), tileLayer, tileMapFactory.getTileMapViews(), lightmapController);
	}

	/**
	 * Checked exceptions from loading are rethrown as RuntimeException carrying only the message.
	 */
	public RenderingSystem(Context viewContext, LoadingContext loadingContext, LevelController levelController, boolean speedUpTileRendering) {
		if (null == loadingContext) {
			throw new IllegalArgumentException("'loadingContext' must be non-null reference");
		}
		if (null == viewContext) {
			throw new IllegalArgumentException("'context' must be non-null reference");
		}
		if (null == levelController) {
			throw new IllegalArgumentException("'levelController' must be non-null reference");
		}
		try {
			Resources staticResources = viewContext.getResources();
			graphicsResources = new GraphicsResources(loadingContext, speedUpTileRendering, staticResources);

			// getDimension returns pixels as a float, and the cast truncates, e.g. 32.7 becomes
			// 32.
			final int cellSize = (int) staticResources.getDimension(R.dimen.cell_size);
			mapWidthInPixels = levelController.getLevel().getWidth() * cellSize;
			mapHeightInPixels = levelController.getLevel().getHeight() * cellSize;

			// Created before initLightmap, whose out-of-memory path hands this object to the
			// controller. Its light methods do nothing, and addLight returns a null id.
			nullLightsView = new LightsView(0, 0, 0, null) {
				@Override
				public void updateLightColor(Object lightId, int newColor) {
				}

				@Override
				public void updateLightPosition(Object lightId, int newX, int newY) {
				}

				@Override
				public Object addLight(Light newLight) {
					return null;
				}

				@Override
				public void removeLight(Object lightId) {
				}
			};

			// Camera comes first because the lights, tiles, sprites and effects views all take it.
			initCamera(viewContext, cellSize);

			// TODO оптимизируем?
			allAnimations = new AnimationContainer<Animatable>();

			initLightmap(viewContext, levelController, cellSize);
			initTilesRender(viewContext, loadingContext.getCreatedDuringLoadingBitmaps(), levelController, cellSize);
			initSpritesRender(cellSize);
			initEffectsRender(viewContext, cellSize);
			initHudRender(viewContext, staticResources);

			// ////////////////////
			// animatables object GO!
			allAnimations.addAnimation(hudLayer);
			allAnimations.addAnimation(tileLayer);
			allAnimations.addAnimation(effectsController);
			allAnimations.addAnimation(hudController);

			// ////////////////////
			// level events go to global animation system
			levelController.addEventListener(new GlobalEffectsCreator(effectsController, spriteControllerFactory.getSpritesCreator(), cellSize));

			// ////////////////////
			// level time go to global time line
			levelController.registerTimeListener(camera);

			// Passes each level time delta on to the shared animation container.
			levelController.registerTimeListener(new TimeListener() {
				@Override
				public void timePassed(long delta) {
					allAnimations.animate(delta);
				}
			});

			// //////////////////
			// camera received level events
			levelController.addEventListener(camera);
		} catch (IOException e) {
			throw new RuntimeException("error while loading rendering resources: " + e.getMessage());
		} catch (XmlPullParserException e) {
			throw new RuntimeException("error while loading rendering resources: " + e.getMessage());
		}
	}

	/**
	 * On OutOfMemoryError, lightsLayer is left null so drawing and cleanup skip it. The controller
	 * still gets the do-nothing view so it can take events. Listeners are registered on both
	 * paths.
	 */
	private void initLightmap(Context viewContext, LevelController levelController, int cellSize) {
		if (null == levelController) {
			throw new IllegalArgumentException("'levelController' must be non-null reference");
		}

		Level level = levelController.getLevel();
		try {
			lightsLayer = new LightsView(level.getWidth(), level.getHeight(), cellSize, camera);
			lightmapController = new LightmapController(level.getWidth(), level.getHeight(), cellSize, lightsLayer);
		} catch (OutOfMemoryError e) {
			reportLowMemoryOnLightMapCreation(viewContext);
			lightsLayer = null;
			lightmapController = new LightmapController(level.getWidth(), level.getHeight(), cellSize, nullLightsView);
		}
		levelController.addEventListener(lightmapController);
		levelController.addPropertyChangeListener(lightmapController);
	}

	/**
	 * Toast must be shown on the UI thread, so it is posted through the Activity. Any other
	 * context only logs a warning.
	 */
	private void reportLowMemoryOnLightMapCreation(final Context viewContext) {
		if (viewContext instanceof Activity) {
			((Activity) viewContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(viewContext, R.string.no_memory_for_lightmap, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Log.w("RenderingSystem", "the memory is low: failed to create lightmap");
		}
	}

	private void initCamera(Context viewContext, int cellSize) {
		Vibrator vibratorService = (Vibrator) viewContext.getSystemService(Context.VIBRATOR_SERVICE);
		camera = new CameraTiedToPlayer(vibratorService, cellSize, 43);
	}

	/**
	 * Frees only the lightmap; restoreResources rebuilds it.
	 */
	public void cleanUpSecondaryResources() {
		if (null != lightsLayer) {
			lightsLayer.releaseResources();
		}
	}

	/**
	 * Null checks let cleanup run even after a constructor failure left layers unset.
	 */
	private void cleanUpCoreResources() {
		if (null != tileLayer) {
			tileLayer.releaseResources();
		}
		if (null != graphicsResources) {
			graphicsResources.release();
		}
	}

	/**
	 * Secondary resources are freed before core ones, then System.gc only asks for a collection.
	 */
	public void activityIsDestroying() {
		cleanUpSecondaryResources();
		cleanUpCoreResources();

		System.gc();
	}

	/**
	 * If rebuilding runs out of memory, the lightmap is dropped for the rest of this instance's
	 * life. The controller is switched to the do-nothing view so later light updates have
	 * somewhere to go.
	 */
	public void restoreResources() {
		try {
			if (null != lightsLayer) {
				lightsLayer.createResources();
			}
		} catch (OutOfMemoryError ex1) {
			lightsLayer = null;
			lightmapController.setLightsView(nullLightsView);
			Log.w("RenderingSystem", "the memory is low: failed to create lightmap");
		}
	}

	/**
	 * Draws black, then the bottom tile layer, then sprites, then the top tile layer. Sprites thus
	 * sit between the two tile layers, under the optional lightmap, effects and HUD.
	 */
	public View createRenderer(Context viewContext) {
		return new View(viewContext) {
			@Override
			public void onDraw(Canvas canvas) {
				canvas.drawColor(Color.BLACK);
				tileLayer.setDrawingBottomLayer(true);
				tileLayer.draw(canvas);
				spritesLayer.draw(canvas);
				tileLayer.setDrawingBottomLayer(false);
				tileLayer.draw(canvas);
				if (drawLightmap && null != lightsLayer) {
					lightsLayer.draw(canvas);
				}
				effectsLayer.draw(canvas);
				hudLayer.draw(canvas);
			}

			@Override
			public void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				// Example: left 0, right 480, top 0, bottom 800 gives a 480 x 800 view, cached
				// with the map size in pixels.
				camera.cacheEnvironmentSizes(top, right - left, bottom - top, mapWidthInPixels, mapHeightInPixels);
			}
		};
	}

	/**
	 * Resolves string id to image name, name to index, and index to bitmap.
	 */
	public Bitmap getSpriteBitmap(int imageNameId, Resources staticResources) {
		String bitmapName = staticResources.getString(imageNameId);
		return graphicsResources.getSpriteBitmaps().getBitmap(graphicsResources.getSpriteBitmaps().getBitmapIndex(bitmapName));
	}

	public CameraTiedToPlayer getCamera() {
		return camera;
	}

	public void attachCameraToPlayer(PlayerController playerController) {
		// The camera follows the player only after this call; before it the camera has no player
		// set.
		camera.setPlayer(playerController);
	}

	public EffectsController getEffectsController() {
		return effectsController;
	}

	public SpriteControllerFactory getSpriteControllerFactory() {
		return spriteControllerFactory;
	}

	public HudController getHudController() {
		return hudController;
	}

	public TileMapController getTileMapController() {
		return tileMapController;
	}
}
