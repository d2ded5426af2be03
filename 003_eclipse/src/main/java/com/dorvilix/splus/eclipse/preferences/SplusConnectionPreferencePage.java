/*
 * Builds the S-PLUS connection preference page and gives static access to the saved connection
 * settings. The user picks one of two modes: run the connection inside the Workbench process, or
 * run it in an external process that is either local or remote. The radio buttons themselves are
 * not field editors; restoreConnectionInfo loads them from the store, saveConnectionInfo writes
 * them back, and handleEvent turns each mode's text fields on or off. On OK, saveConnectionInfo
 * runs before the field editors are stored. A successful save then flips a marker preference so
 * that listeners notice the change.
 */
package com.dorvilix.splus.eclipse.preferences;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SplusConnectionPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, Listener
{
	private static String USE_EXTERNAL_PROCESS = "external.process"; // anything not here is default Workbench process
	private static String LOCAL = "local.process"; // anything not here is default remote process (no rmi primary)
	
	private static String SHOME = "splus.shome";
	private static String SPROJ = "splus.sproj";
	private static String SERVER = "server";
	private static String LOCAL_PORT = "local.rmi.port";
	private static String REMOTE_PORT = "remote.rmi.port";
	private static String OPTIONS = "startup.options";
	
	/**
	 * Only performOk writes this key, and it flips it on every successful save so the value always
	 * changes; listeners use isRelevantProperty to spot it.
	 */
	private static String ALL_CHANGES_IN = "changed"; 
	/**
	 * No default is registered for this key, so isResetForced reads false until setResetForced
	 * stores a value.
	 */
	private static String FORCED_RESET = "forced.reset"; 
	
	/**
	 * Static because the static getters check it: it is set by the first page constructed, whether
	 * the Workbench builds it or a getter does.
	 */
	private static boolean m_defaultsCreated = false;

	private Button m_sameProcess;
	private Button m_externalProcess;
	
	private Button m_localExternalProcess;
	private Button m_remoteExternalProcess;

	private Text m_sprojText;	
	private Text m_serverText;
	private Text m_localPortText;
	private Text m_remotePortText;
	private Text m_optionsText;
	private Text m_externalSprojText;
			 
	public SplusConnectionPreferencePage() 
	{
		super(GRID);
		// The store must be set before initializeDefaults, which writes its defaults into
		// getPreferenceStore().
		setPreferenceStore(SplusEditorPlugin.getDefault().getPreferenceStore());
		setDescription("S-PLUS Connection options");
		initializeDefaults();
	}
	
	public static boolean isRelevantProperty(String name)
	{
		return name.equals(ALL_CHANGES_IN) || name.equals(FORCED_RESET);
	}
	
	public static boolean isResetForced()
	{
		return SplusEditorPlugin.getDefault().getPreferenceStore().getBoolean(FORCED_RESET);		
	}
	
	public static void setResetForced(boolean b)
	{
		SplusEditorPlugin.getDefault().getPreferenceStore().setValue(FORCED_RESET, b);		
	}

	
	public static boolean useExternal()
	{
		// The page is constructed only for its side effect of registering defaults, so the first
		// read before the page was ever opened still gets a default value; the same guard appears
		// in every getter below.
		if (!m_defaultsCreated) new SplusConnectionPreferencePage();
		return SplusEditorPlugin.getDefault().getPluginPreferences().getBoolean(USE_EXTERNAL_PROCESS);
	}
	
	public static boolean useLocal()
	{
		if (!m_defaultsCreated) new SplusConnectionPreferencePage();
		return SplusEditorPlugin.getDefault().getPluginPreferences().getBoolean(LOCAL);

	}
	
	public static String getSproj()
	{
		if (!m_defaultsCreated) new SplusConnectionPreferencePage();
		return SplusEditorPlugin.getDefault().getPluginPreferences().getString(SPROJ);
	}
	
	public static String getServer()
	{
		if (!m_defaultsCreated) new SplusConnectionPreferencePage();
		return SplusEditorPlugin.getDefault().getPluginPreferences().getString(SERVER);
	}
	
	public static String getOptions()
	{
		if (!m_defaultsCreated) new SplusConnectionPreferencePage();
		return SplusEditorPlugin.getDefault().getPluginPreferences().getString(OPTIONS);
	}
	
	public static int getLocalRmiPort()
	{
		if (!m_defaultsCreated) new SplusConnectionPreferencePage();
		return SplusEditorPlugin.getDefault().getPluginPreferences().getInt(LOCAL_PORT);
	}

	public static int getRemoteRmiPort()
	{
		if (!m_defaultsCreated) new SplusConnectionPreferencePage();
		return SplusEditorPlugin.getDefault().getPluginPreferences().getInt(REMOTE_PORT);
	}
	
	
	
		
	/**
	 * Registers the fallback values that the getters and performDefaults rely on; the SHOME and
	 * SPROJ defaults come from DefaultConnection. Both processes start enabled as local and not
	 * external, so a fresh install runs inside the Workbench.
	 */
	protected void initializeDefaults() 
	{
		IPreferenceStore store = getPreferenceStore();

		store.setDefault(USE_EXTERNAL_PROCESS, false);
		store.setDefault(LOCAL, true);
		
		store.setDefault(SHOME, DefaultConnection.getShome());
		store.setDefault(SPROJ, DefaultConnection.getSproj());
		store.setDefault(SERVER, "");
		// 1099 is the standard RMI registry port, used for both the local and the remote
		// connection.
		store.setDefault(LOCAL_PORT, 1099);
		store.setDefault(REMOTE_PORT, 1099);
		store.setDefault(OPTIONS, "");
		
		store.setDefault(ALL_CHANGES_IN, false);
		
		m_defaultsCreated = true;
	}
	
	protected void createFieldEditors() {
	
		Composite parent = getFieldEditorParent();
		parent.setLayout(new GridLayout(2, false));

		GridData spanBothCols = new GridData(GridData.FILL_HORIZONTAL);
		spanBothCols.horizontalSpan = 2;

		GridData hangOverStop = new GridData(GridData.FILL_BOTH);
		hangOverStop.horizontalSpan = 2;
		hangOverStop.horizontalIndent = 25;

		GridData indent = new GridData(GridData.FILL_HORIZONTAL);
		indent.horizontalIndent = 25;
		
		m_sameProcess = new Button(parent, SWT.RADIO);
		m_sameProcess.setLayoutData(spanBothCols);
					
		// The Workbench-process SPROJ editor sits in its own composite so it can be indented under
		// its radio button while the page grid has two columns.
		Composite sproj = new Composite(parent, SWT.NONE);
		StringFieldEditor sprojEditor = new StringFieldEditor(SPROJ, "S-PLUS Project startup location", sproj);
		m_sprojText = sprojEditor.getTextControl(sproj);
		addField(sprojEditor);
		sproj.setLayoutData(indent);

		m_externalProcess = new Button(parent, SWT.RADIO);
		GridData spanBothColsExternal = new GridData(GridData.FILL_HORIZONTAL);
		spanBothColsExternal.horizontalSpan = 2;
		m_externalProcess.setLayoutData(spanBothColsExternal);
		// The external composite spans both columns with a 25-pixel indent, so the local and
		// remote options nest under the external radio button.
		Composite connectionRadios = createExternalProcessComposite(parent);
		connectionRadios.setLayoutData(hangOverStop);
		
			
		m_sameProcess.setText("Start S-PLUS Connection in the Workbench process");
		m_externalProcess.setText("Start S-PLUS Connection in an external process");
		
		m_sameProcess.addListener(SWT.Selection, this);
		m_externalProcess.addListener(SWT.Selection, this);
		
		// The radios are set from the store first; handleEvent(null) then sets the starting
		// enablement, because handleEvent reads only the radio selections and never its event
		// argument.
		restoreConnectionInfo();
		handleEvent(null);
	}
	
	private Composite createExternalProcessComposite(Composite parent)
	{
		GridData indent = new GridData(GridData.FILL_HORIZONTAL);
		indent.horizontalIndent = 25;

		
		Composite parentComp = new Composite(parent, SWT.NONE);
		parentComp.setLayout(new GridLayout(1, false));	
		
		m_localExternalProcess = new Button(parentComp, SWT.RADIO);
		Composite local = createLocalExternalProcessComposite(parentComp);		
		m_remoteExternalProcess = new Button(parentComp, SWT.RADIO);
		Composite remote = createRemoteExternalProcessComposite(parentComp);	
		
		m_localExternalProcess.setText("Local Connection");
		m_remoteExternalProcess.setText("Remote Connection");
		
		local.setLayoutData(indent);
		remote.setLayoutData(indent);
		
		m_localExternalProcess.addListener(SWT.Selection, this);
		m_remoteExternalProcess.addListener(SWT.Selection, this);
		
		return parentComp;
	}


	/**
	 * This second SPROJ editor is bound to the same key as the one in createFieldEditors, so the
	 * page has two editors for one preference; saveConnectionInfo copies text between them to keep
	 * them equal.
	 */
	private Composite createLocalExternalProcessComposite(
			Composite parent) 
	{
		Composite local = new Composite(parent, SWT.NONE);
		local.setLayout(new GridLayout(2, false));
		
		StringFieldEditor sprojEditor = new StringFieldEditor(SPROJ, "S-PLUS Project startup location", local);
		m_externalSprojText = sprojEditor.getTextControl(local);
		addField(sprojEditor);
		
		// IntegerFieldEditor rejects text that is not an integer, so the page cannot be stored
		// with a non-numeric port.
		StringFieldEditor portEditor = new IntegerFieldEditor(LOCAL_PORT, "RMI Port", local);
		m_localPortText = portEditor.getTextControl(local);
		addField(portEditor);
		
		StringFieldEditor optionsEditor = new StringFieldEditor(OPTIONS, "S-PLUS Startup Options", local);
		m_optionsText = optionsEditor.getTextControl(local);
		addField(optionsEditor);	
		
		return local;
	}

	private Composite createRemoteExternalProcessComposite(
			Composite parent) 
	{
		Composite remote = new Composite(parent, SWT.NONE);
		remote.setLayout(new GridLayout(2, false));
		
		StringFieldEditor serverEditor = new StringFieldEditor(SERVER, "Server", remote);
		m_serverText = serverEditor.getTextControl(remote);
		addField(serverEditor);
		
		StringFieldEditor portEditor = new IntegerFieldEditor(REMOTE_PORT, "RMI Port", remote);
		m_remotePortText = portEditor.getTextControl(remote);
		addField(portEditor);
		
		return remote;
	}
	
	
	
	/**
	 * The first SPROJ text is enabled only when external is off.
	 * Server and remote port need external plus remote; the other fields need external plus local.
	 */
	public void handleEvent(Event event) {
		
		boolean isExternal = m_externalProcess.getSelection();
		boolean isRemote = m_remoteExternalProcess.getSelection();

		m_sprojText.setEnabled(!isExternal);

		m_serverText.setEnabled(isExternal && isRemote);
		m_remotePortText.setEnabled(isExternal && isRemote);
		
		m_externalSprojText.setEnabled(isExternal && !isRemote);
		m_localPortText.setEnabled(isExternal && !isRemote);
		m_optionsText.setEnabled(isExternal && !isRemote);
	}
	
	public void init(IWorkbench workbench) {}

	/** 
	 * Check to see if a workbench restart is needed.
	 * If so ask the user whether it should be done.
	 * 
	 * @return	Returns false if the workbench needed to be restarted, but
	 *  		the user declined; true otherwise.
	 */
	public static boolean checkForRestartNeeded(Shell shell)
	{
		if (DefaultConnection.localSameProcessConnectionRestart())
		{
			boolean restart = MessageDialog.openQuestion(shell, 
					"Restart Required", 
					"A previous connection to the S-PLUS engine has been established within\n"
					+"the Workbench's process.  To create a another connection within this\n"
					+"process requires a restart of the Workbench.\n\n"
					+"Click Yes to restart the Workbench in this configuration.\n"
					+"Click No to go back to the S-PLUS Connection Preference Page.");
			if (restart) return true;
			return false;
		}
		
		return true;
	}

	
	/**
	 * Returns false, leaving the store untouched, when a restart is needed and the user declines
	 * it; otherwise it stores the mode radios and syncs the two SPROJ fields. It reads the old
	 * mode through useExternal, which reads the plugin preferences rather than getPreferenceStore.
	 */
	private boolean saveConnectionInfo()
	{

		IPreferenceStore store = this.getPreferenceStore();
			
		boolean oldExternal = useExternal();
		
		boolean newExternal = m_externalProcess.getSelection();
		
		// Both paths are normalized before comparing, so "C:\Proj" and "c:/proj" count as the same
		// location.
		String sproj = m_sprojText.getText().replace('\\', '/').toLowerCase();
		String oldsproj = getSproj().replace('\\', '/').toLowerCase();

		// The restart dialog is consulted only when this is false, meaning the new mode is the
		// Workbench process and either the old mode was external or the project location changed.
		// For example, going from external to Workbench asks, while staying in Workbench with the
		// same location does not.
		boolean restartNeededChange = newExternal || (!oldExternal && sproj.equals(oldsproj));

		// if the restart is needed and the user does not
		// want to do it, do not change anything in preferences
		// and no need to save, leave the radio button
		// defaulting to the state at the time the
		// connection preference page was entered.
		if ( !restartNeededChange && !checkForRestartNeeded(getShell()) )
		{
			return false;
		}
		
		// LOCAL is stored from the local radio even when the Workbench mode is chosen, so the
		// local or remote choice is kept for later.
		store.setValue(USE_EXTERNAL_PROCESS, newExternal);
		store.setValue(LOCAL, m_localExternalProcess.getSelection());
		// The field from the chosen mode overwrites the other one, so both editors bound to SPROJ
		// hold the same text when super.performOk stores them. Without this copy, whichever editor
		// stored last would decide the value.
		if (newExternal) m_sprojText.setText(m_externalSprojText.getText());
		else m_externalSprojText.setText(m_sprojText.getText());
		
		return true;
	}
	
	/**
	 * The two radio groups are set as complementary pairs, so exactly one button in each group is
	 * selected.
	 */
	private void restoreConnectionInfo(boolean externalProcess, boolean isLocal)
	{
		m_externalProcess.setSelection(externalProcess);
		m_sameProcess.setSelection(!externalProcess);
		
		m_localExternalProcess.setSelection(isLocal);
		m_remoteExternalProcess.setSelection(!isLocal);
	}
	
	private void restoreConnectionInfo()
	{
		IPreferenceStore store = getPreferenceStore();
		restoreConnectionInfo(store.getBoolean(USE_EXTERNAL_PROCESS), store.getBoolean(LOCAL));
	}
	
	private void restoreDefaultConnectionInfo()
	{
		IPreferenceStore store = getPreferenceStore();
		restoreConnectionInfo(store.getDefaultBoolean(USE_EXTERNAL_PROCESS), store.getDefaultBoolean(LOCAL));
	}
	
	/**
	 * The connection info is saved first; if the user declines a needed restart, the field editors
	 * are not stored and the page stays open.
	 */
	public boolean performOk()
	{		
		boolean save = saveConnectionInfo();
		save = save && super.performOk();
		if (save)
		{
			// set the prefered values, will give a token propertyChange
			IPreferenceStore store = this.getPreferenceStore();
			// Flipping the marker, rather than setting a fixed value, guarantees a change event
			// after every successful OK, even when no other value changed.
			store.setValue(ALL_CHANGES_IN, !store.getBoolean(ALL_CHANGES_IN));
		}
		return save; 
	}
	
	public void performApply()
	{		
		// super.performApply calls performOk, which saves the connection info and the field editors.
		super.performApply();
	}
	
	/**
	 * The radios are reset and the enablement refreshed before the superclass reloads the field
	 * editors' default values.
	 */
	public void performDefaults()
	{
		restoreDefaultConnectionInfo();
		handleEvent(null);
		super.performDefaults();
	}
}
