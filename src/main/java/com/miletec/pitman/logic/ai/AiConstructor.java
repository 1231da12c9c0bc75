/*
 * Callback AiFactory stores by name to build an Ai for a controller.
 */
package com.miletec.pitman.logic.ai;

import com.miletec.pitman.controller.ActorController;

public interface AiConstructor {
	Ai construct(ActorController target);
}
