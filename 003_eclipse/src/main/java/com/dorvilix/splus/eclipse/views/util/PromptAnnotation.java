/*
 * Gutter marker that draws a per-line-type image. The constructor looks up the descriptor for
 * iType in MARKER_IMG_DESC and creates each image only once, sharing it across all annotations
 * through a static map. paint draws the image centered horizontally at the top of the bounds; a
 * type without a descriptor paints nothing.
 */
package com.dorvilix.splus.eclipse.views.util;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public class PromptAnnotation extends Annotation {
	
	private static HashMap IMAGE_MAP = new HashMap();
	private Image m_image = null;
	
	public PromptAnnotation(final int iType, final int iOffset){
		// TYPE_UNKNOWN matches the type that the prompt ruler column is set to draw.
		super(TYPE_UNKNOWN,false,"");
		ImageDescriptor id = ConsoleHistoryDocument.MARKER_IMG_DESC[iType];
		if(id!=null){
			m_image = (Image)IMAGE_MAP.get(id);
			if(m_image==null){
				m_image = id.createImage();
				IMAGE_MAP.put(id,m_image);
			}
		}
	}

	public void paint(final GC gc, final Canvas canvas, final Rectangle bounds) {
		if(m_image!=null){
			ImageUtilities.drawImage(m_image, gc, canvas, bounds, SWT.CENTER, SWT.TOP);
		}
	}

}
