/*
 * Fans one game-time delta out to every registered Timer and drops each timer that is stopped once
 * its update is done.
 */
package com.miletec.pitman.util.tech;

import com.miletec.framework.util.tech.containers.DelayedModificationList;
import com.miletec.framework.util.tech.containers.Visitor;

// TODO rename to TimeLine
public final class TimerTimeLine {
	/**
	 * Deletions are requested while visitElements is still iterating, and acceptChanges is called
	 * only after the visit ends.
	 */
	private final DelayedModificationList<Timer> timeListeners = new DelayedModificationList<Timer>();
	private final TimeListenerUpdater listenersUpdater = new TimeListenerUpdater();

	public void registerTimer(Timer timeListener) {
		timeListeners.addElement(timeListener);
	}

	public void removeTimerListener(Timer timeListener) {
		timeListeners.deleteElement(timeListener);
	}

	public void timePassed(long timeDelta) {
		listenersUpdater.setTimeDelta(timeDelta);
		timeListeners.visitElements(listenersUpdater);
		// Runs after the visit so changes made while iterating are taken in once the pass is over.
		timeListeners.acceptChanges();
	}

	public void visitTimers(Visitor<Timer> visitor) {
		timeListeners.visitElements(visitor);
	}

	private class TimeListenerUpdater implements Visitor<Timer> {
		private long timeDelta;

		public void setTimeDelta(long timeDelta) {
			this.timeDelta = timeDelta;
		}

		@Override
		public void visit(Timer timeListener) {
			timeListener.timePassed(timeDelta);
			// A timer registered but never started is stopped too, so it is dropped on the first
			// tick. A timer whose run() restarts it stays registered.
			if (timeListener.isStopped()) {
				timeListeners.deleteElement(timeListener);
			}
		}
	}
}
