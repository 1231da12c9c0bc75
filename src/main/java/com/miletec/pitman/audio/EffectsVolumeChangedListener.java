/*
 * Applies the effects volume option, an integer percentage that defaults to 100, to AudioManager's
 * static effects factor by dividing by 100.
 */
package com.miletec.pitman.audio;

import com.miletec.pitman.R;
import com.miletec.pitman.options.OptionsListener;

/**
 * Applies the effects volume option to {@link AudioManager}.
 * 
 */
public final class EffectsVolumeChangedListener extends OptionsListener<Integer> {
    
    public EffectsVolumeChangedListener() {
        super("EFFECTS_VOLUME", R.string.options_menu_effects_volume, R.string.options_menu_tab_sound);
    }
    
    @Override
    public void optionChanged(Integer newValue) {
        AudioManager.setEffectsVolume(((float)newValue) / 100f);
    }

    @Override
    public Integer getDefaultValue() {
        return Integer.valueOf(100);
    }

    @Override
    public Integer getCurrentValue() {
        // The factor is converted back to a percentage with truncation; for example, 0.555 reads
        // back as 55.
        return Integer.valueOf((int)(100 * AudioManager.getEffectsVolume()));
    }
}
