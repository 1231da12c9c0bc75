/*
 * Applies the music volume option, an integer percentage that defaults to 100, to AudioManager's
 * static music factor by dividing by 100.
 */
package com.miletec.pitman.audio;

import com.miletec.pitman.R;
import com.miletec.pitman.options.OptionsListener;

/**
 * Applies the music volume option to {@link AudioManager}.
 * 
 */
public final class MusicVolumeChangedListener extends OptionsListener<Integer> {
    
    public MusicVolumeChangedListener() {
        super("MUSIC_VOLUME", R.string.options_menu_music_volume, R.string.options_menu_tab_sound);
    }
    
    @Override
    public void optionChanged(Integer newValue) {
        AudioManager.setMusicVolume(((float)newValue) / 100f);
    }

    @Override
    public Integer getDefaultValue() {
        return Integer.valueOf(100);
    }

    @Override
    public Integer getCurrentValue() {
        // The factor is converted back to a percentage with truncation; for example, 0.999 reads
        // back as 99.
        return Integer.valueOf((int)(100 * AudioManager.getMusicVolume()));
    }
}
