/*
 * Reaction that runs its batches for targets whose id appears in a colon-separated list, or for
 * every target when that list is empty.
 */
package com.miletec.pitman.controller.reactions;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class DecorationReaction extends Reaction {
	public static final String TARGETS_SPLITTER = ":";
	private static final Pattern TARGETS_PATTERN = Pattern.compile(TARGETS_SPLITTER);
	
	private LinkedList<String> targets = new LinkedList<String>();
	
	public DecorationReaction(String targets) {
		// The first token is skipped, e.g. "x:a:b" yields targets a and b, while a string with no
		// colon yields an empty list that matches every target.
		String[] brokenTargets = TARGETS_PATTERN.split(targets);
		this.targets.addAll(Arrays.asList(brokenTargets).subList(1, brokenTargets.length));
	}
	
	public void react(LabyrinthObject target) {
		if(targets.contains(target.getId()) ||
				targets.isEmpty())
			performReaction(target);
		return;
	}
}
