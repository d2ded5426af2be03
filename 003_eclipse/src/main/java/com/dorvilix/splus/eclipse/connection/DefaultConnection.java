package com.dorvilix.splus.eclipse.connection;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.ClientObjectFactory;
import com.dorvilix.splus.ClientObjectFactoryImpl;
import com.dorvilix.splus.RemoteFileInputStream;
import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusEngineBusyException;
import com.dorvilix.splus.SplusEngineQueryHandler;
import com.dorvilix.splus.SplusHelpManagerInstance;
import com.dorvilix.splus.SplusHelpQueryHandler;
import com.dorvilix.splus.SplusIncompleteExpressionException;
import com.dorvilix.splus.SplusLicenseException;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.SplusWinSessionEvent;
import com.dorvilix.splus.SplusWinSessionListener;
import com.dorvilix.splus.eclipse.SplusEclipseSession;
import com.dorvilix.splus.eclipse.SplusEclipseSessionImpl;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.SplusRemoteEclipseSessionImpl;
import com.dorvilix.splus.eclipse.preferences.SplusConnectionPreferencePage;
import com.dorvilix.splus.eclipse.preferences.SplusPreferencePage;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;
import com.dorvilix.splus.util.ClassUtilities;
import com.dorvilix.splus.util.FileUtilities;
import com.dorvilix.splus.util.StringUtilities;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Provides access to an S-PLUS engine, either in the same process or external.
 */
public class DefaultConnection extends NoConnection implements IPropertyChangeListener,
		SplusEngineQueryHandler, SplusWinSessionListener, SplusHelpQueryHandler {

	protected ConsoleOutputHandler m_outputHandler = null;
	protected SplusEclipseSession m_splusSession = null;
	protected SplusEclipseGui m_eclipseGui = null;
	private boolean m_splusBusy = false;
	private static boolean m_isWindowsOS = SplusEditorPlugin.g_isWindowsOS;
	private static boolean m_isSolarisOS = SplusEditorPlugin.g_isSolarisOS;

	private static boolean g_localSameProcessEngineExisted = false;

	// parsable response codes
	public static String COMPLETE_EXPRESSION = "complete";
	public static String INCOMPLETE_EXPRESSION = "incomplete";
	public static String INCOMPLETE_STRING = "continue string";
	public static String FAILED_EXPRESSION = "stop";
	public boolean m_initializeOutputHandler = true;
	public boolean m_isNonExternalConnection = true;
	public String m_connectionDescription = "";
	public String m_connectionErrorString = "";

	/**
	 * Constructor to initialize console output handler and then make the
	 * connection to S-PLUS.
	 * 
	 * @param doc
	 *            the ConsoleHistoryDocument as a communication point to the
	 *            iDE.
	 */
	public DefaultConnection(ConsoleHistoryDocument doc) throws Exception {
		super(doc);
		createSplusSession();
		// Registered after the session is created, so a failed session creation leaves no listener
		// behind.
		SplusEditorPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		// Initializes the IntelliSense helper.
		SplusEditorPlugin.getDefault().getSplusIntelliSenseHelper(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Reconnects only when a connection preference changed the description, or a reset is
		// forced. Descriptions are lowercased, so a change in case alone does not reconnect.
		if (SplusConnectionPreferencePage.isRelevantProperty(event.getProperty())
				&& (!m_connectionDescription.equals(getConnectionDescription()) || 
					SplusConnectionPreferencePage.isResetForced() ) ) {
			try	{
				createSplusSession();
				getOutputHandler().pollPreexistingEngineOutput(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a boolean indicating whether or not a sameProcess engine session
	 * has already been created by the plugin.
	 */
	public static boolean localSameProcessConnectionRestart() {
		return g_localSameProcessEngineExisted;
	}

	/**
	 * If the current connection is using a sameProcess (non-external) engine.
	 */
	public boolean isNonExternalConnection() {
		return m_isNonExternalConnection;
	}

	/**
	 * Creates a descriptive short string that fully describes the connection in terms of
	 * whether it's a sameProcess connection, and if not whather it's local or remote. Remote
	 * or local distinction is reflected in the server name and the same fashion. So:
	 * <pre>
	 * 1. For local connections:
	 *     external | <sproj> | <local port> | <options>
	 * 2. For remote connections:
	 *     external | <server> | <remote port>
	 * 3. For sameProcess connections:
	 *     sameProcess | <sproj>
	 * </pre>
	 * @return the descriptive short string of the current connection.
	 * 
	 */
	public String getConnectionDescription() {
		return getConnectionDescription(SplusConnectionPreferencePage.useExternal(), 
										SplusConnectionPreferencePage.useLocal());
	}

	public String getConnectionDescription(boolean useExternal, boolean useLocal) {
		if(!useExternal) {
			// The same-process description ignores the port and options, so changing only those
			// does not trigger a reconnect while in same-process mode.
			return "sameProcess | "+SplusConnectionPreferencePage.getSproj().toLowerCase();
		} else if(useLocal) {
			String sproj = SplusConnectionPreferencePage.getSproj().toLowerCase();
			String localRmiPort = Integer.toString(SplusConnectionPreferencePage.getLocalRmiPort());
			String options = SplusConnectionPreferencePage.getOptions().toLowerCase();
			return "external | " + sproj + " | " + localRmiPort + " | " + options;
		} else {
			String server = SplusConnectionPreferencePage.getServer().toLowerCase();
			String remoteRmiPort = Integer.toString(SplusConnectionPreferencePage.getRemoteRmiPort());
			return "external | " + server + " | " + remoteRmiPort;
		}
	}

	/**
	 * Close the current Splus session. TODO: interact with the user once closing an external session.
	 * 
	 */
	public void closeSession() {
		try {
			if(m_splusSession != null)
				m_splusSession.sessionExit(false);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private ClientObjectFactory m_clientObjectFactory = null;

	private ClientObjectFactory getClientObjectFactory() throws RemoteException {
		if (m_clientObjectFactory == null) {
			// A single stub is cached and reused for every external reset. Its shutdown is a
			// no-op, so the shared factory survives the end of any session.
			m_clientObjectFactory = new ClientObjectFactoryImpl() {
				@Override
				public void shutdown() {
					// override this method to do nothing
					// as this is just a stub interface
					// implementation
				}
			};
		}
		return m_clientObjectFactory;
	}

	public ConsoleOutputHandler getOutputHandler() {
		try {
			if (m_outputHandler == null) {
				m_outputHandler = new ConsoleOutputHandler(m_doc);
			}
			if (m_connectionErrorString.length() != 0) {
				m_outputHandler.write(m_connectionErrorString, false);
				m_connectionErrorString = "";
			}
			// Runs once after each reset, because every reset sets this flag again. A same-process
			// engine pushes output to the handler, while an external one needs a client object
			// factory to call back into.
			if (m_initializeOutputHandler) {
				m_initializeOutputHandler = false;
				if (isNonExternalConnection()) {
					m_splusSession.startPollOutput(m_outputHandler);
				} else {
					m_splusSession.setClientObjectFactory(getClientObjectFactory());
				}
				m_outputHandler.pollPreexistingEngineOutput(this);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return m_outputHandler;
	}

	/**
	 * Retrieve the user's S_HOME from the system properties
	 * 
	 * @return String representing S_HOME
	 */
	public static String getShome() {
		return System.getProperty("splus.shome", "");
	}

	/**
	 * Retrieve the user's S_PROJ from the system properties, falling back to
	 * the workspace root location
	 * 
	 * @return String representing S_PROJ
	 */
	public static String getSproj() {
		String sproj = System.getProperty("splus.sproj", "");
		// Falls back to the workspace root location when the property is unset or empty.
		if(sproj == null || sproj.length() == 0) {
			IWorkspace workSpace = ResourcesPlugin.getWorkspace();
			workSpace.getDescription();
			sproj = workSpace.getRoot().findMember(".").getLocation().toOSString();
		}
		return sproj;
	}	

	/**
	 * Attempts to reset the S-PLUS session in the same process. This method is
	 * necessary for updating settings which cannot be changed on the fly. 
	 * 
	 * @param shome
	 *            S_HOME as a String
	 * @param sproj
	 *            S_PROJ as a String
	 * @throws RemoteException
	 * @throws SplusLicenseException
	 */
	public void resetSplusConnection(String shome, String sproj) throws RemoteException, SplusLicenseException {
		SplusEclipseSession oldSession = m_splusSession;
		if(oldSession != null) {
			this.getOutputHandler().write("\n", false);
		}
		
		/* Put the S_HOME and S_PROJ in the environment vars.
		 * Need to always put S_HOME as the first argument and S_PROJ as the second.
		 */
		String envString = System.getProperty("splus.environment.vars", "");
		// An unset property still splits into one empty element, so it always adds at least one
		// extra trailing argument, which may be empty.
		String[] sp = envString.split(",");
		int shomeIdx = -1;
		int sprojIdx = -1;
		// The loop stops once both variables are found. Only the first S_HOME= and first S_PROJ=
		// entries are used, and any later duplicates are passed on as ordinary arguments.
		for(int i=0;(shomeIdx==-1||sprojIdx==-1)&&i<sp.length;i++) {
			String cs = sp[i].trim();
			if(shomeIdx == -1 && cs.startsWith("S_HOME=")) {
				shomeIdx = i;
			} else if(sprojIdx == -1 && cs.startsWith("S_PROJ=")) {
				sprojIdx = i;
			}
		}
		
		// The array holds "java.exe", S_HOME, S_PROJ and every other element. Each missing
		// variable needs its own slot, so a variable found in the list is moved forward instead of
		// being copied twice. For "A=1,S_HOME=/x" the length is 2+1+1 = 4: java.exe, S_HOME=/x,
		// S_PROJ=<sproj>, A=1.
		int cLen = sp.length+1;
		if(shomeIdx==-1) {
			cLen++;
		}
		if(sprojIdx==-1) {
			cLen++;
		}
		String[] cs = new String[cLen];
		cs[0] = "java.exe";
		
		// S_HOME is second
		if(shomeIdx==-1) {
			cs[1] = "S_HOME=" + shome;
		} else {
			cs[1] = "S_HOME=" + sp[shomeIdx].trim().substring("S_HOME=".length());
		}
		
		// S_PROJ is third
		if(sprojIdx==-1) {
			cs[2] = "S_PROJ=" + sproj;
		} else {
			cs[2] = "S_PROJ=" + sp[sprojIdx].trim().substring("S_PROJ=".length());
		}
		
		int k=3;
		for(int i=0;i<sp.length;i++) {
			if(i!=shomeIdx && i!=sprojIdx) {
				String ss = sp[i].trim();
				cs[k++] = ss;
			}
		}

		// Keeps any value already set and otherwise defaults to "T".
		System.setProperty("splus.interactive.commandline", System.getProperty("splus.interactive.commandline", "T"));
		
		if(!m_isWindowsOS) {
			System.setProperty("splus.help.off", "true");
		}
		ClassUtilities.setClassLoader(SplusEditorPlugin.getDefault().getClass().getClassLoader());
		// The new session is built before the old one is told to quit. If the constructor throws,
		// m_splusSession and the old engine are left as they were.
		m_splusSession = new SplusEclipseSessionImpl(cs);
		// Quit the previous session, if any
		if(oldSession != null) {
			removeSplusWinSessionListener(oldSession, this);
			oldSession.writeSplusIn("q()");
		}
		m_connectionDescription = getConnectionDescription(false, true);
		m_isNonExternalConnection = true;
		// Once this is set, createSplusSession restarts the workbench for any later same-process
		// request instead of creating a second in-process engine.
		g_localSameProcessEngineExisted = true;
		engageSplusConnection();
		addSplusWinSessionListener(this);
		SplusSystem.setEngineQueryHandler(this);
		m_initializeOutputHandler = true;
	}

	/**
	 * Attempts to reset the S-PLUS session on the local machine but in an external process. 
	 * 
	 * @param sproj the S_PROJ module to use.
	 * @param localRmiPort integer representing the port number to use.
	 * @param options additional options for the external S-PLUS process.
	 * 
	 * @throws Exception thrown by subsequent method invocations.
	 */
	public void resetLocalExternalSplusConnection(String sproj, int localRmiPort, String options) throws Exception
	{
		String rmiSessionId = SplusRemoteEclipseSessionImpl.getRmiSessionId();
		String shome = DefaultConnection.getShome();
		StringBuffer cmd = new StringBuffer();
		// java.home is set by any standard JVM, so the S_HOME-based path is only a default.
		String jreHome = System.getProperty("java.home", shome + "/java/jre");

		if(m_isWindowsOS) {
			cmd.append('\"');
			cmd.append(jreHome).append("/bin/java.exe");
			cmd.append('\"');
			// Paths are quoted so that spaces survive on the command line. Options go in unquoted,
			// so they can hold several JVM flags.
			cmd.append(" -Dsplus.shome=\"").append(shome).append("\"")
			   .append(" -Dsplus.session.id=").append(rmiSessionId)
			   .append(" -Dsplus.server.rmiport=").append(localRmiPort)
			   .append(' ').append(options).append(' ')
			   .append("com.dorvilix.splus.eclipse.SplusRemoteEclipseSessionImpl")
			   .append(" S_PROJ=\"").append(sproj).append("\"");
		} else {
	    	cmd.append(shome).append("/cmd/SESSION")
			   .append(" ").append(shome)
	    	   .append(" ").append(sproj)
	    	   .append(" ").append(InetAddress.getLocalHost().getHostAddress())
	    	   .append(" ").append(SplusRemoteEclipseSessionImpl.getRmiSessionId())
	    	   .append(" ").append(InetAddress.getLocalHost().getHostName())
	    	   .append(" ").append(localRmiPort)
	    	   .append(" false false -workbench")
			   .append(" S_PROJ=\"").append(sproj).append("\"")
			   .append(" &");
		}
		Runtime.getRuntime().exec(cmd.toString());
		// The new engine registers on the port some time after the launch, so the lookup is
		// tried once a second for up to a minute.
		for(int tries = 1; ; tries++) {
			try {
				resetRemoteExternalSplusConnection(InetAddress.getLocalHost().getHostName(), localRmiPort);
				break;
			} catch(NotBoundException | ConnectException e) {
				if(tries == 60)
					throw e;
				doWait(1000);
			}
		}
		// Overrides the remote-style description set by resetRemoteExternalSplusConnection, so
		// that propertyChange compares against the local form, which includes sproj and options.
		m_connectionDescription = getConnectionDescription(true, true);
	}

	/**
	 * Attempts to connect to the external S-PLUS session on the given machine using the 
	 * port number provided. 
	 * 
	 * @param server the machine running the S-PLUS session, represented by a String.
	 * @param remoteRmiPort the port number to use, represented by an int.
	 * 
	 */
	public void resetRemoteExternalSplusConnection(String server, int remoteRmiPort) throws Exception
	{
		SplusEclipseSession oldSession = m_splusSession;
		if(oldSession != null) {
			this.getOutputHandler().write("\n", false);
		}
		// The lookup happens before the old session quits. If it throws, the current session stays
		// connected.
		m_splusSession = (SplusEclipseSession) Naming.lookup(SplusRemoteEclipseSessionImpl.getRmiString(server, remoteRmiPort));
		// Quit the previous session, if any
		if(oldSession != null) {
			removeSplusWinSessionListener(oldSession, this);
			oldSession.writeSplusIn("q()");
		}
		m_connectionDescription = getConnectionDescription(true, false);
		m_isNonExternalConnection = false;
		engageSplusConnection();
		SplusSystem.setEngineQueryHandler(this);
		m_initializeOutputHandler = true;
	}

	protected void engageSplusConnection() {
		boolean serverBusy;
		boolean handlerNotNull;

		// Give the engine a moment before probing it
		doWait(50);
		// Polls every 50 ms with no retry limit while the engine reports busy, either through
		// SplusEngineBusyException or a "Result info is NULL" message. Any other failure is
		// printed and ends the wait.
		do {
			try {
				// See if engine is there
				m_splusSession.evalDataQuery("\n");
				serverBusy = false;
			} catch(Exception ex) {
				if("Result info is NULL".equals(ex.getMessage())) {
					serverBusy = true;
				} else if(ex instanceof SplusEngineBusyException) {
					serverBusy = true;
				} else {
					serverBusy = false;
				}
				if(!serverBusy) {
					// Print error
					ex.printStackTrace();
				}
			}
			if(serverBusy) {
				doWait(50);
			}
		} while(serverBusy);
		// Only a same-process engine on Windows must wait for a canvas handler. Every other case
		// passes on the first check.
		do {
			handlerNotNull = !(isNonExternalConnection() && m_isWindowsOS && SplusSystem.getCanvasHandler() == null);
			if(!handlerNotNull) {
				doWait(50);
			}
		} while(!handlerNotNull);
		// The GUI and the startup code come only after the engine answers, because startup code is
		// evaluated on the session.
		m_eclipseGui = new SplusEclipseGui();
		doStartupCode();
	}

	protected void createSplusSession() throws Exception
	{
		SplusEclipseSession tmpRef = m_splusSession;
		boolean useExternal = SplusConnectionPreferencePage.useExternal();
		boolean failedExternal = false;
		String errMessage = "";

		// For external connection, set Eclipse IDE remote or local accordingly
		if(useExternal) {
			boolean useLocal = SplusConnectionPreferencePage.useLocal();
			try {
				if(useLocal) {
					resetLocalExternalSplusConnection(SplusConnectionPreferencePage.getSproj(),
											SplusConnectionPreferencePage.getLocalRmiPort(),
											SplusConnectionPreferencePage.getOptions());
				} else {
					resetRemoteExternalSplusConnection(SplusConnectionPreferencePage.getServer(),
							SplusConnectionPreferencePage.getRemoteRmiPort());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				errMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
				failedExternal = true;
			}
		}

		// For same process connection or if external connection failed
		if(!useExternal || (failedExternal && tmpRef == null)) {
			if( localSameProcessConnectionRestart() ) {
				SplusEditorPlugin.getDefault().getWorkbench().restart();
				return;
			}
			resetSplusConnection(DefaultConnection.getShome(), SplusConnectionPreferencePage.getSproj());
		}

		// A failed external attempt leaves m_splusSession null only if no session existed before.
		// This restores the earlier session so callers keep a usable reference.
		if( m_splusSession == null ) {
			m_splusSession = tmpRef;
		}

		if(errMessage.length() != 0) {
			// The message is stored rather than shown. getOutputHandler writes it to the console
			// once and then clears it.
			m_connectionErrorString = "\nError creating connection: " + errMessage + "\n\n";
		}
	}

	// Sleeps for the given number of milliseconds, then yields.
	private void doWait(int duration) {
		try {
			Thread.sleep(duration);
			Thread.yield();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	// Runs the user's startup code, retrying while the engine is busy.
	private void doStartupCode() {
		boolean serverBusy;
		if(SplusPreferencePage.getDoStartupCode()) {
			String cmd = SplusPreferencePage.getStartupCode();
			// Retries only on SplusEngineBusyException. Other failures are printed and the startup
			// code is skipped.
			do {
				try {
					SplusDataResult dr = m_splusSession.evalDataQuery(cmd);
					if ( dr.hasError() ) {
						// A null shell lets the dialog open without a parent window.
						MessageDialog.openError(null, "Startup Code Error", dr.getError());
					}
					if( dr.hasOutput() ) {
						MessageDialog.openInformation(null, "Startup Code Output", dr.getOutput());
					}
					if( dr.hasWarning() ) {
						String[] warnings = dr.getWarning();
						StringBuffer msg = new StringBuffer();
						for ( int i = 0; i < warnings.length; i++ ) {
							msg.append(warnings[i] + "\n");
						}
						MessageDialog.openWarning(null, "Startup Code Warnings", msg.toString());
					}
					serverBusy = false;
				} catch (SplusEngineBusyException ex) {
					serverBusy = true;
				} catch (Exception ex) {
					serverBusy = false;
					ex.printStackTrace();
				}
			} while(serverBusy);
		}
	}

	@Override
	public void sendCmd(String commandLine) {
		getOutputHandler().reset();
		m_doc.executeSplusCommand(commandLine, this);
	}

	@Override
	public void openEditor(String filename) {
		String cmd = "Edit(\"" + escapeSpecialCharacters(filename) + "\")";
		SplusSystem.getEngineQueryHandler().processDataQuery(cmd);
	}

	public void flushOutputHandler() {
		getOutputHandler().flush();
	}

	/**
	 * Valid Results:
	 *  1. Workbench is Licensed: 					   	""
	 *  2. Missing WorkBench License: 				    "License checkout failed
	 * 										 			  for license key[s] SPlus_WB"
	 *  3. General License Errors:						"Splus Workbench Editor
	 * 								  		 			  License expired"
	 *  4. Cannot Connect to S-PLUS Engine:		  		"Connection could not be
	 *									  		 		  made to the engine"
	 *
	 *  5. No Product for which you are licensed: 		"Startup error: No
	 * 									   		    	  Product for which you
	 * 									   	     		  are licensed."
	 * @return String indicating result.
	 */
	@Override
	public String isWorkbenchLicensed() {
		// DefaultConnection responds that wb is licensed
		// client checks license from engine;
		boolean serverBusy;
		do {
			try {
				// See if engine is there
				m_splusSession.evalDataQuery("\n");
				serverBusy = false;
			} catch (SplusEngineBusyException ex) {
				serverBusy = true;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch(Exception ex) {
				// Any non-busy failure returns its message, which may be null. Only an empty
				// string means licensed.
				return ex.getMessage();
			}
		} while(serverBusy);
		return "";
	}

	/**
	 * Allow external connections to write to the engine.
	 *
	 * @param text
	 *            the text to be passed in to the engine
	 */
	public void writeEngineInput(String text) {
		try {
			m_splusSession.writeSplusIn(text);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A wrapper for the SplusEclipseSession.evalDataQuery method, since
	 * RemoteExceptions cannot be declared in an interface like:
	 * SplusEngineQueryHandler.
	 * 
	 * @return results of the S-PLUS command.
	 */
	public SplusDataResult doDataQuery(String query) throws SplusIncompleteExpressionException,
			SplusEngineBusyException, RemoteException {
		return m_splusSession.evalDataQuery(query);
	}

	public SplusDataResult doDataQueryWithOutput(String query) throws SplusIncompleteExpressionException,
			SplusEngineBusyException, RemoteException {
		return m_splusSession.evalDataQuery(query, true, true, true, true, false);
	}

	/**
	 * A wrapper for the SplusEclipseSession.evalDataQuery method, since
	 * RemoteExceptions cannot be declared in an interface like:
	 * SplusEngineQueryHandler.
	 * 
	 * @return results of the S-PLUS command.
	 */
	public SplusDataResult doDataQuery(String query, int evalMode)
			throws SplusIncompleteExpressionException,
			SplusEngineBusyException, RemoteException {
		return m_splusSession.evalDataQuery(query, evalMode);
	}

	/**
	 * Converts the doDataQuery() SplusIncompleteExpressionException,
	 * SplusEngineBusyException and RemoteException to return a null instead.
	 * 
	 * @param query
	 *            the query to be executed
	 * @return results of the S-PLUS command.
	 */
	public SplusDataResult processDataQuery(String query) {
		// Stays null if any of the three exceptions is caught.
		SplusDataResult result = null;
		try {
			result = doDataQuery(query);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SplusIncompleteExpressionException e) {
			e.printStackTrace();
		} catch (SplusEngineBusyException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Converts the doDataQuery() SplusIncompleteExpressionException,
	 * SplusEngineBusyException and RemoteException to return a null instead.
	 * 
	 * @param query
	 *            the query to be executed
	 * @return results of the S-PLUS query. If nothing was returned, or if an
	 *         Exception was caught, a null value will be returned instead.
	 */
	public SplusDataResult processDataQuery(String query, int evalMode) {
		SplusDataResult result = null;
		try {
			result = doDataQuery(query, evalMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SplusIncompleteExpressionException e) {
			e.printStackTrace();
		} catch (SplusEngineBusyException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This method is used for interaction with the engine via a dialog box,
	 * since the input needs to be sent on a different RMI channel to top of a
	 * previous eval call or evalInputLoop.
	 * 
	 * @param input
	 *            the command to be executed
	 */
	public void processDialogCommand(String input) {
		try {
			m_splusSession.writeSplusIn(input);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is to provide a mechanism for the engine to write to the
	 * console.
	 * 
	 * @param text
	 *            to be written to the console.
	 * @param isErr
	 *            indicates whether the string came from stdErr.
	 */
	public void writeEngineOutput(String text, boolean isErr) {
		getOutputHandler().write(text, isErr);
		m_doc.pollForOutput();
	}

	/**
	 * Run an Splus command, and halt if there are errors
	 * 
	 * @return true if the command ran without errors.
	 */
	public boolean processDataQuery(String query, IWorkbenchPartSite site, IAction action) {
		SplusDataResult result = processDataQuery(query);
		boolean ok = !handledError(result, site);
		if (ok && action != null) {
			action.run();
		}
		return ok;
	}

	/**
	 * If the SplusDataResult contains and error, return true and display the
	 * error.
	 * 
	 * @param result
	 *            that may or may not contain an error
	 * @param site
	 *            the workbenchpartsite to use for display the error
	 * @return true if an error was found and displayed, false if there was no
	 *         error.
	 */
	private boolean handledError(SplusDataResult result, IWorkbenchPartSite site) {
		Shell shell = site.getShell();
		return handledError(shell, result);
	}

	/**
	 * If the SplusDataResult contains and error, return true and display the
	 * error.
	 * 
	 * @param result
	 *            that may or may not contain an error
	 * @param shell
	 *            the shell to use for display the error
	 * @return true if an error was found and displayed, false if there was no
	 *         error.
	 */
	public static boolean handledError(Shell shell, SplusDataResult result) {
		// A null result counts as an error but shows no dialog. processDataQuery returns null
		// whenever the query threw.
		if (result == null) {
			return true;
		}

		String errorMessage = result.getError();
		if (errorMessage != null) {
			MessageDialog.openError(shell, "Error", errorMessage);
			return true;
		}
		return false;
	}

	public String[] processDataQueryAsStrings(String query, int evalMode) {
		SplusDataResult result = processDataQuery(query, evalMode);
		if (result != null) {
			try {
				return result.getStringData();
			} catch (SplusBadDataException e) {}
		}
		// Returns an empty array, never null, when the query failed or the data is not strings.
		return new String[0];
	}

	private boolean m_escape = false;
	private boolean m_escaped = false;

	public boolean escapeRequested() {
		return m_escape;
	}

	public boolean hasEscaped() {
		return m_escaped;
	}

	/**
	 * This only records the request. sendEscape clears it, and only after Interrupt succeeds. An
	 * endEval event clears both flags.
	 */
	public void setEscaped() {
		m_escape = true;
	}

	public void sendEscape() {
		try {
			m_splusSession.Interrupt();
			m_escaped = true;
			m_escape = false;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEngineBusy() {
		// Reads as wantsInput() || (began && !ended). A pending input request counts as busy
		// whatever the eval flags say.
		return wantsInput() || hasEvalBegan() && !hasEvalEnded();
	}

	private boolean m_noEval = false;
	public boolean noEval() {
		return m_noEval;
	}

	private boolean m_beginEval = false;
	public boolean hasEvalBegan() {
		return m_beginEval;
	}

	private boolean m_endEval = false;
	public boolean hasEvalEnded() {
		return m_endEval;
	}

	private boolean m_sendOutput = false;
	private boolean m_wantInput = false;
	public boolean wantsInput() {
		return m_wantInput;
	}

	private boolean m_gotInput = false;
	public boolean doQuit() {
		return m_doQuit;
	}

	private boolean m_doQuit = false;
	private static HashMap m_sessionListeners = new HashMap();


	public static void staticEventOccurred(SplusWinSessionEvent e) {
		NoConnection conn = SplusEditorPlugin.getDefault().getConnection();
		// Events are forwarded only while the plugin's connection is a DefaultConnection. The
		// static map then delivers them to listeners registered against remote sessions.
		if (conn instanceof DefaultConnection) {
			((DefaultConnection)conn).eventOccurred(e);
			Iterator i = m_sessionListeners.keySet().iterator();
			while (i.hasNext()) {
				SplusWinSessionListener listener = (SplusWinSessionListener)i.next();
				try {
					listener.eventOccurred(e);
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public void addSplusWinSessionListener(SplusWinSessionListener listener) {
		try {
			// Local sessions keep their own listener list. Remote sessions use the static map,
			// which is filled through staticEventOccurred. Adding the same listener twice has no
			// effect.
			boolean isRemote = m_splusSession.isRemote();
			if (!isRemote) {
				m_splusSession.addListener(listener);
			} else {
				if (m_sessionListeners.get(listener) == null) {
					m_sessionListeners.put(listener, listener);
				}
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
	public void removeSplusWinSessionListener(SplusWinSessionListener listener) {
		removeSplusWinSessionListener(m_splusSession, listener);
	}

	/** Removes the listener from the given session, e.g. the one being replaced. */
	private void removeSplusWinSessionListener(SplusEclipseSession session, SplusWinSessionListener listener) {
		try {
			boolean isRemote = session.isRemote();
			if (!isRemote) {
				session.removeListener(listener);
			} else {
				m_sessionListeners.remove(listener);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	public void eventOccurred(SplusWinSessionEvent e)
	{
		// A null event maps to -1 and clears every state flag. getHoverText relies on this to
		// start from a known state.
		switch (e == null ? -1 : e.getType())
		{
		case -1:// unknown
			m_beginEval = false;
			m_endEval = false;
			m_noEval = false;
			m_sendOutput = false;
			m_wantInput = false;
			m_doQuit = false;
			m_escape = false;
			m_escaped = false;
			break;
		case SplusWinSessionEvent.BEGIN_EVAL:
			m_beginEval = true;
			break;
		case SplusWinSessionEvent.END_EVAL:
			m_endEval = true;
			m_escape = false;
			m_escaped = false;
			break;
		case SplusWinSessionEvent.SENDING_TEXT_OUTPUT:
			m_sendOutput = true;
			break;
		case SplusWinSessionEvent.WAITING_FOR_TEXT_INPUT:
			m_wantInput = true;
			break;
		case SplusWinSessionEvent.RECEIVED_TEXT_INPUT:
			m_gotInput = true;
			break;
		case SplusWinSessionEvent.QUIT_PERFORMED:
			m_doQuit = true;
			break;
		case SplusWinSessionEvent.PARSE_FAIL:
		case SplusWinSessionEvent.PARSE_NOTHING:
		case SplusWinSessionEvent.PARSE_ERROR:
		case SplusWinSessionEvent.PARSE_INCOMPLETE:
			// no evaluation
			m_noEval = true;
			break;
		}
		// The flags are sticky until the next reset. For example, begin followed by end is not
		// busy, begin alone is busy, and any no-eval code forces not busy.
		boolean splusBusy = !m_noEval && m_beginEval && !m_endEval;
		SplusEditorPlugin.getDefault().setSplusBusy(splusBusy);
	}

	private Object m_syncObject = new Object();
	private boolean m_hasCanvas = false;
	public boolean hasCanvas() {
		return m_hasCanvas;
	}

	private Vector m_storedCanvas = new Vector();
	public void storeCanvas(SCanvas canvas)
	{
		// storeCanvas may run on another thread, so the list and m_hasCanvas change together under
		// one lock.
		synchronized(m_syncObject) {
			m_storedCanvas.add(canvas);
			m_hasCanvas = true;
		}
	}
	private SCanvas[] getCanvas()
	{
		SCanvas[] result;
		// Takes and empties the stored canvases in one step, so each canvas is shown exactly once.
		synchronized(m_syncObject) {
			result = new SCanvas[m_storedCanvas.size()];
			m_storedCanvas.toArray(result);
			m_storedCanvas.removeAllElements();
			m_hasCanvas = false;
		}
		return result;
	}
	public void showCanvas()
	{
		// The lock is held while displaying, so storeCanvas waits until every drained canvas has
		// been shown. The nested lock in getCanvas is reentrant.
		synchronized(m_syncObject) {
			SCanvas[] holders = getCanvas();
			for(int i=0; i<holders.length; i++) {
				m_eclipseGui.displaySWTCanvas(holders[i]);
			}
		}
	}

	/**
	 *
	 * @see com.dorvilix.splus.SplusEngineQueryHandler#escapeSpecialCharacters(java.lang.String)
	 */
	@Override
	public String escapeSpecialCharacters(String text) {
		return StringUtilities.escapeSpecialCharacters(text);
	}

	public void displayHelpView(String key) {
		String cmd = "help.start(view=\"" + key + "\")";
		processDataQuery(cmd);
	}

	public void displayHelpOnTopic(String id) {
		try {
			processDataQuery("help.start()");
			processDataQuery("displayJhelp(\"" + id + "\")");
		} catch (Exception e) {
			System.err.println("Could not enable HelpSet for " + id);
		}
	}

	public SplusHelpManagerInstance getHelpManagerInstance() {
		return null;
	}

	/**
	 *
	 * @see com.dorvilix.splus.SplusEngineQueryHandler#parseSplusString(java.lang.String)
	 */
	public String parseSplusString(String text) {
		try {
			int resCode = m_splusSession.parseSplusString(text);
			// Any other code, and any RemoteException, is reported as a complete expression.
			switch (resCode) {
			case SplusWinSessionEvent.PARSE_FAIL:
			case SplusWinSessionEvent.PARSE_ERROR:
				return FAILED_EXPRESSION;
			case SplusWinSessionEvent.PARSE_INCOMPLETE:
				return INCOMPLETE_EXPRESSION;
			case SplusWinSessionEvent.PARSE_CONTINSTR:
				return INCOMPLETE_STRING;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return COMPLETE_EXPRESSION;
	}

	@Override
	public String getHoverText(String text) {
		// Falls back to the inherited hover text when the engine is busy or on any failure,
		// including an empty result array.
		if(!isEngineBusy()) {
			try {
				eventOccurred(null);
				// get hover text through eclipse.internal.get.hover()
				String cmd = "eclipse.internal.get.hover(\"" + text + "\")";
				SplusDataResult result = m_splusSession.evalDataQuery(cmd, true, true, false, false, false);
				return result.getStringData()[0];
			} catch (Exception e) {}
		}
		return super.getHoverText(text);		
	}

	public void copyFile(String from, String to) throws RemoteException, FileNotFoundException, IOException {
		// Reads the file through the session, so "from" is resolved on the engine side and "to" on
		// the local side.
		RemoteFileInputStream in = new RemoteFileInputStream(from, m_splusSession);
		try {
			FileOutputStream fout = new FileOutputStream(to);
			try {
				FileUtilities.transferBytes(in, fout);
				fout.flush();
			} finally {
				fout.close();
			}
		} finally {
			in.close();
		}
	}
}
