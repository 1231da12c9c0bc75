package com.miletec.pitman.action.control;

import com.miletec.pitman.R;
import com.miletec.pitman.options.OptionsListener;

/**
 * Used as a listener for the on-screen controls option.
 *
 */
public final class ScreenControlsOnOffListener extends OptionsListener<Boolean> {
	public ScreenControlsOnOffListener() {
		super("CONTROLS_ON_SCREEN", R.string.options_menu_controls_on_screen, R.string.options_menu_tab_game);
	}

	/**
	 * We use this method to react for option changes.
	 * @param newValue New value; <code>null</code> is ignored.
	 */
	@Override
	public void optionChanged(Boolean newValue) {
		if (null != newValue) {
			// Unboxing; the null check above keeps it from throwing.
			ActionControl.setControlsOnScreenEnabled(newValue);
		}
	}

	@Override
	public Boolean getDefaultValue() {
		// Matches the initial value of ActionControl's on-screen controls flag.
		return Boolean.FALSE;
	}

	/**
	 * We simply return {@link ActionControl#isControlsOnScreenEnabled()} value.
	 * @return {@link ActionControl#isControlsOnScreenEnabled()}
	 */
	@Override
	public Boolean getCurrentValue() {
		// Returns the live flag, so it also reflects changes made elsewhere.
		return ActionControl.isControlsOnScreenEnabled();
	}
}
