/*
 * Builds SpriteControllers that all draw into one shared SpriteSetView, using the cell size
 * current at creation time. Each new controller is registered in the animation container, and the
 * index the container returns is kept alongside it. Unregistering goes in two steps: it first
 * disposes the controller, which deletes its sprite from the view, and then removes it from the
 * container by that stored index.
 */
package com.miletec.framework.tnt.view.controller.sprite;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;
import com.miletec.framework.tnt.view.graphics.animation.AnimationContainer;
import com.miletec.framework.tnt.view.graphics.render.sprite.SpriteSetView;

public final class SpriteControllerFactory {
	/**
	 * Index is the one returned by store.addAnimation; unregisterController needs it to remove the
	 * controller from the store.
	 */
	public static final class IndexedController {
		private final int index;
		private final SpriteController controller;
		
		public IndexedController(final int index, final SpriteController controller) {
			super();
			this.index = index;
			this.controller = controller;
		}

		public SpriteController getController() {
			return controller;
		} 
		
		int getIndex() {
			return index;
		}
	}
	
    private final AnimationContainer<Animatable> store;
    private final SpriteSetView render;
    private final SpriteFactory spritesCreator;
    
    /**
     * Copied into each controller by makeWare, so a later change does not affect controllers
     * already made.
     */
    private int cellSize = 32;
    
    public SpriteControllerFactory(final AnimationContainer<Animatable> store, final SpriteFactory spritesCreator, final SpriteSetView render) {
    	this.store = store;
    	this.spritesCreator = spritesCreator;
    	this.render = render;
    }
    
	public SpriteSetView getRender() {
		return render;
	}

	public SpriteFactory getSpritesCreator() {
		return spritesCreator;
	}
	
	public AnimationContainer<Animatable> getStore() {
		return store;
	}
	
    public IndexedController makeWare() {
    	final SpriteController controller = new SpriteController(render, cellSize);
    	
    	final int index = store.addAnimation(controller);
    	
    	return new IndexedController(index, controller);
    }	
    
    /**
     * Also forwarded to spritesCreator so sprites and new controllers use the same cell size.
     */
    public void setCellSize(final int cellSize) {
    	this.cellSize = cellSize;
    	spritesCreator.setCellSize(cellSize);
	}
	
	public void unregisterController(final IndexedController controller) {
		controller.controller.dispose();
		store.removeAnimation(controller.getIndex());
	}
}
