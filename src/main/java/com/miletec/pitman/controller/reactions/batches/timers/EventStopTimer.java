package com.miletec.pitman.controller.reactions.batches.timers;

import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.EventsResolver;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

import java.util.HashSet;

/**
 * Timer that handles stop events and stops as soon as one of the defined in a
 * list events occurs.
 * <p>
 * Should stop on some events.
 * <p>
 * Stops by instantly running after operation.
 */
public abstract class EventStopTimer extends CareTimer
{
    private static final char EVENTS_SEPARATOR = ';';
    /**
     * A set, so adding the same event twice has no effect.
     */
    private HashSet<Event> events = new HashSet<Event>();

    /**
     * Default constructor.
     * 
     * @param sleepTime
     *            time to sleep before calling {@link #run()} method.
     */
    public EventStopTimer(long sleepTime)
    {
        super(sleepTime);
    }

    /**
     * Adds stop event (one that stops particular timer)
     * 
     * @param event
     *            event to stop on
     */
    public void addStopEvent(Event event)
    {
        events.add(event);
    }

    /**
     * Sets event list. Event names are separated with ';'. Event names are used
     * to resolve {@link com.miletec.pitman.controller.events.Event} object
     * with help of
     * {@link com.miletec.pitman.controller.events.EventsResolver} event
     * resolver. A name without a trailing ';' is ignored.
     * 
     * @param strEvents list of events
     */
    public void setStopEventsFromString(String strEvents)
    {
        String eventName;
        int separatorIndex;
        // A null string throws here.
        String s = strEvents.trim();
        while (s.length() > 0)
        {
            separatorIndex = s.indexOf(EVENTS_SEPARATOR);
            // Any tail without a ';' is dropped. For example, "DEATH;LIFE_LOST" yields only DEATH,
            // while "DEATH;LIFE_LOST;" yields both.
            if (-1 == separatorIndex)
            {
                break;
            }

            // The name is not trimmed before the separator, so "DEATH ;" resolves "DEATH ".
            eventName = s.substring(0, separatorIndex);
            events.add(EventsResolver.resolveEvent(eventName));

            if (separatorIndex + 1 < s.length())
            {
                s = s.substring(separatorIndex + 1).trim();
            }
            else
            {
                break;
            }
        }
    }

    /**
     * Serializes stop events into a string representation that can be later
     * again parsed with help of {@link #setStopEventsFromString(String)}.
     * 
     * @return string with list of events
     */
    public String serializeStopEvents()
    {
        StringBuilder stringBuilder = new StringBuilder(""); //$NON-NLS-1$
        for (Event event : events)
        {
            // Every entry ends with ';', so the output parses back without losing the last event.
            // Set iteration order is not fixed.
            stringBuilder.append(event.getEventName());
            stringBuilder.append(EVENTS_SEPARATOR);
        }

        return stringBuilder.toString();
    }

    @Override
    public void eventOccured(LabyrinthObject source, Event event,
            EventArguments args)
    {
        // The isStopped check keeps a second matching event from running the 'after' chain twice.
        if (!isStopped() && events.contains(event))
        {
            // The timer is stopped before run(), so the timeline does not fire it again once it
            // expires.
            stop();
            /*
             * a stop event runs the 'after' action right away
             */
            run();
            source.removeEventListener(this);
        }
    }
}
