package com.miletec.framework.campaign.condition;

import android.content.res.Resources;

import com.miletec.framework.campaign.MissionStatistics;

/**
 * The <code>Condition</code> interface serves two purposes:
 * <p>Firstly it checks if condition is met or not.
 * <p>Secondly it creates string representation of itself.
 */
public interface Condition
{
    /**
     * Performs validations on the <code>missionStatistics</code>
     * in order to check if condition is met or not.
     * 
     * @param missionStatistics The <code>MissionStatistics</code> object.
     * @return <code>true</code> if condition is met, <code>false</code> otherwise.
     */
    public boolean isTrue(MissionStatistics missionStatistics);
    
    /**
     * Initializes strings used when textualizing the artifact.
     * 
     * @param res External <code>Resources</code> object.
     */
    public void loadLocalizedStrings(Resources res);
    
    /**
     * Creates textual representation of the artifact.
     * 
     * @return The textual representation of the artifact.
     */
    public String textualize();
}
