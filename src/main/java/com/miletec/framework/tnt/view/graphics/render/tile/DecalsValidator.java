/*
 * Validator for decal stacks. Its check ticks a stack's temporary decals by the stored frame delta
 * and flags stacks left with no temporary decals.
 */
package com.miletec.framework.tnt.view.graphics.render.tile;

import com.miletec.framework.util.tech.containers.Validator;

final class DecalsValidator implements Validator<DecalStack>
{
	private long delta;
	
	@Override
	public boolean invalid(DecalStack object) 
	{
		object.update(delta);
		return !object.temporaryExists();
	}

	void setFrameDelta(long delta)
	{
		this.delta = delta;
	}
}
