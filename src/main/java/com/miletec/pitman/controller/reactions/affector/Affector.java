/*
 * Base for effects applied to a target object. setArgs parses a configuration string of name=value
 * pairs separated by colons into args and reads an optional probability; each subclass shown reads
 * the rest lazily in initialize, which its applyEffect calls on first use. affect applies the
 * effect only when the caller's toss is below the probability.
 */
package com.miletec.pitman.controller.reactions.affector;

import com.miletec.pitman.action.data.ToolProvider;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

import java.util.HashMap;
import java.util.regex.Pattern;

public abstract class Affector {
	public final static String ARGS_SPLITTER = ":";
	public final static String ARG_SPLITTER = "=";
	
	private static final int DEFAULT_PROBABILITY = 100;
	
	private static final Pattern ARGS_PATTERN = Pattern.compile(ARGS_SPLITTER);
	private static final Pattern ARG_PATTERN = Pattern.compile(ARG_SPLITTER);
	
	protected ToolProvider toolProvider = null; 
	protected HashMap<String, String> args = new HashMap<String, String>();
	private int probability = DEFAULT_PROBABILITY;
	
	protected boolean initialized = false;
	
	public void setArgs(String args, ToolProvider toolProvider) {
	    initialized = false;
	    this.toolProvider = toolProvider;
	    
	    if(args != null) {
	        Pattern argsPattern = ARGS_PATTERN;
	        Pattern argPattern = ARG_PATTERN;
	        
			// Each pair must split into exactly two parts, e.g. "power=50:probability=30" gives
			// power 50 and probability 30, while "power", "a=" or "a=b=c" throws.
			String[] items = argsPattern.split(args);
			for(String arg : items) {
				String[] brokenArg = argPattern.split(arg);
				if(2 == brokenArg.length) {
					this.args.put(brokenArg[0], brokenArg[1]);
				} else {
					throw new RuntimeException("Bad broken args:" + arg);
				}
			}
			
			String probStr = this.args.get("probability");
			if(probStr != null) {
				probability = Integer.parseInt(probStr);
			}
        }
	}
	
	public void affect(LabyrinthObject target, int toss) {
		// E.g. a probability of 30 applies the effect for tosses below 30 and skips it for 30 or
		// more; the default 100 passes every toss under 100.
		if(toss < probability)
			applyEffect(target);
		else
			return;
	}
	
	protected abstract void applyEffect(LabyrinthObject target);
	protected abstract void initialize();
}
