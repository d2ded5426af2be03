/*
 * Sets this plugin's default preference values when the runtime asks for them.
 */
package com.dorvilix.splus.eclipse;

import com.dorvilix.splus.eclipse.editors.spluseditor.util.PreferenceConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Create and initialize the preference store for this plugin.
 */
public class SplusPreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
    	// Writes the defaults from PreferenceConstants into the plugin's own preference store.
    	PreferenceConstants.initializeDefaultValues(SplusEditorPlugin.getDefault().getPreferenceStore());
    }
}
