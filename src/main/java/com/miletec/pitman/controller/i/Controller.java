/*
 * Abstract base for controllers, inheriting no-op listener callbacks from EventAdapter.
 */
package com.miletec.pitman.controller.i;

import com.miletec.pitman.controller.events.util.EventAdapter;

public abstract class Controller extends EventAdapter {
}
