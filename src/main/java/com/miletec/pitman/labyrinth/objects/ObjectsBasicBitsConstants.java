package com.miletec.pitman.labyrinth.objects;

/**
 * Bit positions used with PROPERTY_BASIC_BITS; each value is a shift count, not a mask.
 */
public class ObjectsBasicBitsConstants {
	/*
	 * bit number 0 is set to '1' if object is invisible for monster, and to '0'
	 * if visible
	 */
	public static final int BIT_INVISIBLE_FOR_MONSTER = 0;
	/*
	 * bit number 1 is set to '1' if object can be bombed remotely and to '0' if
	 * isn't
	 */
	public static final int BIT_REMOTE_DETONATION = 1;
	/*
	 * objects with this bit set are ignored in player path-finding
	 */
	public static final int BIT_INVISIBLE_FOR_PLAYER_PATHFINDER = 2;
	/*
	 * objects with this bit set are invisible for digging monster
	 */
	public static final int BIT_INVISIBLE_FOR_DIGGING_MONSTER = 3;
	/*
	 * this bit is meant to be always set
	 */
	public static final int BIT_ALWAYS_TRUE = 31;
}
