package com.miletec.framework.tnt.view.controller.sprite;

import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;

/**
 * Pair "index of controller-sprite", "controller-sprite".
 * Controller-sprite is spite, that has controller. controller-sprite have same index as spite
 * in container (container of sprites).
 *  
 */
public final class IndexedSprite {

	/**
	 * Index of the sprite in its container, taken as given and not checked.
	 */
	private final int index;
	private final Sprite sprite;

	public IndexedSprite(int index, Sprite sprite) {
		super();
		this.index = index;
		this.sprite = sprite;
	}

	public int getIndex() {
		return index;
	}

	public Sprite getSprite() {
		return sprite;
	}
}
