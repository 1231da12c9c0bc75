/*
 * Plays the "engine_start" sound when the player starts moving after standing still long enough.
 * It registers itself on the player controller's target at construction. For each MOVE_INITIATED
 * event, it compares the uptime clock with the time of the previous move start.
 */
package com.miletec.pitman.audio;

import android.os.SystemClock;

import com.miletec.pitman.controller.PlayerController;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.GeneralActor;

public final class PlayerSoundsGenerator extends EventAdapter {
    
    private static final int RELAXATION_TIME_COEF = 5;
    
    // time in milliseconds which should pass without any
    // movements of player before the engine start sound
    // is played again
    private final long engineWorkWithoutMovingTime;
    
    /**
     * This starts at 0, so the first move plays the sound once uptime exceeds the threshold.
     */
    private long lastTimeEventHappen = 0;
    
    private final NamedSoundsPlayer soundsPlayer;
    private final int engineStartSound;
    
    public PlayerSoundsGenerator(NamedSoundsPlayer soundsPlayer, PlayerController playerController) {
        this.soundsPlayer = soundsPlayer;
        
        // If the name is not found, this holds -1, and each later play only prints a message.
        engineStartSound = soundsPlayer.getSoundId("engine_start");
        playerController.getTarget().registerEventListener(this);
        // The threshold is five times the target's speed property; for example, a speed of 200
        // gives 1000 ms.
        engineWorkWithoutMovingTime = RELAXATION_TIME_COEF *
                GeneralActor.PROPERTY_SPEED.getInteger(playerController.getTarget());
    }
    
    @Override
    public void eventOccured(LabyrinthObject source, Event event,
            EventArguments arguments) {
        
        long currentTime = SystemClock.uptimeMillis();
        
        if(BasicGameEventsPack.MOVE_INITIATED == event) {
            if(engineWorkWithoutMovingTime < currentTime - lastTimeEventHappen) {
                
                soundsPlayer.playSound(engineStartSound);
            }
            
            // This is updated on every move start, so moves spaced closer than the threshold keep
            // the sound silent.
            lastTimeEventHappen = currentTime;
        }
    }
}
