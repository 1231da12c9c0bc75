/*
 * Models a piece of ammunition with power, radius, delay, regeneration time, type and animation
 * names, each exposed as a named property registered with the global resolver at class load.
 * Damage sets it off once, firing EXPLOSION and then DEATH. A collision with an actor that can
 * kick instead fires a KICKED event carrying the offset from the kicker. When the basic bits mark
 * a bomb for remote detonation, its image and motion animation switch to the remote variants. The
 * supported properties are the parent's list plus the eight local ones, built on the first request
 * and shared by every instance.
 */
package com.miletec.pitman.labyrinth.objects.weapons;

import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.PointEventArguments;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.ObjectsBasicBitsConstants;
import com.miletec.pitman.labyrinth.objects.actors.GeneralActor;
import com.miletec.pitman.labyrinth.properties.IntegerProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class Ammunition extends GeneralActor
{
    private static final int DEFAULT_AMMO_POWER = 100;
    private static final int DEFAULT_AMMO_RADIUS = 1;
    private static final int DEFAULT_AMMO_DELAY = 3500;
    private static final int DEFAULT_REGENERATION_TIME = 2000;
    private static final String DEFAULT_DETONATION_ANIMATION = "bomb_explosion";

    // TYPE = { BOMB | PROJECTILE }
    private static final String DEFAULT_AMMO_TYPE = "BOMB";

    /**
     * Compared with equals in setBasicBits; DEFAULT_AMMO_TYPE holds the same text, so new
     * ammunition counts as a bomb until its type is changed.
     */
    public static final String AMMO_TYPE_BOMB = "BOMB";
    public static final String AMMO_TYPE_PROJECTILE = "PROJECTILE";

    /**
     * Set from a string and read back as an object; unlike most properties here, its setter fires
     * no property change.
     */
    public static final Property PROPERTY_REMOTE_STATIC_ANIMATION = new Property()
    {
        public void set(LabyrinthObject obj, String animationName)
        {
            ((Ammunition)obj).setRemoteStaticAnimation(animationName);
        }

        public Object getObject(LabyrinthObject obj)
        {
            return ((Ammunition)obj).getRemoteStaticAnimation();
        }

        public String getName()
        {
            return "REMOTE_STATIC_ANIMATION";
        }
    };

    public static final Property PROPERTY_REMOTE_MOVE_ANIMATION = new Property()
    {
        public void set(LabyrinthObject obj, String animationName)
        {
            ((Ammunition)obj).setRemoteMoveAnimation(animationName);
        }

        public Object getObject(LabyrinthObject obj)
        {
            return ((Ammunition)obj).getRemoteMoveAnimation();
        }

        public String getName()
        {
            return "REMOTE_MOVE_ANIMATION";
        }
    };

    public static final Property PROPERTY_AMMO_TYPE = new Property()
    {
        public void set(LabyrinthObject obj, String ammoType)
        {
            ((Ammunition)obj).setAmmoType(ammoType);
        }

        public Object getObject(LabyrinthObject obj)
        {
            return ((Ammunition)obj).getAmmoType();
        }

        public String getName()
        {
            return "AMMO_TYPE";
        }
    };

    /**
     * The setter unboxes with intValue, so assigning a null value throws NullPointerException.
     */
    public static final IntegerProperty PROPERTY_AMMO_POWER = new IntegerProperty()
    {
        public void set(LabyrinthObject obj, Integer ammoPower)
        {
            ((Ammunition)obj).setAmmoPower(ammoPower.intValue());
        }

        public Integer getInteger(LabyrinthObject obj)
        {
            return ((Ammunition)obj).getAmmoPower();
        }

        public String getName()
        {
            return "AMMO_POWER";
        }
    };

    public static final IntegerProperty PROPERTY_AMMO_RADIUS = new IntegerProperty()
    {
        public void set(LabyrinthObject obj, Integer ammoRadius)
        {
            ((Ammunition)obj).setAmmoRadius(ammoRadius.intValue());
        }

        public Integer getInteger(LabyrinthObject obj)
        {
            return ((Ammunition)obj).getAmmoRadius();
        }

        public String getName()
        {
            return "AMMO_RADIUS";
        }
    };

    /**
     * Passes the Integer straight to an int parameter, and auto-unboxing gives the same null
     * behaviour as the explicit intValue calls in the other integer properties.
     */
    public static final IntegerProperty PROPERTY_AMMO_DELAY = new IntegerProperty()
    {
        public void set(LabyrinthObject obj, Integer delay)
        {
            ((Ammunition)obj).setAmmoDelay(delay);
        }

        public Integer getInteger(LabyrinthObject obj)
        {
            return ((Ammunition)obj).getAmmoDelay();
        }

        public String getName()
        {
            return "AMMO_DELAY";
        }
    };

    public static final IntegerProperty PROPERTY_AMMO_REGENERATION_TIME =
            new IntegerProperty()
    {
        public void set(LabyrinthObject obj, Integer regenerationTime)
        {
            ((Ammunition)obj).setAmmoRegenerationTime(regenerationTime.intValue());
        }

        public Integer getInteger(LabyrinthObject obj)
        {
            return ((Ammunition)obj).getAmmoRegenerationTime();
        }

        public String getName()
        {
            return "AMMO_REGENERATION_TIME";
        }
    };

    public static final Property PROPERTY_DETONATION_ANIMATION = new Property()
    {
        public void set(LabyrinthObject obj, String animationName)
        {
            ((Ammunition)obj).setDetonationAnimation(animationName);
        }

        public Object getObject(LabyrinthObject obj)
        {
            return ((Ammunition)obj).getDetonationAnimation();
        }

        public String getName()
        {
            return "DETONATION_ANIMATION";
        }
    };

    /**
     * Runs once at class initialisation, so the resolver learns these eight names only after
     * Ammunition has been loaded.
     */
    static
    {
        PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_TYPE);
        PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_POWER);
        PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_RADIUS);
        PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_DELAY);
        PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_REGENERATION_TIME);
        PropertyResolver.getResolver().addProperty(PROPERTY_DETONATION_ANIMATION);
        PropertyResolver.getResolver().addProperty(PROPERTY_REMOTE_STATIC_ANIMATION);
        PropertyResolver.getResolver().addProperty(PROPERTY_REMOTE_MOVE_ANIMATION);
    }

    /**
     * The order of these additions sets the order of the local entries at the end of the
     * supported-property list.
     */
    private static final LinkedList<Property> LOCAL_PROPERTIES =
            new LinkedList<Property>();

    static
    {
        LOCAL_PROPERTIES.add(PROPERTY_AMMO_TYPE);
        LOCAL_PROPERTIES.add(PROPERTY_AMMO_POWER);
        LOCAL_PROPERTIES.add(PROPERTY_AMMO_RADIUS);
        LOCAL_PROPERTIES.add(PROPERTY_AMMO_DELAY);
        LOCAL_PROPERTIES.add(PROPERTY_AMMO_REGENERATION_TIME);
        LOCAL_PROPERTIES.add(PROPERTY_DETONATION_ANIMATION);
        LOCAL_PROPERTIES.add(PROPERTY_REMOTE_STATIC_ANIMATION);
        LOCAL_PROPERTIES.add(PROPERTY_REMOTE_MOVE_ANIMATION);
    }

    private static final LinkedList<Property> CACHED_PROPERTIES =
            new LinkedList<Property>();

    /**
     * Both remote animation names start as the string "None". They are used only when setBasicBits
     * switches a bomb to remote detonation.
     */
    private String remoteStaticAnimation = "None";
    private String remoteMoveAnimation = "None";

    private String ammoType = DEFAULT_AMMO_TYPE;

    private int ammoPower = DEFAULT_AMMO_POWER;
    private int ammoRadius = DEFAULT_AMMO_RADIUS;
    private int ammoDelay = DEFAULT_AMMO_DELAY;
    private int ammoRegenerationTime = DEFAULT_REGENERATION_TIME;

    private String detonationAnimation = DEFAULT_DETONATION_ANIMATION;

    /**
     * Latches after the first damage, so repeated hits never fire a second explosion or death.
     */
    private boolean exploding = false;

    public Ammunition()
    {
    }

    /**
     * The damage amount is ignored: any hit, even one of zero, detonates the ammunition.
     */
    public void inflictDamage(int damage)
    {
        if (!exploding)
        {
            exploding = true;
            fireEvent(this, BasicGameEventsPack.EXPLOSION, null);
            fireEvent(this, BasicGameEventsPack.DEATH, null);
        }
    }

    /**
     * A kicker pushes the ammunition instead of colliding normally; any other object, including an
     * actor that cannot kick, falls through to the parent's collision handling.
     */
    public void collide(LabyrinthObject at)
    {
        if (at instanceof GeneralActor && ((GeneralActor)at).isKicker())
        {
            // The offset points from the kicker to this object. Example: a kicker at (2,5) and
            // ammunition at (3,5) give (1,0).
            int w = getX() - at.getX();
            int h = getY() - at.getY();

            // The arguments are obtained from the event and released right after fireEvent
            // returns, so a listener must not hold on to them after the call.
            PointEventArguments args =
                    (PointEventArguments)BasicGameEventsPack.KICKED.obtainArguments();

            args.getPoint().set(w, h);
            fireEvent(this, BasicGameEventsPack.KICKED, args);

            args.release();
        }
        else
            super.collide(at);
    }    

    public void setAmmoPower(int ammoPower)
    {
        int tmpAmmoPower = this.ammoPower;
        this.ammoPower = ammoPower;
        firePropertyChange(this, PROPERTY_AMMO_POWER, tmpAmmoPower, ammoPower);
    }

    public void setAmmoRadius(int ammoRadius)
    {
        int tmpAmmoRadius = this.ammoRadius;
        this.ammoRadius = ammoRadius;
        firePropertyChange(this, PROPERTY_AMMO_RADIUS, tmpAmmoRadius, ammoRadius);
    }

    public void setAmmoDelay(int ammoDelay)
    {
        int tmpAmmoDelay = this.ammoDelay;
        this.ammoDelay = ammoDelay;
        firePropertyChange(this, PROPERTY_AMMO_DELAY, tmpAmmoDelay, ammoDelay);
    }

    public void setAmmoRegenerationTime(int ammoRegenerationTime)
    {
        int tmpAmmoRegenerationTime = this.ammoRegenerationTime;
        this.ammoRegenerationTime = ammoRegenerationTime;
        firePropertyChange(this, PROPERTY_AMMO_REGENERATION_TIME,
                           tmpAmmoRegenerationTime, ammoRegenerationTime);
    }

    public void setAmmoType(String ammoType)
    {
        String oldType = this.ammoType;
        this.ammoType = ammoType;
        firePropertyChange(this, PROPERTY_AMMO_TYPE, oldType, ammoType);
    }

    public void setDetonationAnimation(String detonationAnimation)
    {
        String oldDetonationAnimation = this.detonationAnimation;
        this.detonationAnimation = detonationAnimation;
        firePropertyChange(this, PROPERTY_DETONATION_ANIMATION,
                           oldDetonationAnimation, detonationAnimation);
    }

    public void setBasicBits(int basicBits)
    {
        // The parent stores the bits first, so the check below reads the new value through
        // PROPERTY_BASIC_BITS.
        super.setBasicBits(basicBits);

        // Only bombs switch animations; a projectile with the remote bit keeps its images.
        // Clearing the bit later does not restore the earlier animation ids.
        if (PROPERTY_BASIC_BITS.isBitSet(this, ObjectsBasicBitsConstants.BIT_REMOTE_DETONATION) && AMMO_TYPE_BOMB.equals
            (PROPERTY_AMMO_TYPE.getString(this)))
        {
            // Assigning through the property objects rather than the fields sends these updates
            // down the same path as any other property assignment.
            PROPERTY_IMAGE_ID.set(this,
                                  PROPERTY_REMOTE_STATIC_ANIMATION.getString(this));

            PROPERTY_MOTION_ANIMATION_ID.set(this,
                                             PROPERTY_REMOTE_MOVE_ANIMATION.getString(this));
        }
    }

    /**
     * Fires no property change. Setting the name after setBasicBits has run does not touch the
     * image that was already chosen.
     */
    public void setRemoteStaticAnimation(String remoteStaticAnimation)
    {
        this.remoteStaticAnimation = remoteStaticAnimation;
    }

    public void setRemoteMoveAnimation(String remoteMoveAnimation)
    {
        this.remoteMoveAnimation = remoteMoveAnimation;
    }

    public String getRemoteStaticAnimation()
    {
        return this.remoteStaticAnimation;
    }

    public String getRemoteMoveAnimation()
    {
        return this.remoteMoveAnimation;
    }

    public int getAmmoPower()
    {
        return this.ammoPower;
    }

    public int getAmmoRadius()
    {
        return this.ammoRadius;
    }

    public int getAmmoDelay()
    {
        return this.ammoDelay;
    }

    public int getAmmoRegenerationTime()
    {
        return this.ammoRegenerationTime;
    }

    public String getAmmoType()
    {
        return this.ammoType;
    }

    public String getDetonationAnimation()
    {
        return this.detonationAnimation;
    }    

    public LinkedList<Property> getListOfSupportedProperties()
    {
        // The cache holds the parent's list followed by the eight local properties. Because the
        // local list is non-empty, the cache is filled only once and the same list is returned to
        // every caller.
        if (CACHED_PROPERTIES.isEmpty())
        {
            CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());
            CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
        }
        return CACHED_PROPERTIES;
    }
}
