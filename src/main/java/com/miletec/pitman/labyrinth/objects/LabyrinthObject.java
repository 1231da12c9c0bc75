/*
 * Base labyrinth object that holds an id, image id, grid position, depth, health, a bit mask of
 * flags, save and timer tags, and light radius and color. Each attribute is also exposed as a
 * named Property that is registered with the shared PropertyResolver, so other code can read and
 * write it by name. Setters first store the new value and then fire a property-change event
 * through the inherited event source, so listeners already see the updated object. Health at or
 * below zero becomes a DEATH event instead, and the fireEvent override then forces health to 0.
 * Collisions with another object are allowed only by PropertyCheck lists registered per intruder
 * id through addCollisionCheck.
 */
package com.miletec.pitman.labyrinth.objects;

import android.util.Log;

import com.miletec.framework.util.tech.Pair;
import com.miletec.framework.util.tech.Point;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.PointEventArguments;
import com.miletec.pitman.controller.events.util.CommonEventSource;
import com.miletec.pitman.controller.reactions.checks.PropertyCheck;
import com.miletec.pitman.labyrinth.properties.BitMaskProperty;
import com.miletec.pitman.labyrinth.properties.BooleanProperty;
import com.miletec.pitman.labyrinth.properties.FloatProperty;
import com.miletec.pitman.labyrinth.properties.HexIntegerProperty;
import com.miletec.pitman.labyrinth.properties.IntegerProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public abstract class LabyrinthObject extends CommonEventSource {

	/**
	 * Defaults for the instance field initializers below. A new object starts at (0,0) with depth
	 * 1, health 100, no bits set, no light, and the DEFAULT_* tags.
	 */
	public static final int DEFAULT_X = 0;
	public static final int DEFAULT_Y = 0;
	public static final int DEFAULT_Z = 1;
	public static final int DEFAULT_HEALTH = 100;
	public static final int DEFAULT_BASIC_BITS = 0;
	public static final int DEFAULT_TIMER_TAG = -1;
	public static final String DEFAULT_SAVE_TAG = "~DST~";
	public static final String UNKNOWN_IMAGE_ID = "UNKNOWN_IMAGE";
	public static final float DEFAULT_LIGHT_RADIUS = 0.0f;
	public static final int DEFAULT_LIGHT_COLOR = 0x00000000;

	/**
	 * The name returned here is the key under which PropertyResolver finds the property. Setting
	 * goes through setId, so listeners receive an ID change event.
	 */
	public static final Property PROPERTY_ID = new Property() {
		@Override
		public String getName() {
			return "ID";
		}

		@Override
		public void set(LabyrinthObject obj, String value) {
			obj.setId(value);
		};

		@Override
		public Object getObject(LabyrinthObject obj) {
			return obj.getId();
		}

	};

	public static final Property PROPERTY_IMAGE_ID = new Property() {
		@Override
		public String getName() {
			return "IMAGE_ID";
		}

		@Override
		public void set(LabyrinthObject obj, String value) {
			obj.setImageId(value);
		};

		@Override
		public Object getObject(LabyrinthObject obj) {
			return obj.getImageId();
		}

	};

	/**
	 * Changing only X goes through setLocation with the current Y. Listeners therefore get a
	 * LOCATION change, never an X change.
	 */
	public static final IntegerProperty PROPERTY_X = new IntegerProperty() {

		@Override
		public String getName() {
			return "X";
		}

		@Override
		public void set(LabyrinthObject obj, Integer value) {
			obj.setLocation(value, obj.getY());
		}

		@Override
		public Integer getInteger(LabyrinthObject obj) {
			return obj.getX();
		}

	};

	/**
	 * Mirrors X: the current X is kept, and the change is reported as LOCATION.
	 */
	public static final IntegerProperty PROPERTY_Y = new IntegerProperty() {

		@Override
		public String getName() {
			return "Y";
		}

		@Override
		public void set(LabyrinthObject obj, Integer value) {
			obj.setLocation(obj.getX(), value);
		}

		@Override
		public Integer getInteger(LabyrinthObject obj) {
			return obj.getY();
		}

	};

	public static final IntegerProperty PROPERTY_Z = new IntegerProperty() {

		@Override
		public void set(LabyrinthObject obj, Integer value) {
			obj.setZ(value);
		}

		@Override
		public Integer getInteger(LabyrinthObject obj) {
			return obj.getZ();
		}

		@Override
		public String getName() {
			return "Z";
		}

	};

	/**
	 * LOCATION is exchanged as a Pair of Integer x and y, and getObject builds a new Pair on each
	 * call. Only the Object overload of set works. Passing anything other than a Pair of Integers
	 * fails with ClassCastException.
	 */
	public static final Property PROPERTY_LOCATION = new Property() {

		@Override
		public String getName() {
			return "LOCATION";
		}

		@Override
		public void set(LabyrinthObject obj, String value) {
			// A string form of the location is not supported, so any string-based set of LOCATION
			// throws.
			throw new RuntimeException("Unable to set string LOCATION_PROPERTY");
		}

		@Override
		public Object getObject(LabyrinthObject obj) {
			return (new Pair<Integer, Integer>(obj.getX(), obj.getY()));
		}

		@Override
		public void set(LabyrinthObject obj, Object value) {
			obj.setLocation((Integer) ((Pair<?, ?>) value).getFirst(),
					(Integer) ((Pair<?, ?>) value).getSecond());
		}
	};

	/**
	 * Setting HEALTH goes through setHealth, so a value of 0 or less fires DEATH rather than a
	 * HEALTH change.
	 */
	public static final IntegerProperty PROPERTY_HEALTH = new IntegerProperty() {

		@Override
		public String getName() {
			return "HEALTH";
		}

		@Override
		public void set(LabyrinthObject obj, Integer value) {
			obj.setHealth(value);
		}

		@Override
		public Integer getInteger(LabyrinthObject obj) {
			return obj.getHealth();
		}

	};

	public static final BooleanProperty PROPERTY_DESTRUCTABLE = new BooleanProperty() {

		@Override
		public String getName() {
			return "DESTRUCTABLE";
		}

		@Override
		public void set(LabyrinthObject obj, Boolean value) {
			obj.setDestructable(value);
		}

		@Override
		public Boolean getBoolean(LabyrinthObject obj) {
			return obj.isDestructable();
		}

	};

	/**
	 * Treats basicBits as 32 flags indexed from 0 to 31. Java masks shift distances to their low 5
	 * bits, so bit 32 acts on bit 0. Example: with basicBits 5 (binary 101), isBitSet(2) computes
	 * (5 >> 2) & 1 = 1 and returns true.
	 */
	public static final BitMaskProperty PROPERTY_BASIC_BITS = new BitMaskProperty() {

		@Override
		public boolean isBitSet(LabyrinthObject object, int bit) {
			return ((getInteger(object) >> bit) & 1) == 1;
		}

		@Override
		public void setBit(LabyrinthObject object, int bit, boolean value) {
			// Starts from a mask with only the target bit set. Setting bit 1 on 5 gives 2 | 5 = 7,
			// and clearing bit 0 on 5 gives ~1 & 5 = 4. The result goes through set, so one
			// BASIC_BITS change fires.
			int innerVal = 1 << bit;
			if (value) {
				innerVal |= getInteger(object);
			} else {
				innerVal = (~innerVal) & getInteger(object);
			}
			set(object, innerVal);
		}

		@Override
		public void set(LabyrinthObject obj, Integer value) {
			obj.setBasicBits(value);
		}

		@Override
		public Integer getInteger(LabyrinthObject obj) {
			return obj.getBasicBits();
		}

		@Override
		public String getName() {
			return "BASIC_BITS";
		}
	};

	/**
	 * SAVE_TAG writes the field directly because there is no setter, so no property-change event
	 * fires for it.
	 */
	public static final Property PROPERTY_SAVE_TAG = new Property() {

		@Override
		public String getName() {
			return "SAVE_TAG";
		}

		@Override
		public void set(LabyrinthObject obj, String value) {
			obj.saveTag = value;
		}

		@Override
		public Object getObject(LabyrinthObject obj) {
			return obj.saveTag;
		}

	};

	/**
	 * Like SAVE_TAG, TIMER_TAG assigns the field directly and fires no event.
	 */
	public static final IntegerProperty PROPERTY_TIMER_TAG = new IntegerProperty() {

		@Override
		public void set(LabyrinthObject obj, Integer value) {
			obj.timerTag = value;
		}

		@Override
		public Integer getInteger(LabyrinthObject obj) {
			return obj.timerTag;
		}

		@Override
		public String getName() {
			return "TIMER_TAG";
		}

	};
	
	public static final FloatProperty PROPERTY_LIGHT_RADIUS = new FloatProperty() {

		@Override
		public String getName() {
			return "LIGHT_RADIUS";
		}

		@Override
		public void set(LabyrinthObject obj, Float value) {
			obj.setLightRadius(value);
		}

		@Override
		public Float getFloat(LabyrinthObject obj) {
			return obj.getLightRadius();
		}
	};
	 
	public static final HexIntegerProperty PROPERTY_LIGHT_COLOR = new HexIntegerProperty() {

		@Override
		public String getName() {
			return "LIGHT_COLOR";
		}

		@Override
		public void set(LabyrinthObject obj, Integer value) {
			obj.setLightColor(value);
		}

		@Override
		public Integer getInteger(LabyrinthObject obj) {
			return obj.getLightColor();
		}
	};

	/**
	 * Per-object list of supported properties. LOCATION is registered with the resolver but left
	 * out of this list, so getListOfSupportedProperties does not report it.
	 */
	private static final LinkedList<Property> LOCAL_PROPERTIES = new LinkedList<Property>();

	static {
		// Runs once when the class is initialized. From then on, every property above can be
		// looked up by name through the shared resolver.
		PropertyResolver.getResolver().addProperty(PROPERTY_ID);
		PropertyResolver.getResolver().addProperty(PROPERTY_IMAGE_ID);
		PropertyResolver.getResolver().addProperty(PROPERTY_X);
		PropertyResolver.getResolver().addProperty(PROPERTY_Y);
		PropertyResolver.getResolver().addProperty(PROPERTY_Z);
		PropertyResolver.getResolver().addProperty(PROPERTY_LOCATION);
		PropertyResolver.getResolver().addProperty(PROPERTY_HEALTH);
		PropertyResolver.getResolver().addProperty(PROPERTY_DESTRUCTABLE);
		PropertyResolver.getResolver().addProperty(PROPERTY_BASIC_BITS);
		PropertyResolver.getResolver().addProperty(PROPERTY_SAVE_TAG);
		PropertyResolver.getResolver().addProperty(PROPERTY_TIMER_TAG);
		PropertyResolver.getResolver().addProperty(PROPERTY_LIGHT_RADIUS);
		PropertyResolver.getResolver().addProperty(PROPERTY_LIGHT_COLOR);

		LOCAL_PROPERTIES.add(PROPERTY_ID);
		LOCAL_PROPERTIES.add(PROPERTY_IMAGE_ID);
		LOCAL_PROPERTIES.add(PROPERTY_X);
		LOCAL_PROPERTIES.add(PROPERTY_Y);
		LOCAL_PROPERTIES.add(PROPERTY_Z);
		LOCAL_PROPERTIES.add(PROPERTY_HEALTH);
		LOCAL_PROPERTIES.add(PROPERTY_DESTRUCTABLE);
		LOCAL_PROPERTIES.add(PROPERTY_BASIC_BITS);
		LOCAL_PROPERTIES.add(PROPERTY_SAVE_TAG);
		LOCAL_PROPERTIES.add(PROPERTY_TIMER_TAG);
		LOCAL_PROPERTIES.add(PROPERTY_LIGHT_RADIUS);
		LOCAL_PROPERTIES.add(PROPERTY_LIGHT_COLOR);
	}

	protected String id = "AnonymousObject";
	protected String imageId = UNKNOWN_IMAGE_ID;
	protected int x = DEFAULT_X;
	protected int y = DEFAULT_Y;
	protected int z = DEFAULT_Z;
	protected int health = DEFAULT_HEALTH;
	protected boolean destructable = true;
	protected int basicBits = DEFAULT_BASIC_BITS;
	protected String saveTag = DEFAULT_SAVE_TAG;
	protected int timerTag = DEFAULT_TIMER_TAG;
	protected float lightRadius = DEFAULT_LIGHT_RADIUS;
	protected int lightColor = DEFAULT_LIGHT_COLOR;

	/**
	 * Maps an intruder's id to the checks that decide whether that intruder may collide with this
	 * object. An entry is created on the first addCollisionCheck for that id.
	 */
	private HashMap<String, ArrayList<PropertyCheck>> collisionCheckers = new HashMap<String, ArrayList<PropertyCheck>>();

	/**
	 * Same pattern as the other setters: save the old value, assign, then fire. The event fires
	 * even when the new value equals the old one.
	 */
	public void setId(String id) {
		String tmpId = this.id;
		this.id = id;
		firePropertyChange(this, PROPERTY_ID, tmpId, id);
	}

	public void setImageId(String imageId) {
		String tmpImageId = this.imageId;
		this.imageId = imageId;
		firePropertyChange(this, PROPERTY_IMAGE_ID, tmpImageId, imageId);
	}

	/**
	 * One LOCATION event covers both coordinates, and its old and new values are Point objects.
	 * The LOCATION property itself reads and writes Pair values.
	 */
	public void setLocation(int x, int y) {
		int tx = this.x, ty = this.y;
		this.x = x;
		this.y = y;
		firePropertyChange(this, PROPERTY_LOCATION, new Point(tx, ty),
				new com.miletec.framework.util.tech.Point(x, y));
	}

	public void setHealth(int health) {
		if (this instanceof SpawningPit){
			Log.d("abc" , "ref");
		}
		int thealth = this.health;
		this.health = health;
		// Health is stored before the check, so it can briefly be negative. The DEATH event
		// carries null arguments, and the fireEvent override then resets health to 0. Example:
		// health 30 with damage 50 gives setHealth(-20), which stores -20, fires DEATH, and leaves
		// health at 0, with no HEALTH change event.
		if (health <= 0) {
			fireEvent(this, BasicGameEventsPack.DEATH, null);
		} else {
			firePropertyChange(this, PROPERTY_HEALTH, thealth, health);
		}
	}

	public void setDestructable(boolean destructable) {
		boolean tdestr = this.destructable;
		this.destructable = destructable;
		firePropertyChange(this, PROPERTY_DESTRUCTABLE, tdestr, destructable);
	}

	public void setBasicBits(int basicBits) {
		int tmpBits = this.basicBits;
		this.basicBits = basicBits;
		firePropertyChange(this, PROPERTY_BASIC_BITS, tmpBits, basicBits);
	}

	public void setZ(int newZ) {
		int oldZ = z;
		z = newZ;
		firePropertyChange(this, PROPERTY_Z, oldZ, newZ);
	}

	public void setLightRadius(float lightRadius) {
		float oldLightRadius = this.lightRadius;
		this.lightRadius = lightRadius;
		firePropertyChange(this, PROPERTY_LIGHT_RADIUS, oldLightRadius, lightRadius);
	}

	public void setLightColor(int lightColor) {
		int oldLightColor = this.lightColor;
		this.lightColor = lightColor;
		firePropertyChange(this, PROPERTY_LIGHT_COLOR, oldLightColor, lightColor);
	}

	public String getId() {
		return id;
	}

	public String getImageId() {
		return imageId;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public int getHealth() {
		return health;
	}

	/**
	 * The object counts as dead only when health is exactly 0. setHealth keeps this consistent,
	 * because any value at or below zero is reset to 0 on the DEATH path.
	 */
	public boolean isAlive() {
		return health == 0 ? false : true;
	}

	public boolean isDestructable() {
		return destructable;
	}

	public int getBasicBits() {
		return basicBits;
	}

	public float getLightRadius() {
		return lightRadius;
	}

	public int getLightColor() {
		return lightColor;
	}

	/**
	 * Adds the offset straight to the fields without calling setLocation, so no LOCATION change
	 * fires. The MOVED event carries the offset, not the new position. Example: at (3,4),
	 * move(1,0) leaves the object at (4,4) and sends (1,0).
	 */
	public void move(int w, int h) {
		x += w;
		y += h;
		PointEventArguments args = (PointEventArguments) BasicGameEventsPack.MOVED
				.obtainArguments();
		args.getPoint().set(w, h);
		// args is released right after fireEvent returns, so listeners should read it only during
		// the call.
		fireEvent(this, BasicGameEventsPack.MOVED, args);
		args.release();
	}

	/**
	 * Objects that are not destructable ignore damage. Otherwise health drops by the amount given,
	 * for example 100 - 30 = 70, which fires a HEALTH change. A negative damage value raises
	 * health.
	 */
	public void inflictDamage(int damage) {
		if (destructable) {
			int health = this.health - damage;
			setHealth(health);
		}
	}

	/**
	 * The list for each intruder id starts with capacity 2. Checks are appended, so the same check
	 * can be added more than once.
	 */
	public void addCollisionCheck(String intruderId, PropertyCheck check) {
		ArrayList<PropertyCheck> checks = collisionCheckers.get(intruderId);
		if (checks == null) {
			checks = new ArrayList<PropertyCheck>(2);
			collisionCheckers.put(intruderId, checks);
		}
		checks.add(check);
	}

	/**
	 * Returns true when the intruder's id has a registered list and at least one entry is null or
	 * passes checkProperty. Each check is evaluated against this object, not the intruder.
	 * Example: checks [failing, null] return true, because the null entry counts as a pass. An id
	 * with no list, or a list where every check fails, returns false.
	 */
	public boolean canCollide(LabyrinthObject obj) {
		String intruderId = obj.getId();
		ArrayList<PropertyCheck> checks = collisionCheckers.get(intruderId);
		if (checks != null) {
			for (PropertyCheck check : checks) {
				if ((check != null && !check.checkProperty(this))) {
					continue;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A collision event fires only when canCollide allows it, with this object as the source and
	 * obj as the other party.
	 */
	public void collide(LabyrinthObject obj) {
		if (canCollide(obj)) {
			fireCollision(this, obj);
		}
	}

	/**
	 * Narrows the return type of the superclass clone to LabyrinthObject.
	 */
	@Override
	public LabyrinthObject clone() throws CloneNotSupportedException {
		return (LabyrinthObject) super.clone();
	}

	/**
	 * Returns the shared static list itself, so a caller that modifies it changes the result for
	 * every instance.
	 */
	public LinkedList<Property> getListOfSupportedProperties() {
		return LOCAL_PROPERTIES;
	}

	@Override
	public void fireEvent(final LabyrinthObject source, Event event,
			EventArguments args) {
		// Only a DEATH event fired by this object about itself forces health to 0, and it does so
		// before listeners are notified.
		if (this == source && BasicGameEventsPack.DEATH == event) {
			this.health = 0;
		}
		super.fireEvent(source, event, args);
	}
}
