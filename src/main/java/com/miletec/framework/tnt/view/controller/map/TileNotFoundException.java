package com.miletec.framework.tnt.view.controller.map;

public final class TileNotFoundException extends Exception {
	/**
	 * Message carries both lookup keys, e.g. "can't find tile view mask=5 number=1".
	 */
	public TileNotFoundException(final int neighboursMask, final int viewNumber) {
		super(String.format("can't find tile view mask=%d number=%d", neighboursMask, viewNumber));
	}

	/**
	 * Constructs new instance with given message.
	 * 
	 * @param message
	 *            message for user.
	 */
	public TileNotFoundException(final String message) {
		super(message);
	}
}
