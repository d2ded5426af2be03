/*
 * Builds command strings for remote server operations: run code, query one job or all jobs,
 * upload, download, and list a folder. It sends them through the plugin's current connection and
 * turns the replies into Java values. Each operation joins fixed fragments from UiProperties with
 * escaped arguments and sends the text only when the connection is a DefaultConnection. Errors and
 * warnings go to the caller's handler before any data is read. Server locations and the user name
 * are kept in a lazily created dialog-settings section. sendOutputToWorkbench shows formatted
 * results in the console or the output view, following a preference.
 */
package com.dorvilix.splus.eclipse.server.util;

import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusStringDataResult;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.packages.SplusInstallLoadUpdatePackagesDialog;
import com.dorvilix.splus.eclipse.preferences.SplusPreferencePage;
import com.dorvilix.splus.eclipse.server.UiProperties;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class RemoteUtils {
	
	private static final String REMOTE_SETTINGS = "remoteSettings";
	private static final String SERVER_LOCATION = "com.dorvilix.splus.eclipse.server.remote";
	private static final String USERNAME = "com.dorvilix.splus.eclipse.server.username";
	
	private static IDialogSettings g_settings = null;
	
	/**
	 * The first call finds the "remoteSettings" section of the plugin's dialog settings, creating
	 * it if absent. The section is cached in g_settings, so every later read and write goes to
	 * that one object.
	 */
	private static IDialogSettings getDialogSettings(){
		if (g_settings == null){
			IDialogSettings main = SplusEditorPlugin.getDefault().getDialogSettings();
			g_settings = main.getSection(REMOTE_SETTINGS);
			if (g_settings == null){
				g_settings = main.addNewSection(REMOTE_SETTINGS);
			}
		}
		return g_settings;
	}
	public static String getDialogSetting(String key){
		return getDialogSettings().get(key);
	}
	public static void setDialogSetting(String key, String value){
		getDialogSettings().put(key, value);
	}
	
	public static void saveServerLocations(Combo c){
		// Delegates to the package dialog's combo helper, storing the combo's entries under
		// SERVER_LOCATION in the remote section.
		SplusInstallLoadUpdatePackagesDialog.saveComboFromSettings(c, getDialogSettings(), SERVER_LOCATION);
	}
	public static void loadServerLocations(Combo c){
		// Refills the combo from whatever the save helper stored under the same key.
		SplusInstallLoadUpdatePackagesDialog.loadComboFromSettings(c, getDialogSettings(), SERVER_LOCATION);
	}
	public static void saveUserName(Text t){
		getDialogSettings().put(USERNAME, t.getText());
	}
	public static void loadUserName(Text t){
		// With no stored name the field is set to an empty string rather than receiving null.
		String val = getDialogSettings().get(USERNAME);
		if (val == null) val="";
		t.setText(val);
	}
		
	/**
	 * Marker strings are read from the bundle when the class initializes. RemoteResults uses them
	 * to frame the header and split the server output. A missing key would turn a marker into
	 * "!key!".
	 */
	static final String REMOTE_DECLARATION = UiProperties.getString("RemoteUtils.ServerJobPrefix");
	static final String EXECUTION_DEMARCATION = UiProperties.getString("RemoteUtils.ServerExecutionDemarcation");
	static final String STARTUP_DEMARCATION = UiProperties.getString("RemoteUtils.ServerStartupDemarcation");
	
	static final String REMOTE_DEMARCATION = UiProperties.getString("RemoteUtils.ServerOutputDemarcation");
	static final String REMOTE_DEMARCATION_END = UiProperties.getString("RemoteUtils.Demarcation");
	/**
	 * Prefix and suffix surround submitted code so the server returns both output and value.
	 * unwrapSplusCodeToRetrieveOutputAndReturnValue strips them again by their lengths.
	 */
	private static final String SOURCE_PREFIX = UiProperties.getString("RemoteUtils.SplusFunction_SourcePrefix");
	private static final String SOURCE_SUFFIX = UiProperties.getString("RemoteUtils.SplusFunction_SourceSuffix");
	
	/**
	 * Returns true only when the result carries an error, which tells callers to skip reading
	 * data. Warnings go to the handler but still return false, so the caller goes on. When an
	 * error is present, any warnings are not passed on.
	 */
	private static boolean handleErrorsAndWarnings(SplusDataResult data, SplusErrorWarningHandler handler){
		boolean rv = false;
		if (data.hasError()){
			handler.handleSplusError(data);
			rv = true;
		} else if (data.hasWarning()){
			handler.handleSplusWarnings(data);
		}
		return rv;
	}

	/**
	 * Changes file separators to '/'.
	 */
	private static String useSplusPathSeparator(final String path)
	{
		// The regex "\\\\" matches one backslash, so "C:\dir\f.txt" becomes "C:/dir/f.txt".
		return path.replaceAll("\\\\", "/").replace('\\', '/');
	}

	/**
	 * Wraps the escaped code between the source prefix and suffix.
	 */
	protected static String wrapSplusCodeToRetrieveOutputAndReturnValue(final String a_code, final NoConnection a_connection)
	{
		return SOURCE_PREFIX + a_connection.escapeSpecialCharacters(a_code) + SOURCE_SUFFIX;
	}

	/**
	 * If the code starts with the prefix, the prefix is cut off along with as many trailing
	 * characters as the suffix has. The escaping added when wrapping stays in the text. The code
	 * must not be null, which RemoteResults checks before calling.
	 */
	protected static String unwrapSplusCodeToRetrieveOutputAndReturnValue(final String a_code)
	{
		String result = a_code;

		if (result.startsWith(SOURCE_PREFIX)) {
			result = result.substring(SOURCE_PREFIX.length(), result.length() - SOURCE_SUFFIX.length());
		}

		return result;
	}

	public static RemoteResults runRemotely(String server, 
			String username, 
			String password, 
			String code,
			boolean async,
			SplusErrorWarningHandler handler){

		NoConnection connection = SplusEditorPlugin.getDefault().getConnection();

		// The user code is escaped once inside the wrapper. The wrapped string is then inserted
		// into the command as is, while the server, user name and password are escaped here.
		final String wrappedCode = wrapSplusCodeToRetrieveOutputAndReturnValue(code, connection);

		String splusCode =
			UiProperties.getString("RemoteUtils.SplusFunction_ExpressionService_Call_Server") +
			connection.escapeSpecialCharacters(server) +
			UiProperties.getString("RemoteUtils.SplusFunction_ExpressionService_Username") +
			connection.escapeSpecialCharacters(username) +
			UiProperties.getString("RemoteUtils.SplusFunction_ExpressionService_Password") +
			connection.escapeSpecialCharacters(password) +
			UiProperties.getString("RemoteUtils.SplusFunction_ExpressionService_ExpressionString") +
			wrappedCode +
			UiProperties.getString("RemoteUtils.SplusFunction_ExpressionService_Async") +
			(async ? UiProperties.getString("RemoteUtils.SplusTrue") : UiProperties.getString("RemoteUtils.SplusFalse")) + 
			UiProperties.getString("RemoteUtils.SplusFunction_ExpressionService_Suffix");

		RemoteResults rv = null;
		// Only a DefaultConnection can process the query. Any other connection, or an error
		// reported by the handler check, leaves the result null.
		if (connection instanceof DefaultConnection){
			SplusDataResult result = ((DefaultConnection)connection).processDataQuery(splusCode);
			if (handleErrorsAndWarnings(result, handler) == false){
				rv = new RemoteResults(result);
			}
		}

		return rv;
	}

	/**
	 * Asks the server about one job by id. It builds the command the same way as runRemotely and
	 * parses the reply as one record starting at index 0. It returns null when no query can be
	 * sent or the reply has an error.
	 */
	public static RemoteResults queryServer(String server, 
			String username, 
			String password, 
			String jobId,
			SplusErrorWarningHandler handler){

		NoConnection connection = SplusEditorPlugin.getDefault().getConnection();

		String splusCode =
			UiProperties.getString("RemoteUtils.SplusFunction_QueryExpressionService_Call_Server") +
			connection.escapeSpecialCharacters(server) +
			UiProperties.getString("RemoteUtils.SplusFunction_QueryExpressionService_Username") +
			connection.escapeSpecialCharacters(username) +
			UiProperties.getString("RemoteUtils.SplusFunction_QueryExpressionService_Password") +
			connection.escapeSpecialCharacters(password) +
			UiProperties.getString("RemoteUtils.SplusFunction_QueryExpressionService_JobId") +
			connection.escapeSpecialCharacters(jobId) +
			UiProperties.getString("RemoteUtils.SplusFunction_QueryExpressionService_Suffix");

		RemoteResults rv = null;
		if (connection instanceof DefaultConnection){
			SplusDataResult result = ((DefaultConnection)connection).processDataQuery(splusCode);
			if (handleErrorsAndWarnings(result, handler) == false){
				rv = new RemoteResults(result);
			}
		}
		return rv;
	}

	/**
	 * Lists every job for the account. The reply is a count followed by ten strings per job,
	 * parsed by getRemoteResults. Unlike the single-job query, this returns an empty list, not
	 * null, when nothing is sent or an error occurs.
	 */
	public static List<RemoteResults> queryServer(String server, 
			String username, 
			String password, 
			SplusErrorWarningHandler handler) throws SplusBadDataException{

		NoConnection connection = SplusEditorPlugin.getDefault().getConnection();

		String splusCode = 
			UiProperties.getString("RemoteUtils.SplusFunction_GetJobs_Call_Server") +
			connection.escapeSpecialCharacters(server) +
			UiProperties.getString("RemoteUtils.SplusFunction_GetJobs_Username") +
			connection.escapeSpecialCharacters(username) +
			UiProperties.getString("RemoteUtils.SplusFunction_GetJobs_Password") +
			connection.escapeSpecialCharacters(password) +
			UiProperties.getString("RemoteUtils.SplusFunction_GetJobs_Suffix");
		
		List<RemoteResults> r = new LinkedList<RemoteResults>();

		if (connection instanceof DefaultConnection){
			SplusDataResult result = ((DefaultConnection)connection).processDataQuery(splusCode);
			if (handleErrorsAndWarnings(result, handler) == false){
				// getStringData can throw SplusBadDataException, which propagates to the caller.
				RemoteResults[] rr = RemoteResults.getRemoteResults(result.getStringData());
				for(int i = 0; i < rr.length; i++){
					r.add(rr[i]);
				}
			}
		}
		return r;
	}

	/**
	 * Uploads localLoc to remoteDest. Both paths get forward slashes before escaping. The outcome
	 * is the first boolean of the reply, and false when no query is sent or an error is reported.
	 */
	public static boolean uploadFile(String server, 
			String username, 
			String password, 
			String remoteDest, 
			String localLoc, 
			SplusErrorWarningHandler handler) throws SplusBadDataException
	{

		NoConnection connection = SplusEditorPlugin.getDefault().getConnection();

		String splusCode = 
			UiProperties.getString("RemoteUtils.SplusFunction_UploadFile_Call_Server") +
			connection.escapeSpecialCharacters(server) +
			UiProperties.getString("RemoteUtils.SplusFunction_UploadFile_Username") +
			connection.escapeSpecialCharacters(username) +
			UiProperties.getString("RemoteUtils.SplusFunction_UploadFile_Password") +
			connection.escapeSpecialCharacters(password) +
			UiProperties.getString("RemoteUtils.SplusFunction_UploadFile_RemoteDest") +
			connection.escapeSpecialCharacters(useSplusPathSeparator(remoteDest)) +
			UiProperties.getString("RemoteUtils.SplusFunction_UploadFile_LocalLoc") +
			connection.escapeSpecialCharacters(useSplusPathSeparator(localLoc)) +
			UiProperties.getString("RemoteUtils.SplusFunction_UploadFile_Suffix");

		boolean rv = false;
		if (connection instanceof DefaultConnection){
			SplusDataResult result = ((DefaultConnection)connection).processDataQuery(splusCode);
			if (handleErrorsAndWarnings(result, handler) == false){
				// Assumes the reply holds at least one boolean; an empty boolean array would
				// throw.
				rv = result.getBooleanData()[0];
			}
		}
		return rv;
	}
	/**
	 * Mirrors uploadFile in the other direction: remote path, then local destination, with the
	 * same path handling and boolean result.
	 */
	public static boolean downloadFile(String server, 
			String username, 
			String password, 
			String remoteLoc, 
			String localDest, 
			SplusErrorWarningHandler handler) throws SplusBadDataException{

		NoConnection connection = SplusEditorPlugin.getDefault().getConnection();

		String splusCode =
			UiProperties.getString("RemoteUtils.SplusFunction_DownloadFile_Call_Server") +
			connection.escapeSpecialCharacters(server) +
			UiProperties.getString("RemoteUtils.SplusFunction_DownloadFile_Username") +
			connection.escapeSpecialCharacters(username) +
			UiProperties.getString("RemoteUtils.SplusFunction_DownloadFile_Password") +
			connection.escapeSpecialCharacters(password) +
			UiProperties.getString("RemoteUtils.SplusFunction_DownloadFile_RemoteLoc") +
			connection.escapeSpecialCharacters(useSplusPathSeparator(remoteLoc)) +
			UiProperties.getString("RemoteUtils.SplusFunction_DownloadFile_LocalDest") +
			connection.escapeSpecialCharacters(useSplusPathSeparator(localDest)) +
			UiProperties.getString("RemoteUtils.SplusFunction_DownloadFile_Suffix");

		boolean rv = false;
		if (connection instanceof DefaultConnection){
			SplusDataResult result = ((DefaultConnection)connection).processDataQuery(splusCode);
			if (handleErrorsAndWarnings(result, handler) == false){
				rv = result.getBooleanData()[0];
			}
		}
		return rv;
	}
	/**
	 * Returns the names listed by the server for remoteLoc, or null when no query is sent or an
	 * error is reported.
	 */
	public static String[] getFolderContents(String server, 
			String username, 
			String password, 
			String remoteLoc,
			SplusErrorWarningHandler handler) throws SplusBadDataException{
		NoConnection connection = SplusEditorPlugin.getDefault().getConnection();

		String splusCode =
			UiProperties.getString("RemoteUtils.SplusFunction_GetFolderContents_Call_Server") +
			connection.escapeSpecialCharacters(server) +
			UiProperties.getString("RemoteUtils.SplusFunction_GetFolderContents_Username") +
			connection.escapeSpecialCharacters(username) +
			UiProperties.getString("RemoteUtils.SplusFunction_GetFolderContents_Password") +
			connection.escapeSpecialCharacters(password) +
			UiProperties.getString("RemoteUtils.SplusFunction_GetFolderContents_RemoteLoc") +
			connection.escapeSpecialCharacters(useSplusPathSeparator(remoteLoc)) +
			UiProperties.getString("RemoteUtils.SplusFunction_GetFolderContents_Suffix");
		
		String[] rv = null;
		if (connection instanceof DefaultConnection){
			SplusDataResult result = ((DefaultConnection)connection).processDataQuery(splusCode);
			if (handleErrorsAndWarnings(result, handler) == false){
				if (result instanceof SplusStringDataResult){
					rv = result.getStringData();
				} else if (result.getClass().equals(SplusDataResult.class)){
					rv = new String[0];
				} else {
					throw new SplusBadDataException(UiProperties.getString("RemoteUtils.SplusQueryProducedNoStringResults"));
				}
			}
		}
		return rv;
	}

	public static void sendOutputToWorkbench(final String remoteResult)
	{
	    // A null result does nothing, including not switching views.
	    if(null != remoteResult) {
	        // Defines which view to show output to
	        final boolean sendRunOutputToConsole = SplusPreferencePage.getSendRunOutputToConsole();
	        if (sendRunOutputToConsole)
	        {
	            // Example: "a\nb" becomes "\na\nb\n\n". split drops the trailing empty strings,
	            // giving "", "a", "b", and each gets its newline back: "\n", "a\n", "b\n".
	            final String myString = "\n" + remoteResult + "\n\n";

				String[] outputLines = myString.split("\n");
				for(int i = 0; i < outputLines.length; i++) {
					outputLines[i] = outputLines[i] + "\n";
				}
				
		        final ConsoleHistoryDocument consoleDocument =
		                SplusEditorPlugin.getDefault().getConsoleDocument();
				consoleDocument.addOutputLines(outputLines);
	            consoleDocument.getAndDisplayOutput();
	        }
	        else
	        {
			    final AbstractDocument document =
			        SplusEditorPlugin.getDefault().getOutputDocument();
			    try {
			        int startPos = 0;
			        int replaceLength = 0;

			        // The property must be exactly "T" to append. With a 40-character document,
			        // appending calls replace(40, 0, text) and the default calls replace(0, 40,
			        // text), replacing everything.
			        final String cumulative = System.getProperty("cummulative.output.view");
			        if(cumulative != null && cumulative.equals("T")) {
			            startPos = document.getLength();
			        }
			        else {
			            replaceLength = document.getLength();
			        }

			        document.replace(startPos, replaceLength, remoteResult);
			    }
			    catch (BadLocationException e) {
			        e.printStackTrace();
			    }
	        }
		    
			// After writing, the view matching the chosen destination is brought forward. Without
			// an active window the text is still written but no view is opened.
			final IWorkbenchWindow window =
				SplusEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();

			if(window != null) {
				try {
		            if (sendRunOutputToConsole)
		            {
			            window.getActivePage().showView("org.eclipse.ui.console.ConsoleView");
		            }
		            else
		            {
						window.getActivePage().showView("com.dorvilix.splus.eclipse.views.OutputView");
		            }
				}
				catch (PartInitException e) {
				    e.printStackTrace();
				}
			}
	    }
	}
}
