/*
 * Holds one mission's result: a score plus one met-or-not flag per status in STATUSES_NAMES, whose
 * length must equal STATUSES_COUNT.
 */
package com.miletec.framework.campaign;

/**
 * Статистика прохождения миссии
 * 
 */
public final class MissionStatistics {
	public static int STATUSES_COUNT;
	public static String[] STATUSES_NAMES;
	
	private final boolean[] statuses;
	private int scoresCount = 0;
	
	public MissionStatistics(boolean[] statuses, int scoresCount) {
		if (STATUSES_NAMES == null) {
			throw new RuntimeException("STATUSES_NAMES was not setted up");
		}
		if (STATUSES_NAMES.length != STATUSES_COUNT) {
			throw new IllegalStateException("'STATUSES_NAMES' array is corrupted");
		}
		
		if (statuses == null || statuses.length != STATUSES_COUNT) {
			throw new IllegalArgumentException("'statuses' must be non-null and must have length of 'STATUSES_COUNT'");
		}
		// Kept, not copied, so changes made through either reference are shared.
		this.statuses = statuses;
		
		this.scoresCount = scoresCount;
	}
	
	public boolean conditionMet(int condition) {
		return statuses[condition];
	}
	
	public int getScoresCount() {
		return scoresCount;
	}
	
	/**
	 * Keeps the higher score and ORs the flags in place; {true,false} merged with {false,true}
	 * gives {true,true}.
	 */
	public void mergeWith(MissionStatistics other) {
		scoresCount = Math.max(other.scoresCount, scoresCount);
		for (int i = 0; i < statuses.length; ++i) {
			statuses[i] |= other.statuses[i];
		}
	}
	
}
