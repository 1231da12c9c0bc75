/*
 * Adds an info message string to a ControlledLabyrinthObject. The message can be read or written
 * only through PROPERTY_INFO_MESSAGE, which reaches the private field directly and, unlike the
 * setters in the parent class, fires no property change. Class loading registers the property with
 * the shared PropertyResolver.
 */
package com.miletec.pitman.labyrinth.objects;

import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class InfoBoard extends ControlledLabyrinthObject{
    private final static String DEFAULT_INFO_MESSAGE = "msg_default";

    public static final Property PROPERTY_INFO_MESSAGE = new Property() {
        @Override 
        public void set(LabyrinthObject object, String string) {
            ((InfoBoard) object).infoMessage = string;
        }

        @Override 
        public String getName() {
            return "INFO_MESSAGE";
        }

        @Override 
        public Object getObject(LabyrinthObject object) {
            return ((InfoBoard) object).infoMessage;
        }
            
    };
    
    private final static LinkedList<Property> LOCAL_PROPERTIES;
    static {
        // fallowing code should be executed only ones per machine (JVM)
        PropertyResolver.getResolver().addProperty(PROPERTY_INFO_MESSAGE);
        
        LOCAL_PROPERTIES = new LinkedList<Property>();
        
        LOCAL_PROPERTIES.add(PROPERTY_INFO_MESSAGE);
    }    
    
    private final static LinkedList<Property> CACHED_PROPERTIES = new LinkedList<Property>();
    
    /**
     * Holds "msg_default" until the property's set call replaces it.
     */
    private String infoMessage = DEFAULT_INFO_MESSAGE;
    
    @Override
    public LinkedList<Property> getListOfSupportedProperties() {
        // Built once: the inherited properties come first, then INFO_MESSAGE.
        if(CACHED_PROPERTIES.isEmpty()) {
            CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());
            CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
        }
        
        return CACHED_PROPERTIES;
    }    
}
