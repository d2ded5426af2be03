package com.dorvilix.splus.eclipse.preferences;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.FastSplusPartitionParser;
import com.dorvilix.splus.eclipse.preferences.util.SplusStringListEditor;

import java.util.StringTokenizer;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the S+ outline options.
 *
 */
public class SplusOutlinePreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage {

  public static final String P_WATCH_FXNS = "watchFxns";

  public static final String P_SHOW_ANON_FUNS = "showAnonFuns";

  /**
   * Set by initializeDefaults once both defaults are registered. The static getters check it so
   * defaults exist before the first read, even if the page was never opened.
   */
  public static boolean m_defaultsCreated = false;

  /**
   * Constructor to create a Page preference object, set up the preference store and the
   * description, and register the default values.
   */
  public SplusOutlinePreferencePage() {
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(SplusEditorPlugin.getDefault().getPreferenceStore());
    setDescription("Spotfire S+ Outline options");
    initializeDefaults();
  }

  /**
   * Get the currently set functions to watch in the outline.
   *
   * @return the names of the watched functions.
   */
  public static String[] getWatchFunctions() {
    if (!m_defaultsCreated) {
      // Constructing the page registers the default values
      new SplusOutlinePreferencePage();
    }
    return convertFromCommaSepList(SplusEditorPlugin.getDefault()
        .getPluginPreferences().getString(P_WATCH_FXNS));
  }

  public static boolean showAnonymousFuns() {
    if (!m_defaultsCreated) {
      // Constructing the page registers the default values
      new SplusOutlinePreferencePage();
    }
    return SplusEditorPlugin.getDefault().getPluginPreferences().getBoolean(P_SHOW_ANON_FUNS);
  }

  private void initializeDefaults() {
    IPreferenceStore store = getPreferenceStore();
    store.setDefault(P_SHOW_ANON_FUNS, true);

    store.setDefault(P_WATCH_FXNS,
        convertToCommaSepList(FastSplusPartitionParser.defaultWatchFunctions));
    // Set last, so the flag is only true after both setDefault calls have run.
    m_defaultsCreated = true;
  }

  /**
   * Convert a list of Objects to a comma separated list of strings
   */
  public static String convertToCommaSepList(Object[] list) {
    // A null list is written as an empty string instead of failing.
    if (list == null) {
      return "";
    }
    StringBuffer result = new StringBuffer();
    final String commaSep = ",";
    for (int ii = 0; ii < list.length; ++ii) {
      if (ii != 0) {
        result.append(commaSep);
      }
      // Elements are joined with bare commas and no escaping, so an element that contains a comma
      // comes back as two entries. A null element throws NullPointerException. Example: {"a","b"}
      // gives "a,b".
      result.append(list[ii].toString());
    }
    return result.toString();
  }

  /**
   * Convert a comma separated list to a list of strings
   */
  public static String[] convertFromCommaSepList(String commaSeparatedList) {
    if (commaSeparatedList == null) {
      return new String[0];
    }
    final String delimiter = ",";

    // StringTokenizer skips empty tokens and keeps spaces. "a,,b" gives {"a","b"}, "a, b" gives
    // {"a"," b"}, and a string with no tokens gives a zero-length array.
    StringTokenizer tok = new StringTokenizer(commaSeparatedList, delimiter);
    // The array is sized from countTokens before the loop, so it is filled exactly.
    String[] ruleList = new String[tok.countTokens()];
    int idx = 0;
    while (tok.hasMoreElements()) {
      ruleList[idx++] = (String) tok.nextElement();
    }

    return ruleList;
  }

  // Dummy override for interface
  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init(IWorkbench workbench) {
  }

  /**
   * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to
   * manipulate various types of preferences. Each field editor knows how to save and restore itself.
   */
  public void createFieldEditors() {

    Composite plhlder = getFieldEditorParent();
    GridLayout g = new GridLayout();
    g.numColumns = 3;

    plhlder.setLayout(g);

    {
      // Check box for whether anonymous functions are displayed
      addField( new BooleanFieldEditor( P_SHOW_ANON_FUNS,
                                        "Show &Anonymous Functions in Outline",
                                        plhlder ) );
    }

    {
      // Specialized editor to add functions to watch list
      addField( new SplusStringListEditor( P_WATCH_FXNS,
                                           "Functions to &Watch",
                                           plhlder,
                                           this ) );
    }

  }

  /**
   * Do here whatever you want to do when the 'OK' button is clicked.
   *
   * @return <code>true</code> if it is OK to close the dialog, and <code>false</code> otherwise
   */
  @Override
  public boolean performOk() {
    // Saving runs first. Because of short-circuiting, super.performOk runs only if
    // saveStartupCodeInfo returns true.
    return saveStartupCodeInfo() && super.performOk();
  }

  @Override
  public void performApply() {
    saveStartupCodeInfo();
    super.performApply();
  }

  /**
   * Nothing extra to save; the field editors store their own values.
   *
   * @return always <code>true</code>
   */
  public boolean saveStartupCodeInfo() {
    getPreferenceStore();

    return true;
  }

  /**
   * Restore the page defaults. Nothing extra to do beyond the field editors.
   */
  @Override
  public void performDefaults() {
    super.performDefaults();
    restoreSyntaxDefaults();
  }

  /**
   * No additional defaults to restore.
   */
  private void restoreSyntaxDefaults() {
    getPreferenceStore();
  }

}
