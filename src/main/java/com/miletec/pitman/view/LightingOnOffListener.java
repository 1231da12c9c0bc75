/*
 * Exposes the lightmap toggle as a game option under the key "DRAW_LIGHTMAP", reading and writing
 * RenderingSystem's static flag.
 */
package com.miletec.pitman.view;

import com.miletec.pitman.R;
import com.miletec.pitman.options.OptionsListener;

public final class LightingOnOffListener extends OptionsListener<Boolean> {
	public LightingOnOffListener() {
		super("DRAW_LIGHTMAP", R.string.options_menu_draw_lightmap, R.string.options_menu_tab_game);
	}

	@Override
	public void optionChanged(Boolean newValue) {
		// The flag is static, so the change reaches every RenderingSystem and is used on the next
		// onDraw.
		RenderingSystem.setDrawLightmap(newValue);
	}

	@Override
	public Boolean getDefaultValue() {
		// The option default is false, while RenderingSystem starts with the flag set to true
		// until an option value is applied.
		return false;
	}

	@Override
	public Boolean getCurrentValue() {
		return RenderingSystem.isDrawLightmap();
	}
}
