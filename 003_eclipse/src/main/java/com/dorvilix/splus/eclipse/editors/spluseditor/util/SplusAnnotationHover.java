/*
 * Supplies hover text for annotations on the ruler by returning the full text of the line under
 * the mouse.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;

public class SplusAnnotationHover implements IAnnotationHover {

    /*
     * @see IAnnotationHover#getHoverInfo(ISourceViewer, int)
     */
    public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
        IDocument document = sourceViewer.getDocument();
        try {
            IRegion info = document.getLineInformation(lineNumber);
            // getLineInformation excludes the line delimiter, so the text has no trailing newline;
            // an invalid line number yields null.
            return document.get(info.getOffset(), info.getLength());
        } catch (BadLocationException e) {
        }

        return null;
    }

}
