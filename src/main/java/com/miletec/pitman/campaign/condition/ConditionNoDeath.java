/*
 * Reports whether a mission's statistics record that the mission ended without a death, and gives
 * a localized description of that goal. textualize returns null until loadLocalizedStrings has run
 * with non-null resources.
 */
package com.miletec.pitman.campaign.condition;

import android.content.res.Resources;

import com.miletec.framework.campaign.MissionStatistics;
import com.miletec.framework.campaign.condition.Condition;
import com.miletec.pitman.R;

/**
 * Replay completion condition: "to finish mission without any death".
 * 
 */
public final class ConditionNoDeath implements Condition {

	/**
	 * Static, so it is loaded once and shared by every instance; later loads are skipped.
	 */
	private static String textDescription;


	public boolean isTrue(MissionStatistics missionStatus) {
		return (missionStatus != null) && missionStatus.conditionMet(ConditionsConstants.STATUS_NO_DEATH);
	}

	public void loadLocalizedStrings(Resources dataStore) {
		if (null == textDescription && null != dataStore) {
			textDescription = dataStore.getString(R.string.condition_no_death);
		}
	}


	public String textualize() {
		return textDescription;
	}
}
