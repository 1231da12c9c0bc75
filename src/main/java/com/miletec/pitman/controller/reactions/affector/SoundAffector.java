package com.miletec.pitman.controller.reactions.affector;

import com.miletec.pitman.audio.NamedSoundsPlayer;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

/**
 * Sound effector. Plays sound identified by sound name replaced by digit id.
 * Simply making one of the existing players to play the sound.
 */
public final class SoundAffector extends Affector
{
    private static final int NO_SOUND = -1;
    private int soundId;
    private NamedSoundsPlayer soundsPlayer;

    /**
     * Default empty constructor.
     */
    public SoundAffector()
    {
    }

    @Override
    protected void initialize()
    {
        // Read only once, because args is cleared at the end of initialize.
        String sound = args.get("sound"); //$NON-NLS-1$
        if (sound == null)
        {
            throw new IllegalArgumentException("Attempt to use SoundAffector without '" //$NON-NLS-1$
                    + "sound" + "' set."); //$NON-NLS-1$ //$NON-NLS-2$
        }

        soundsPlayer = (NamedSoundsPlayer)toolProvider
                .getTool("com.miletec.pitman.sounds_player_tool"); //$NON-NLS-1$
        // With no player tool, the affector keeps working as a silent no-op instead of failing.
        if (soundsPlayer != null)
        {
            soundId = soundsPlayer.getSoundId(sound);
        }
        else
        {
            soundId = NO_SOUND;
            System.err.println("sound with name '" + sound + "' was not found"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Dropping args means a later call to initialize would find no "sound" and throw, so the
        // initialized flag must stay set.
        args = null;

        initialized = true;
    }

    @Override
    public void applyEffect(LabyrinthObject target)
    {
        if (!initialized)
        {
            initialize();
        }

        // NO_SOUND is set only when there is no player, so soundsPlayer is never null inside this
        // branch.
        if (NO_SOUND != soundId)
        {
            soundsPlayer.playSound(soundId);
        }
    }

}
