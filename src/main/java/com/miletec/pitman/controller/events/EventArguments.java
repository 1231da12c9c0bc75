package com.miletec.pitman.controller.events;

import java.util.HashMap;

/**
 * Base arguments carry no data; subclasses override the reset methods and pooled ones override
 * release.
 */
public abstract class EventArguments {
	
	public void resetFromArguments(EventArguments args) {
		//there is no arguments in general case
	}

	public void resetFromMap(HashMap<String, String> args) {
		//in general case nothing to do here
	}
	
	/**
	 * Callers should call this when done, so pooled subclasses return to their pool.
	 */
	public void release() {
		//just a phony method
	}
	
}
