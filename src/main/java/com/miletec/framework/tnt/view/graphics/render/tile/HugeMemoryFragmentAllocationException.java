/*
 * Checked exception raised when the pre-rendered field bitmap cannot be allocated.
 */
package com.miletec.framework.tnt.view.graphics.render.tile;

final class HugeMemoryFragmentAllocationException extends Exception 
{
	HugeMemoryFragmentAllocationException(String message)
	{
		super(message);
	}
}
