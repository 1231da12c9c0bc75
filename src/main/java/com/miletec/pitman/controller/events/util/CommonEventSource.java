/*
 * Broadcasts property changes, game events and collisions to every registered listener held in a
 * concurrent queue. Removal is deferred: removeEventListener only queues the listener, and each
 * fire method drains that queue before and after its loop, so removals requested inside a callback
 * are applied once the current broadcast ends. Registration takes effect at once and duplicates
 * are allowed, so a listener added twice is notified twice.
 */
package com.miletec.pitman.controller.events.util;

import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CommonEventSource implements EventSource, Cloneable {
	protected ConcurrentLinkedQueue<EventListener> listeners = new ConcurrentLinkedQueue<EventListener>();
	/**
	 * Listeners waiting to be removed, drained by performDelete at the start and end of each
	 * broadcast.
	 */
	protected ConcurrentLinkedQueue<EventListener> deleteQueue = new ConcurrentLinkedQueue<EventListener>();
	
	
	@Override
	public void firePropertyChange(LabyrinthObject source, Property property,
			Object oldValue, Object newValue) {
		// Applies removals requested since the last broadcast, so those listeners are not called
		// now.
		performDelete();
		for(EventListener listener : listeners)
			listener.propertyChanged(source, property, oldValue, newValue);
		// Removals requested by listeners during this loop are applied here, after every listener
		// has been called.
		performDelete();
	}

	@Override
	public void fireEvent(LabyrinthObject source, Event event,
			EventArguments args) {
		performDelete();
		for(EventListener listener : listeners)
			listener.eventOccured(source, event, args);
		performDelete();
	}

	@Override
	public void fireCollision(LabyrinthObject source, LabyrinthObject intruder) {
		performDelete();
		for(EventListener listener : listeners)
			listener.collisionOccured(source, intruder);
		performDelete();
	}

	@Override
	public void registerEventListener(EventListener l) {
		listeners.add(l);
	}

	@Override
	public void removeEventListener(EventListener l) {
		// The listener stays in the live list, and is still called by a broadcast already in
		// progress, until a fire method drains the queue.
		deleteQueue.add(l);
	}
	
	/**
	 * Takes each queued listener off the queue and removes it from the live list.
	 */
	private void performDelete() {
		EventListener listener;
		while((listener = deleteQueue.poll()) != null)
			listeners.remove(listener);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		CommonEventSource clone = (CommonEventSource)super.clone();
		// The clone gets its own list holding the same listener objects, so later registrations on
		// either source do not affect the other.
		clone.listeners = new ConcurrentLinkedQueue<EventListener>();
		clone.listeners.addAll(listeners);
		// Pending removals are not carried over to the clone.
		clone.deleteQueue = new ConcurrentLinkedQueue<EventListener>();
		return clone;
	}
}
