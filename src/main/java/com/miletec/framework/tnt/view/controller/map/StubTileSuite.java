package com.miletec.framework.tnt.view.controller.map;

/**
 * Container for suite of tiles, that seems likes one tile.
 */
final class StubTileSuite extends TileSuite {
	
	private int tileId;
	
	/**
	 * The same tile id is returned for every mask and view number.
	 */
	StubTileSuite(final int tileId) {
		this.tileId = tileId;
	}
	
    @Override
    public int getView(final int mask, final int viewNumber) {
        return tileId;
    }
}
