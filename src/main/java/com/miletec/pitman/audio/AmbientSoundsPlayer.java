/*
 * Plays random ambient sounds on a timer. The constructor finds the "sounds" element in an XML
 * resource, reads its minimum and maximum pause attributes, and then loads the raw resource of
 * each "sound" node through AudioManager along with that sound's delay. After that, each
 * timePassed call adds the elapsed time. Once the pause plus the last sound's delay has passed, it
 * plays a randomly chosen sound and draws a new pause. The parser is closed at the end of the
 * constructor whether parsing succeeds or fails.
 */
package com.miletec.pitman.audio;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.miletec.framework.util.tech.XmlNodeVisitor;
import com.miletec.framework.util.tech.XmlTraversal;
import com.miletec.framework.util.tech.containers.FixedSizeIntArray;
import com.miletec.pitman.controller.i.TimeListener;

import java.io.IOException;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AmbientSoundsPlayer implements TimeListener {
    
    /**
     * These defaults replace both pause bounds when either attribute is missing or is not a
     * number.
     */
    private static final int DEFAULT_MIN_RELAX_TIME = 500; // milliseconds
    private static final int DEFAULT_MAX_RELAX_TIME = 5000; // milliseconds
    /**
     * This caps how many sounds are loaded; later "sound" nodes are skipped and never reach either
     * array.
     */
    private static final int MAX_SOUNDS_COUNT = 32;
    
    private final AudioManager audioManager;
    
    // array of sounds to be played as ambient music
    private final FixedSizeIntArray ambientSounds = new FixedSizeIntArray(MAX_SOUNDS_COUNT);
    /**
     * Entry i holds the delay that follows sound i. Both arrays are appended together in the
     * visitor, so their indexes stay aligned.
     */
    private final FixedSizeIntArray ambientSoundsDelays = new FixedSizeIntArray(MAX_SOUNDS_COUNT);
    /**
     * This holds the delay of the sound played most recently, and is 0 before any sound has
     * played.
     */
    private int currentDelay = 0;
    
    private int minRelaxTime;
    private int maxRelaxTime;
    
    /**
     * relaxTime starts at 0, so the first sound plays on the first timePassed call with a positive
     * delta, provided any sounds were loaded.
     */
    private long relaxTime;
    private long timeLeftSinceLastSound;
    
    private final Random random = new Random(System.nanoTime());
    
    public AmbientSoundsPlayer(
            AudioManager audioManager, XmlResourceParser parser,
            final Resources applicationResources) {
        
        if(null == parser) {
            throw new IllegalArgumentException("'parser' must be non-null reference");
        }
        
        if(null == audioManager) {
            throw new IllegalArgumentException("'audioManager' must be non-null reference");
        }
        
        if(null == applicationResources) {
            throw new IllegalArgumentException("'applicationResources' must be non-null reference");
        }
        
        this.audioManager = audioManager;
        
        try {
            
            int eventType;
            
            do {
                
                // Skips events until the "sounds" start tag; a document without it ends with an
                // end-of-document event, which surfaces as an exception caught below.
                eventType = parser.next();
                if(XmlPullParser.END_DOCUMENT == eventType) {
                    throw new XmlPullParserException("no 'sounds' node in set of ambient sounds");
                }
                
            } while((XmlPullParser.START_TAG != eventType)
                    || !"sounds".equals(parser.getName()));
            
            // getAttributeValue yields null for an absent attribute, and Integer.parseInt(null)
            // throws NumberFormatException. A missing attribute therefore falls back to the
            // defaults as well.
            String minRelaxTimeString = parser.getAttributeValue(null, "min_relax_time");
            String maxRelaxTimeString = parser.getAttributeValue(null, "max_relax_time");
            
            try {
                
                minRelaxTime = Integer.parseInt(minRelaxTimeString);
                maxRelaxTime = Integer.parseInt(maxRelaxTimeString);
                
            } catch(NumberFormatException e) {
                
                // Both bounds are reset even if only one failed to parse; for example, min "100"
                // with max "abc" gives 500 and 5000.
                minRelaxTime = DEFAULT_MIN_RELAX_TIME;
                maxRelaxTime = DEFAULT_MAX_RELAX_TIME;
                System.err.println("invalid attributes in 'sounds' node");
            }
            
            XmlNodeVisitor soundsVisitor = new XmlNodeVisitor() {
                
                private int soundsLoaded = 0;
                
                @Override
                public void visit(XmlPullParser nodeHolder) throws IOException, XmlPullParserException {
                    
                    // soundsLoaded counts only sounds actually added, so nodes without a usable
                    // resource do not use up the cap.
                    if(MAX_SOUNDS_COUNT <= soundsLoaded) {
                        
                        System.err.println("too much sounds stored in set of ambient files");
                        return;
                    }
                    
                    String audioFileResourceName = nodeHolder.getAttributeValue(null, "resource");
                    String delayAfterPlaying = nodeHolder.getAttributeValue(null, "delay");
                    
                    if(null != audioFileResourceName) {
                        
                        // getIdentifier yields 0 when no raw resource with that name exists in the
                        // package.
                        int resourceId = applicationResources.getIdentifier(
                                audioFileResourceName, "raw", "com.miletec.pitman");
                        
                        if(0 != resourceId) {
                            
                            // loadSound yields 0 once the manager's pool has been freed, and that
                            // id is still stored.
                            ambientSounds.add(audioManager.loadSound(resourceId));
                            
                            try {
                                // A missing or non-numeric delay counts as 0, so that sound adds
                                // nothing to the next pause.
                                ambientSoundsDelays.add(null == delayAfterPlaying ? 0 : Integer.parseInt(delayAfterPlaying));
                            } catch(NumberFormatException e) {
                                
                                ambientSoundsDelays.add(0);
                            }
                            
                            ++soundsLoaded;
                            
                        } else {
                            
                            System.err.println(
                                    "audio file with name '" + audioFileResourceName + "' was not found");
                        }
                        
                    } else {
                        
                        System.err.println(
                                "set of ambient sounds contains bad 'sound' node: no content in 'resource' attr");
                    }
                }
            };
            
            // The visits made by XmlTraversal fill both arrays. A parse error after this point
            // keeps whatever sounds were already loaded and is only printed.
            XmlTraversal.visitNodesOnSameLevel("sound", "sounds", parser, soundsVisitor);
            
        } catch(IOException e) {
            e.printStackTrace(System.err);
        } catch(XmlPullParserException e) {
            e.printStackTrace(System.err);
        } finally {
            parser.close();
        }
    }

    @Override
    public void timePassed(long delta) {
        
        timeLeftSinceLastSound += delta;
        
        // The next sound waits for the random pause plus the delay set by the sound just played;
        // for example a 2000 ms pause after a sound with a 1000 ms delay fires once more than 3000
        // ms have gone by. A set with no sounds loaded plays none.
        if(timeLeftSinceLastSound > relaxTime + currentDelay && 0 != ambientSounds.size()) {
            
            // The sound is picked uniformly among those loaded. Its delay is stored before the new
            // pause is drawn, so both apply to the next wait.
            int currentSound = random.nextInt(ambientSounds.size());
            
            currentDelay = ambientSoundsDelays.get(currentSound);
            audioManager.playSound(ambientSounds.get(currentSound), 0);
            
            // The pause falls in [min, max); it is min when max is not above min.
            relaxTime = minRelaxTime + random.nextInt(Math.max(1, maxRelaxTime - minRelaxTime));
            // Time is now counted from this sound.
            timeLeftSinceLastSound = 0;
        }
    }
}
