/*
 * Looks up display strings in the ui resource bundle, which is loaded once when the class
 * initializes.
 */
package com.dorvilix.splus.eclipse.server;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UiProperties {
	private static final String BUNDLE_NAME = "com.dorvilix.splus.eclipse.server.ui";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "Foo" returns "!Foo!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
