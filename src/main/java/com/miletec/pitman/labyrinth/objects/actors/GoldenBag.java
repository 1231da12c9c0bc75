/*
 * Models a game object that carries a broken flag, a falling flag and a fall distance on top of
 * the general actor state. Only the broken flag is exposed as a named property. It is registered
 * once with the global property resolver when the class loads, and it is appended to the parent's
 * supported properties in a list that is built on the first request and then reused by every
 * instance. Changing the broken flag notifies listeners, while the falling state lives in plain
 * fields that notify no one.
 */
package com.miletec.pitman.labyrinth.objects.actors;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.BooleanProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class GoldenBag extends GeneralActor
{
    public static final boolean DEFAULT_BROKEN = false;
    public static final boolean DEFAULT_FALLING = false;
    public static final int DEFAULT_FALLING_DIST = 0;

    /**
     * Bridges the generic property system to this class by casting the target, so passing any
     * object that is not a GoldenBag throws ClassCastException.
     */
    public static final BooleanProperty PROPERTY_IS_BROKEN = new BooleanProperty()
    {
        public String getName()
        {
            return "IS_BROKEN";
        }

        public void set(LabyrinthObject obj, Boolean value)
        {
            ((GoldenBag)obj).setBroken(value);
        }

        public Boolean getBoolean(LabyrinthObject obj)
        {
            return ((GoldenBag)obj).isBroken();
        }
    };

    static
    {
        PropertyResolver.getResolver().addProperty(PROPERTY_IS_BROKEN);
    }

    private static final LinkedList<Property> LOCAL_PROPERTIES =
            new LinkedList<Property>();

    static
    {
        LOCAL_PROPERTIES.add(PROPERTY_IS_BROKEN);
    }

    /**
     * Shared by all instances; it stays empty until the first call to getListOfSupportedProperties
     * fills it.
     */
    private static final LinkedList<Property> CACHED_PROPERTIES =
            new LinkedList<Property>();

    private boolean broken = DEFAULT_BROKEN;
    private boolean falling = DEFAULT_FALLING;
    private int fallingDist = DEFAULT_FALLING_DIST;

    public GoldenBag()
    {
    }

    public void setBroken(boolean broken)
    {
        // The previous value is captured before the assignment so listeners receive both the old
        // and the new value.
        boolean old = this.broken;
        this.broken = broken;
        firePropertyChange(this, PROPERTY_IS_BROKEN, old, broken);
    }

    /**
     * Unlike setBroken, this setter and setFallingDist fire no property change, so listeners are
     * never told about falling state.
     */
    public void setFalling(boolean falling)
    {
        this.falling = falling;
    }

    public void setFallingDist(int fallingDist)
    {
        this.fallingDist = fallingDist;
    }

    public boolean isBroken()
    {
        return broken;
    }

    public boolean isFalling()
    {
        return falling;
    }

    public int getFallingDist()
    {
        return fallingDist;
    }    

    public LinkedList<Property> getListOfSupportedProperties()
    {
        // The emptiness check doubles as a fill-once flag. LOCAL_PROPERTIES always holds one
        // entry, so after the first fill the list is never empty and is not rebuilt.
        if (CACHED_PROPERTIES.isEmpty())
        {
            CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());
            CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
        }
        return CACHED_PROPERTIES;
    }
}
