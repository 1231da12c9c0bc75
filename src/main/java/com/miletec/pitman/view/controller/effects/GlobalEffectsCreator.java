/*
 * Listens for events and, for the launch-visual-effect event, turns the source actor's grid cell
 * and last motion direction into a pixel position, then asks the effects controller to create an
 * effect there. Two effect names are handled: "animated_dust" places one jittered effect per
 * SHIFTS entry, ahead of the actor by that many cells, and "explosion" places a single effect in
 * the next cell along the motion direction, near its bottom. Any other name creates nothing. The
 * source is cast to GeneralActor, so every sender of this event must be one.
 */
package com.miletec.pitman.view.controller.effects;

import com.miletec.framework.tnt.view.controller.effect.EffectsController;
import com.miletec.framework.tnt.view.controller.sprite.SpriteFactory;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.GraphicsRelatedEventsPack;
import com.miletec.pitman.controller.events.LaunchVisualEffectEventArguments;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.GeneralActor;

import java.util.Random;

public final class GlobalEffectsCreator extends EventAdapter {
	/**
	 * Offsets in cells along the motion direction at which dust appears; the dust branch creates
	 * one effect per entry.
	 */
	private final static float SHIFTS[] = {1.4f};
	
	private final int halfCellSize;
	private final int cellSize;
	private final Random random = new Random(System.nanoTime());
	private final int jitteringSize;
	private final EffectsController effectsController;
	private final SpriteFactory factory;
	
	public GlobalEffectsCreator(EffectsController effectsController,
			                    SpriteFactory factory,
			                    int cellSize) {
		if (effectsController == null) {
			throw new  IllegalArgumentException("'effectsController' must be non-null reference");
		}
		if (factory == null) {
			throw new  IllegalArgumentException("'factory' must be non-null reference");
		}
		halfCellSize = cellSize / 2;
		this.cellSize = cellSize;
		// Jitter range in pixels, a fifth of a cell, e.g. cellSize 40 gives 8; cellSize must be at
		// least 5, because nextInt needs a positive bound.
		this.jitteringSize = ( cellSize / 5 );
		this.factory = factory;
		this.effectsController = effectsController;
	}
	
	@Override
	public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
		if (GraphicsRelatedEventsPack.LAUNCH_VISUAL_EFFECT == event) {
			// TODO: specialized marker to avoid repeatable casting? 
			LaunchVisualEffectEventArguments _args = (LaunchVisualEffectEventArguments)args;
			String effectType =_args.getEffectType();
			String effectName = _args.getEffectName();
			int motionDirectionX = ((GeneralActor)source).getLastMotionDirectionX();
			int motionDirectionY = ((GeneralActor)source).getLastMotionDirectionY();
			int baseX = source.getX();
			int baseY = source.getY();
			
			if ("animated_dust".equals(effectName)) {
				for (float shift : SHIFTS) {
					// Worked example: cellSize 40, baseX 3, direction 1 and shift 1.4 give
					// (int)(40 * 4.4) + 20 = 196; the jitter 4 - nextInt(8) ranges from -3 to 4,
					// so X lands between 193 and 200.
					int centerX = (int)(cellSize * (baseX + motionDirectionX*shift)) + halfCellSize;
					int whereToShowX = ( jitteringSize / 2 - random.nextInt(jitteringSize) + centerX);
					int centerY = (int)(cellSize * (baseY + motionDirectionY*shift)) + halfCellSize;
					int whereToShowY = ( jitteringSize / 2 - random.nextInt(jitteringSize) + centerY);
					effectsController.createEffect(whereToShowX, whereToShowY, 400, effectType, new Object[] {factory, effectName} );				
				}
			} else if ("explosion".equals(effectName)) {
					// Explosions step a whole cell and have no jitter. X is the cell's centre, and
					// Y is 48 pixels above the cell's bottom edge, e.g. cellSize 40, baseY 2 and
					// direction 0 give 80 + 40 - 48 = 72.
					int cellX = cellSize * (baseX + motionDirectionX);
					int whereToShowX = halfCellSize + cellX;
					int whereToShowY = cellSize * (baseY + motionDirectionY) + cellSize - 48;
					effectsController.createEffect(whereToShowX, whereToShowY, 1500, effectType, new Object[] {factory, effectName} );				
			}
		}
	}
}
