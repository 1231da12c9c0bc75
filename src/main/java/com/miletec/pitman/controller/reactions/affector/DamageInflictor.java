/*
 * Affector that inflicts a fixed amount of damage on the target, read from the power argument on
 * first use and defaulting to 100 when it is absent or not an integer.
 */
package com.miletec.pitman.controller.reactions.affector;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public class DamageInflictor extends Affector {
	private static final int DEFAULT_POWER = 100;
	private int power = DEFAULT_POWER;
	
	@Override
	protected void initialize() {
		String powerStr = args.get("power");
		if(powerStr != null) {
		    try {
                power = Integer.parseInt(args.get("power"));
            } catch(NumberFormatException ex) {
                power = DEFAULT_POWER;
            }
		}
		initialized = true;
		// The parsed map is dropped; later effects rely only on power.
		args = null;
	}
	
	@Override
	public void applyEffect(LabyrinthObject target) {
	    if(!initialized)
	        initialize();
		if(target != null) {
			target.inflictDamage(power);
		}
	}
}
