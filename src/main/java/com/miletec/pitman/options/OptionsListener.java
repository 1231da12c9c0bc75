/*
 * Holds an option's name, which OptionsManager uses as its key in the preferences file, plus
 * integer ids for its description and group name. Subclasses supply the current and default values
 * and receive changes through optionChanged.
 */
package com.miletec.pitman.options;

/**
 * Represents one option, which %Pitman supports
 */
public abstract class OptionsListener<T> {
    private final String optionName;
    private final int descriptionId;
    private final int groupId;

    public OptionsListener(String _optionName, int _descriptionId, int _groupId) {
        optionName = _optionName;
        descriptionId = _descriptionId;
        groupId = _groupId;
    }

    public final String getOptionName() {
        return optionName;
    }

    public final int getOptionGroupNameId() {
        return groupId;
    }

    public final int getOptionDescriptionId() {
        return descriptionId;
    }

    /**
     * OptionsManager calls this with the stored value, or the default when none is stored.
     */
    public abstract void optionChanged(T newValue);

    public abstract T getCurrentValue();

    public abstract T getDefaultValue();
}
