/*
 * Defines the AI targeting events AIM_LOCKED and AIM_LOST, which carry no arguments. Both are
 * exposed through one shared static list so EventsResolver can register them by name.
 */
package com.miletec.pitman.controller.events;

import java.util.ArrayList;

public class AiEventsPack implements EventPack {
	
	public static final Event AIM_LOCKED = 
			new Event() {
				@Override
				public String getEventName() {
					return "AIM_LOCKED";
				}
			};
			
	public static final Event AIM_LOST =
			new Event() {
				@Override
				public String getEventName() {
					return "AIM_LOST";
				}
			};
			
	private static final ArrayList<Event> events = new ArrayList<Event>(4);
	static {
		events.add(AIM_LOCKED);
		events.add(AIM_LOST);
	}
	
	@Override
	public ArrayList<Event> getEvents() {
		return events;
	}

}
