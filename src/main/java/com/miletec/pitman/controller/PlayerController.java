package com.miletec.pitman.controller;

import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.Player;

/**
 * Controller for objects of {@link Player} class.
 *
 */
public class PlayerController extends BombingActorController {
	/**
	 * Location of the player when level started. Used to put player at
	 * his place when respawning.
	 */
	private int startX = 0;
	private int startY = 0;
	
	/**
	 * Constructor.
	 * @param target Controller target.
	 * @param playground LevelController.
	 * @param scf SpriteControllerFactory instance.
	 */
	public PlayerController(Player target, LevelController playground, SpriteControllerFactory scf) {
		super(target, playground, scf);
		// The start point defaults to the spawn cell; the level may override it with its enter
		// point.
		this.startX = target.getX();
		this.startY = target.getY();
	}
	
	/**
	 * Sets place to return player after {@link BasicGameEventsPack#LIFE_LOST} event.
	 * @param startX X-coord in map coordinates.
	 * @param startY Y-coord in map coordinates.
	 */
	public void setStartingPoint(int startX, int startY) {
		this.startX = startX;
		this.startY = startY;
	}
	
	/**
	 * Returns the Y pixel coordinate of the current player animation.
	 */
	public int getPixelY() {
		return spriteController.getCurrentAnimationY();
	}
	
	/**
	 * Returns the X pixel coordinate of the current player animation.
	 */
	public int getPixelX() {
		return spriteController.getCurrentAnimationX();
	}
	
	/**
	 * Places player is {@link #startX}x{@link #startY} of the level
	 * on {@link BasicGameEventsPack#LIFE_LOST} event.
	 */
	@Override
	public void eventOccured(LabyrinthObject source,  Event event, EventArguments args) {
		// Motion is stopped before relocating, so the respawn is not treated as part of a step.
		if (BasicGameEventsPack.LIFE_LOST == event && source == target) {
			inMotion = false;
			source.setLocation(startX, startY);
			playground.getLevel().setObject(source, startX, startY);
		}
		
		// The base controller still processes LIFE_LOST after respawn.
		super.eventOccured(source, event, args);
	}
}
