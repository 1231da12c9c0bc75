package com.miletec.framework.util.system;

import android.content.Context;

/**
 * Information about the device and its current state.
 */
public final class Info {
	private Info() {
	}

	/**
	 * @return the current orientation, one of <code>Configuration.ORIENTATION_*</code>.
	 */
	public static int getScreenOrientation(Context context) {
		// Read fresh on every call, so after a rotation it returns the new orientation.
		return context.getResources().getConfiguration().orientation;
	}
}
