/*
 * Callback interface that is handed an elapsed time in milliseconds.
 */
package com.miletec.pitman.controller.i;

public interface TimeListener {
	public abstract void timePassed(long timePassedMs);
}
