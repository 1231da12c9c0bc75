package com.miletec.pitman.action.control;

import com.miletec.pitman.R;
import com.miletec.pitman.options.OptionsListener;

/**
 * Used as a listener for easy player movement option.
 *
 */
public final class AutopilotOptionOnOffListener extends OptionsListener<Boolean> {
	public AutopilotOptionOnOffListener() {
		// The option is stored under the key "PLAYER_AUTOPILOT" and shown in the game tab.
		super("PLAYER_AUTOPILOT", R.string.options_menu_easy_navigation, R.string.options_menu_tab_game);
	}

	/**
	 * We use this method to react for option changes.
	 * @param newValue New value; <code>null</code> is ignored.
	 */
	@Override
	public void optionChanged(Boolean newValue) {
		if (null != newValue) {
			ActionControl.setAutopilotOn(newValue);
		}
	}
	
	@Override
	public Boolean getDefaultValue() {
		// Matches the initial value of ActionControl's autopilot flag.
		return Boolean.TRUE;
	}

	/**
	 * We simply return {@link ActionControl#isAutopilotOn()} value.
	 * @return {@link ActionControl#isAutopilotOn()}
	 */
	@Override
	public Boolean getCurrentValue() {
		// Reads the live static flag, so the checkbox shows the current state rather than the
		// stored preference.
		return ActionControl.isAutopilotOn();
	}
}
