package com.dorvilix.splus.eclipse.debug.core.model;

import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.debug.connection.DebugConnection;
import com.dorvilix.splus.eclipse.debug.core.SplusDebugPlugin;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.parser.PObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * An S-PLUS debugger language breakpoint.
 * 
 */
public class SplusDebugLineBreakpoint extends LineBreakpoint implements IBreakpointManagerListener
{

	/** 
	 * Attribute strings
	 */
	private static final String FUNCTION_NAME = "functionName";
	private static final String OUTER_FUNCTION_NAME = "outerFunctionName";
	private static final String FUNCTION_ADDRESS = "functionAddress";

	/**
	 * Outer function for breakpoint
	 */
	private String m_breakOuterFunction = "";

	/**
	 * Function for breakpoint
	 */
	private String m_breakFunction = null;

	/**
	 * Internal Splus function address
	 */
	private long[] m_breakAddress = null;

	/**
	 * List of markers associated with breakpoints
	 */
	private static HashMap g_markers = new HashMap();

	/**
	 * List of files updated with breakpoints
	 */
	private static HashMap g_updatedResources = new HashMap();

	/**
	 * Constructor for <code>SplusDebugLineBreakpoint</code>
	 */
	public SplusDebugLineBreakpoint()
	{

	}

	/**
	 * Constructor for <code>SplusDebugLineBreakpoint</code>
	 * 
	 * @param resource
	 * 				The resource to associate the breakpoint with (e.g. a file)
	 * @param lineNumber
	 * 				The line of the resource to set the breakpoint on
	 * @param function
	 * 				The function to add the breakpoint to
	 * @param outerFunction
	 * 				The function containing the function to add the breakpoint to
	 * @param address
	 * 				The address of the function tree to add the breakpoint to
	 * 
	 * @exception CoreException
	 * 				On failure, this exception will be thrown, with an error status
	 * 				including the reason for failure
	 */
	public SplusDebugLineBreakpoint(final IResource resource,
				           final int lineNumber,
				                 String function,
				                 String outerFunction,
				                 long[] address) throws CoreException
	{

		// Set first because the runnable copies them into the new marker; setMarker then reads
		// them back.
		m_breakFunction = function;
		m_breakOuterFunction = outerFunction;
		m_breakAddress = address;

		// All marker work runs as one workspace operation; a CoreException comes back as a
		// DebugException with the same status.
		run(null, new IWorkspaceRunnable()
		{

			public void run(IProgressMonitor monitor) throws CoreException
			{

				IMarker marker = resource.createMarker("com.dorvilix.splus.eclipse.debug.splusLineBreakpointMarker");

				marker.setAttribute(FUNCTION_NAME, m_breakFunction);
				marker.setAttribute(OUTER_FUNCTION_NAME, m_breakOuterFunction);
				// Stored as dot-joined text, e.g. {3, 0, 12} becomes "3.0.12"; a null address
				// throws NullPointerException.
				marker.setAttribute(FUNCTION_ADDRESS, longArrayToString(m_breakAddress));
				marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
				marker.setAttribute(IBreakpoint.ID, "com.dorvilix.splus.eclipse.debug");
				// Must follow the attribute writes, which it reads, and precede setEnabled, which
				// writes ENABLED on this marker.
				setMarker(marker);
				setEnabled(true);
				register(true);

			}

		});

	}

	/**
	 * @see org.eclipse.debug.core.model.IBreakpoint#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) throws CoreException
	{

		// The marker attribute is written first, so a CoreException there leaves S-PLUS unchanged.
		super.setEnabled(enabled);
		doSetEnabled(enabled);

	}

	/**
	 * Performs a set enable operation
	 * 
	 * @param enabled
	 * 				<code>true</code> if breakpoint is enabled, <code>false</code> if breakpoint is disabled
	 */
	private void doSetEnabled(boolean enabled)
	{

		// The manager's global switch overrides this breakpoint: with it off, the breakpoint is
		// removed even when itself enabled.
		boolean breakpointManagerEnabled = DebugPlugin.getDefault().getBreakpointManager().isEnabled();
		if(enabled && breakpointManagerEnabled)
		{
			SplusDebugPlugin.getDefault().getDebugManager().addBreakpoint(m_breakFunction, m_breakOuterFunction, m_breakAddress);
		}
		else
		{
			SplusDebugPlugin.getDefault().getDebugManager().removeBreakpoint(m_breakFunction, m_breakOuterFunction, m_breakAddress);
		}

	}

	/**
	 * @see org.eclipse.debug.core.model.Breakpoint#setMarker(IMarker)
	 */
	public void setMarker(IMarker marker) throws CoreException
	{

		super.setMarker(marker);
		// Lets a breakpoint built with the no-argument constructor take its function and address
		// from an existing marker.
		m_breakFunction = (String) marker.getAttribute(FUNCTION_NAME);
		m_breakOuterFunction = (String) marker.getAttribute(OUTER_FUNCTION_NAME);
		m_breakAddress = stringToLongArray((String) marker.getAttribute(FUNCTION_ADDRESS));
		addMarker(marker);
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		breakpointManager.removeBreakpointManagerListener(this);
		if(isEnabled())
		{
			// Unlike doSetEnabled, this sends only when the editor connection is a
			// DebugConnection, and it never removes anything.
			if(breakpointManager.isEnabled() && SplusEditorPlugin.getDefault().getConnection() instanceof DebugConnection)
			{
				SplusDebugPlugin.getDefault().getDebugManager().addBreakpoint(m_breakFunction, m_breakOuterFunction, m_breakAddress);
			}
		}
		breakpointManager.addBreakpointManagerListener(this);

	}

	/**
	 * @see org.eclipse.debug.core.model.IBreakpoint#delete()
	 */
	public void delete() throws CoreException
	{

		// Disabling writes ENABLED to the marker, so it must run before super.delete deletes that
		// marker.
		setEnabled(false);
		removeMarker(getMarker());
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointManagerListener(this);
		super.delete();

	}

	/**
	 * Registers this breakpoint
	 * 
	 * @param register
	 * 				<code>true</code> to register the breakpoint, <code>false</code> otherwise
	 */
	protected void register(boolean register) throws CoreException
	{

		if(register)
		{
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(this);
		}
		else
		{
			setRegistered(false);
		}

	}

	/**
	 * Run the specified operation
	 * 
	 * @param rule
	 * 				The scheduling rule to lock
	 * @param runnable
	 * 				The operation to run
	 * 
	 * @exception DebugException
	 * 				On error
	 */
	protected void run(ISchedulingRule rule, IWorkspaceRunnable runnable) throws DebugException
	{

		try
		{
			ResourcesPlugin.getWorkspace().run(runnable, rule, 0, null);
		}
		catch(CoreException ce)
		{
			throw new DebugException(ce.getStatus());
		}

	}

	/**
	 * @see org.eclipse.debug.core.model.IBreakpoint#getModelIdentifier()
	 */
	public String getModelIdentifier()
	{

		return "com.dorvilix.splus.eclipse.debug";

	}

	/**
	 * Returns the breakpoint function
	 * 
	 * @return
	 * 			The breakpoint function
	 */
	public String getBreakpointFunction()
	{

		return m_breakFunction;

	}

	/**
	 * Returns the breakpoint address
	 * 
	 * @return
	 * 			The breakpoint address
	 */
	public long[] getBreakpointAddress()
	{

		return m_breakAddress;

	}

	/**
	 * Converts a long array to a string
	 * 
	 * @param array
	 * 			The long array
	 * 
	 * @return
	 * 			The array elements joined with "."
	 */
	private String longArrayToString(long[] array)
	{

		StringBuffer string = new StringBuffer();

		for(int i = 0; i < array.length; i++)
		{
			if(i != 0)
			{
				string.append(".");
			}
			string.append(array[i]);
		}

		return string.toString();

	}

	/**
	 * Converts a String to a long array
	 * 
	 * @param string
	 * 			The string of longs separated by "."
	 * 
	 * @return
	 * 			The long array, empty if the string is <code>null</code>
	 */
	private long[] stringToLongArray(String string)
	{

		// Inverse of longArrayToString: "3.0.12" gives {3, 0, 12}. Empty tokens are skipped, so
		// "3..12" gives {3, 12}.
		if(string == null)
		{
			return new long[0];
		}

		StringTokenizer tokenizer = new StringTokenizer(string, ".");
		long[] array = new long[tokenizer.countTokens()];

		for(int i = 0; i < array.length; i++)
		{
			array[i] = Long.parseLong(tokenizer.nextToken());
		}

		return array;

	}

	/**
	 * Updates S-PLUS with the breakpoints set in the file associated with the resource
	 */
	public static void updateResources()
	{

		// Walks the static map shared by all line breakpoints; a failure on one marker does not
		// stop the rest.
		Set markers = g_markers.keySet();

		for(Iterator i = markers.iterator(); i.hasNext(); )
		{
			IMarker marker = (IMarker) i.next();
			try
			{
				updateResource(marker);
			}
			catch(CoreException ce)
			{
				ce.printStackTrace();
			}
		}

	}

	/**
	 * Returns the line offset for a line in a file
	 * 
	 * @param fileString
	 * 			The file
	 * @param line
	 * 			The line
	 * 
	 * @return
	 * 			The line offset, -1 if the line is not found
	 */
	private static int getLineOffset(String fileString, int line)
	{

		// For "ab\ncd\nef": line 1 gives 3, line 2 gives 6, line 3 gives -1. Line 0 skips the loop
		// and gives 0.
		int currentIndex = -1;

		for(int i = 0; i != line; i++)
		{
			currentIndex = fileString.indexOf("\n", currentIndex + 1);
			if(currentIndex == -1)
			{
				return -1;
			}
		}

		return currentIndex + 1;

	}

	/**
	 * Updates S-PLUS with the breakpoints set in the file associated with the resource
	 * 
	 * @param marker
	 * 				The breakpoint marker
	 */
	private static void updateResource(IMarker marker) throws CoreException
	{

		IResource resource = marker.getResource();

		if(!marker.exists())
		{
			return;
		}

		// A Boolean true or the string "true" counts as enabled; the branch below writes the string "false".
		Object attribute = marker.getAttribute(IBreakpoint.ENABLED);
		boolean breakpointEnabled = Boolean.TRUE.equals(attribute) || "true".equals(attribute);

		if(resource.getType() == IResource.FILE && breakpointEnabled)
		{

			IPath path = resource.getLocation();
			String fileString = SplusParseTreeBuilder.toString(path.toFile());
			String functionString = (String) marker.getAttribute(FUNCTION_NAME);

			String pathString = path.toString();
			// Key is path plus function name, e.g. "/p/a.ssc:f", so each function is cached
			// separately.
			String resourceString = pathString + ":" +functionString;

			Long resourceModTime = new Long(resource.getModificationStamp());

			Object modTime = g_updatedResources.get(resourceString);
			String message = "";

			// Skip files already sent to S-PLUS since their last modification
			if(modTime != null && resourceModTime.equals(modTime))
			{
				return;
			}

			// With syntax errors nothing is sent and the cache is untouched, so the next update
			// retries.
			if(SplusParseTreeBuilder.getInstance().getSyntaxErrors(fileString) == null)
			{
				PObject functionDefinition = SplusParseTreeBuilder.getFunctionDefinition(
						SplusParseTreeBuilder.getInstance().getParseTreeResult(fileString), functionString);

				if(functionDefinition != null)
				{
					int startLine = SplusParseTreeBuilder.getStartLine(functionDefinition);
					int startColumn = SplusParseTreeBuilder.getStartColumn(functionDefinition);
					int endLine = SplusParseTreeBuilder.getEndLine(functionDefinition);
					int endColumn = SplusParseTreeBuilder.getEndColumn(functionDefinition);

					// Lines and columns count from 0. E.g. line offset 3 and startColumn 2 give
					// startIndex 5; endColumn 5 on that line gives endIndex 9.
					int startIndex = getLineOffset(fileString, startLine) + startColumn;
					int endIndex = getLineOffset(fileString, endLine) + endColumn + 1;

					String assignmentPrefix = "\"" + functionString + "\" <- ";
					String assignment = assignmentPrefix + fileString.substring(startIndex, endIndex);

					StringBuffer escString = new StringBuffer();

					// Escapes the whole assignment to fit inside the double-quoted text argument
					// below; e.g. "f" becomes \"f\".
					for(int i = 0; i < assignment.length(); i++)
					{
						char c = assignment.charAt(i);

						switch(c)
						{
							// Escape printable characters
							case '\\':
								escString.append("\\\\");
								break;
							case '"':
								escString.append("\\\"");
								break;
							case '\'':
								escString.append("\\\'");
								break;
							case '\n':
								escString.append("\\n");
								break;
							case '\r':
								escString.append("\\r");
								break;
							case '\t':
								escString.append("\\t");
								break;

							default:
								escString.append(c);
								break;
						}

					}

					assignment = escString.toString();

					// S-PLUS evaluates the text through source, redefining the function in the
					// running session.
					assignment = "source(text=\"" + assignment + "\")";
					SplusSystem.getEngineQueryHandler().processDataQuery(assignment);

					g_updatedResources.put(resourceString, resourceModTime);
				}
				else
				{
					message  = functionString;
					message += " not found in file :\n";
					message += pathString;
					message += "\n";
					message += "Defunct breakpoint will be disabled.";
					marker.setAttribute(IBreakpoint.ENABLED, "false");
					IBreakpoint breakpoint = DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(marker);
					if(breakpoint != null)
					{
						breakpoint.setEnabled(false);
					}
				}

			}
			else
			{
				message  = "Syntax errors found in ";
				message += pathString;
				message += ".\n";
				message += "Unable to update function with breakpoints (";
				message += functionString;
				message += ").";
			}

			if(message.length() != 0)
			{
				SplusEditorPlugin.displayWarning("Unable to Update S-PLUS", message);
			}

		}

	}

	/**
	 * Adds an <code>IMarker</code> to the list of markers
	 * 
	 * @param marker
	 * 			The marker to add
	 */
	private void addMarker(IMarker marker)
	{

		// The map works as a set: each marker is its own value and an existing entry is kept.
		Object value = g_markers.get(marker);

		if(value == null)
		{
			g_markers.put(marker, marker);
		}

	}

	/**
	 * Removes an <code>IMarker</code> from the list of markers
	 * 
	 * @param marker
	 * 			The marker that will be removed
	 */
	private void removeMarker(IMarker marker)
	{

		Object value = g_markers.get(marker);

		if(value != null)
		{
			g_markers.remove(marker);
		}

	}

	/**
	 * @see org.eclipse.debug.core.IBreakpointManagerListener
	 */
	public void breakpointManagerEnablementChanged(boolean enabled)
	{

		try
		{
			// Combined with this breakpoint's own state, so turning the manager back on restores
			// only enabled breakpoints.
			doSetEnabled(isEnabled() && enabled);
		}
		catch(CoreException ce)
		{
			ce.printStackTrace();
		}

	}

}
