/*
 * One-shot countdown driven by game time: after start(), each timePassed delta adds to the elapsed
 * time, and run() fires once the total reaches the sleep time.
 */
package com.miletec.pitman.util.tech;

import com.miletec.pitman.controller.i.TimeListener;

public abstract class Timer implements TimeListener {
	private long sleepTime;
	private long elapsedTime = 0;
	private boolean stopped = true;

	public Timer(long sleepMillis) {
		this.sleepTime = sleepMillis;
	}

	public void start() {
		// A non-positive sleep time never arms the timer. Calling start() while already running
		// does not reset the elapsed time.
		if (0 < this.sleepTime) {
			if (stopped) {
				elapsedTime = 0;
				stopped = false;
			}
		}
	}

	@Override
	public void timePassed(long timeDelta) {
		if (!stopped) {
			elapsedTime += timeDelta;

			// Example: with sleep 1000 and deltas of 400, 400 and 300, it fires on the third delta
			// at 1100. Stopping before run() lets run() call start() to re-arm from zero.
			if (elapsedTime >= sleepTime) {
				stop();
				run();
			}
		}
	}

	public abstract void run();

	/**
	 * Can go negative after firing, e.g. 1000 - 1100 = -100.
	 */
	public long getRemainingTime() {
		return (sleepTime - elapsedTime);
	}

	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Works while running too, postponing the pending firing.
	 */
	public void addMoreTime(long time) {
		sleepTime += time;
	}
}
