/*
 * Reads editor strings from a resource bundle loaded once at class initialization; a missing key
 * is returned wrapped in exclamation marks, as "!key!", instead of throwing.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLSed messages.
 */
public class SplusEditorMessages {

	private static final String RESOURCE_BUNDLE= "com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusEditorMessages";//$NON-NLS-1$
  
	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private SplusEditorMessages() {
	}

	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}

}
