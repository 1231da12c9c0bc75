package com.miletec.framework.campaign;

/**
 * Listener для обработки выбора различных объектов в иерархии кампании
 */
public interface MenuNavigationListener {
	/**
	 * Called with the mission chosen in the campaign menu.
	 */
	public void missionSelected(Mission selectedMission);
}
