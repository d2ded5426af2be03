package com.dorvilix.splus.eclipse.debug.core.model;

import org.eclipse.debug.core.model.Breakpoint;

/**
 * Stub class for S-PLUS debugger language breakpoints.
 * 
 */
public class SplusDebugErrorBreakpoint extends Breakpoint
{
	
	/**
	 * Constructor for <code>SplusDebugErrorBreakpoint</code>
	 */
	public SplusDebugErrorBreakpoint()
	{
		
	}

	/**
	 * @see org.eclipse.debug.core.model.IBreakpoint#getModelIdentifier()
	 */
	public String getModelIdentifier()
	{

		// Reports no model identifier, unlike the line breakpoint and debug elements.
		return null;

	}
	
}
