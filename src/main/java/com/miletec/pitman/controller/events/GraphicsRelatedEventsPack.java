/*
 * Declares LAUNCH_VISUAL_EFFECT, whose pooled LaunchVisualEffectEventArguments objects are reused
 * after release.
 */
package com.miletec.pitman.controller.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class GraphicsRelatedEventsPack implements EventPack {
	
	public static final Event LAUNCH_VISUAL_EFFECT
		= new Event() {
			private Stack<LaunchVisualEffectEventArguments> argumentsPool
					= new Stack<LaunchVisualEffectEventArguments>();
			
			@Override
			public String getEventName() {
				return "LAUNCH_VISUAL_EFFECT";
			}
			
			// Pops a released object or creates one whose release pushes it back. The fields it
			// returns with are the ones last copied or read into it.
			@Override
			public LaunchVisualEffectEventArguments obtainArguments() {
				if(argumentsPool.isEmpty()) {
					argumentsPool.push(new LaunchVisualEffectEventArguments() {
						@Override
						public void release() {
							argumentsPool.push(this);
						}
					});
				}
				return argumentsPool.pop();
			}
			
			// Gets an object through the no-arg overload above and fills it from the map. This
			// throws if effect_type or effect_name is missing.
			@Override
			public EventArguments obtainArguments(HashMap<String, String> vars) {
				EventArguments args = obtainArguments();
				args.resetFromMap(vars);
				return args;
			}
		};
		
	private static final ArrayList<Event> events = new ArrayList<Event>(2);
	static {
		events.add(LAUNCH_VISUAL_EFFECT);
	}

	@Override
	public ArrayList<Event> getEvents() {
		return events;
	}

}
