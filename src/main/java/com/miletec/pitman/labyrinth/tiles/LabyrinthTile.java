/*
 * Grid cell that holds its coordinates, a tile id and an ordered list of decorations, and forwards
 * objects entering or leaving it to each decoration's reaction.
 */
package com.miletec.pitman.labyrinth.tiles;

import com.miletec.pitman.controller.reactions.DecorationReaction;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

import java.util.LinkedList;

// Use setXY to specify the tile's coordinates in the tile array.
public class LabyrinthTile {
	/**
	 * Both coordinates stay 0 until setXY is called.
	 */
	private int x;
	private int y;

	private String id;
	private LinkedList<Decoration> decorations;

	public LabyrinthTile() {
		// New tiles default to the "grass" id until setId replaces it.
		id = "grass";
		decorations = new LinkedList<Decoration>();
	}

	public int getX() { return x; }

	public int getY() { return y; }

	public void setXY(int x, int y) { this.x = x; this.y = y; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }
	
	public void addDecoration(Decoration dec) { decorations.add(dec); }
	
	/**
	 * Returns the live list, so changes made through it affect onEnter and onExit.
	 */
	public LinkedList<Decoration> getDecorations() { return decorations; }
	
	/**
	 * Reactions run in the order decorations were added; a decoration returning no enter reaction
	 * is skipped.
	 */
	public void onEnter(LabyrinthObject target) {
		for (Decoration dec : decorations) {
			DecorationReaction reaction = dec.onEnterReaction();
			if (reaction != null)
				reaction.react(target);
		}
	}
	
	/**
	 * Same walk as onEnter, but using each decoration's exit reaction.
	 */
	public void onExit(LabyrinthObject target) {
		for (Decoration dec : decorations) {
			DecorationReaction reaction = dec.onExitReaction();
			if (reaction != null)
				reaction.react(target);
		}
	}
}
