package com.miletec.pitman.labyrinth.objects;

import com.miletec.pitman.labyrinth.properties.BooleanProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

/**
 * @brief This class represents any object that will be indicated
 * by player or parts of game that are able to move on labyrinth
 * with particular speed and other attributes (for now it represents player and monsters).
 * Class represents some additional Labyrinth object attributes that can be
 * taken in count by properties.
 * Note: Bonus mode can be considered to be some kind of "font color".
 */
public class ControlledLabyrinthObject extends LabyrinthObject {
        /**
         * Names used by properties
         */
	public static final Property PROPERTY_BONUS_STATIC_ANIMATION_ID = new Property() {
            // Expects a ControlledLabyrinthObject; any other object fails with ClassCastException.
            @Override 
            public void set(LabyrinthObject ob, String string) {
                ((ControlledLabyrinthObject)ob).setBonusStaticAnimationId(string);
            }

            @Override
            public Object getObject(LabyrinthObject ob) {
                return ((ControlledLabyrinthObject)ob).getBonusStaticAnimationId();
            }
            
            @Override 
            public String getName() {
                return "BONUS_STATIC_ANIMATION_ID";
            }            
        };
        
        /**
         * Boolean property; Mode that disables gravity for objects that can be
         * affects with Antigravity bonus.
         */
	public static final BooleanProperty PROPERTY_ANTIGRAVITY_MODE = new BooleanProperty() {
            @Override
            public String getName() {
                return "ANTIGRAVITY_MODE";
            }

            @Override
            public void set(LabyrinthObject ob, Boolean b) {
                ((ControlledLabyrinthObject)ob).setAntigravityMode(b);
            }

            @Override
            public Boolean getBoolean(LabyrinthObject ob) {
                return ((ControlledLabyrinthObject)ob).isAntigravityMode();
            }
            
        };
        
        /**
         * Boolean property; Enables bonus mode for objects, but this can be
         * treated as some kind of "font color" that changed from bonus to
         * bonus taken and is intended only for cosmetic purposes.
         */
	public static final BooleanProperty PROPERTY_BONUS_MODE = new BooleanProperty() {
            @Override
            public String getName() {
                return "BONUS_MODE";
            }

            @Override
            public void set(LabyrinthObject ob, Boolean b) {
                ((ControlledLabyrinthObject)ob).setBonusMode(b);
            }

            @Override
            public Boolean getBoolean(LabyrinthObject ob) {
                return ((ControlledLabyrinthObject)ob).isBonusMode();
            }
            
            
        };
        /**
         * Built once in the static block, in the same order the properties are registered with the
         * resolver.
         */
        private final static LinkedList<Property> LOCAL_PROPERTIES;
        /**
         * Registering properties
         */
        static {
            // fallowing code should be executed only ones per machine (JVM)
            PropertyResolver.getResolver().addProperty(PROPERTY_BONUS_STATIC_ANIMATION_ID);
            // Registration runs once per class load, so the resolver knows these properties before
            // any instance exists.
            PropertyResolver.getResolver().addProperty(PROPERTY_BONUS_MODE);
            PropertyResolver.getResolver().addProperty(PROPERTY_ANTIGRAVITY_MODE);
            
            LOCAL_PROPERTIES = new LinkedList<Property>();
            
            LOCAL_PROPERTIES.add(PROPERTY_BONUS_STATIC_ANIMATION_ID);
            LOCAL_PROPERTIES.add(PROPERTY_BONUS_MODE);
            LOCAL_PROPERTIES.add(PROPERTY_ANTIGRAVITY_MODE);
        }           
        
        /// Defaults
        private static final boolean  DEFAULT_ANTIGRAVITY_MODE = false;
        private static final boolean  DEFAULT_BONUS_MODE = false;

        /**
         * Static, so the value is shared by every ControlledLabyrinthObject and every subclass;
         * setting it on one object changes what all of them report.
         */
        private static boolean antigravityMode = DEFAULT_ANTIGRAVITY_MODE;
       
        /**
         * mode and status. 
         */
        private static boolean bonusMode = DEFAULT_BONUS_MODE;

        /**
         * Shared by all instances and filled lazily on the first call to
         * getListOfSupportedProperties.
         */
        private static final LinkedList<Property> CACHED_PROPERTIES = new LinkedList<Property>();
        /**
         * Unlike the two modes, the animation id is kept per instance.
         */
        private String bonusStaticAnimationId = "UNKNOWN_IMAGE";

    /**
     * @return the isAntigraviyMode
     */
    public boolean isAntigravityMode() {
        return antigravityMode;
    }

    /**
     * @param isAntigraviyMode the isAntigraviyMode to set
     */
    public void setAntigravityMode(boolean isAntigraviyMode) {
        // The old value is captured before assignment so the change event can report both old and
        // new values.
        boolean tmp = antigravityMode;
        this.antigravityMode = isAntigraviyMode;
        firePropertyChange(this, PROPERTY_ANTIGRAVITY_MODE, tmp, this.antigravityMode);
    }

    /**
     * @return the isBonusMode
     */
    public boolean isBonusMode() {
        return bonusMode;
    }

    /**
     * @param isBonusMode the isBonusMode to set
     */
    public void setBonusMode(boolean isBonusMode) {
        boolean tmp = bonusMode;
        this.bonusMode = isBonusMode;
        firePropertyChange(this, PROPERTY_BONUS_MODE, tmp, this.bonusMode);
    }

    /**
     * @return the bonusStaticAnimationId
     */
    public String getBonusStaticAnimationId() {
        return bonusStaticAnimationId;
    }

    /**
     * @param bonusStaticAnimationId the bonusStaticAnimationId to set
     */
    public void setBonusStaticAnimationId(String bonusStaticAnimationId) {
        // No change event is fired here, unlike the other setters.
        this.bonusStaticAnimationId = bonusStaticAnimationId;
    }
    
    @Override
    public LinkedList<Property> getListOfSupportedProperties() {
        // Filled only while empty, so later calls return the same list without copying it again.
        if(CACHED_PROPERTIES.isEmpty()) {
            CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());
            CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
        }
        
        // Callers get the shared cached list itself, so any change they make to it affects every
        // instance.
        return CACHED_PROPERTIES;
    }
}
