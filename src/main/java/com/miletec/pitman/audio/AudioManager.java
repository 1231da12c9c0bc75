package com.miletec.pitman.audio;

import android.content.Context;
import android.media.SoundPool;

import com.miletec.pitman.options.OptionsManager;

import java.util.ArrayList;

/**
 * Represents functionality which is supposed to be used with sounds:
 * managing of playing the sounds.
 * 
 */
public final class AudioManager {

    /** Maximal number of sounds simultaneously processed */
    private static final int MAX_SIMULTANEOUSLY_PLAYED_STREAMS = 8;

    /* SoundPool parameters: */
    private static final int NO_LOOP = 0;
    /**
     * A loop count of -1 tells SoundPool to repeat until the stream is stopped.
     */
    private static final int LOOP = -1;

    /** Current music volume factor: [0;1] */
    private static float musicVolume = 1f;
    /** Current effects volume factor: [0;1] */
    private static float effectsVolume = 1f;

    /** Service facility which plays audio */
    private SoundPool soundsPool;

    private final Context currentContext;

    /** IDs of the streams played since all streams were last stopped */
    private final ArrayList<Integer> streamIDs = new ArrayList<Integer>();

    public AudioManager(final Context context) {
        // Validates options before the pool is built, so stored volume settings are applied first.
        OptionsManager.validate(context);
        this.currentContext = context;
        soundsPool = new SoundPool(MAX_SIMULTANEOUSLY_PLAYED_STREAMS, android.media.AudioManager.STREAM_MUSIC, 0);
    }
    
    /**
     * After release the pool is null and every other method becomes a no-op that returns 0 where
     * it returns a value.
     */
    public void freeResourses() {
        
        soundsPool.release();
        soundsPool = null;
    }
    
    public void stopStream(final int streamID) {
        if (soundsPool != null) {
            soundsPool.stop(streamID);
        }
    }

    /**
     * Play specified sound cyclically.
     * @param soundResource - id of loaded sound.
     * @return stream codename. If SoundPool object is {@code null}, return
     * 0 (i.e. zero).
     */
    public int playSoundLooped(final int soundResource, final int priority) {
        if (soundsPool == null) {
            return 0;
        }
        // Looped sounds use the effects volume, not the music volume.
        final int streamID = soundsPool.play(soundResource, effectsVolume, effectsVolume, priority, LOOP, 1f);
        streamIDs.add(streamID);
        return streamID;
    }
    
    public void playSound(final int soundResource, final int priority) {
        if (soundsPool != null) {
            streamIDs.add(soundsPool.play(soundResource, effectsVolume, effectsVolume, priority, NO_LOOP, 1f));
        }
    }
    
    public static void setMusicVolume(final float newValue) {
        musicVolume = newValue;
    }
    
    public static void setEffectsVolume(final float newValue) {
        effectsVolume = newValue;
    }
    
    public static float getEffectsVolume() {
        return effectsVolume;
    }
    
    public static float getMusicVolume() {
        return musicVolume;
    }

    /**
     * Load a sound from application resources by it's resource id
     * @param soundResID - the identifier of the resource
     * @return the identifier associated with the loaded sound resource file.
     */
    public int loadSound(int soundResID) {
        
        // Returns 0 when the pool has been released, so callers get a sound ID that plays nothing.
        return (null == soundsPool) ? 0 : soundsPool.load(currentContext, soundResID, 1);
    }

    /**
     * Stop all sound streams.
     */
    public void stopAllStreams() {
        
        if(null != soundsPool) {
            // Stops every stream played since the last call; stopping one that has ended does
            // nothing.
            for (final int streamID : streamIDs) {
                soundsPool.stop(streamID);
            }
            streamIDs.clear();
        }
    }
}
