/*
 * Preference page with one integer field for the profiler refresh interval in seconds. The value
 * is stored in the S editor plug-in's preference store with a default of 5, and the static
 * getRefreshRate lets other code read it without the page.
 */
package com.dorvilix.splus.eclipse.debug.preferences;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Profiler preferences: how often, in seconds, the function-call and allocation views refresh.
 * The value lives in the S plug-in's store, which those views listen to.
 */
public class SplusProfilePreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Key shared by the field editor and getRefreshRate.
     */
    public static final String REFRESH_RATE = "profileRefreshRate";

    public SplusProfilePreferencePage() {
        super(GRID);
        setPreferenceStore(SplusEditorPlugin.getDefault().getPreferenceStore());
        getPreferenceStore().setDefault(REFRESH_RATE, 5);
        setDescription("S Profiler options");
    }

    public static int getRefreshRate() {
        // Registers the default before reading, so getInt returns 5 rather than the store's 0 when
        // nothing has been saved, even if the page was never created.
        SplusEditorPlugin.getDefault().getPreferenceStore().setDefault(REFRESH_RATE, 5);
        return SplusEditorPlugin.getDefault().getPreferenceStore().getInt(REFRESH_RATE);
    }

    protected void createFieldEditors() {
        IntegerFieldEditor rate = new IntegerFieldEditor(REFRESH_RATE,
                "&Refresh rate of the profiler views (seconds)", getFieldEditorParent());
        // The field editor rejects values outside 1 to 3600, so the page cannot save 0 or more
        // than an hour.
        rate.setValidRange(1, 3600);
        addField(rate);
    }

    public void init(IWorkbench workbench) {
    }
}
