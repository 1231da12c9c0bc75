/*
 * Maps a save slot id to its database name; only the autosave slot, -1, has a name, and every
 * other id maps to an empty string.
 */
package com.miletec.pitman.persistence;

public class SavedGamesFileMappings {
    public static final int  DEFAULT_AUTOSAVE_SLOT = -1;

    public static String getDBNameBySaveId( int saveId ) {
        return ( DEFAULT_AUTOSAVE_SLOT == saveId ) ? "ssDefaultAutosaveSlot" : "";
    }
}
