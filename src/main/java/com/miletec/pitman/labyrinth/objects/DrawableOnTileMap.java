/*
 * Adds an integer image tag to a labyrinth object and exposes it through the property system. The
 * anonymous IntegerProperty reads and writes the tag by casting the object it is given. The static
 * block registers that property with the shared PropertyResolver once, when the class loads.
 * getListOfSupportedProperties joins the superclass list with this local one, and setImageTag
 * reports each change through firePropertyChange.
 */
package com.miletec.pitman.labyrinth.objects;

import com.miletec.pitman.labyrinth.properties.IntegerProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class DrawableOnTileMap extends LabyrinthObject {
    public static final int DEAFAULT_TAG = 0;
    
    public static final IntegerProperty PROPERTY_IMAGE_TAG = new IntegerProperty() {
        @Override
        public String getName() {
            return "IMAGE_TAG";
        }

        // Unboxing with intValue means a null Integer throws NullPointerException before the
        // setter runs.
        @Override
        public void set(LabyrinthObject ob, Integer i) {
            ((DrawableOnTileMap) ob).setImageTag(i.intValue());
        }

        @Override
        public Integer getInteger(LabyrinthObject ob) {
            return ((DrawableOnTileMap) ob).getImageTag();
        }
    };
    
        private final static LinkedList<Property> LOCAL_PROPERTIES;
        static {
            PropertyResolver.getResolver().addProperty(PROPERTY_IMAGE_TAG);
            LOCAL_PROPERTIES = new LinkedList<Property>();
            LOCAL_PROPERTIES.add(PROPERTY_IMAGE_TAG);
        }   
        private final static LinkedList<Property> CACHED_PROPERTIES = new LinkedList<Property>();
        private int imageTag = DEAFAULT_TAG;

    /**
     * @return the imageTag
     */
    public int getImageTag() {
        return imageTag;
    }

    /**
     * @param tag the imageTag to set
     */
    public void setImageTag(int tag) {
        // The old value is kept so listeners receive both the old and the new tag.
        int tmp = this.imageTag;
        this.imageTag = tag;
        firePropertyChange(this, PROPERTY_IMAGE_TAG, tmp, this.imageTag);
    }
    
    @Override
    public LinkedList<Property> getListOfSupportedProperties() {
        // The list is filled on the first call and is static, so every instance shares it and
        // later calls skip the rebuild.
        if(CACHED_PROPERTIES.isEmpty()) {
            CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());
            CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
        }
        
        return CACHED_PROPERTIES;
    }
}
