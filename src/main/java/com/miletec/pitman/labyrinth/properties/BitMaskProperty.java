/*
 * Abstract integer property that subclasses extend with reading and writing single numbered bits
 * on a target object.
 */
package com.miletec.pitman.labyrinth.properties;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public abstract class BitMaskProperty extends IntegerProperty {
	public abstract void setBit(LabyrinthObject target, int bitNum, boolean state);
	public abstract boolean isBitSet(LabyrinthObject target, int bitNum);

}
