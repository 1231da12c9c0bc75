package com.miletec.framework.tnt.view.controller.map;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.miletec.framework.tnt.view.graphics.render.ViewOrigin;
import com.miletec.framework.tnt.view.graphics.render.tile.TileView;
import com.miletec.framework.tnt.view.graphics.render.tile.TileViewFactory;
import com.miletec.framework.tnt.view.graphics.resources.ImageNameResolution;
import com.miletec.framework.tnt.view.graphics.resources.ImagesNameResolver;
import com.miletec.framework.util.tech.MutableIntHolder;
import com.miletec.framework.util.tech.XmlNodeVisitor;
import com.miletec.framework.util.tech.XmlTraversal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object, that encapsulate file format for tile map configuration.
 */
public final class TileMapFactory {
	
	private final TileMapObjectViews tileMapViews;
	private final boolean maximizeRenderingSpeed;
	private final HashMap<String, ImageNameResolution> nameResolveTable;
		
	private static final String TILE_MAP_VIEWS_ROOT_TAG = "views";
	private static final String TILE_MAP_VIEW_TAG = "view";
	private static final String SET_TAG = "set";
	private static final String TILE_TAG = "tile";
	
	private static final String NULL_TILE_NAME = "tile_null";
	
	/**
	 * Constructs new instance of <code>TileMapFactory</code>.
	 * 
	 * @param maximizeRenderingSpeed
	 *            passed to <code>TileViewFactory</code> when tile views are created.
	 * @param resources
	 *            Resources, which will be used during loading.
	 * @param gamePackage
	 *            Package, that stores R class that contains reference to game
	 *            resources.
	 * @param imageListId
	 *            name of file that stores list of tile images.
	 * @param viewsXmlId
	 *            file, that contains description of tile suites and its views.
	 * @param imageNames
	 * 			image names, which must be loaded to make correct tile configuration. 
	 * @throws IOException
	 *             Throws if exception in IO occurs.
	 * @throws XmlPullParserException
	 *             Throws if resource is malformed.
	 */
    public TileMapFactory(final boolean maximizeRenderingSpeed, final Resources resources, final String gamePackage, final int imageListId, final int viewsXmlId, final HashSet<String> imageNames)
          throws IOException, XmlPullParserException {
        if (resources == null) 
                throw new IllegalArgumentException("TileMapFactory.TileMapFactory: 'resources' argument must be non-null reference");
        if (gamePackage == null) 
                throw new IllegalArgumentException("TileMapFactory.TileMapFactory: 'gamePackage' argument must be non-null reference");
        
        this.maximizeRenderingSpeed = maximizeRenderingSpeed;
        tileMapViews = new TileMapObjectViews();
	
        // The image list must contain NULL_TILE_NAME, otherwise loadNullTileSuite fails with a
        // NullPointerException.
        nameResolveTable = ImagesNameResolver.loadImageList(resources, imageListId, null, gamePackage, imageNames);
        // Must run after the name table is loaded and before loadViews, so unresolved tiles and
        // unknown suites already have a fallback.
        loadNullTileSuite();
        loadViews(resources, viewsXmlId);
    }

	
    /**
     * Makes tile suite, that seems as one tile. If user tries to find tile suite by name,
     * that could not be resolved, this stub will be used. 
     */
    private void loadNullTileSuite() {
        final StubTileSuite suite = new StubTileSuite(nameResolveTable.get(NULL_TILE_NAME).getOrderId());
        tileMapViews.setNullView(suite);
    }
    
    /**
     * Loads xml file <code>viewsXmlId<code> and builds tile suite
     * descriptions. If required image file could not be resolved, it's tile will be replaced on tile
     * "null". Process continues. Close of whole process could be caused only by incorrect xml file.
     * @param resources
     * 			Resources, which will be used during loading.
     * @param viewsXmlId
     * 			name of xml file, which contains tile suites diescriptions.
     * @throws XmlPullParserException
     * 			if XML is malformed.
     * @throws IOException
     * 			if problems with input occurs.
     */
	private void loadViews(final Resources resources, final int viewsXmlId)
			throws XmlPullParserException, IOException {
		final XmlResourceParser tileMapViewsParser = resources.getXml(viewsXmlId);
		
		// Two next() calls step past the document start to the root tag; a root preceded by other
		// content fails the check below.
		tileMapViewsParser.next();
		tileMapViewsParser.next();
		
		if (!TILE_MAP_VIEWS_ROOT_TAG.equals(tileMapViewsParser.getName()))
			throw new ResourceLoadingException(
					"invalid view list file: root tag is not \""
							+ TILE_MAP_VIEWS_ROOT_TAG + "\"");

		XmlTraversal.visitNodesOnSameLevel(TILE_MAP_VIEW_TAG,
				TILE_MAP_VIEWS_ROOT_TAG, tileMapViewsParser, new XmlNodeVisitor() {
					public void visit(final XmlPullParser parser) throws IOException, XmlPullParserException {
						// A broken suite is logged and skipped, so one bad view entry does not
						// abort loading the rest of the file.
						try {
							processTileSuite();
						}catch(final ResourceLoadingException e) {
							Log.e("TileMapFactory.loadViews", e.getMessage());
						}
					}

					private void processTileSuite()
								throws IOException, XmlPullParserException {
						// A missing "name" attribute gives a null key, and the suite is then
						// stored under null.
						final String suiteName 
								= tileMapViewsParser.getAttributeValue(null, "name");
						
						final TileSuite suite = new TileSuite();
					
						XmlTraversal.visitNodesOnSameLevel(SET_TAG, TILE_MAP_VIEW_TAG,
										tileMapViewsParser, new XmlNodeVisitor() {
									public void visit(final XmlPullParser parser) 
											throws IOException, XmlPullParserException {
										final String viewTagString 
												= tileMapViewsParser.getAttributeValue(null, "tag");
										if (viewTagString == null)  
											throw new ResourceLoadingException("TileMapFactory.loadViews: empty viewTagString");

										// A non-numeric tag throws NumberFormatException, which is
										// not caught here and aborts the whole load.
										final int viewTag = Integer.parseInt(viewTagString);
										// The mask is not read from the XML; it is the position of
										// the tile inside its set, counting from 0.
										final MutableIntHolder neighboursMaskType = MutableIntHolder.getInstance();
										neighboursMaskType.setField(0);
										
										XmlTraversal.visitNodesOnSameLevel(TILE_TAG, SET_TAG,
												tileMapViewsParser, new XmlNodeVisitor() {
											public void visit(final XmlPullParser tileParser) 
													throws IOException, XmlPullParserException {
												// Advances onto the tile's text node; an empty tag
												// yields no text and falls into the null-tile
												// branch.
												tileParser.next();
												final String tileString = tileParser.getText();
												
												try {
													if (tileString == null || tileString.length() == 0)
														throw new ResourceLoadingException("TileMapFactory.loadViews: emty tile name");	
														
													final ImageNameResolution nameRes = nameResolveTable.get(tileString);
													if (nameRes == null)
														throw new ResourceLoadingException("TileMapFactory.loadViews: name resolution was not found for '" 
																+ tileString + "'");
													
													suite.setView(neighboursMaskType.getField(), 
															viewTag, 
															nameRes.getOrderId());
												}catch(final ResourceLoadingException e) {
													// A bad tile still takes its mask slot with the null
													// tile, so later tiles keep their positions.
													Log.e("TileMapFactory.loadViews", e.getMessage());
													// replace this tile with 'empty' tile
													suite.setView(neighboursMaskType.getField(), 
															viewTag, 
															nameResolveTable.get(NULL_TILE_NAME).getOrderId());
												}finally {
													// Runs on success and on failure, keeping the next
													// tile's mask one higher, e.g. the third tile in a
													// set gets mask 2.
													neighboursMaskType.increment();
												}
											}
										});
									}
								});
						
						// A later suite with the same name replaces the earlier one.
						tileMapViews.putView(suiteName, suite);
					}
		});
		tileMapViewsParser.close();
	}
	
	/**
	 * Same as the overload below, without collecting the loaded bitmaps.
	 */
	public TileView createTileView(final Context context, final ViewOrigin viewOrigin,
			final int cellSize,
			final int cellsSpanX, final int cellsSpanY) {
		return createTileView(context, null, viewOrigin, cellSize, cellsSpanX, cellsSpanY);
	}
        
	public TileView createTileView(final Context context,
                    final ArrayList<Bitmap> bitmapStore, 
            		final ViewOrigin viewOrigin,
                    final int cellSize,
                    final int cellsSpanX, final int cellsSpanY) {
		// Every image in the name table is attached to the view, whether or not any suite uses it.
		final Resources resources = context.getResources();
		final TileView tileMapView 
				 = TileViewFactory.createTileView(maximizeRenderingSpeed, viewOrigin, cellsSpanX, cellsSpanY, nameResolveTable.size(), cellSize);
		
		for (final ImageNameResolution nameRes : nameResolveTable.values()) {
			// Each resource is decoded anew, since the view recycles its tiles on release; one that
			// is not a bitmap gives null, which setTileSource refuses.
			final Bitmap tempBitmap = BitmapFactory.decodeResource(resources, nameRes.getResourceId());
			// When given, bitmapStore receives every loaded bitmap in the table's iteration order.
			if (null != bitmapStore)
				bitmapStore.add(tempBitmap);
			// Order ids from the name table serve as tile indices in the renderer.
			tileMapView.setTileSource(nameRes.getOrderId(), tempBitmap);
		}    			
			
		return tileMapView;
	}
	
	/**
	 * 
	 * @return object, that serve queries "give me view id by (tile set name, neighbours state/mask, view number)". 
	 */
    public TileMapObjectViews getTileMapViews() {
        return tileMapViews;
    }
}
