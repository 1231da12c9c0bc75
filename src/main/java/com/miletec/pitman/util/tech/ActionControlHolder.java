/*
 * Lets a caller reach the game's ActionControl through whatever object implements it, for example
 * a Context checked with instanceof.
 */
package com.miletec.pitman.util.tech;

import com.miletec.pitman.action.control.ActionControl;

public interface ActionControlHolder {
	ActionControl getHoldable();
}
