/*
 * Builds a preference page for task markers, stored as one comma-separated string whose entries
 * read "NAME {SEVERITY}". A MultiSelectListEditor edits the list, getting new entries from a small
 * dialog and using SplusPreferencePage's comma helpers to store and parse it. getTasks turns the
 * stored string into parallel arrays of names and severities, and it uses the same lazy-defaults
 * construction as the general page.
 */
package com.dorvilix.splus.eclipse.preferences;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.preferences.util.MultiSelectListEditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preferences for the tasks editing support
 * 
 */
public class SplusTaskPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage
{
	/**
	 * Row indexes into the two-row array returned by getTasks.
	 */
	public static final int TASKS = 0;
	public static final int SEVERITIES = 1;
	
	public static final String P_TASKS = "tasks";	
	public static final String ENABLED = "enabled";
	public static final String DISABLED = "disabled";
	public static final String HIGH = "HIGH";
	public static final String NORMAL = "NORMAL";
	public static final String LOW = "LOW";
	/**
	 * Numeric ranks for the three severity names, where a higher number means more severe.
	 */
	public static final int HIGH_PRIORITY = 2;
	public static final int NORMAL_PRIORITY = 1;
	public static final int LOW_PRIORITY = 0;
	
	public static final String[] defaultTasks = 
	{ 
	    "FIXME {HIGH}",
		"TODO {NORMAL}",
	    "XXX {LOW}",
	};
	
	public static boolean m_defaultsCreated = false;
	
	public SplusTaskPreferencePage() 
	{
		super(GRID);
		
		setPreferenceStore(SplusEditorPlugin.getDefault().getPreferenceStore());
		
		// Ensure defaults are setup
        initializeDefaults();
	}
	
	public static String[][] getTasks() 
	{
		// Ensure defaults are present
		if ( !m_defaultsCreated ) 
		{
			new SplusTaskPreferencePage();
		}
	
		String [] tasks =
			SplusPreferencePage.convertFromCommaSepList
			(
			  SplusEditorPlugin.getDefault().
				getPreferenceStore().getString(P_TASKS)
			);
		
		// Row 0 holds names and row 1 holds severities, matched by column index.
		String[][] result = new String[2][tasks.length];
		for ( int i = 0; i < tasks.length; ++i )
		{
			final StringBuffer name = new StringBuffer();
			final StringBuffer severity = new StringBuffer();
			StringBuffer p = name;
			String str = tasks[i];
			for ( int c = 0; c < str.length(); ++c )
			{
				if ( str.charAt(c) == '{' )
				{
					// Only the first '{' switches buffers; a later one falls through and is
					// appended to the severity.
					if ( p == name )
					{
						p = severity;
						continue;
					}
				}
				else
				if ( str.charAt(c) == '}' )
				{
					break;
				}
				else
				if ( str.charAt(c) == ' ' )
				{
					// Spaces are dropped anywhere, so "MY TASK {LOW}" yields the name "MYTASK".
					continue;
				}
				p.append(str.charAt(c));
			}
			result[TASKS][i] = name.toString();
			result[SEVERITIES][i] = severity.toString();
		}
	    return result;
	}
	
    /**
     * Initialize defaults
     */
    private void initializeDefaults() 
    {
        IPreferenceStore store = getPreferenceStore();
        store.setDefault(P_TASKS,
        	SplusPreferencePage.convertToCommaSepList(defaultTasks));
        m_defaultsCreated = true;
    }
	
	public void init(IWorkbench workbench) 
	{
	}
		
	public void createFieldEditors() 
	{		
		MultiSelectListEditor tasks =
			new MultiSelectListEditor(P_TASKS, "Spotfire S+ &Task options",
		    	getFieldEditorParent())
		{
			// createList and parseString tie the editor to the same comma format that getTasks
			// parses.
			protected String createList(String[] items)
			{
				return SplusPreferencePage.convertToCommaSepList(items);
			}
			
			protected String getNewInputObject()
			{		
			    try
			    {
			    	NewTaskDialog dialog =
			    		new NewTaskDialog(this.getShell());
			    	dialog.open();
			    	// A cancelled dialog returns null; otherwise the text built by the dialog is
			    	// returned.
			    	if (dialog.getReturnCode() 
			    		== Window.CANCEL)
			    		return null;
			    	return dialog.getString();			    	
			    }
			    catch (Exception e)
			    {
			    	e.printStackTrace();
			    	// On an exception an empty string is returned, not null.
			    	return "";
			    }  
			}
			
			protected String[] parseString(String stringList)
			{
				return SplusPreferencePage.convertFromCommaSepList(stringList);
			}
			
		};
		
		addField(tasks);
	}
	
	private class NewTaskDialog
		extends Dialog
	{
		/**
		 * Rebuilt from both widgets on every edit, so getString still has the last value after the
		 * dialog's widgets are gone.
		 */
		private String m_str = "";
		
		public NewTaskDialog(Shell parent)
	    {
	        super(parent);
	        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	    }

		public String getString()
		{
			return m_str;
		}
		
		protected Control createDialogArea(Composite parent)
	    {
	    	parent = (Composite)super.createDialogArea(parent);
	    	final GridLayout layout = new GridLayout();
	        layout.numColumns = 2;
	        parent.setLayout(layout);
	        final Label nameLabel = new Label(parent, SWT.NONE);
	        final GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	        nameLabel.setLayoutData(gd);
	        nameLabel.setText("Task Name:");
	        final Text tsk = new Text(parent, SWT.BORDER);
	        tsk.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        tsk.setText("XXX");
	        final Label severityLabel = new Label(parent, SWT.NONE);
	        final GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	        severityLabel.setLayoutData(gd1);
	        severityLabel.setText("Severity:");
	        final Combo sev = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
	        sev.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        // The combo is read-only, so the severity can only be one of these three names.
	        sev.add(HIGH, 0);
	        sev.add(NORMAL, 1);
	        sev.add(LOW, 2);
	        sev.setText(NORMAL);
	        tsk.addModifyListener(new ModifyListener()
	        {
				public void modifyText(ModifyEvent arg0)
				{
					m_str = tsk.getText() + " {" + sev.getText() + "}";				
				}
	        });
	        sev.addModifyListener(new ModifyListener()
	        {
				public void modifyText(ModifyEvent arg0)
				{
					m_str = tsk.getText() + " {" + sev.getText() + "}";				
				}
	        
	        });
	        // Set once up front, because the modify listeners fire only on later edits; accepting
	        // the dialog unchanged gives "XXX {NORMAL}".
	        m_str = tsk.getText() + " {" + sev.getText() + "}";
	        return parent;
	    }

	    protected void configureShell(final Shell shell) 
	    {
	        super.configureShell(shell);
	        shell.setText("Add New Task Type");
	    }

	    protected Point getInitialSize()
	    {
	    	Point p = super.getInitialSize();
	    	// Doubles the default width and leaves the height as computed.
	    	p.x *= 2;
	        return p;
	    }
	}	
}
