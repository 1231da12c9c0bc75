package com.miletec.pitman.controller.reactions;

import com.miletec.pitman.controller.reactions.batches.Batch;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

import java.util.LinkedList;

/**
 * This class defines how Controller can react if some Event occurs to some scene object
 */
public class Reaction {
	private String dbReactionId = null;
	private LinkedList<Batch> batches = new LinkedList<Batch>();
	
	public String getDbReactionId() {
	    return dbReactionId;
	}
	
	public void setDbReactionId(String dbReactionId) {
	    this.dbReactionId = dbReactionId;
	}
	
	public void addBatch(Batch batch) {
		batches.add(batch);
	}
	
	/**
	 * Runs the batches in the order they were added.
	 */
	protected void performReaction(LabyrinthObject obj) {
		for(Batch batch : batches)
			batch.executeBatch(obj);
	}
}
