/*
 * Caches SWT Color objects for the Splus editor, keyed either by RGB value or by preference key,
 * so each colour is created once and released together in dispose. The public RGB fields are read
 * from the editor preference page when an instance is built, and callers turn them into colours
 * with getColor(RGB). getColor(String) instead parses an "r,g,b" preference value. bindColor
 * stores, under a key, the same Color that the RGB lookup caches.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.eclipse.preferences.SplusEditorPreferencePage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

public class SplusColorProvider implements IColorManager  {

	/**
	 * Each RGB is read from the preference page once, when the provider is constructed.
	 */
	public RGB SINGLE_LINE_COMMENT = SplusEditorPreferencePage.getRGB("splus_single_line_comment");
	public RGB TYPE = SplusEditorPreferencePage.getRGB("splus_type");
	public RGB CONSTANT = SplusEditorPreferencePage.getRGB("splus_constant");
	public RGB KEYWORD = SplusEditorPreferencePage.getRGB("splus_keyword");
	public RGB USER = SplusEditorPreferencePage.getRGB("user_defined");
	public RGB QUOTE_STRING = SplusEditorPreferencePage.getRGB("splus_quote_string");
	public RGB DBL_QUOTE_STRING = SplusEditorPreferencePage.getRGB("splus_dbl_quote_string");
	public RGB DEFAULT = SplusEditorPreferencePage.getRGB("splus_default");
	public RGB TASK = SplusEditorPreferencePage.getRGB("splus_comment_task_tag");

	
	/* (non-Javadoc)
	 * @see com.dorvilix.splus.eclipse.editors.spluseditor.util.IColorManager#dispose()
	 */
	public void dispose() {
		// Releases the native resources of every cached Color, including those stored under
		// preference keys; the table itself is not cleared.
		Iterator e= fColorTable.values().iterator();
		while (e.hasNext())
			 ((Color) e.next()).dispose();
	}

	protected Map fColorTable= new HashMap(10);
	
	/* (non-Javadoc)
	 * @see com.dorvilix.splus.eclipse.editors.spluseditor.util.IColorManager#getColor(org.eclipse.swt.graphics.RGB)
	 */
	public Color getColor(RGB rgb) {

		// Lookup uses RGB equality, so equal RGB instances share one Color; a miss creates it on
		// the current thread's Display and caches it.
		Color color= (Color) fColorTable.get(rgb);
		if (color == null) {
			color= new Color(Display.getCurrent(), rgb);
			fColorTable.put(rgb, color);
		}
		return color;
	}

	
	public void unbindColor (String prefcode) {
		fColorTable.remove (prefcode);
	}
	
	/**
	 * The Color from the RGB cache is also stored under prefcode, so getColor(prefcode) then
	 * returns it without reading preferences.
	 */
	public void bindColor (String prefcode, RGB rgb) {
		fColorTable.put(prefcode, getColor(rgb));
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorvilix.splus.eclipse.editors.spluseditor.util.IColorManager#getColor(java.lang.String)
	 */
	public Color getColor(String preferencestring) {
		Color color= (Color) fColorTable.get(preferencestring);
		if (color == null) {
       
			String val = EditorsPlugin.getDefault().getPluginPreferences().getString(preferencestring);
			// Spaces are stripped before splitting, so "255, 0, 128" becomes "255,0,128" and
			// yields r=255, g=0, b=128; fewer than three parts throws NoSuchElementException and a
			// non-numeric part throws NumberFormatException.
			val = val.replaceAll(" ", "");
			StringTokenizer t = new StringTokenizer(val, ",");
			int r = Integer.parseInt(t.nextToken());
			int g =	Integer.parseInt(t.nextToken());
			int b =	Integer.parseInt(t.nextToken());
			
			color= new Color(Display.getCurrent(), new RGB(r, g, b));
			// Cached under the preference key, so a later change to that preference is not seen
			// until unbindColor removes this entry.
			fColorTable.put(preferencestring, color);
		}
		return color;
	}
}
