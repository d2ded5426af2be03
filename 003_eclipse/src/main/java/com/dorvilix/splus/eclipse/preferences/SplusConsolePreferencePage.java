/*
 * Defines the console preference page on top of the shared output-page base: an input color,
 * console history persistence, how many lines the console keeps, and whether prompts are included
 * in copies. Static getters read these values from the plugin preferences. They take the key names
 * from one lazily created shared page, so the names are defined in one place. Line retention and
 * history persistence can also be overridden by system properties with the same names. The input
 * color is stored as a string and converted with rgbToString and
 * SplusEditorPreferencePage.stringToRGB.
 */
package com.dorvilix.splus.eclipse.preferences;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.views.util.AdaptedViewerWrapper;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SplusConsolePreferencePage extends SplusOutputPreferencePage
{

	protected String preferencePrefix()
	{
		return "";
	}
	
	public String inputPropertyName()
	{
		return "input_color";
	}
	public String lineRetentionPropertyName()
	{
		return "consoleLineRetention";
	}
	
	public String historyPersistencePropertyName()
	{
		return "consoleHistoryPersistance";
	}
	
	public String copyPromptsPropertyName()
	{
		return "copyPrompts";
	}
	
	/**
	 * This shared instance serves the static getters for key names and base-class helpers; it is
	 * not the page the preference dialog shows, which the Workbench constructs itself.
	 */
	private static SplusConsolePreferencePage m_consolePrefs = null;
	
	private BooleanFieldEditor fHistory;
	
	public static SplusConsolePreferencePage getConsolePreferencePage()
	{
		if ( m_consolePrefs == null )
		{
			m_consolePrefs = new SplusConsolePreferencePage();
		}
		return m_consolePrefs;
	}
	
	public SplusConsolePreferencePage()
	{
		setDescription("Spotfire S+ Console options");
	}
	
	public static Color getConsoleViewBackground()
	{
		return getBackground(getConsolePreferencePage());
	}
	
	public static Color getConsoleViewInputColor()
	{
		// The stored string is parsed back to an RGB, and the plugin's color provider returns the
		// matching Color.
		String inputColor = SplusEditorPlugin.getDefault().getPluginPreferences().getString(getConsolePreferencePage().inputPropertyName());
		return SplusEditorPlugin.getDefault().getSplusColorProvider().getColor(SplusEditorPreferencePage.stringToRGB(inputColor));
	}
	
	public static Color getConsoleViewOutputColor()
	{
	    return getOutputColor(getConsolePreferencePage());
	}
	
	public static FontData getConsoleViewConsoleFont()
	{
	    return getConsoleFont(getConsolePreferencePage());
	}

	/**
	 * A system property overrides the stored value only if it parses to an int above 4. For
	 * example, "3" or "abc" falls back to the preference, which defaults to DEFAULT_MAXIMUM_LINES;
	 * "abc" also prints a stack trace.
	 */
	public static int getLineRetention()
	{
		String retentionString = System.getProperty(getConsolePreferencePage().lineRetentionPropertyName());
		if ( retentionString != null )
		{
			try 
			{
				int inRetention = Integer.parseInt(retentionString);
				if ( inRetention > 4 )
				{
					return inRetention;
				}
			}
			catch ( NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		
		return SplusEditorPlugin.getDefault().getPluginPreferences().getInt(getConsolePreferencePage().lineRetentionPropertyName());
	}
	
	public static boolean getCopyPrompts(){
	  return SplusEditorPlugin.getDefault().getPluginPreferences().getBoolean(getConsolePreferencePage().copyPromptsPropertyName());
	}
	
	/**
	 * A system property can only force this on: any value starting with "t" in any case, such as
	 * "TRUE" or "tx", returns true. "false" or any other value falls back to the stored
	 * preference, whose default is false.
	 */
	public static boolean getHistoryPersistance()
	{
		String historyString = System.getProperty(getConsolePreferencePage().historyPersistencePropertyName());
		if ( historyString != null )
		{			
			historyString = historyString.toLowerCase();
			if ( historyString.startsWith("t") )
			{
				return true;
			}
		}
		
		return SplusEditorPlugin.getDefault().getPluginPreferences().getBoolean(getConsolePreferencePage().historyPersistencePropertyName());
	}
	
	
	/**
	 * The superclass defaults are registered first, then the console-only keys; the input color
	 * default is stored in the same string form the getters parse.
	 */
	protected void initializeDefaults()
	{
		super.initializeDefaults();
		IPreferenceStore prefStore = getPreferenceStore();
			           
		prefStore.setDefault(inputPropertyName(), 
				rgbToString(AdaptedViewerWrapper.DEFAULT_INPUT_COLOR.getRGB()));
		
		prefStore.setDefault(copyPromptsPropertyName(), false);
		
		prefStore.setDefault(lineRetentionPropertyName(), ConsoleHistoryDocument.DEFAULT_MAXIMUM_LINES);
		prefStore.setDefault(historyPersistencePropertyName(), false);
	}
	
	/**
	 * The history group is placed above the superclass's controls and the copy group below them,
	 * each in its own four-column composite.
	 */
	public void addControlsToPage(Composite parent) 
	{
		Composite c = createComposite(parent, 4, false, 4);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createHistoryGroup(c);		
		
		super.addControlsToPage(parent);
		
		c = createComposite(parent, 4, false, 4);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createCopyGroup(c);
	}
	
	private void createHistoryGroup(Composite superparent)
	{
		Composite g = createGroup(superparent, "History Settings", 2, false);
		Composite parent = createComposite(g, 2, false, 2);
		
		fHistory = new BooleanFieldEditor(historyPersistencePropertyName(), "Store Console History between sessions", parent);
		addField(fHistory);
	} 
	
	private void createCopyGroup(Composite superparent)
	{
		Composite g = createGroup(superparent, "Copy Settings", 2, false);
		Composite parent = createComposite(g, 2, false, 2);
		
		addField(new BooleanFieldEditor(copyPromptsPropertyName(), "Include Prompts in Copy action", parent));
	} 
	
	//	 Input Color
	private ColorSelector m_inputColorSel;
	/**
	 * The input color label and selector come first among the color controls, and the selector
	 * starts from the current stored input color.
	 */
	protected void createColorSelectionControls(Composite parent)
	{
		Label l = new Label(parent, SWT.NONE);
		l.setText("Input Color");
		m_inputColorSel = new ColorSelector(parent);
		m_inputColorSel.setColorValue(getConsoleViewInputColor().getRGB());
		super.createColorSelectionControls(parent); 
	}
	
	/**
	 * The input color is written before the superclass saves its own font and color values, and
	 * the superclass result is returned unchanged.
	 */
	protected boolean saveFontInfo()
	{
		IPreferenceStore store = this.getPreferenceStore();
		store.setValue(inputPropertyName(), rgbToString(m_inputColorSel.getColorValue()));
		return super.saveFontInfo();
	}
	
	
	/**
	 * The selector is reset to the default input color string before the superclass restores its
	 * defaults.
	 */
	protected void restoreFontDefaults()
	{
		IPreferenceStore store = getPreferenceStore();		
		String rgbColor = store.getDefaultString(inputPropertyName());
		RGB temp = SplusEditorPreferencePage.stringToRGB(rgbColor);
		m_inputColorSel.setColorValue(temp);
		super.restoreFontDefaults();
	}
}
