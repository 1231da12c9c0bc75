/*
 * Builds Ai instances from named constructors registered with addAiConstructor.
 */
package com.miletec.pitman.logic.ai;

import android.util.Log;

import com.miletec.pitman.controller.ActorController;

import java.util.HashMap;

public final class AiFactory {
	/**
	 * Initial capacity matches the number of common AI names.
	 */
	private HashMap<String, AiConstructor> constructors = new HashMap<String, AiConstructor>(CommonAiNames.AI_NAMES_COUNT); 
	
	public Ai createAI(ActorController target, String ai) {
		
		Ai result = null;
		
		AiConstructor constructor = constructors.get(ai);
		// A null target or unknown name logs an error and returns null, so callers must check the
		// result.
		if (target != null && constructor != null)
			result = constructor.construct(target);
		else
			Log.e("AiFactory.createAI", "invalid argument(s)");
		
		return result;
	}
	
	public void addAiConstructor(String aiName, AiConstructor constructor) {
		if (aiName == null || constructor == null)
			throw new IllegalArgumentException("all arguments must be non-null referencies");
		
		// Re-registering a name replaces its constructor.
		constructors.put(aiName, constructor);
	}
}
