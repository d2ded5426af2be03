/*
 * Builds JFace image descriptors for icon files under the plugin bundle's "/icons/" folder and
 * hands out shared images by key. Each public key is NAME_PREFIX plus a file name; createManaged
 * strips the prefix, resolves the file inside a subfolder, and parks the descriptor under the full
 * key in a temporary map while the class initializes. The first getImageRegistry call copies that
 * map into an ImageRegistry and drops the map, so images are only built once a caller asks for
 * them. The action helpers load enabled and disabled icon variants straight from URLs and never
 * register them.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class SplusPluginImages {
    
    /**
     * Every registry key starts with this prefix; createManaged cuts off exactly
     * NAME_PREFIX_LENGTH characters to get the file name, so a key without the prefix would lose
     * part of its name.
     */
    private final static String NAME_PREFIX = "com.dorvilix.splus.eclipse."; //$NON-NLS-1$
    private final static int NAME_PREFIX_LENGTH = NAME_PREFIX.length();
    
    private static URL fgIconBaseURL = null;
    
    private static ImageRegistry fgImageRegistry = null;

    /**
     * Holds descriptors from class initialization until getImageRegistry moves them into the
     * registry, after which it is set to null. It has no initializer, so no default assignment can
     * wipe the entries that the DESC_ fields below add during the same initialization.
     */
    private static HashMap fgAvoidSWTErrorMap;
    
    static {
    	// Must run before the DESC_ initializers below, because static initializers run in textual
    	// order; if the base URL were still null, makeIconFileURL would throw and each descriptor
    	// would fall back to the missing image without being registered.
    	fgIconBaseURL = SplusEditorPlugin.getDefault().getBundle().getEntry("/icons/"); //$NON-NLS-1$
    }
    
    // Subfolders
    private final static String T_OBJ_EXPL= "obj_expl_16"; //$NON-NLS-1$
    private final static String T_OBJ= "obj16"; //$NON-NLS-1$
    private final static String T_OVR= "ovr16"; //$NON-NLS-1$
    
    
    // Miscellaneous
    public final static String IMG_MISC_PUBLIC= NAME_PREFIX + "methpub_obj.gif"; //$NON-NLS-1$
    public final static String IMG_MISC_PRIVATE= NAME_PREFIX + "methpri_obj.gif"; //$NON-NLS-1$
    public final static String IMG_FIELD_DEFAULT= NAME_PREFIX + "field_default_obj.gif"; //$NON-NLS-1$
    public final static String IMG_WATCH_PUBLIC= NAME_PREFIX + "watchpub_obj.gif"; //$NON-NLS-1$
    
    /**
     * Trace for these initializers: "com.dorvilix.splus.eclipse.field_default_obj.gif" loses its
     * prefix to "field_default_obj.gif" and resolves to "obj16/field_default_obj.gif" under the
     * icons base URL, while the registry key stays the full prefixed string.
     */
    public final static ImageDescriptor DESC_FIELD_DEFAULT= createManaged(T_OBJ, IMG_FIELD_DEFAULT);    
    public final static ImageDescriptor DESC_MISC_PUBLIC= createManaged(T_OBJ, IMG_MISC_PUBLIC);
    public final static ImageDescriptor DESC_MISC_PRIVATE= createManaged(T_OBJ, IMG_MISC_PRIVATE);
    public final static ImageDescriptor DESC_WATCH_PUBLIC= createManaged(T_OBJ, IMG_WATCH_PUBLIC);
    
    // Overlay icons
    public final static String IMG_SPLUS_PUBLIC= NAME_PREFIX + "splus.gif"; //$NON-NLS-1$
    public final static String IMG_ERROR_PUBLIC= NAME_PREFIX + "error_co.gif"; //$NON-NLS-1$
    public final static String IMG_DEPRECATED_PUBLIC= NAME_PREFIX + "deprecated.gif"; //$NON-NLS-1$

    public final static ImageDescriptor DESC_OVR_SPLUS= createManaged(T_OVR, IMG_SPLUS_PUBLIC);
    public final static ImageDescriptor DESC_OVR_ERROR= createManaged(T_OVR, IMG_ERROR_PUBLIC);
    public final static ImageDescriptor DESC_OVR_DEPRECATED= createManaged(T_OVR, IMG_DEPRECATED_PUBLIC);

    // Object elements icons
    public final static String CHAR_PUBLIC = NAME_PREFIX + "char.bmp"; //$NON-NLS-1$
    public final static String LIST_PUBLIC = NAME_PREFIX + "list.bmp"; //$NON-NLS-1$
    public final static String DF_PUBLIC = NAME_PREFIX + "df.bmp"; //$NON-NLS-1$
    public final static String LOGICAL_PUBLIC = NAME_PREFIX + "logical.bmp"; //$NON-NLS-1$
    public final static String INT_PUBLIC = NAME_PREFIX + "int.bmp"; //$NON-NLS-1$
    public final static String FACTOR_PUBLIC = NAME_PREFIX + "factor.bmp"; //$NON-NLS-1$
    public final static String MATRIX_PUBLIC = NAME_PREFIX + "matrix.bmp"; //$NON-NLS-1$
    public final static String ARRAY_PUBLIC = NAME_PREFIX + "array.bmp"; //$NON-NLS-1$
    public final static String NUMERIC_PUBLIC = NAME_PREFIX + "numeric.bmp"; //$NON-NLS-1$
    public final static String COMPLEX_PUBLIC = NAME_PREFIX + "complex.bmp"; //$NON-NLS-1$
    public final static String VECTOR_PUBLIC = NAME_PREFIX + "vector.bmp"; //$NON-NLS-1$
    public final static String DATE_PUBLIC = NAME_PREFIX + "date.bmp"; //$NON-NLS-1$
    public final static String UNKNOWN_PUBLIC = NAME_PREFIX + "unknown.bmp"; //$NON-NLS-1$
	
    public final static ImageDescriptor DESCR_CHAR_PUBLIC= createManaged(T_OBJ_EXPL, CHAR_PUBLIC);
    public final static ImageDescriptor DESCR_LIST_PUBLIC= createManaged(T_OBJ_EXPL, LIST_PUBLIC);
    public final static ImageDescriptor DESCR_DF_PUBLIC= createManaged(T_OBJ_EXPL, DF_PUBLIC);
    public final static ImageDescriptor DESCR_LOGICAL_PUBLIC= createManaged(T_OBJ_EXPL, LOGICAL_PUBLIC);
    public final static ImageDescriptor DESCR_INT_PUBLIC= createManaged(T_OBJ_EXPL, INT_PUBLIC);
    public final static ImageDescriptor DESCR_FACTOR_PUBLIC= createManaged(T_OBJ_EXPL, FACTOR_PUBLIC);
    public final static ImageDescriptor DESCR_MATRIX_PUBLIC= createManaged(T_OBJ_EXPL, MATRIX_PUBLIC);
    public final static ImageDescriptor DESCR_ARRAY_PUBLIC= createManaged(T_OBJ_EXPL, ARRAY_PUBLIC);
    public final static ImageDescriptor DESCR_NUMERIC_PUBLIC= createManaged(T_OBJ_EXPL, NUMERIC_PUBLIC);
    public final static ImageDescriptor DESCR_COMPLEX_PUBLIC= createManaged(T_OBJ_EXPL, COMPLEX_PUBLIC);
    public final static ImageDescriptor DESCR_VECTOR_PUBLIC= createManaged(T_OBJ_EXPL, VECTOR_PUBLIC);
    public final static ImageDescriptor DESCR_DATE_PUBLIC= createManaged(T_OBJ_EXPL, DATE_PUBLIC);
    public final static ImageDescriptor DESCR_UNKNOWN_PUBLIC= createManaged(T_OBJ_EXPL, UNKNOWN_PUBLIC);

    
    // Actions
    public final static String IMG_HIDE_MISC_PUBLIC= NAME_PREFIX + "hide_methpub_obj.gif"; //$NON-NLS-1$
    public final static String IMG_HIDE_MISC_PRIVATE= NAME_PREFIX + "hide_methpri_obj.gif"; //$NON-NLS-1$
    public final static String IMG_HIDE_FIELD_DEFAULT= NAME_PREFIX + "hide_field_default_obj.gif"; //$NON-NLS-1$
    public final static String IMG_HIDE_WATCH_PUBLIC= NAME_PREFIX + "hide_watchpub_obj.gif"; //$NON-NLS-1$
    
    public final static String IMG_SORT= NAME_PREFIX + "sort.gif";//$NON-NLS-1$
	    
    public final static ImageDescriptor DESC_HIDE_FIELD_DEFAULT= createManaged(T_OBJ, IMG_HIDE_FIELD_DEFAULT);    
    public final static ImageDescriptor DESC_HIDE_MISC_PUBLIC= createManaged(T_OBJ, IMG_HIDE_MISC_PUBLIC);
    public final static ImageDescriptor DESC_HIDE_MISC_PRIVATE= createManaged(T_OBJ, IMG_HIDE_MISC_PRIVATE);
    public final static ImageDescriptor DESC_HIDE_WATCH_PUBLIC= createManaged(T_OBJ, IMG_HIDE_WATCH_PUBLIC);
    
    public final static ImageDescriptor DESC_SORT= createManaged(T_OBJ, IMG_SORT);
    	
    // Package Explorer
    public final static String IMG_ACTIVE_PROJECT= NAME_PREFIX + "act_prj.gif";//$NON-NLS-1$
    public final static ImageDescriptor DESC_ACTIVE_PROJECT= createManaged(T_OVR, IMG_ACTIVE_PROJECT);    

	/**
	 * Returns the image managed under the given key in this registry.
	 * Callers must not dispose the returned image.
	 */
	public static Image get(String key) {
    	
        // Creates the registry on the first call; an unknown key or one whose URL failed at
        // initialization gives null, since such keys were never registered.
        return getImageRegistry().get(key);
	}

	/**
	 * Icons come from "dtool16" for the disabled image and "etool16" for the enabled and hover
	 * images.
	 */
	public static void setToolImageDescriptors(IAction action, String iconName) {
		setImageDescriptors(action, "tool16", iconName); //$NON-NLS-1$
	}
	
	/**
	 * Same as setToolImageDescriptors but reads from "dlcl16" and "elcl16".
	 */
	public static void setLocalImageDescriptors(IAction action, String iconName) {
		setImageDescriptors(action, "lcl16", iconName); //$NON-NLS-1$
	}

	static ImageRegistry getImageRegistry() {
		if(fgImageRegistry==null) {
        	 
            // Built on demand rather than at class initialization, because ImageRegistry's
            // no-argument constructor uses the display of the current thread, which must already
            // exist.
            fgImageRegistry = new ImageRegistry();

            for (Iterator ite = fgAvoidSWTErrorMap.keySet().iterator(); ite.hasNext();) {
                String key = (String) ite.next();
                fgImageRegistry.put(key, (ImageDescriptor) fgAvoidSWTErrorMap.get(key));
            }
            // The map is no longer needed once its descriptors are in the registry, and later
            // lookups go only through fgImageRegistry.
            fgAvoidSWTErrorMap= null;
		}
		return fgImageRegistry;
	}
	
	private static void setImageDescriptors(IAction action, String type, String relPath) {
		try {
			// If the URL cannot be built, the disabled image is simply left unset and the enabled
			// images below are still applied.
			ImageDescriptor id= ImageDescriptor.createFromURL(makeIconFileURL("d" + type, relPath)); //$NON-NLS-1$
			if (id != null)
				action.setDisabledImageDescriptor(id);
		} catch (MalformedURLException e) {
		}
		
		// Unlike the disabled image, a URL failure here still yields the missing-image descriptor,
		// so the action always gets a hover and normal image.
		ImageDescriptor id= create("e" + type, relPath); //$NON-NLS-1$
		action.setHoverImageDescriptor(id);
		action.setImageDescriptor(id);
	}
	
	private static ImageDescriptor createManaged(String prefix, String name) {
        try {
			// The subfolder comes from the caller; only the file name part of the key is used in
			// the path.
			ImageDescriptor result= ImageDescriptor.createFromURL(makeIconFileURL(prefix, name.substring(NAME_PREFIX_LENGTH)));
			if(fgAvoidSWTErrorMap==null)
				fgAvoidSWTErrorMap= new HashMap();
			// A duplicate key would overwrite the earlier descriptor, and the last one stored is
			// the one the registry gets.
			fgAvoidSWTErrorMap.put(name, result);
			return result ;
		} catch (MalformedURLException e) {
			// Failed descriptors are returned but not stored, so get() has nothing under that key.
			return ImageDescriptor.getMissingImageDescriptor();

		}
	}
	
	/**
	 * Resolves the name as given, without stripping a prefix or registering anything.
	 */
	private static ImageDescriptor create(String prefix, String name) {
		try {
			return ImageDescriptor.createFromURL(makeIconFileURL(prefix, name));
		} catch (MalformedURLException e) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	/**
	 * A null base URL is reported as MalformedURLException so callers need only the one catch
	 * clause.
	 */
	private static URL makeIconFileURL(String prefix, String name) throws MalformedURLException {	
		if (fgIconBaseURL == null)
			throw new MalformedURLException();
			
		StringBuffer buffer= new StringBuffer(prefix);
		buffer.append('/');
		buffer.append(name);
		// Resolved relative to the icons folder, for example prefix "ovr16" with "error_co.gif"
		// gives "ovr16/error_co.gif" under "/icons/".
		return new URL(fgIconBaseURL, buffer.toString());
	}
}
