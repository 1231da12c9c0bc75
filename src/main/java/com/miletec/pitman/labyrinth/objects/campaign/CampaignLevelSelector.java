/*
 * Holds the campaign mission tied to a controlled labyrinth object; the mission starts null and is
 * only stored and returned, with no event fired when it changes.
 */
package com.miletec.pitman.labyrinth.objects.campaign;

import com.miletec.framework.campaign.Mission;
import com.miletec.pitman.labyrinth.objects.ControlledLabyrinthObject;

public class CampaignLevelSelector extends ControlledLabyrinthObject
{
    private Mission mission = null;

    public CampaignLevelSelector()
    {        
    }

    public Mission getMission()
    {
        return this.mission;
    }

    public void setMission(Mission mission)
    {
        this.mission = mission;
    }    
}
