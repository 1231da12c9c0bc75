/*
 * Pairs one tile image index with the decal stack of one field cell.
 */
package com.miletec.framework.tnt.view.graphics.render.tile;

final class Tile
{
	final DecalStack decals;
	int tileIndex;
	
	Tile(int tileIndex)
	{
		decals = new DecalStack();
		this.tileIndex = tileIndex;
	}
}
