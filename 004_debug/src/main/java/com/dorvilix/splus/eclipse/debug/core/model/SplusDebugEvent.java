package com.dorvilix.splus.eclipse.debug.core.model;

/**
 * An S-PLUS debugger debug event (breakpoint hit, evaluation complete).
 * 
 */
public class SplusDebugEvent
{

	/**
	 * Event types
	 */
	public static final int NO_EVENT = -1;

	/**
	 * Codes run 0 to 9 with no gaps; NO_EVENT (-1) is the default and lies outside that range.
	 */
	public static final int STARTED = 0;
	public static final int PAUSED = 1;
	public static final int STEPPED = 2;
	public static final int STEPPED_IN = 3;
	public static final int STEPPED_OUT = 4;
	public static final int RESUMED = 5;
	public static final int STOPPED = 6;
	public static final int CALL_STACK = 7;
	public static final int OBJECTS = 8;
	public static final int EVAL = 9;

	/**
	 * The event type
	 */
	private int fType = NO_EVENT;

	/**
	 * Constructor for <code>SplusDebugEvent</code>
	 * 
	 * @param type
	 * 			The event type
	 */
	public SplusDebugEvent(int type)
	{
		// Any int is stored; it is not checked against the codes above.
		fType = type;
	}

	/**
	 * Returns the type of this event
	 * 
	 * @return
	 *			The event type
	 */
	public int getType()
	{
		return fType;
	}

}
