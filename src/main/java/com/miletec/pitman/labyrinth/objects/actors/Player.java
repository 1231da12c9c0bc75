/*
 * Tracks a player's lives on top of the bombing actor and turns health loss into life loss and
 * game events. Health that drops to zero or below is not stored; one life is taken instead.
 * setLives then fires a DEATH event when lives run out, or otherwise a property change followed by
 * a LIFE_LOST event. The LIVES property is registered with the global resolver at class load and
 * merged into the cached supported-property list on the first request. Reaching the exit is
 * reported as an EXIT_FOUND event.
 */
package com.miletec.pitman.labyrinth.objects.actors;

import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.IntegerProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class Player extends BombingActor
{
    /**
     * With a single life, the first health drop to zero goes straight to DEATH without any
     * LIFE_LOST event.
     */
    public static final int DEFAULT_LIVES = 1;

    public static final IntegerProperty PROPERTY_LIVES = new IntegerProperty()
    {
        public String getName()
        {
            return "LIVES";
        }

        public void set(LabyrinthObject obj, Integer lives)
        {
            ((Player)obj).setLives(lives);
        }

        public Integer getInteger(LabyrinthObject obj)
        {
            return ((Player)obj).getLives();
        }
    };

    static
    {
        PropertyResolver.getResolver().addProperty(PROPERTY_LIVES);
    }

    private static final LinkedList<Property> LOCAL_PROPERTIES =
            new LinkedList<Property>();

    static
    {
        LOCAL_PROPERTIES.add(PROPERTY_LIVES);
    }

    private static final LinkedList<Property> CACHED_PROPERTIES =
            new LinkedList<Property>();

    private int lives = DEFAULT_LIVES;

    public Player()
    {
        // The modes are shared by every controlled object and outlive a level, so each level's
        // player starts with them off; a saved game sets them again after this.
        setBonusMode(false);
        setAntigravityMode(false);
    }

    /**
     * Example: health 30 set to -5 keeps health at 30 and takes lives from 2 to 1, and no health
     * change is fired in that case.
     */
    public void setHealth(int health)
    {
        int thealth = this.health;
        this.health = health;
        if (health <= 0)
        {
            this.health = thealth;
            setLives(getLives() - 1);
        }
        else
            firePropertyChange(this, PROPERTY_HEALTH, thealth, health);
    }

    public void setLives(int lives)
    {
        int tlives = this.lives;
        this.lives = lives;
        // At zero or below only DEATH fires; the LIVES property change is skipped even though the
        // field already holds the new value.
        if (lives <= 0)
            fireEvent(this, BasicGameEventsPack.DEATH, null);
        else
        {
            firePropertyChange(this, PROPERTY_LIVES, tlives, lives);
            // A positive difference means lives went down, while raising lives fires only the
            // property change. Example: going from 3 to 2 fires the change and then LIFE_LOST.
            if (tlives - lives > 0)
                fireEvent(this, BasicGameEventsPack.LIFE_LOST, null);
        }
    }

    public int getLives()
    {
        return this.lives;
    }

    public void exitFound()
    {
        fireEvent(this, BasicGameEventsPack.EXIT_FOUND, null);
    }

    public LinkedList<Property> getListOfSupportedProperties()
    {
        // Built once, with the parent's properties followed by LIVES, and then shared by every
        // Player.
        if (CACHED_PROPERTIES.isEmpty())
        {
            CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());
            CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
        }
        return CACHED_PROPERTIES;
    }
}
