/*
 * A group of events that EventsResolver registers together by name.
 */
package com.miletec.pitman.controller.events;

import java.util.ArrayList;

public interface EventPack {
	
	public ArrayList<Event> getEvents();
	
}
