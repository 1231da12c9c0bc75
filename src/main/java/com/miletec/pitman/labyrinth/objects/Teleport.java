/*
 * Models a teleport cell that lets a Player through only when the spot next to its paired teleport
 * can take that player, and fires a TELEPORTED event for each accepted pass. Its string tag is
 * exposed as the TELEPORT_TAG property, which is registered with the shared PropertyResolver when
 * the class loads. Each tag change is broadcast with its old and new values. The pair and the
 * Level are references set from outside. setLevel must run before a Player is tested against a
 * paired teleport, because canCollide reads the level through playground.
 */
package com.miletec.pitman.labyrinth.objects;

import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.LabyrinthObjectEventArguments;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

import java.util.LinkedList;

public class Teleport extends ControlledLabyrinthObject {

	public static final String TELEPORT_TAG = "teleport_tag";
	public static final Property PROPERTY_TELEPORT_TAG = new Property() {
		public String getName() {
			return "TELEPORT_TAG";
		}

		public void set(LabyrinthObject obj, String value) {
			((Teleport) obj).setTeleportTag(value);
		}

		public Object getObject(LabyrinthObject obj) {
			return ((Teleport) obj).getTeleportTag();
		}
	};
	private static final LinkedList<Property> LOCAL_PROPERTIES = new LinkedList<Property>();
	private static final LinkedList<Property> CACHED_PROPERTIES;
	static {
		PropertyResolver.getResolver().addProperty(PROPERTY_TELEPORT_TAG);

		LOCAL_PROPERTIES.add(PROPERTY_TELEPORT_TAG);

		CACHED_PROPERTIES = new LinkedList<Property>();
	}
	private String teleportTag = "";
	/**
	 * While null, canCollide defers to the superclass for every object, Players included.
	 */
	private Teleport pair = null;
	private Level playground;

	public String getTeleportTag() {
		return teleportTag;
	}

	public void setTeleportTag(String teleportTag) {
		String tmptt = this.teleportTag;
		this.teleportTag = teleportTag;
		firePropertyChange(this, Teleport.PROPERTY_TELEPORT_TAG, tmptt, teleportTag);
	}

	public Teleport getPair() {
		return this.pair;
	}

	public void setPair(Teleport pair) {
		this.pair = pair;
	}

	@Override
	public boolean canCollide(LabyrinthObject obj) {
		boolean z;
		if ((obj instanceof Player) && (this.pair != null)) {
			// Offset from the player to this teleport, passed to getRelative along with the pair.
			// For example, a teleport at x=5, y=3 with the player at x=4, y=3 gives w=1, h=0.
			int w = this.x - obj.getX();
			int h = this.y - obj.getY();
			z = false;
			// If getRelative throws ArrayIndexOutOfBoundsException, the catch leaves z false and
			// the teleport refuses the player.
			try {
				LabyrinthObject near = playground.getRelative(this.pair, w, h);
				if (near != null) {
					// Both sides must accept the collision. A null spot lets the player through.
					if (!(near.canCollide(obj) && obj.canCollide(near))) {
						return false;
					}
				}
				z = true;
			} catch (ArrayIndexOutOfBoundsException e) {
			}

		} else {
			z = super.canCollide(obj);
		}
		return z;
	}

	@Override
	public void collide(LabyrinthObject obj) {
		// collide re-runs canCollide, so TELEPORTED fires only when the far side would accept the
		// object.
		if (this.canCollide(obj)) {
			LabyrinthObjectEventArguments args = (LabyrinthObjectEventArguments) BasicGameEventsPack.TELEPORTED.obtainArguments();
			args.setObject(obj);

			fireEvent(this, BasicGameEventsPack.TELEPORTED, args);

			args.release();
		}
	}

	public void setLevel(Level level) {
		this.playground = level;
	}

	@Override
	public LinkedList<Property> getListOfSupportedProperties() {
		// The list is filled on the first call from the superclass list plus TELEPORT_TAG. Later
		// calls return the same list object.
		if (CACHED_PROPERTIES.isEmpty()) {
			CACHED_PROPERTIES.addAll(super.getListOfSupportedProperties());

			CACHED_PROPERTIES.addAll(LOCAL_PROPERTIES);
		}
		return CACHED_PROPERTIES;
	}
}
