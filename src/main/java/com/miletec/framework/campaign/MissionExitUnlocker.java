package com.miletec.framework.campaign;

/**
 * Обработчик, который вызывается, когда можно разблокировать выходы из миссии
 * 
 *
 */
public interface MissionExitUnlocker {
	/**
	 * Callback, вызываемый, когда выход из миссии может быть активирован.
	 */
	public void unlock();
}
