/*
 * Shared string keys for registering and looking up AIs in AiFactory.
 */
package com.miletec.pitman.logic.ai;

/**
 * This class stores commonly used ai names.
 */
public final class CommonAiNames {
	/**
	 * Equals the four name constants below and sizes the AiFactory map.
	 */
	public static final int AI_NAMES_COUNT = 4;
	
	public static final String AI_DUMB = "dumb";
	public static final String AI_NOT_VERY_DUMB = "not_very_dumb";
	public static final String AI_CHASING = "chasing";
	public static final String AI_CHARGING = "charging";
	
	/**
	 * Private so the class only serves as a holder for constants.
	 */
	private CommonAiNames() { } 
}
