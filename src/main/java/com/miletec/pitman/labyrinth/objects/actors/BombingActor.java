/*
 * Extends the general actor with a bomb loadout: the ammo ID, how many bombs it holds, the power,
 * radius, delay and regeneration *_ADD values, the regeneration time left, and the constant-fire
 * and remote-detonation flags. Each value is exposed as a property object that routes a string,
 * integer or boolean onto the matching setter and getter. All ten properties are registered with
 * the shared PropertyResolver when the class loads. Each setter fires a property change carrying
 * the old and new values. The supported-property list joins the inherited properties with these
 * ten once and is then served from a cache.
 */
package com.miletec.pitman.labyrinth.objects.actors;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.BooleanProperty;
import com.miletec.pitman.labyrinth.properties.IntegerProperty;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class BombingActor extends GeneralActor {
	//CONSTANTS: DEFAULTS
	public static final boolean DEFAULT_REMOTE_DETONATION = false;
	public static final int DEFAULT_AMMO_POWER_ADD = 0;
	/**
	 * Starting value of remoteDetonationAmmoDelayAdd. Among the int defaults, only this one and
	 * DEFAULT_AMMO_AMOUNT are non-zero.
	 */
	public static final int DEFAULT_REMOTE_DETONATION_BOMB_DELAY = 45000;
	public static final boolean DEFAULT_CONSTANT_FIRE = false;
	public static final int DEFAULT_AMMO_DELAY_ADD = 0;
	public static final int DEFAULT_AMMO_REGENERATION_TIME_ADD = 0;
	public static final int DEFAULT_AMMO_RADIUS_ADD = 0;
	public static final int DEFAULT_AMMO_REGENERATION_TIME_LEFT = 0;
	/**
	 * A new actor starts with ammoAmount 1.
	 */
	public static final int DEFAULT_AMMO_AMOUNT = 1;
	//CONSTANTS: ID
	private static final String DEFAULT_AMMO = "object_bomb";
	//SUPPORTED PROPERTIES
	public static final Property PROPERTY_AMMO = new Property() {
		// This is a plain string property, so the raw text is stored as the ammo ID without any
		// conversion.
		public void set(LabyrinthObject obj, String value) {
			((BombingActor) obj).setAmmo(value);
		}

		public Object getObject(LabyrinthObject obj) {
			return ((BombingActor) obj).getAmmo();
		}

		public String getName() {
			return "AMMO";
		}
	};
	/**
	 * Integer properties receive a boxed Integer and hand it to an int setter, so a null value
	 * throws NullPointerException when it is unboxed.
	 */
	public static final IntegerProperty PROPERTY_AMMO_POWER_ADD = new IntegerProperty() {
		public String getName() {
			return "AMMO_POWER_ADD";
		}

		public void set(LabyrinthObject obj, Integer value) {
			((BombingActor) obj).setAmmoPowerAdd(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((BombingActor) obj).getAmmoPowerAdd();
		}
	};
	public static final IntegerProperty PROPERTY_AMMO_RADIUS_ADD = new IntegerProperty() {
		public String getName() {
			return "AMMO_RADIUS_ADD";
		}

		public void set(LabyrinthObject obj, Integer value) {
			((BombingActor) obj).setAmmoRadiusAdd(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((BombingActor) obj).getAmmoRadiusAdd();
		}
	};
	public static final IntegerProperty PROPERTY_AMMO_REGENERATION_TIME_ADD = new IntegerProperty() {
		public String getName() {
			return "AMMO_REGENERATION_TIME_ADD";
		}

		public void set(LabyrinthObject obj, Integer value) {
			((BombingActor) obj).setAmmoRegenerationTimeAdd(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((BombingActor) obj).getAmmoRegenerationTimeAdd();
		}
	};
	public static final IntegerProperty PROPERTY_AMMO_DELAY_ADD = new IntegerProperty() {
		public String getName() {
			return "AMMO_DELAY_ADD";
		}

		public void set(LabyrinthObject obj, Integer value) {
			((BombingActor) obj).setAmmoDelayAdd(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((BombingActor) obj).getAmmoDelayAdd();
		}
	};
	public static final IntegerProperty PROPERTY_AMMO_AMOUNT = new IntegerProperty() {
		public String getName() {
			return "AMMO_AMOUNT";
		}

		public void set(LabyrinthObject obj, Integer value) {
			((BombingActor) obj).setAmmoAmount(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((BombingActor) obj).getAmmoAmount();
		}
	};
	public static final IntegerProperty PROPERTY_AMMO_REGENERATION_TIME_LEFT = new IntegerProperty() {
		public void set(LabyrinthObject obj, Integer value) {
			((BombingActor) obj).setAmmoRegenerationTimeLeft(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((BombingActor) obj).getAmmoRegenerationTimeLeft();
		}

		public String getName() {
			return "AMMO_REGENERATION_TIME_LEFT";
		}
	};
	/**
	 * Boolean properties follow the same pattern with Boolean values and read through the
	 * is-prefixed getters.
	 */
	public static final BooleanProperty PROPERTY_REMOTE_DETONATION = new BooleanProperty() {
		public void set(LabyrinthObject obj, Boolean value) {
			((BombingActor) obj).setRemoteDetonation(value);
		}

		public Boolean getBoolean(LabyrinthObject obj) {
			return ((BombingActor) obj).isRemoteDetonation();
		}

		public String getName() {
			return "REMOTE_DETONATION";
		}
	};
	/**
	 * This property is backed by a field that starts at DEFAULT_REMOTE_DETONATION_BOMB_DELAY, not
	 * at zero like the other *_ADD values.
	 */
	public static final IntegerProperty PROPERTY_REMOTE_DETONATION_AMMO_DELAY_ADD = new IntegerProperty() {
		public void set(LabyrinthObject obj, Integer value) {
			((BombingActor) obj).setRemoteDetonationAmmoDelayAdd(value);
		}

		public Integer getInteger(LabyrinthObject obj) {
			return ((BombingActor) obj).getRemoteDetonationAmmoDelayAdd();
		}

		public String getName() {
			return "REMOTE_DETONATION_AMMO_DELAY_ADD";
		}
	};
	public static final BooleanProperty PROPERTY_CONSTANT_FIRE = new BooleanProperty() {
		public void set(LabyrinthObject obj, Boolean value) {
			((BombingActor) obj).setConstantFire(value);
		}

		public Boolean getBoolean(LabyrinthObject obj) {
			return ((BombingActor) obj).isConstantFire();
		}

		public String getName() {
			return "CONSTANT_FIRE";
		}
	};
	/**
	 * Holds only the ten properties declared in this class. Inherited ones are added when the
	 * cache is built.
	 */
	private static final LinkedList<Property> LOCAL_PROPERTIES = new LinkedList<Property>();
	/**
	 * There is one cache per class, shared by every BombingActor instance. Because it is final, it
	 * is assigned in the static block.
	 */
	private static final LinkedList<Property> CACHED_PROPERTIES;
	static {
		// Runs when the class initialises, and the superclass initialises first, so GeneralActor's
		// registrations run before these. The property constants are declared above this block, so
		// they are already non-null here.
		PropertyResolver.getResolver().addProperty(PROPERTY_AMMO);
		PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_POWER_ADD);
		PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_RADIUS_ADD);
		PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_DELAY_ADD);
		PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_REGENERATION_TIME_ADD);
		PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_AMOUNT);
		PropertyResolver.getResolver().addProperty(PROPERTY_AMMO_REGENERATION_TIME_LEFT);
		PropertyResolver.getResolver().addProperty(PROPERTY_CONSTANT_FIRE);
		PropertyResolver.getResolver().addProperty(PROPERTY_REMOTE_DETONATION);
		PropertyResolver.getResolver().addProperty(PROPERTY_REMOTE_DETONATION_AMMO_DELAY_ADD);

		// This order sets the order of these entries in getListOfSupportedProperties, where they
		// follow all inherited entries.
		LOCAL_PROPERTIES.add(PROPERTY_AMMO);
		LOCAL_PROPERTIES.add(PROPERTY_AMMO_POWER_ADD);
		LOCAL_PROPERTIES.add(PROPERTY_AMMO_RADIUS_ADD);
		LOCAL_PROPERTIES.add(PROPERTY_AMMO_DELAY_ADD);
		LOCAL_PROPERTIES.add(PROPERTY_AMMO_REGENERATION_TIME_ADD);
		LOCAL_PROPERTIES.add(PROPERTY_AMMO_AMOUNT);
		LOCAL_PROPERTIES.add(PROPERTY_AMMO_REGENERATION_TIME_LEFT);
		LOCAL_PROPERTIES.add(PROPERTY_CONSTANT_FIRE);
		LOCAL_PROPERTIES.add(PROPERTY_REMOTE_DETONATION);
		LOCAL_PROPERTIES.add(PROPERTY_REMOTE_DETONATION_AMMO_DELAY_ADD);

		// The cache starts empty and is filled on the first call to getListOfSupportedProperties.
		CACHED_PROPERTIES = new LinkedList<Property>();
	}
	//ATTRIBUTES
	private String ammo = DEFAULT_AMMO; //BombID
	/**
	 * Each field starts from its DEFAULT_* constant, so a fresh actor matches the defaults until a
	 * setter or property changes it.
	 */
	private int ammoPowerAdd = DEFAULT_AMMO_POWER_ADD;
	private int ammoRadiusAdd = DEFAULT_AMMO_RADIUS_ADD;
	private int ammoDelayAdd = DEFAULT_AMMO_DELAY_ADD;
	private int ammoRegenerationTimeAdd = DEFAULT_AMMO_REGENERATION_TIME_ADD;
	private int ammoAmount = DEFAULT_AMMO_AMOUNT;
	private int ammoRegenerationTimeLeft = DEFAULT_AMMO_REGENERATION_TIME_LEFT;
	private boolean constantFire = DEFAULT_CONSTANT_FIRE;
	private boolean remoteDetonation = DEFAULT_REMOTE_DETONATION;
	private int remoteDetonationAmmoDelayAdd = DEFAULT_REMOTE_DETONATION_BOMB_DELAY;

	/**
	 *
	 * @param ammo new bomb in a sense of BombID
	 */
	public void setAmmo(String ammo) {
		// The old value is captured before the assignment so the event can carry both values.
		// Swapping these lines would report the new value as the old one too.
		String oldAmmo = this.ammo;
		this.ammo = ammo;
		firePropertyChange(this, PROPERTY_AMMO, oldAmmo, ammo);
	}

	/**
	 *
	 * @param ammoAmount amount of ammo bearer owns
	 */
	public void setAmmoAmount(int ammoAmount) {
		// There is no range check here, so zero or negative amounts are stored and reported as
		// given.
		int tba = this.ammoAmount;
		this.ammoAmount = ammoAmount;
		firePropertyChange(this, PROPERTY_AMMO_AMOUNT, tba, ammoAmount);
	}

	/**
	 *
	 * @param ammoDelayAdd added to ammo delay time
	 */
	public void setAmmoDelayAdd(int ammoDelayAdd) {
		int tbd = this.ammoDelayAdd;
		this.ammoDelayAdd = ammoDelayAdd;
		firePropertyChange(this, PROPERTY_AMMO_DELAY_ADD, tbd, ammoDelayAdd);
	}

	/**
	 *
	 * @param ammoPowerAdd added to ammo power
	 */
	public void setAmmoPowerAdd(int ammoPowerAdd) {
		int tbp = this.ammoPowerAdd;
		this.ammoPowerAdd = ammoPowerAdd;
		firePropertyChange(this, PROPERTY_AMMO_POWER_ADD, tbp, ammoPowerAdd);
	}

	/**
	 *
	 * @param ammoRadiusAdd added to ammo's radius
	 */
	public void setAmmoRadiusAdd(int ammoRadiusAdd) {
		int tbr = this.ammoRadiusAdd;
		this.ammoRadiusAdd = ammoRadiusAdd;
		firePropertyChange(this, PROPERTY_AMMO_RADIUS_ADD, tbr, ammoRadiusAdd);
	}

	/**
	 *
	 * @param ammoRegenerationTimeAdd added to ammo regeneration time
	 */
	public void setAmmoRegenerationTimeAdd(int ammoRegenerationTimeAdd) {
		// Every setter in this class uses the same order: capture the old value, assign, then
		// fire.
		int tmp = this.ammoRegenerationTimeAdd;
		this.ammoRegenerationTimeAdd = ammoRegenerationTimeAdd;
		firePropertyChange(this, PROPERTY_AMMO_REGENERATION_TIME_ADD, tmp, ammoRegenerationTimeAdd);
	}

	/**
	 *
	 * @param ammoRegenerationTimeLeft remaining ammo regeneration time
	 */
	public void setAmmoRegenerationTimeLeft(int ammoRegenerationTimeLeft) {
		// This value is written like any other property. Nothing in this class counts it down.
		int tmp = this.ammoRegenerationTimeLeft;
		this.ammoRegenerationTimeLeft = ammoRegenerationTimeLeft;
		firePropertyChange(this, PROPERTY_AMMO_REGENERATION_TIME_LEFT, tmp, ammoRegenerationTimeLeft);
	}

	public void setRemoteDetonation(boolean remoteDetonation) {
		// The change is fired even when the new value equals the current one.
		boolean oldRemoteDetonation = this.remoteDetonation;
		this.remoteDetonation = remoteDetonation;
		firePropertyChange(this, PROPERTY_REMOTE_DETONATION, oldRemoteDetonation, remoteDetonation);
	}

	public void setRemoteDetonationAmmoDelayAdd(int remoteDetonationAmmoDelayAdd) {
		int oldRemoteDetonationBombDelay = this.remoteDetonationAmmoDelayAdd;
		this.remoteDetonationAmmoDelayAdd = remoteDetonationAmmoDelayAdd;
		firePropertyChange(this, PROPERTY_REMOTE_DETONATION_AMMO_DELAY_ADD, oldRemoteDetonationBombDelay, remoteDetonationAmmoDelayAdd);
	}

	public void setConstantFire(boolean constantFire) {
		boolean oldConstantFire = this.constantFire;
		this.constantFire = constantFire;
		firePropertyChange(this, PROPERTY_CONSTANT_FIRE, oldConstantFire, constantFire);
	}

	/**
	 * Returns the ammo ID, which starts as DEFAULT_AMMO.
	 */
	public String getAmmo() {
		return ammo;
	}

	public int getAmmoAmount() {
		return this.ammoAmount;
	}

	public int getAmmoDelayAdd() {
		return this.ammoDelayAdd;
	}

	public int getAmmoPowerAdd() {
		return this.ammoPowerAdd;
	}

	public int getAmmoRadiusAdd() {
		return this.ammoRadiusAdd;
	}

	public int getAmmoRegenerationTimeAdd() {
		return this.ammoRegenerationTimeAdd;
	}

	public int getAmmoRegenerationTimeLeft() {
		return this.ammoRegenerationTimeLeft;
	}

	public boolean isRemoteDetonation() {
		return remoteDetonation;
	}

	public int getRemoteDetonationAmmoDelayAdd() {
		return remoteDetonationAmmoDelayAdd;
	}

	public boolean isConstantFire() {
		return constantFire;
	}

	@Override
	public LinkedList<Property> getListOfSupportedProperties() {
		// Built on the first call from GeneralActor's list (which starts with its own parent's)
		// followed by the ten local properties. Since that adds entries, isEmpty is true only on
		// that first call. Every call returns the same list object, so editing the result changes
		// it for every BombingActor.
		if (CACHED_PROPERTIES.isEmpty()) {
			CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());

			CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
		}
		return CACHED_PROPERTIES;
	}
}
