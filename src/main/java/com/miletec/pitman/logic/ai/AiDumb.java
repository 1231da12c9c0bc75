/*
 * Wanders by moving in one direction until blocked, then rolling a random axis-aligned direction.
 */
package com.miletec.pitman.logic.ai;

import com.miletec.pitman.controller.ActorController;

public class AiDumb extends Ai {
	
	private int w = 1, h = 0;
	
	public AiDumb(ActorController controller) {
		super(controller);
	}
	
	@Override
	public void timePassed(long delta) {
		if (!controller.isInMotion()) {
			// A roll can leave (0,0); this resets it to rightward before moving.
			if (w == 0 && h == 0)
				w = 1;
			if (!controller.move(w, h, false)) {
				w = rnd.nextInt(3) - 1;
				h = rnd.nextInt(3) - 1;
				// Diagonal rolls lose one axis at random, keeping moves axis-aligned.
				if (w != 0 && h != 0) {
					if (rnd.nextInt(2) == 0)
						w = 0;
					else
						h = 0;
				}
			}
		}
	}
}
