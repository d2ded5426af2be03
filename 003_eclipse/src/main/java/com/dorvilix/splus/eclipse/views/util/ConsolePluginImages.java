package com.dorvilix.splus.eclipse.views.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

/**
 * This class manages the plugin images of the console.
 *
 */
public class ConsolePluginImages {

	/**
	 * The name prefix of all Splus editor icons.
	 */
	private static final String NAME_PREFIX = "com.dorvilix.splus.eclipse.";
	/**
	 * Used to strip the prefix back off. The key "com.dorvilix.splus.eclipse.run.gif" loads the
	 * file "obj16/run.gif".
	 */
	private static final int NAME_PREFIX_LENGTH = NAME_PREFIX.length();

	/**
	 * Full URL to icons folder
	 */
	private static URL fgIconBaseURL = null;
		
	/**
	 * Image registry for views plugin images.
	 */
	private static ImageRegistry fgImageRegistry = null;		

	/**
	 * Map which avoids creating SWT Image objects to represent
	 * all required views plugin images.
	 */
	private static HashMap fgAvoidSWTErrorMap = null;

	/**
	 * Creates and returns a new image descriptor for the given icon name
	 * in the "obj16" folder and remembers it for the image registry.
	 */
	public static ImageDescriptor createManaged(final String name) {
		// The base URL is resolved on first use. If the bundle has no icons entry it stays null,
		// and makeIconFileURL then yields the missing image descriptor.
		if (fgIconBaseURL == null) {
			fgIconBaseURL = SplusEditorPlugin.getDefault().getBundle().getEntry("/icons/");
		}

		return createManaged("obj16", NAME_PREFIX + name);
	}

	/**
	 * Returns the image registry, filled with the descriptors created so far.
	 */
	static ImageRegistry getImageRegistry() {
		// The registry is filled only once and the map is then dropped. Descriptors created after
		// this go into a new map and are not added to the registry.
		if (fgImageRegistry == null) {	
			fgImageRegistry= new ImageRegistry();
			Iterator it = (fgAvoidSWTErrorMap == null) ? new HashMap().keySet().iterator() : fgAvoidSWTErrorMap.keySet().iterator();
			while (it.hasNext()) { 
				String key = (String) it.next();
				ImageDescriptor id =  (ImageDescriptor) fgAvoidSWTErrorMap.get(key);
				fgImageRegistry.put(key,id);
			}
			fgAvoidSWTErrorMap = null; //clean-up
		}
		return fgImageRegistry;
	}

	/**
	 * Creates and returns a new image descriptor based on the provided location.
	 * The location path is relative to the icons folder of this plugin. The full
	 * name is used as a key in the image registry. Returns the missing image
	 * descriptor if the URL cannot be built.
	 */
	private static ImageDescriptor createManaged(final String prefix, final String filename) {
		ImageDescriptor result = null;

		try {
			result = ImageDescriptor.createFromURL(makeIconFileURL(prefix, filename.substring(NAME_PREFIX_LENGTH)));
			if(fgAvoidSWTErrorMap == null) {
				fgAvoidSWTErrorMap = new HashMap();
			}
			// Keyed by the full prefixed name, not the file path.
			fgAvoidSWTErrorMap.put(filename, result);
			return result;
		} catch (MalformedURLException e) {
		}
		// The missing-image descriptor is returned but not recorded for the registry.
		result = ImageDescriptor.getMissingImageDescriptor();
		return result;
	}

	/**
	 * Returns a full URL to the given icon with the prefix path.
	 */
	private static URL makeIconFileURL(final String prefix, final String name) throws MalformedURLException {
		if (fgIconBaseURL == null) {
			throw new MalformedURLException();
		}

		StringBuffer buffer = new StringBuffer(prefix);
		buffer.append('/');
		buffer.append(name);
		// Resolved relative to the base ending in "/icons/", so "obj16/run.gif" becomes
		// ".../icons/obj16/run.gif".
		return new URL(fgIconBaseURL, buffer.toString());
	}
}
