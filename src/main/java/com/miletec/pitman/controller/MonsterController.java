package com.miletec.pitman.controller;

import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.pitman.labyrinth.objects.actors.Monster;
import com.miletec.pitman.logic.ai.Ai;

/**
 * Controllers for objects of {@link Monster}
 * type.
 *
 */
public class MonsterController extends ActorController {
	private Ai ai = null;

	/**
	 * Constructor.
	 * @param target Controller target.
	 * @param playground LevelController.
	 * @param scf SpriteControllerFactory instance.
	 */
	public MonsterController(Monster target, LevelController playground, SpriteControllerFactory scf) {
		super(target, playground, scf);
	}

	/**
	 * Sets AI to control object of this controller.
	 * @param ai Ai.
	 */
	public void setAi(Ai ai) {
		// Registering the same AI twice has no effect; a new AI replaces the field but the old one
		// stays registered.
		this.ai = ai;
		playground.registerTimeListener(ai);
	}

	@Override
	protected void cleanup() {
		super.cleanup();
		// Unregisters only the current AI; a null AI is passed through unchanged.
		playground.removeTimeListener(ai);
	}
}
