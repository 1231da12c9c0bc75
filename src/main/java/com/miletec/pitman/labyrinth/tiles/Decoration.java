package com.miletec.pitman.labyrinth.tiles;

import com.miletec.pitman.controller.reactions.DecorationReaction;
import com.miletec.pitman.persistence.reactions.DBReactionsConstants;

import java.util.HashMap;

/**
 * Decoration of a labyrinth tile: an image id, a type (0 is a background decal) and the
 * reactions fired when an object enters or leaves the tile.
 */
public class Decoration {
	private String id;
	/**
	 * Defaults to 0, the background-decal type, until setType is called.
	 */
	private int type = 0;
	/**
	 * Reactions keyed by reaction type ("onEnter", "onExit").
	 */
	private HashMap<String, DecorationReaction> reactions = new HashMap<String, DecorationReaction>();

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public int getType() { return type; }

	public void setType(int type) { this.type = type; }

	/**
	 * Replaces the map itself; with null both reaction lookups below throw NullPointerException.
	 */
	public void setReactions(HashMap<String, DecorationReaction> reactions) { this.reactions = reactions; }

	/**
	 * @return reaction on an object entering the tile, or null.
	 */
	public DecorationReaction onEnterReaction() {
		return reactions.get(DBReactionsConstants.REACTION_TYPE_ON_ENTER);
	}

	/**
	 * @return reaction on an object leaving the tile, or null.
	 */
	public DecorationReaction onExitReaction() {
		return reactions.get(DBReactionsConstants.REACTION_TYPE_ON_EXIT);
	}
}
