/*
 * Picks a controller class for a labyrinth object by testing its runtime type, and returns null
 * for objects that are not a ControlledLabyrinthObject. The factory holds the level controller,
 * sprite controller factory and AI factory given at construction. It passes the first two into
 * every controller it builds and uses the AI factory only for monsters.
 */
package com.miletec.pitman.controller;

import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.pitman.labyrinth.objects.ControlledLabyrinthObject;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.SpawningPit;
import com.miletec.pitman.labyrinth.objects.actors.BombingActor;
import com.miletec.pitman.labyrinth.objects.actors.GeneralActor;
import com.miletec.pitman.labyrinth.objects.actors.GoldenBag;
import com.miletec.pitman.labyrinth.objects.actors.Monster;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.labyrinth.objects.weapons.Ammunition;
import com.miletec.pitman.logic.ai.Ai;
import com.miletec.pitman.logic.ai.AiFactory;

public class ControllerFactory {
	
	private final LevelController levelController;
	private final SpriteControllerFactory scf;
	private final AiFactory aiFactory;
	
	public ControllerFactory(LevelController levelController, SpriteControllerFactory scf, AiFactory aiFactory) {
		
		this.levelController = levelController;
		this.scf = scf;
		this.aiFactory = aiFactory;
	}
	
	public BasicController createControllerForObject(LabyrinthObject obj) {
		
		BasicController controller = null;
		if (!(obj instanceof ControlledLabyrinthObject)) {
			
			// Do nothing.
		} else if (obj instanceof GeneralActor) {
			
			// Order matters here. Player is tested inside the BombingActor branch, and that branch
			// runs before the Monster, Ammunition and GoldenBag tests, so an object matching an
			// earlier test never gets a later controller.
			if (obj instanceof BombingActor) {
				
				if (obj instanceof Player) {
					
					controller = new PlayerController((Player) obj, levelController, scf);
				} else {
					
					controller = new BombingActorController((GeneralActor) obj, levelController, scf);
				}
			} else if (obj instanceof Monster) {
				
				Monster controllable = (Monster) obj;
				MonsterController ruller = new MonsterController(controllable, levelController, scf);
				
				// Builds the monster's AI from the new controller and the monster's AI level, then
				// attaches it, so the controller exists before its AI does.
				Ai mind = aiFactory.createAI(ruller, controllable.getAiLevel());
				ruller.setAi(mind);
				
				controller = ruller;
			} else if (obj instanceof Ammunition) {
				
				controller = new AmmunitionController((Ammunition) obj, levelController, scf);
			} else if (obj instanceof GoldenBag) {
				
				controller = new GoldenBagController((GoldenBag) obj, levelController, scf);
			} else {
				
				// Any other GeneralActor falls back to a plain ActorController.
				controller = new ActorController((GeneralActor) obj, levelController, scf);
			}
		} else if (obj instanceof SpawningPit) {
			
			controller = new SpawningPitController((SpawningPit) obj, levelController, scf);
		} else {
			
			// Controlled objects that are neither actors nor spawning pits get the basic
			// controller.
			controller = new BasicController((ControlledLabyrinthObject) obj, levelController, scf);
		}
		
		return controller;
	}
}
