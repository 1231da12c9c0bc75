/*
 * Loads named sounds from the sounds_events XML resource at construction. Each "sound" node's name
 * is mapped to the id that AudioManager.loadSound returns, so callers look an id up once with
 * getSoundId and later pass it to playSound. Names that are not found resolve to -1, which
 * playSound reports instead of playing.
 */
package com.miletec.pitman.audio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.miletec.framework.util.tech.XmlNodeVisitor;
import com.miletec.framework.util.tech.XmlTraversal;
import com.miletec.pitman.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class NamedSoundsPlayer {
    /**
     * -1 marks a name with no loaded sound. It is distinct from the 0 that loadSound returns when
     * its pool is gone.
     */
    private static final int INVALID_SOUND = -1;
    
    private final AudioManager audioManager;
    
    private final HashMap<String, Integer> soundsMap = new HashMap<String, Integer>();
    
    public NamedSoundsPlayer(Context context, final AudioManager audioManager) {
        
        if(null == audioManager) {
            throw new IllegalArgumentException("'audioManager' must be non-null reference");
        }
        
        this.audioManager = audioManager;
        
        final Resources resources = context.getResources();
        final XmlResourceParser parser = resources.getXml(R.xml.sounds_events);
        
        try {
            
            XmlNodeVisitor visitor = new XmlNodeVisitor() {
                
                @Override
                public void visit(final XmlPullParser nodeHolder) {
                    
                    String name = nodeHolder.getAttributeValue(null, "name");
                    String resourceName = nodeHolder.getAttributeValue(null, "resource");
                    
                    // A node lacking either attribute is skipped with a message, and the remaining
                    // nodes still load.
                    if(null == name || null == resourceName) {
                        
                        System.err.println("found bad 'sound' node: no 'name' or 'resource' attribute(s)");
                        return;
                    }

                    int resourceId = resources.getIdentifier(
                            resourceName, "raw", "com.miletec.pitman");
                    
                    if(0 != resourceId) {
                        
                        final int soundId = audioManager.loadSound(resourceId);
                        // With duplicate names, the later node's id overwrites the earlier one in
                        // the map, although both sounds were loaded.
                        soundsMap.put(name, soundId);
                        
                    } else {
                        System.err.println("resource for sound named '" + name + "' could not be found");
                    }
                }
            };
            
            XmlTraversal.visitNodes("sound", "sounds", parser, visitor);
            
        } catch (IOException e) {
            Log.e("AudioManager.loadSoundsAccordingXmlConfiguration", "failed to load sounds config from xml", e);
        } catch (XmlPullParserException e) {
            Log.e("AudioManager.loadSoundsAccordingXmlConfiguration", "failed to load sounds config from xml", e);
        } finally {
            // The parser is closed on success and on failure. Names mapped before an error stay
            // usable.
            parser.close();
        }
    }
    
    public void playSound(final int id) {
        
        if(INVALID_SOUND == id) {
            System.err.println("trying to play invalid sound");
        } else {
            // The sound plays once at priority 1, above the priority 0 that AmbientSoundsPlayer
            // uses.
            audioManager.playSound(id, 1);
        }
    }
    
    public int getSoundId(final String name) {
        
        // An unknown name, null included, finds no entry and resolves to -1.
        Integer id = soundsMap.get(name);
        int result = INVALID_SOUND;
        
        if(null == id) {
            System.err.println("failed to find sound mapped on name " + name);
        } else {
            result = id;
        }
        
        return result;
    }
}
