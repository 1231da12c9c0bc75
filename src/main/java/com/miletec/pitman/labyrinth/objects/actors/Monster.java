/*
 * Adds an AI level string to the general actor and exposes it as the AI_LEVEL property, which is
 * registered with the global property resolver at class load. The supported-property list merges
 * the parent's entries with this one on the first request, and every Monster then shares it.
 * Setting the level notifies listeners with both the old and the new value.
 */
package com.miletec.pitman.labyrinth.objects.actors;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class Monster extends GeneralActor
{
    /**
     * A plain Property rather than a typed subclass: the level is set from a string and read back
     * as an object, and the target is cast to Monster.
     */
    public static final Property PROPERTY_AI_LEVEL = new Property()
    {
        public String getName()
        {
            return "AI_LEVEL";
        }

        public void set(LabyrinthObject obj, String level)
        {
            ((Monster)obj).setAiLevel(level);
        }

        public Object getObject(LabyrinthObject obj)
        {
            return ((Monster)obj).getAiLevel();
        }
    };

    static
    {
        PropertyResolver.getResolver().addProperty(PROPERTY_AI_LEVEL);
    }

    private static final LinkedList<Property> LOCAL_PROPERTIES =
            new LinkedList<Property>();

    static
    {
        LOCAL_PROPERTIES.add(PROPERTY_AI_LEVEL);
    }

    private static final LinkedList<Property> CACHED_PROPERTIES =
            new LinkedList<Property>();

    /**
     * New monsters start at the level "dumb" until a setter or a property assignment changes it.
     */
    private String aiLevel = "dumb";

    public Monster()
    {
    }

    public void setAiLevel(String aiLevel)
    {
        String tai = this.aiLevel;
        this.aiLevel = aiLevel;
        firePropertyChange(this, PROPERTY_AI_LEVEL, tai, aiLevel);
    }

    public String getAiLevel()
    {
        return this.aiLevel;
    }

    public LinkedList<Property> getListOfSupportedProperties()
    {
        // The list is filled on the first call only, with the parent's properties first and
        // AI_LEVEL last; every later call returns that same shared list.
        if (CACHED_PROPERTIES.isEmpty())
        {
            CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());
            CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
        }
        return CACHED_PROPERTIES;
    }
}
