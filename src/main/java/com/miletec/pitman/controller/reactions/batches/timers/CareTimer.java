package com.miletec.pitman.controller.reactions.batches.timers;

import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventListener;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.util.tech.Timer;

/**
 * Some kind of timer that can be stopped on event. Stops on occurrence of one
 * of the pre-defined list of events. This behavior is specified in inheritants
 * of this class.
 * <p>
 * Should stop on some events.
 * <p>
 * Provides empty implementation of three methods of {@link EventListener}
 * interface.
 */
public abstract class CareTimer extends Timer implements EventListener
{

    /**
     * Default constructor. Initializes timer with some sleep time.
     * 
     * @param sleepTime
     *            time to sleep in ms
     */
    protected CareTimer(long sleepTime)
    {
        // sleepTime is in milliseconds.
        super(sleepTime);
    }

    /*
     * empty defaults, so subclasses override only what they need
     */

    @Override
    public void eventOccured(LabyrinthObject source, Event event,
            EventArguments args)
    {
    }

    /**
     * Ignored by default; subclasses react only to the callbacks they override.
     */
    @Override
    public void propertyChanged(LabyrinthObject source, Property property,
            Object oldValue, Object newValue)
    {
    }

    @Override
    public void collisionOccured(LabyrinthObject source,
            LabyrinthObject intruder)
    {
    }
}
