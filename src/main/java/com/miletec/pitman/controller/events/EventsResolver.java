/*
 * A process-wide registry that maps event names to Event objects. The static block loads the
 * basic, AI and graphics packs, which resolveEvent then looks up.
 */
package com.miletec.pitman.controller.events;

import java.util.ArrayList;
import java.util.HashMap;

public class EventsResolver {
	
	private static final HashMap<String, Event> events = 
			new HashMap<String, Event>();
			

	static {
		EventsResolver.addEventPack(new BasicGameEventsPack());
		EventsResolver.addEventPack(new AiEventsPack());
		EventsResolver.addEventPack(new GraphicsRelatedEventsPack());
	}
			
	public static void addEventPack(EventPack pack) {
		// This local variable hides the static field, so the field is written as
		// EventsResolver.events below.
		ArrayList<Event> events = pack.getEvents();
		String eventName;
		for(Event event : events) {
			eventName = event.getEventName();
			// A repeated name throws immediately. Events earlier in the same pack stay registered,
			// and the rest of the pack is not added.
			if(EventsResolver.events.containsKey(eventName)) {
				throw new RuntimeException("Error while loading event "
						+ "definition of event:" + eventName + " from "
						+ pack.getClass().getCanonicalName() + ". Event with "
						+ "such name was already loaded.");
			}			
			EventsResolver.events.put(eventName, event);	
		}
	}
	
	public static Event resolveEvent(String eventName){
		Event event = events.get(eventName);
		// An unknown name throws instead of returning null.
		if(event == null) {
			throw new RuntimeException("No event definition found for event " +
					"name: " + eventName);
		}
		return event;
	}
	
}
