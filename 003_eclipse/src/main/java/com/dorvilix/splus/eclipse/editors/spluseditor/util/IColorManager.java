package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;

/**
 * The Extension to ISharedTextColors that allows for colors to be redefined at
 * runtime or by preference file
 * 
 * 
 */
public interface IColorManager extends ISharedTextColors {
    /**
     * Gets the Color that corresponds to the RGB definition assigned to the
     * specified key. The returned Color object is disposed automatically by the
     * color manager. Clients may not dispose this color.
     * 
     * 
     * 
     * @param key
     *            the color key in the preference store, e.g.
     *            "coloring.javadoc.tag"
     * @return the Color that corresponds to the color definition assigned to
     *         the specified key, <code>null</code> is returned if there is no
     *         corresponding color definition in the preferences
     */
    Color getColor(String key);
}
