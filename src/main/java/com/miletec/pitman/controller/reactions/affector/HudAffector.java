/*
 * Affector that shows or hides HUD bonus images through a HudController obtained from the tool
 * provider. initialize, run on first use, requires that tool and an action argument; for show it
 * reads the image name, resolves its index once and reads the additive flag, and for both it reads
 * the display time. Each application then either shows that bonus or removes all bonuses.
 */
package com.miletec.pitman.controller.reactions.affector;

import android.util.Log;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.view.controller.hud.HudController;

public class HudAffector extends Affector {
    private static final int SHOW = 0;
    private static final int HIDE = 1;
    private static final int DEFAULT_TIME = 1000;
    
    private int action = SHOW;
    private int hudImageIndex = 0;
    private String imageName; 
    private int time = DEFAULT_TIME;
    private boolean addittive = false;
    
    private HudController hud = null;
    
    @Override
    protected void initialize() {
        // The assignment inside the condition stores the tool in hud; a missing provider or tool
        // aborts initialization.
        if(toolProvider == null || (hud = (HudController)toolProvider.getTool("com.miletec.pitman.hud_tool")) == null) {
        	throw new IllegalArgumentException("Failed to obtain HudControllerTool while initializing HudAffector");
        }
        
        String actionStr = args.get("action");
        if(actionStr == null) {
            throw new IllegalArgumentException("Attempt to create HudAffector without 'action'");
        }
    
        String timeStr = args.get("time");
        if(timeStr != null) {
        	try {
        		time = Integer.parseInt(timeStr);
        	} catch(NumberFormatException ex) {
        		// A malformed time is only logged, and the default of 1000 is kept.
        		Log.e("HudAffector", "error in initialize() method: " + ex.getMessage());
        	}
        }
        
        // An action other than show or hide leaves action at its default SHOW, with imageName null
        // and image index 0.
        if("show".equals(actionStr)) {
            String addittiveString = args.get("addittive");
            if(addittiveString != null) {
            	addittive = Boolean.parseBoolean(addittiveString);
            }
            imageName = args.get("img");
            action = SHOW;
            if(hud != null) {
            	hudImageIndex = hud.resolveName(imageName);
            }
        } else if("hide".equals(actionStr)) {
            action = HIDE;
        }
        
        initialized = true;
        args = null;
    }
    
    @Override
    public void applyEffect(LabyrinthObject target) {
        if(!initialized)
            initialize();
        
        if(SHOW == action) {
            if(hud != null) {
                hud.showBonus(hudImageIndex, imageName, time, addittive);
            }
        } else if(HIDE == action) {
            if(hud != null) {
                hud.removeAllBonuses();
            }
        }
    }

}
