/*
 * Affector that fires a configured event on the target itself. The event and a template of its
 * arguments are resolved once from args on first use; each application obtains a fresh arguments
 * object, resets it from that template, fires it and releases it.
 */
package com.miletec.pitman.controller.reactions.affector;

import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.EventsResolver;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public class EventActivator extends Affector {
    private Event event = BasicGameEventsPack.EMPTY;
    private EventArguments eventArgs;
    
    @Override
    protected void initialize() {
        String eventName = args.get("event");
        if(eventName == null) {
            // A missing event name fails on the first effect, not when setArgs runs.
            throw new IllegalArgumentException("Attempt to create EventActivator without event");
        } else {
            event = EventsResolver.resolveEvent(eventName);
            eventArgs = event.obtainArguments(args);
            initialized = true;
            args = null;
        }
    }

    @Override
    public void applyEffect(LabyrinthObject target) {
        if(!initialized)
            initialize();
        if(target != null) {
        	// Listeners receive this copy rather than the stored template; it is released after
        	// fireEvent returns, so listeners should not keep it.
        	EventArguments args = event.obtainArguments();
        	args.resetFromArguments(eventArgs);
            target.fireEvent(target, event, args);
            args.release();
        }
    }

}
