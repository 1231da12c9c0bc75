/*
 * Base class for named events. Events with no data share PHONY_ARGUMENTS. Subclasses may override
 * obtainArguments to hand out pooled objects, which the map overload then fills from the map.
 */
package com.miletec.pitman.controller.events;

import java.util.HashMap;

public abstract class Event {
	
	public static final EventArguments PHONY_ARGUMENTS = 
			new EventArguments() {};
			
	public abstract String getEventName();
	
	public EventArguments obtainArguments() {
		return PHONY_ARGUMENTS;
	}
	
	public EventArguments obtainArguments(HashMap<String, String> vars) {
		EventArguments args = obtainArguments();
		args.resetFromMap(vars);
		return args;
	}
	
}
