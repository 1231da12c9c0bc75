/*
 * Keeps option listeners in three maps by value type, keyed by option name, and backs them with
 * one private SharedPreferences file. Registering a listener writes its stored value, or its
 * default when none is stored, back into the file, so every registered key is present afterwards.
 * notifyAllListeners then pushes each stored value to its listener. getInstance returns null until
 * validate or the constructor has run with a Context.
 */
package com.miletec.pitman.options;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashMap;

/**
 * Responds for all manipulations with options, including saving and restoring them from preferences file, in the way
 * which is invisible for other classes. It also informs OptionsListener-s about changes made in the options, if
 * it is necessary.
 */
public class OptionsManager {
    public static final int MIN_INT_VALUE = 0;
    public static final int MAX_INT_VALUE = 100;
    public static final String PREFERENCES_FILE = "com.miletec.pitman.preferences";

    // Singleton
    private static OptionsManager ourInstance = null;
    /**
     * Returns null until validate or the constructor has run.
     */
    public static OptionsManager getInstance() {
        return ourInstance;
    }
    /**
     * Repeated calls keep the first instance.
     */
    public static void validate(Context context) {
        if (ourInstance == null)
            ourInstance = new OptionsManager(context);
    }

    private SharedPreferences preferencesFile = null;
    private HashMap<String, OptionsListener<? super Integer>> integerOptionListeners = new HashMap<String, OptionsListener<? super Integer>>();
    private HashMap<String, OptionsListener<? super String>> stringOptionListeners = new HashMap<String, OptionsListener<? super String>>();
    private HashMap<String, OptionsListener<? super Boolean>> booleanOptionListeners = new HashMap<String, OptionsListener<? super Boolean>>();

    public OptionsManager(Context context) {
        // Only the first instance becomes the shared one and opens the file; any later instance
        // keeps a null preferencesFile.
        if (ourInstance == null) {
            ourInstance = this;
            preferencesFile = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE );
        }
    }

    private String getPreference(OptionsListener<? super  String> listener) {
        // Falls back to the listener's default when the key is absent.
        return preferencesFile.getString( listener.getOptionName(), (String) listener.getDefaultValue() );
    }

    private Integer getIntegerPreference(OptionsListener<? super Integer> listener ) {
        return preferencesFile.getInt( listener.getOptionName(), (Integer) listener.getDefaultValue() );
    }

    private Boolean getBooleanPreference(OptionsListener<? super Boolean> listener ) {
        return preferencesFile.getBoolean( listener.getOptionName(), (Boolean) listener.getDefaultValue() );
    }

    public void addIntegerOptionListener(OptionsListener<? super Integer> newListener ) {
        // A listener whose name is already registered replaces the earlier one.
        integerOptionListeners.put(newListener.getOptionName(), newListener);
        SharedPreferences.Editor editor = preferencesFile.edit();
        // With nothing stored and a default of 50, the key is written as 50; an existing stored
        // value is rewritten unchanged. commit writes synchronously.
        editor.putInt(newListener.getOptionName(), getIntegerPreference(newListener));
        editor.commit();

    }

    public void addBooleanOptionListener(OptionsListener<? super Boolean> newListener ) {
        booleanOptionListeners.put(newListener.getOptionName(), newListener);
        SharedPreferences.Editor editor = preferencesFile.edit();
        editor.putBoolean(newListener.getOptionName(), getBooleanPreference(newListener));
        editor.commit();
    }

    public void addStringOptionListener(OptionsListener<? super String> newListener ) {
        stringOptionListeners.put(newListener.getOptionName(), newListener);
        SharedPreferences.Editor editor = preferencesFile.edit();
        editor.putString(newListener.getOptionName(), getPreference(newListener));
        editor.commit();
    }

    public void notifyAllListeners() {
        // Booleans are notified first, then integers, then strings; within each type the order
        // follows the HashMap and is unspecified.
        for ( OptionsListener<? super Boolean> listener : booleanOptionListeners.values() )
            listener.optionChanged(preferencesFile.getBoolean(listener.getOptionName(), (Boolean) listener.getDefaultValue() ));
        for ( OptionsListener<? super Integer> listener : integerOptionListeners.values() )
            listener.optionChanged(preferencesFile.getInt(listener.getOptionName(), (Integer) listener.getDefaultValue() ));
        for ( OptionsListener<? super String> listener : stringOptionListeners.values() )
            listener.optionChanged(preferencesFile.getString(listener.getOptionName(), (String) listener.getDefaultValue()));

    }

    public Collection<OptionsListener<? super String>> getStringOptionListeners() {
        // values() is a view backed by the map, so later registrations show up through it.
        return stringOptionListeners.values();
    }

    public Collection<OptionsListener<? super Integer>> getIntegerOptionListeners() {
        return integerOptionListeners.values();
    }

    public Collection<OptionsListener<? super Boolean>> getBooleanOptionListeners() {
        return booleanOptionListeners.values();
    }
}
