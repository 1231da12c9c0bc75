/*
 * Arguments for the detonate action, holding one int bit that defaults to 31. The bit can be set
 * directly or read from the "bit" key of a map.
 */
package com.miletec.pitman.controller.events;

import java.util.HashMap;

public class DetonateAmmoEventArguments extends EventArguments{
	
	private int detonateAmmoBit = 31;

	public int getDetonateAmmoBit() {
		return detonateAmmoBit;
	}

	public void setDetonateAmmoBit(int detonateAmmoBit) {
		this.detonateAmmoBit = detonateAmmoBit;
	}

	@Override
	public void resetFromMap(HashMap<String, String> args){
		super.resetFromMap(args);
		
		// The default is restored before parsing so nothing carries over from an earlier use of a
		// pooled object. For example, "5" gives 5, while "abc" or a missing key gives 31.
		detonateAmmoBit = 31;
		
		String bitStr = args.get("bit");
		if(bitStr != null){
			try {
				detonateAmmoBit = Integer.parseInt(bitStr);
			} catch (NumberFormatException e) {
				//bit wasn't parsed, default is kept
			}
		}
	}
	
}
