/*
 * Builds the workbench preference page for startup code, the PDF viewer path, Java graph
 * integration, where Run output goes, and the package repository combo, all backed by the plugin's
 * preference store. The static getters give other code read access; all but
 * getSendRunOutputToConsole first construct a throwaway page while m_defaultsCreated is false, so
 * that initializeDefaults registers the defaults before a value is read. JFace field editors save
 * their own values, while the hand-built startup-code widgets are written by saveStartupCodeInfo
 * and reset by restoreSyntaxDefaults. The comma-list helpers are shared with the task preference
 * page.
 */
package com.dorvilix.splus.eclipse.preferences;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.packages.SplusInstallLoadUpdatePackagesDialog;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * General preference page for Spotfire S+
 */
public class SplusPreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage
{
	public static final String P_SPLUS_SHOME = "splus.shome";
	public static final String P_JAVA_GRAPH = "java.graph";
	public static final String P_PDF_VIEWER = "pdf.viewer";
	
	public static final String P_STARTUP_CODE = "startupCode";
	public static final String P_RUN_STARTUP_CODE = "runStartupCode";
	public static final String P_SEND_TO_CONSOLE = "alwaysConsole";
	
	/**
	 * Set only by initializeDefaults; the getters test it to decide whether to construct a page
	 * just for its defaults side effect.
	 */
	public static boolean m_defaultsCreated = false;
	
	// Package repository controls
    private Combo fRepositories;
    
    // Startup code widgets
    private Button fRunCodeCheckbox;
    private Text fRunCodeText;
	 
	/**
	 * Default Constructor
	 */
	public SplusPreferencePage() 
	{
		// GRID lets the field editors lay themselves out in grid columns of the parent composite.
		super(GRID);
		
		// The store must be set before initializeDefaults runs, because that method reads it back
		// through getPreferenceStore.
		setPreferenceStore(SplusEditorPlugin.getDefault().getPreferenceStore());
		setDescription("Spotfire S+ Workbench options");
		
		// Ensure defaults are setup
        initializeDefaults();
	}
	
	public static boolean getIntegratedJavaGraph() 
	{
	    // Ensure defaults are present
	    if ( !m_defaultsCreated ) 
	    {
	        // The new instance is discarded; it is built only so its constructor registers the
	        // defaults.
	        new SplusPreferencePage();
	    }
	    
	    final Preferences prefs = SplusEditorPlugin.getDefault().getPluginPreferences();
	    return prefs.getBoolean(P_JAVA_GRAPH);
	}

	public static String getPDFViewerLocation() 
	{
	    // Ensure defaults are present
	    if ( !m_defaultsCreated ) 
	    {
	        new SplusPreferencePage();
	    }
	    
	    final Preferences prefs = SplusEditorPlugin.getDefault().getPluginPreferences();
	    return prefs.getString(P_PDF_VIEWER);
	}
		
	public static String getStartupCode() 
	{
	    // Ensure defaults are present
	    if ( !m_defaultsCreated ) 
	    {
	        new SplusPreferencePage();
	    }
	    
	    final Preferences prefs = SplusEditorPlugin.getDefault().getPluginPreferences();
	    // Returns null when the run flag is off, so callers must tell null apart from an empty
	    // script.
	    if ( !prefs.getBoolean(P_RUN_STARTUP_CODE) ) {
	    	// startup code is disabled
	    	return null;
	    }
	    return prefs.getString(P_STARTUP_CODE);
	}
	
	public static boolean getDoStartupCode() 
	{
	    // Ensure defaults are present
	    if ( !m_defaultsCreated ) 
	    {
	        new SplusPreferencePage();
	    }
	    final Preferences prefs = SplusEditorPlugin.getDefault().getPluginPreferences();
	    return prefs.getBoolean(P_RUN_STARTUP_CODE);
	}
	
    /**
     * Initialize defaults
     */
    private void initializeDefaults() 
    {
        IPreferenceStore store = getPreferenceStore();
        // On Windows the viewer default is an empty string; elsewhere it is a command name.
        if (SplusEditorPlugin.g_isWindowsOS) {
			store.setDefault(P_PDF_VIEWER, "");
        }
        else {	
			store.setDefault(P_PDF_VIEWER, "acroread");
        }
        store.setDefault(P_JAVA_GRAPH, true);
        // The startup code runs by default only when the platform flag reports Windows.
        store.setDefault(P_RUN_STARTUP_CODE, SplusEditorPlugin.g_isWindowsOS);
        store.setDefault(P_STARTUP_CODE, "library(bigdata, first=T)");
        store.setDefault(P_SEND_TO_CONSOLE, false);        
        
        // Set only after every default has been registered, so later getters skip building another
        // page.
        m_defaultsCreated = true;
    }
	
    /**
     * Convert an array to single string with comma seperators
     */
	public static String convertToCommaSepList(Object[] array) 
	{
	    // A null array gives "", but a null element would throw on toString; for {"a","b"} the
	    // result is "a,b", and items containing commas would be split apart again when parsed.
	    if ( array == null ) 
	    {
	        return "";
	    }
	    StringBuffer result = new StringBuffer();
	    
	    for ( int i=0; i<array.length; ++i ) {
	        // Insert a comma
	        if ( i != 0 ) result.append(",");
	        
	        // Add string
	        result.append(array[i].toString());
	    }
	    
	    return result.toString();
	}
	
	/**
	 * Convert an array from single string with comma seperators
	 */
	public static String[] convertFromCommaSepList(String array) 
	{
	    if ( array == null) {
	        return new String[0];
	    }
	    
        // StringTokenizer drops empty tokens, so "a,,b" becomes {"a","b"} and "" becomes an empty
        // array; countTokens sizes the array exactly before the loop fills it.
        StringTokenizer st = new StringTokenizer(array, ",");
        int i=0, count=st.countTokens();
	    String[] result = new String[count];
        while ( st.hasMoreElements() ) 
        {
            result[i++] = (String)st.nextElement();
        }
        
        return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) 
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	public void createFieldEditors() 
	{
	    Composite parent = getFieldEditorParent();
	    GridLayout layout = new GridLayout();
	    // Three columns here; the custom composites span all three so they take whole rows.
	    layout.numColumns = 3;
	    parent.setLayout(layout);

	    // Start up code elements
	    createScriptComponent(parent);
	    
		// PDF viewer location setting
	    FileFieldEditor pdfViewerEditor =
	        new FileFieldEditor(
	            P_PDF_VIEWER,
	            "Set PDF Viewer Location", 
	            parent)
	        {
				// Accepts the text when it equals the default, even an empty one, and otherwise
				// any non-empty text; on Windows an empty path is therefore valid, but elsewhere
				// it is not, and file existence is never checked.
				protected boolean checkState() {
					Text text = getTextControl();
	                String filterPath = text.getText();
	                String defaultString = getPreferenceStore().getDefaultString(P_PDF_VIEWER);
	                if ( filterPath.equals(defaultString) ) { return true;}
					return filterPath.length() != 0;
	            }
	        };
	    
	    // Only limits the browse dialog's filter; text typed into the field is not held to it.
	    pdfViewerEditor.setFileExtensions(new String[] {"*.exe"} );
	    addField(pdfViewerEditor);
	    
	    // Java Graphics Checkbox setting
	    addField(
	        new BooleanFieldEditor(
	            P_JAVA_GRAPH,
	            "Integrate Java Graphs into the Spotfire S+ Workbench",
	            parent)
	    );
	    
	    // Send the output from Run to the Console
	    addField(
	            new BooleanFieldEditor(
	                P_SEND_TO_CONSOLE,
	                "Send Output from Run action to Console view",
	                parent)
	        );

	    // Package repositories
		createRepositoryComponent(parent);
	}

	  
	public boolean performOk() 
	{
		// Evaluated left to right with short-circuiting: startup code, then repositories, then the
		// field editors; both helpers return true, so the superclass always runs.
		return saveStartupCodeInfo() && saveRepositories() && super.performOk();
	}
	

	public void performApply() 
	{
		// The startup widgets are not field editors, so their values have to be copied to the
		// store here before the superclass applies the editors.
		saveStartupCodeInfo();
		super.performApply();
	}	

	/**
	 * Save the values on the page
	 */
	public boolean saveStartupCodeInfo() 
    {
		IPreferenceStore store = getPreferenceStore();
    	
		// Checkbox
		if ( fRunCodeCheckbox != null ) {
			store.setValue(P_RUN_STARTUP_CODE, fRunCodeCheckbox.getSelection());
		}
    	 
		// text
		if ( fRunCodeText != null ) {
			store.setValue(P_STARTUP_CODE, fRunCodeText.getText());
		}
    	
        return true;
	}
	

	
	/**
	 * Restore the startup code settings to their defaults
	 * (Bound to the Restore Defaults button)
	 */
	public void performDefaults() 
    {
	    // The superclass resets only the field editors; the hand-built widgets are reset
	    // separately, and the store changes only when OK or Apply is pressed.
	    super.performDefaults();
		restoreSyntaxDefaults();
	}
		
	private void restoreSyntaxDefaults() 
    {
		IPreferenceStore store = getPreferenceStore();
    	
		// Reads the registered default, not the current value, so the text's enabled state matches
		// the restored checkbox.
		boolean checked = store.getDefaultBoolean (P_RUN_STARTUP_CODE);
		// Default for checkbox
		if ( fRunCodeCheckbox != null ) {
			fRunCodeCheckbox.setSelection(checked);
		}
		
		// Default for text; disable if checkbox not selected
		if ( fRunCodeText != null ) {
			fRunCodeText.setText(store.getDefaultString(P_STARTUP_CODE));
			fRunCodeText.setEnabled(checked);
		}
	}
	
	
    /**
     * Create a composit with controls for package repositories
     * @return Composit
     */
    private Composite createRepositoryComponent(Composite parent) 
    {
        // Create the composit
    	Composite scriptsParent = new Composite(parent, SWT.NONE);
    	scriptsParent.setLayout(new GridLayout(2, false));
    	GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    	
    	// Spanning three columns makes the repository row fill the page grid.
    	gd.horizontalSpan = 3;
        scriptsParent.setLayoutData(gd);

        Label label;
        label = new Label(scriptsParent, SWT.NONE);
        label.setText("Spotfire S+ Package Repository:");
               
        fRepositories = new Combo(scriptsParent, SWT.NONE);
        fRepositories.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                
        // The combo is filled by the packages dialog class, and saveRepositories writes it back
        // through the same class.
        SplusInstallLoadUpdatePackagesDialog.loadRepositoryList(fRepositories);
                         
        return scriptsParent;
    }
    
    /**
     * Save the list of repositories
     * @return bool
     */
    private boolean saveRepositories() {
    	SplusInstallLoadUpdatePackagesDialog.saveRepositoryList(fRepositories);
    	return true;
    }
	
    /**
     * Create a composit with controls for scripts
     * @return Composit
     */
    private Composite createScriptComponent(Composite parent) 
    {
        // Create the composit
    	Composite scriptsParent = new Composite(parent, SWT.NONE);
    	scriptsParent.setLayout(new GridLayout(2, false));
    	GridData gd = new GridData(GridData.FILL_BOTH);
    	gd.horizontalSpan = 3;
        scriptsParent.setLayoutData(gd);

    	// Initial widget values come from the plugin Preferences object rather than from
    	// getPreferenceStore.
    	Preferences scriptStore = SplusEditorPlugin.getDefault().getPluginPreferences();
    	   	
    	boolean checked = scriptStore.getBoolean(P_RUN_STARTUP_CODE);
    	fRunCodeCheckbox = new Button(scriptsParent, SWT.CHECK);
    	fRunCodeCheckbox.setText("&Run code on startup:");
    	fRunCodeCheckbox.setSelection(checked);
    	GridData d = new GridData(GridData.FILL_HORIZONTAL);
    	d.horizontalSpan = 2;
    	fRunCodeCheckbox.setLayoutData(d);
    	
    	Composite compositTextInputForRunCodeOnStartup = new Composite(scriptsParent, SWT.NONE);
    	compositTextInputForRunCodeOnStartup.setLayout(new GridLayout(1, false));
    	GridData compositTextInputForRunCodeOnStartupLayout = new GridData(GridData.FILL_BOTH );
    	// A minimum height of 100 on both the composite and the text keeps the multi-line box
    	// usable when space is short.
    	compositTextInputForRunCodeOnStartupLayout.minimumHeight = 100;
    	compositTextInputForRunCodeOnStartupLayout.horizontalSpan = 2;
    	compositTextInputForRunCodeOnStartup.setLayoutData(compositTextInputForRunCodeOnStartupLayout);
    	
        fRunCodeText = new Text(compositTextInputForRunCodeOnStartup,
                SWT.MULTI | SWT.BORDER);
        fRunCodeText.setText( SplusEditorPlugin.getDefault().getPluginPreferences().getString(P_STARTUP_CODE) );
        // Starts disabled when startup code is off, and the listener below keeps this in step
        // afterwards.
        fRunCodeText.setEnabled(checked);
        final GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.minimumHeight = 100;
        fRunCodeText.setLayoutData(gridData);
    
        // Both callbacks apply the same rule: the text is editable only while the checkbox is
        // ticked.
        fRunCodeCheckbox.addSelectionListener(new SelectionListener() {
        	public void widgetDefaultSelected(SelectionEvent selectionevent)
            {
        		fRunCodeText.setEnabled(fRunCodeCheckbox.getSelection());
            }

            public void widgetSelected(SelectionEvent selectionevent)
            {
            	fRunCodeText.setEnabled(fRunCodeCheckbox.getSelection());
            }
        });
        
        return scriptsParent;
    }
    
    
    
	/**
	 * Unlike the other getters, this one does not build a page first, so it relies on defaults
	 * having already been created.
	 */
	public static boolean getSendRunOutputToConsole() 
	{		
		Preferences store = SplusEditorPlugin.getDefault().getPluginPreferences();
		return store.getBoolean(P_SEND_TO_CONSOLE);
	}
	
} // class
