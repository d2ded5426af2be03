package com.dorvilix.splus.eclipse.debug.core.model;

import com.dorvilix.splus.eclipse.debug.core.SplusDebugPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * An S-PLUS debugger debug model element (thread, stack frame).
 * 
 */
public abstract class SplusDebugElement extends PlatformObject implements IDebugElement
{

	/**
	 * The debug interface that this element belongs to
	 */
	protected SplusDebugTarget fTarget;

	/**
	 * Constructor for <code>SplusDebugElement</code>
	 * 
	 * @param target
	 * 			The <code>SplusDebugTarget</code> to use
	 */
	public SplusDebugElement(SplusDebugTarget target)
	{
		fTarget = target;

	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getModelIdentifier()
	 */
	public String getModelIdentifier()
	{
		// Must equal the identifier returned by SplusDebugLineBreakpoint and written to its
		// marker's IBreakpoint.ID, so the debug platform matches these elements with those
		// breakpoints.
		return "com.dorvilix.splus.eclipse.debug";
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getDebugTarget()
	 */
	public IDebugTarget getDebugTarget()
	{

		return fTarget;

	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getLaunch()
	 */
	public ILaunch getLaunch()
	{

		// A null target passed to the constructor makes this throw NullPointerException.
		return getDebugTarget().getLaunch();

	}

	/**
	 * @see org.eclipse.core.runtime.PlatformObject#getAdapter(Class)
	 */
	public Object getAdapter(Class adapterType)
	{

		// IDebugElement requests are answered with this instance; every other type goes to the
		// platform adapter lookup.
		if (adapterType == IDebugElement.class)
		{
			return this;
		}
		return super.getAdapter(adapterType);

	}

	/**
	 * Throws an exception with the associated message and lower-level
	 * exception.
	 * 
	 * @exception DebugException
	 * 			An exception with the associated message and lower-level
	 * 			exception is always thrown.
	 */
	protected void abort(String message, Throwable e) throws DebugException
	{

		// Never returns normally; the status carries this plugin's unique identifier and the
		// INTERNAL_ERROR code, with e kept as the cause.
		throw new DebugException(new Status(IStatus.ERROR,
				  SplusDebugPlugin.getDefault().getBundle().getSymbolicName(),
				  DebugPlugin.INTERNAL_ERROR, message, e));

	}

	/**
	 * Fires a debug event
	 * 
	 * @param event
	 * 			The <code>DebugEvent</code> to fire
	 */
	protected void fireEvent(DebugEvent event)
	{

		// Each event is sent as a one-element set, so consecutive calls are never batched
		// together.
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { event });

	}

	/**
	 * Fires a <code>CREATE</code> event for this element.
	 */
	protected void fireCreationEvent()
	{

		fireEvent(new DebugEvent(this, DebugEvent.CREATE));

	}

	/**
	 * Fires a <code>RESUME</code> event for this element with the
	 * specified detail.
	 * 
	 * @param detail
	 * 			The type of resume event (e.g. step, client request, etc.)
	 */
	public void fireResumeEvent(int detail)
	{

		fireEvent(new DebugEvent(this, DebugEvent.RESUME, detail));

	}

	/**
	 * Fires a <code>SUSPEND</code> event for this element with the
	 * specified detail.
	 * 
	 * @param detail
	 * 			The type of suspend event (e.g. breakpoint, client request, etc.)
	 */
	public void fireSuspendEvent(int detail)
	{

		fireEvent(new DebugEvent(this, DebugEvent.SUSPEND, detail));

	}

	/**
	 * Fires a <code>TERMINATE</code> event for this element.
	 */
	protected void fireTerminateEvent()
	{

		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));

	}

}
