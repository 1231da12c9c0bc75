/*
 * Checks whether a mission's score reached a fixed threshold and describes that goal with a
 * localized format string. The format is loaded once and shared, and the threshold fills it in.
 */
package com.miletec.pitman.campaign.condition;

import android.content.res.Resources;

import com.miletec.framework.campaign.MissionStatistics;
import com.miletec.framework.campaign.condition.Condition;
import com.miletec.pitman.R;

/**
 * Replay completion condition: "to get some amount of scores in exact mission".
 * 
 */
public final class ConditionScoresThreshold implements Condition {

	private final int scoresThreshold;
	/**
	 * Static and loaded once, so all thresholds share one format.
	 */
	private static String textualizationFormat;


	public ConditionScoresThreshold(int threshold) {
		scoresThreshold = threshold;
	}


	public boolean isTrue(MissionStatistics missionStatus) {
		// The comparison is inclusive: with a threshold of 500, a score of exactly 500 already
		// meets it.
		return (missionStatus != null) && (scoresThreshold <= missionStatus.getScoresCount());
	}


	public void loadLocalizedStrings(Resources dataStore) {
		if (null == textualizationFormat && null != dataStore) {
			textualizationFormat = dataStore.getString(R.string.condition_scores);
		}
	}


	public String textualize() {
		// Depends on loadLocalizedStrings having loaded the format, which receives the threshold
		// as its single argument.
		return String.format(textualizationFormat, scoresThreshold);
	}
}
