/*
 * Arguments naming a visual effect by type and name. They are filled either by copying from
 * another instance or by reading a map with the keys below.
 */
package com.miletec.pitman.controller.events;

import java.util.HashMap;

public class LaunchVisualEffectEventArguments extends EventArguments {

	/**
	 * <p>Parameters names.</p>
	 */
	
	public static final String PARAM_EFFECT_NAME = "effect_name";
	public static final String PARAM_EFFECT_TYPE = "effect_type";
	
	private String effectName = null;
	private String effectType = null;
	
	public String getEffectName() {
		return effectName;
	}
	
	public String getEffectType() {
		return effectType;
	}
	
	@Override
	public void resetFromArguments(EventArguments args) {
		// A null argument also fails this check, so it throws as well.
		if(!(args instanceof LaunchVisualEffectEventArguments)){
			throw new RuntimeException("Reset from arguments invoked with invalid "
					+ "arguments type.");
		}
		effectName = ((LaunchVisualEffectEventArguments)args).effectName;
		effectType = ((LaunchVisualEffectEventArguments)args).effectType;
	}
	
	@Override
	public void resetFromMap(HashMap<String, String> args) {
		// The type is read and checked before the name. If the name is missing, the exception
		// comes after effectType has already been replaced with the new value.
		effectType = args.get(PARAM_EFFECT_TYPE);
		if(effectType == null) {
			throw new RuntimeException("Parameter " + PARAM_EFFECT_TYPE 
					+ " wasn't specified for LaunchVisualEffectEventArguments" );
		}
		
		effectName = args.get(PARAM_EFFECT_NAME);
		if(effectName == null) {
			throw new RuntimeException("Parameter " + PARAM_EFFECT_NAME 
					+ " wasn't specified for LaunchVisualEffectEventArguments" );
		}
	}
	
}
