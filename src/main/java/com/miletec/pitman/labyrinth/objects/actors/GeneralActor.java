/*
 * Holds state shared by moving actors: two animation IDs, the last motion direction as separate x
 * and y ints, a speed and a kicker flag. Each value is wrapped in a property object that routes
 * the value to and from the property system. All six are registered with the shared
 * PropertyResolver when the class loads. The direction, speed and kicker setters fire a property
 * change with old and new values, while the two animation-ID setters only store the value.
 * BombingActor builds its property list by calling this class's getListOfSupportedProperties and
 * appending its own entries.
 */
package com.miletec.pitman.labyrinth.objects.actors;

import com.miletec.pitman.labyrinth.objects.ControlledLabyrinthObject;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.BooleanProperty;
import com.miletec.pitman.labyrinth.properties.IntegerProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class GeneralActor extends ControlledLabyrinthObject {

	//Constant: Default
	public static final boolean DEFAULT_KICKER = false;
	/**
	 * Both direction components start at 0.
	 */
	public static final int DEFAULT_LAST_MOTION_DIRECTION_Y = 0;
	public static final int DEFAULT_LAST_MOTION_DIRECTION_X = 0;
	/**
	 * Initial speed for every actor. The field is protected, so subclasses can write it directly,
	 * which skips the change event that setSpeed fires.
	 */
	public static final int DEFAULT_SPEED = 1000;
	/**
	 * String properties pass the value straight to a setter that stores it without firing a
	 * change.
	 */
	public static final Property PROPERTY_MOTION_ANIMATION_ID = new Property() {
		public String getName() {
			return "MOTION_ANIMATION_ID";
		}

		public void set(LabyrinthObject obj, String value) {
			((GeneralActor) obj).setMotionAnimationId(value);
		}

		public Object getObject(LabyrinthObject obj) {
			return ((GeneralActor) obj).getMotionAnimationId();
		}
	};
	public static final Property PROPERTY_BONUS_MOTION_ANIMATION_ID = new Property() {
		public String getName() {
			return "BONUS_MOTION_ANIMATION_ID";
		}

		public void set(LabyrinthObject obj, String value) {
			((GeneralActor) obj).setBonusMotionAnimationId(value);
		}

		public Object getObject(LabyrinthObject obj) {
			return ((GeneralActor) obj).getBonusMotionAnimationId();
		}
	};
	public static final IntegerProperty PROPERTY_LAST_MOTION_DIRECTON_X = new IntegerProperty() {
		public void set(LabyrinthObject obj, Integer value) {
			((GeneralActor) obj).setLastMotionDirectionX(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((GeneralActor) obj).getLastMotionDirectionX();
		}

		public String getName() {
			return "LAST_MOTION_DIRECTON_X";
		}
	};
	public static final IntegerProperty PROPERTY_LAST_MOTION_DIRECTON_Y = new IntegerProperty() {
		public void set(LabyrinthObject obj, Integer value) {
			((GeneralActor) obj).setLastMotionDirectionY(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((GeneralActor) obj).getLastMotionDirectionY();
		}

		public String getName() {
			return "LAST_MOTION_DIRECTON_Y";
		}
	};
	public static final IntegerProperty PROPERTY_SPEED = new IntegerProperty() {
		public String getName() {
			return "SPEED";
		}

		public void set(LabyrinthObject obj, Integer value) {
			((GeneralActor) obj).setSpeed(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((GeneralActor) obj).getSpeed();
		}
	};
	public static final BooleanProperty PROPERTY_KICKER = new BooleanProperty() {
		public String getName() {
			return "KICKER";
		}

		public void set(LabyrinthObject obj, Boolean value) {
			((GeneralActor) obj).setKicker(value);
		}

		public Boolean getBoolean(LabyrinthObject obj) {
			return ((GeneralActor) obj).isKicker();
		}
	};
	/**
	 * Per-class list of the six properties declared here. BombingActor keeps its own separate
	 * lists.
	 */
	private static final LinkedList<Property> LOCAL_PROPERTIES = new LinkedList<Property>();
	private static final LinkedList<Property> CACHED_PROPERTIES;
	static {
		// Registration happens once, when GeneralActor initialises. A subclass such as
		// BombingActor triggers this before its own static block runs.
		PropertyResolver.getResolver().addProperty(PROPERTY_MOTION_ANIMATION_ID);
		PropertyResolver.getResolver().addProperty(PROPERTY_BONUS_MOTION_ANIMATION_ID);
		PropertyResolver.getResolver().addProperty(PROPERTY_LAST_MOTION_DIRECTON_X);
		PropertyResolver.getResolver().addProperty(PROPERTY_LAST_MOTION_DIRECTON_Y);
		PropertyResolver.getResolver().addProperty(PROPERTY_SPEED);
		PropertyResolver.getResolver().addProperty(PROPERTY_KICKER);

		LOCAL_PROPERTIES.add(PROPERTY_MOTION_ANIMATION_ID);
		LOCAL_PROPERTIES.add(PROPERTY_BONUS_MOTION_ANIMATION_ID);
		LOCAL_PROPERTIES.add(PROPERTY_LAST_MOTION_DIRECTON_X);
		LOCAL_PROPERTIES.add(PROPERTY_LAST_MOTION_DIRECTON_Y);
		LOCAL_PROPERTIES.add(PROPERTY_SPEED);
		LOCAL_PROPERTIES.add(PROPERTY_KICKER);

		CACHED_PROPERTIES = new LinkedList<Property>();
	}
	/**
	 * Both animation IDs start as UNKNOWN_IMAGE until a setter or property replaces them.
	 */
	private String motionAnimationId = "UNKNOWN_IMAGE";
	private String bonusMotionAnimationId = "UNKNOWN_IMAGE";
	private int lastMotionDirectionX = DEFAULT_LAST_MOTION_DIRECTION_X;
	private int lastMotionDirectionY = DEFAULT_LAST_MOTION_DIRECTION_Y;
	protected int speed = DEFAULT_SPEED;
	private boolean kicker = DEFAULT_KICKER;

	public GeneralActor() {
		super();
	}

	/**
	 * @param bonusMotionAnimationId the bonusMotionAnimationId to set
	 */
	public void setBonusMotionAnimationId(String bonusMotionAnimationId) {
		// No property change is fired, so listeners are not told when this ID changes.
		// setMotionAnimationId behaves the same way.
		this.bonusMotionAnimationId = bonusMotionAnimationId;
	}

	/**
	 * @param motionAnimationId the motionAnimationId to set
	 */
	public void setMotionAnimationId(String motionAnimationId) {
		this.motionAnimationId = motionAnimationId;
	}

	public void setSpeed(int speed) {
		// Any int is accepted, including zero or negative speeds. The old value is kept so the
		// event carries both values.
		int tspeed = this.speed;
		this.speed = speed;
		firePropertyChange(this, PROPERTY_SPEED, tspeed, speed);
	}

	/**
	 * Direction components are plain ints with no range check.
	 */
	public void setLastMotionDirectionX(int lastMotionDirectionX) {
		int tlastMotionDirectionX = this.lastMotionDirectionX;
		this.lastMotionDirectionX = lastMotionDirectionX;
		firePropertyChange(this, PROPERTY_LAST_MOTION_DIRECTON_X, tlastMotionDirectionX, lastMotionDirectionX);
	}

	public void setLastMotionDirectionY(int lastMotionDirectionY) {
		int tlastMotionDirectionY = this.lastMotionDirectionY;
		this.lastMotionDirectionY = lastMotionDirectionY;
		firePropertyChange(this, PROPERTY_LAST_MOTION_DIRECTON_Y, tlastMotionDirectionY, lastMotionDirectionY);
	}

	public void setKicker(boolean kicker) {
		boolean tkicker = this.kicker;
		this.kicker = kicker;
		firePropertyChange(this, PROPERTY_KICKER, tkicker, kicker);
	}

	/**
	 * @return the bonusMotionAnimationId
	 */
	public String getBonusMotionAnimationId() {
		return bonusMotionAnimationId;
	}

	/**
	 * @return the motionAnimationId
	 */
	public String getMotionAnimationId() {
		return motionAnimationId;
	}

	public int getSpeed() {
		return this.speed;
	}

	public int getLastMotionDirectionX() {
		return this.lastMotionDirectionX;
	}

	public int getLastMotionDirectionY() {
		return this.lastMotionDirectionY;
	}

	public boolean isKicker() {
		return this.kicker;
	}

	@Override
	public LinkedList<Property> getListOfSupportedProperties() {
		// On the first call this takes ControlledLabyrinthObject's list and appends the six local
		// properties. Later calls return the same cached list object.
		if (CACHED_PROPERTIES.isEmpty()) {
			CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());

			CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
		}
		return CACHED_PROPERTIES;
	}
}
