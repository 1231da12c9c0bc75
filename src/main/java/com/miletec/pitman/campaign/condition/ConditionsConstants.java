/*
 * Holds the numeric identifiers of mission status flags, such as those passed to
 * MissionStatistics.conditionMet, and their text names.
 */
package com.miletec.pitman.campaign.condition;

/** 
 * Mission conditions constants.
 *
 */
public final class ConditionsConstants {

	public static final int STATUSES_COUNT = 4;

	public static final int STATUS_NO_DEATH = 1;
	public static final int STATUS_ALL_BRICKS_DESTROYED = 2;
	public static final int STATUS_ALL_SPAWNING_PITS_DESTROYED = 3;
	public static final int STATUS_ALL_BONUSES_DESTROYED = 4;


	/**
	 * Names follow the identifiers' order, so identifier n maps to index n - 1; for example, 2
	 * maps to "all_bricks_destroyed".
	 */
	public static final String[] STATUSES_NAMES = { "death", "all_bricks_destroyed", "all_respawns_destroyed",
			"all_bonuses_destroyed" };


	private ConditionsConstants() {
	}
}
