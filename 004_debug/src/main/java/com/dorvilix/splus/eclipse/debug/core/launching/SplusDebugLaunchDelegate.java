/*
 * Launches S-PLUS code under the debugger. getDefaultConfiguration writes the code into a fixed
 * launch file, turning newlines, carriage returns and tabs into backslash escapes. launch(config,
 * ...) reads the code back, turns those escapes outside quotes into real characters and creates a
 * SplusDebugTarget. The static launch methods skip that round trip and hand the raw code to a new
 * target directly. Both paths start the plugin's debug manager first, so one must already have
 * been set.
 */
package com.dorvilix.splus.eclipse.debug.core.launching;

import com.dorvilix.splus.eclipse.debug.core.SplusDebugPlugin;
import com.dorvilix.splus.eclipse.debug.core.model.SplusDebugTarget;
import com.dorvilix.splus.util.XMLTransformUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SplusDebugLaunchDelegate extends LaunchConfigurationDelegate {

	public SplusDebugLaunchDelegate() {
		super();
	}

	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException 
	{
		// Needs a debug manager to have been registered, as DebugConnection's constructor does;
		// otherwise getDebugManager returns null.
		SplusDebugPlugin.getDefault().getDebugManager().start();
		String splusCode = config.getAttribute(SplusDebugConstants.SPLUS_CODE, (String) null);
		boolean entryStop = config.getAttribute(SplusDebugConstants.SPLUS_ENTRY_STOP, false);

		if (splusCode == null) {
			abort("No S-PLUS expression supplied.", null);
		}
		// Turn \r, \n and \t escapes outside of quoted strings back into real characters
		int singleQuotes = 0;
		int doubleQuotes = 0;
		StringBuffer processed = new StringBuffer();
		// Each character is held back in lastC for one step, so a backslash can be dropped once
		// the next character shows that it starts an escape.
		char lastC = '\0';
		// True when lastC is a backslash that starts an escape rather than one that was escaped.
		boolean lastEscapes = false;
		for (int i = 0; i < splusCode.length(); i++) {
			char c = splusCode.charAt(i);
			// A quote preceded by an escaping backslash does not toggle the quoted state.
			if (c == '\'' && !lastEscapes)
				singleQuotes++;
			else if (c == '"' && !lastEscapes)
				doubleQuotes++;
			
			// Example: for the text a, backslash, n, b outside quotes, the backslash is held back.
			// The n then appends a newline and clears lastC, so neither character is copied,
			// giving a, newline, b. When an odd number of quotes has been seen, the same text is
			// copied unchanged.
			if (singleQuotes % 2 == 0 && doubleQuotes % 2 == 0 && lastEscapes) {
				if (c == 'r')
					processed.append('\r');
				else if (c == 'n')
					processed.append('\n');
				else if (c == 't')
					processed.append('\t');
				lastC = '\0';
				lastEscapes = false;
				continue;
			}
			if (lastC != '\0')
				processed.append(lastC);
			// A backslash that follows an escaping backslash does not escape, so two backslashes
			// in a row leave lastEscapes false.
			lastEscapes = c == '\\' && !lastEscapes;
			lastC = c;
		}
		if (lastC != '\0')
			processed.append(lastC);
		
		splusCode = processed.toString();
		
		if (mode.equals(ILaunchManager.DEBUG_MODE)) 
		{
			//Show the Debug View
			Display.getDefault().syncExec(new Thread("SplusDebugLaunchDelegate-ActivateDebugView") {
				public void run() {
					IWorkbench workbench = PlatformUI.getWorkbench();
					IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
					IWorkbenchPart activePart = activePage.getActivePart();
					IPerspectiveRegistry reg = workbench.getPerspectiveRegistry();
					activePage.setPerspective(reg.findPerspectiveWithId("org.eclipse.debug.ui.DebugPerspective"));
					activePage.activate(activePage.findView("org.eclipse.debug.ui.DebugView"));
					activePage.activate(activePart);
				} 
			});
			// Only debug mode adds a target; in other modes the method returns after starting the
			// manager and processing the code.
			launch.addDebugTarget(new SplusDebugTarget(launch, splusCode, entryStop));
		}
	}
	
	private static final String g_launchName = "debug.launch";
	/**
	 * Memento naming a local configuration at debug.launch, the same file that
	 * getDefaultConfiguration writes; entry stop is always false in that file.
	 */
	private static final String g_memento = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><launchConfiguration local=\"true\" path=\"" + g_launchName + "\"/>";
	private static final String g_launchStart = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><launchConfiguration type=\"com.dorvilix.splus.eclipse.debug.core.launchConfigurationType\"><stringAttribute key=\"com.dorvilix.splus.eclipse.debug.splus.code\" value=\"";
	private static final String g_launchEnd = "\"/><booleanAttribute key=\"com.dorvilix.splus.eclipse.debug.entry.stop\" value=\"false\"/></launchConfiguration>";
	
	public static ILaunchConfiguration getDefaultConfiguration(String s) {
		try {
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfiguration launch = launchManager.getLaunchConfiguration(g_memento);
			try {
				if (launch.exists())
					launch.getAttributes().put(IDebugUIConstants.ATTR_PRIVATE, Boolean.FALSE);
			} catch (DebugException e) {
				e.getMessage();
			}
			// Any existing configuration at that path is deleted before the file is rewritten, and
			// the handle obtained from the memento is the one returned.
			launch.delete();
			String name = DebugPlugin.getDefault().getStateLocation().append(".launches").toString();
			(new File(name)).mkdirs(); // make sure directories exist
			name = name + "/" + g_launchName;
			
			StringBuffer processed = new StringBuffer();
			// Newline, carriage return and tab become two-character escapes so the code fits in
			// one attribute value. For example, a line break between two statements becomes a
			// backslash followed by n, which launch turns back into a newline.
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '\n':
					processed.append("\\n");
					break;
				case '\r':
					processed.append("\\r");
					break;
				case '\t':
					processed.append("\\t");
					break;
				default:
					processed.append(c);
					break;
				}
			}
			
			s = XMLTransformUtilities.convertStringToXML(processed.toString());
			
			FileOutputStream fos = new FileOutputStream(name);
			fos.write((g_launchStart + s + g_launchEnd).getBytes("UTF-8"));
			fos.flush();
			fos.close();
			
			return launch;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void launch(String s) {
		launch(s, false);
	}

	/**
	 * Builds a Launch object directly and attaches the target without the launch manager calling
	 * the delegate, so the code reaches the target unprocessed. getDefaultConfiguration is still
	 * called to rewrite the launch file.
	 */
	public static void launch(String s, boolean entryStop) {
		try {
			SplusDebugPlugin.getDefault().getDebugManager().start();
			ILaunchConfiguration config = getDefaultConfiguration(s);
			ILaunch launch = new Launch(config, "debug", null);
			if (s == null)
				abort("No S-PLUS expression supplied.", null);
			IDebugTarget t = new SplusDebugTarget(launch, s, entryStop);
			launch.addDebugTarget(t);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Throws an exception with a new status containing the given
	 * message and optional exception.
	 * 
	 * @param message error message
	 * @param e underlying exception
	 * @throws CoreException
	 */
	private static void abort(String message, Throwable e) throws CoreException {
		// The status carries the debug model id as its plugin id and code 0.
		throw new CoreException(new Status(IStatus.ERROR, SplusDebugConstants.DEBUG_MODEL, 0, message, e));
	}
}
