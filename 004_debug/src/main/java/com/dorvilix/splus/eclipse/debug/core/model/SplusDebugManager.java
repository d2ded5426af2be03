package com.dorvilix.splus.eclipse.debug.core.model;

import com.dorvilix.splus.SplusDebugHandlerInterface;
import com.dorvilix.splus.SplusDebugListener;
import com.dorvilix.splus.eclipse.SplusEclipseSession;
import com.dorvilix.splus.eclipse.debug.core.SplusDebugPlugin;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An S-PLUS debugger manager.
 * 
 */
public class SplusDebugManager implements SplusDebugHandlerInterface
{

	/**
	 * List of debug listeners
	 */
	private static HashMap m_debugListeners = new HashMap();

	/**
	 * The SplusSession for this manager
	 */
	private SplusEclipseSession m_session;

	/**
	 * Constructor for <code>SplusDebugManager</code>
	 * 
	 * @param session
	 * 			The <code>SplusSession</code> to use with this manager
	 */
	public SplusDebugManager(SplusEclipseSession session)
	{
		// The session may be local or remote; isRemote decides where listeners are kept.
		m_session = session;
	}

	/**
     * Starts the session
     */
	public void start()
	{

		// Every method here forwards to the session; a RemoteException is printed and replaced by
		// a neutral result such as false, -1, 0, an empty string or an empty array, so callers get
		// no exception.
		try
		{
			m_session.start();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

	}

	/**
	 * Adds a <code>SplusDebugListener</code> to the list of debug listeners
	 * 
	 * @param debugListener
	 * 			The <code>SplusDebugListener</code> to add
	 */
	public void addSplusDebugListener(SplusDebugListener debugListener)
	{

		try
		{
			// A local session keeps its own listeners; only a remote session's listeners go into
			// the static map, which breakpointHit and the other static methods iterate.
			if(!m_session.isRemote())
			{
				m_session.addSplusDebugListener(debugListener);
			}
			else if(m_debugListeners.get(debugListener) == null)
			{
				// The map works as a set, so adding the same listener twice keeps one entry.
				m_debugListeners.put(debugListener, debugListener);
			}
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

	}

	/**
	 * Removes a <code>SplusDebugListener</code> from the list of debug listeners
	 * 
	 * @param debugListener
	 * 			The <code>SplusDebugListener</code> to remove
	 */
	public void removeSplusDebugListener(SplusDebugListener debugListener)
	{

		try
		{
			if(!m_session.isRemote())
			{
				m_session.removeSplusDebugListener(debugListener);
			}
			else
			{
				// Removing a listener that was never added leaves the map unchanged.
				m_debugListeners.remove(debugListener);
			}
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Adds a breakpoint to s-PLUS
	 * 
	 * @param function
	 * 			The function to add the breakpoint to
	 * @param outerFunction
	 * 			The function containing the function to add the breakpoint to
	 * @param address
	 * 			The address of the function tree to add the breakpoint to
	 */
	public void addBreakpoint(String function, String outerFunction, long[] address)
	{

		try
		{
			// Also reached with an empty address when the breakpoint's marker had no address
			// attribute.
			m_session.addBreakpoint(function, outerFunction, address);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

	}

	/**
	 * Retrieve the call stack (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doCallStack(long sequenceNumber)
	{

		try
		{
			// Only asynchronous requests take a sequence number; doParse and the getters return
			// their answer directly.
			m_session.doCallStack(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Evaluate (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 * @param command
	 * 			The command to evaluate
	 */
	public void doEvaluate(long sequenceNumber, String command)
	{

		try
		{
			m_session.doEvaluate(sequenceNumber, command);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Frame down (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doFrameDown(long sequenceNumber)
	{

		try
		{
			m_session.doFrameDown(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Frame up (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doFrameUp(long sequenceNumber)
	{

		try
		{
			m_session.doFrameUp(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Invisible evaluate (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 * @param command
	 * 			The command to evaluate
	 */
	public void doInvisibleEvaluate(long sequenceNumber, String command)
	{

		try
		{
			m_session.doInvisibleEvaluate(sequenceNumber, command);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Objects (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doObjects(long sequenceNumber)
	{

		try
		{
			m_session.doObjects(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Parse (from s-PLUS)
	 * 
	 * @param command
	 * 			The command to parse
	 * 
	 * @return
	 * 			Result of parse operation (<code>true</code> if successful, <code>false</code> otherwise).
	 */
	public boolean doParse(String command)
	{

		try
		{
			// A failed remote call reads as an unsuccessful parse, indistinguishable from a
			// rejected command.
			return m_session.doParse(command);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return false;

	}

	/**
	 * Pause (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doPause(long sequenceNumber)
	{

		try
		{
			m_session.doPause(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Resume (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doResume(long sequenceNumber)
	{

		try
		{
			m_session.doResume(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Set s-PLUS command line
	 * 
	 * @param value
	 * 			<code>true</code> to set the S-PLUS command line,
	 * 			<code>false</code> otherwise
	 */
	public void doSetCommandLine(boolean value)
	{

		try
		{
			m_session.doSetCommandLine(value);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Start (from s-PLUS)
	 * 
	 * @param command
	 * 			The command to execute
	 * 
	 * @return
	 * 			The sequence number for this asynchronous operation
	 */
	public long doStart(String command)
	{

		try
		{
			// -1 is what callers get when the remote call fails, instead of a sequence number.
			return m_session.doStart(command);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return -1L;

	}

	/**
	 * Step (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doStep(long sequenceNumber)
	{

		try
		{
			m_session.doStep(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

	}

	/**
	 * Step in (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doStepIn(long sequenceNumber)
	{

		try
		{
			m_session.doStepIn(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Step out (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doStepOut(long sequenceNumber)
	{

		try
		{
			m_session.doStepOut(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Stop (from s-PLUS), asynchronous
	 * 
	 * @param sequenceNumber
	 * 			The sequence number
	 */
	public void doStop(long sequenceNumber)
	{

		try
		{
			m_session.doStop(sequenceNumber);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

	}

	/**
	 * Returns the address where s-PLUS is paused
	 * 
	 * @return
	 * 			The address where s-PLUS is paused, an empty array on error
	 */
	public long[] getBreakAddress()
	{

		try
		{
			// Failure gives a new empty array, so this path never returns null.
			return m_session.getBreakAddress();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return new long[0];

	}

	/**
	 * Return the break info for display
	 * 
	 * @return
	 *			The break info
	 */
	public String getBreakInfo()
	{

		try
		{
			return m_session.getBreakInfo();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return "";

	}

	/**
	 * Returns the call stack string for the specified frame
	 * 
	 * @param index
	 * 			The stack frame to retrieve the call stack string for
	 * 
	 * @return
	 * 			The call stack string for the specified frame
	 */
	public String getCall(int index)
	{

		try
		{
			return m_session.getCall(index);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return "";

	}

	/**
	 * Returns the call stack function name for the specified frame
	 * 
	 * @param index
	 * 			The stack frame to retrieve the call stack function
	 * 			name for
	 * 
	 * @return
	 * 			The call stack function name for the specified frame
	 */
	public String getCallName(int index)
	{

		try
		{
			return m_session.getCallName(index);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return "";

	}

	/**
	 * Returns the call stack name for the specified frame
	 * 
	 * @param index
	 * 			The stack frame to retrieve the call stack name for
	 * 
	 * @return
	 * 			The call stack name for the specified frame
	 */
	public String getContainerCallName(int index)
	{

		try
		{
			return m_session.getContainerCallName(index);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return "";

	}

	/**
	 * Returns an eval string for the specified frame
	 * 
	 * @param command
	 * 			The command to retrieve eval info for
	 * @param index
	 * 			The stack frame to retrieve the eval info for
	 * 
	 * @return
	 * 			The eval info for the specified frame
	 */
	public String getEval(String command, int index)
	{

		try
		{
			return m_session.getEval(command, index);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return "";

	}

	/**
	 * Returns the number of call stack frames
	 * 
	 * @return
	 *			The number of call stack frames
	 */
	public int getNumCalls()
	{

		try
		{
			// 0 on failure, so a caller looping over frames from 0 to getNumCalls() does nothing.
			return m_session.getNumCalls();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return 0;

	}

	/**
	 * Returns the number of eval string frames
	 * 
	 * @param command
	 * 			The command to retrieve eval info for
	 * 
	 * @return
	 *			The number of eval string frames
	 */
	public int getNumEvals(String command)
	{

		try
		{
			return m_session.getNumEvals(command);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return 0;

	}

	/**
     * Returns the number of object frames
	 * 
	 * @return
	 *			The number of object frames
	 */
	public int getNumObjects()
	{

		try
		{
			return m_session.getNumObjects();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return 0;

	}

	/**
	 * Returns the object data for the specified object frame.
	 * 
	 * @param index
	 * 			The object frame to retrieve the object for
	 * 
	 * @return
	 * 			A String array containing the data for the specified object frame.
	 */
	public String[] getObjectData(int index)
	{

		try
		{
			// Failure gives an empty array, never null, from this path.
			return m_session.getObjectData(index);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return new String[0];

	}

	/**
	 * Returns the object name for the specified frame
	 * 
	 * @param index
	 * 			The object frame to retrieve the object for
	 * 
	 * @return
	 * 			The object name for the specified frame
	 */
	public String getObjectName(int index)
	{

		try
		{
			return m_session.getObjectName(index);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

		return "";

	}

	/**
	 * Removes a breakpoint from s-PLUS
	 * 
	 * @param function
	 * 			The function to remove the breakpoint from
	 * @param outerFunction
	 * 			The function containing the function to remove the breakpoint from
	 * @param address
	 * 			The address of the function tree to remove the breakpoint from
	 */
	public void removeBreakpoint(String function, String outerFunction, long[] address)
	{

		try
		{
			m_session.removeBreakpoint(function, outerFunction, address);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		
	}

	/**
	 * Enable debug mode with the specified state
	 * 
	 * @param debug
	 *			The debug state (<code>true</code> to enable s-PLUS debug mode,
	 *			<code>false</code> otherwise)
	 */
	public void setDebugMode(boolean debug)
	{

		try
		{
			m_session.setDebugMode(debug);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

	}

	/**
	 * Set error breakpoint
	 * 
	 * @param value
	 * 			<code>true</code> to break s-PLUS when an error is generated,
	 *			<code>false</code> otherwise
	 */
	public void setErrorBreakpoint(boolean value)
	{

		try
		{
			m_session.setErrorBreakpoint(value);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

	}

	/**
	 * Set warning breakpoint
	 * 
	 * @param value
	 * 			<code>true</code> to break s-PLUS when a warning is generated,
	 *			<code>false</code> otherwise
	 */
	public void setWarningBreakpoint(boolean value)
	{

		try
		{
			m_session.setWarningBreakpoint(value);
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}

	}

	/**
     * @see com.dorvilix.splus.SplusDebugHandlerInterface#breakpointHit
     */
	public static void breakpointHit(SplusDebugHandlerInterface debugHandler)
    {

		// The handler argument is ignored and each listener receives the plugin's shared debug
		// manager. Only listeners added while the session was remote are reached, in HashMap
		// order; adding or removing listeners during the loop causes
		// ConcurrentModificationException.
		for(Iterator i = m_debugListeners.keySet().iterator(); i.hasNext(); )
		{
			SplusDebugListener debugListener = (SplusDebugListener) i.next();
			debugListener.breakpointHit(SplusDebugPlugin.getDefault().getDebugManager());
		}

    }

	/**
	 * @see com.dorvilix.splus.SplusDebugHandlerInterface#callStackRetrieved
	 */
	public static void callStackRetrieved(SplusDebugHandlerInterface debugHandler)
    {

		// Same dispatch rules as breakpointHit.
		for(Iterator i = m_debugListeners.keySet().iterator(); i.hasNext(); )
		{
			SplusDebugListener debugListener = (SplusDebugListener) i.next();
			debugListener.callStackRetrieved(SplusDebugPlugin.getDefault().getDebugManager());
		}

    }

	/**
	 * @see com.dorvilix.splus.SplusDebugHandlerInterface#evalInfoRetrieved
	 */
	public static void evalInfoRetrieved(String command, SplusDebugHandlerInterface debugHandler)
    {

		// Same as breakpointHit; the command string is passed to every listener unchanged.
		for(Iterator i = m_debugListeners.keySet().iterator(); i.hasNext(); )
		{
			SplusDebugListener debugListener = (SplusDebugListener) i.next();
			debugListener.evalInfoRetrieved(command, SplusDebugPlugin.getDefault().getDebugManager());
		}

    }

    /**
     * @see com.dorvilix.splus.SplusDebugHandlerInterface#objectsRetrieved
     */
    public static void objectsRetrieved(SplusDebugHandlerInterface debugHandler)
    {

		// Same dispatch rules as breakpointHit.
		for(Iterator i = m_debugListeners.keySet().iterator(); i.hasNext(); )
		{
			SplusDebugListener debugListener = (SplusDebugListener) i.next();
			debugListener.objectsRetrieved(SplusDebugPlugin.getDefault().getDebugManager());
		}

    }

}
