/*
 * Supplies hover text for S-PLUS code. getHoverRegion returns the selection when the offset lies
 * inside it, and otherwise an empty region at the offset. getHoverInfo widens an empty region to
 * the surrounding word and returns that text. When hover evaluation is on in the preferences, it
 * returns what the connection gives for the text instead. This class also creates the hover
 * window, which keeps the size it computed.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusWordDetector;
import com.dorvilix.splus.eclipse.preferences.SplusEditorPreferencePage;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class SplusTextHover implements ITextHover, ITextHoverExtension, IInformationControlCreator
{
	/**
	 * Fetched from the plugin on the first evaluated hover and kept after that.
	 */
	private NoConnection m_connection = null;
	
	private NoConnection getConnection() {
		if (m_connection == null) {
			m_connection = SplusEditorPlugin.getDefault().getConnection();
		}
		return m_connection;
	}
	
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
	{
		if (hoverRegion != null) {
			try {
				int hoverOffset = hoverRegion.getOffset();
				int hoverLength = hoverRegion.getLength();
				if (hoverLength > -1) {
					SplusWordDetector sww = new SplusWordDetector();
					IDocument doc = textViewer.getDocument();
					int off = hoverOffset;
					int len = hoverLength;
					// Example, assuming letters are word parts and a space is not: in "abc def" at
					// offset 5, start steps back to 3, is bumped to 4, and end stops at 7, giving
					// "def". If the character at the offset is not a word part, the result is the
					// word just after it, or empty.
					if (hoverLength == 0) {
						// Expand an empty region to the word around the offset
						int start = hoverRegion.getOffset();
						int end = 0;
						while (start>=0 && sww.isWordPart(doc.getChar(start))) {
 							--start;
						}
						start++;
						end = start;
						while(end < doc.getLength() && sww.isWordPart(doc.getChar(end))) {
							++end;
						}
						off = start;
						len = end - start;
					}
					
					String text = doc.get(off, len);
					if (!SplusEditorPreferencePage.getHoverEvaluation()) {
						return text;
					}
					String rc = null;
					// The busy flag is cleared in finally, so it is reset even when the lookup
					// fails.
					SplusEditorPlugin.getDefault().setSplusBusy(true);
					try {
						rc = getConnection().getHoverText(text);
					} catch(OutOfMemoryError error) {
						rc = "object too big";
					} catch (Throwable e) {
						rc = "object not retrieved";
					} finally {
						SplusEditorPlugin.getDefault().setSplusBusy(false);
					}
					return rc;
				}
			} catch (BadLocationException x) {
			}
			// Reached for a negative length or after a BadLocationException.
			return "";
		}
		return "";

	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset)
	{
		Point selection = textViewer.getSelectedRange();
		// Example: with a selection at x=10 and y=5, offsets 10 to 14 hover the whole selection,
		// and offset 15 gets an empty region at 15.
		if (selection.x <= offset && offset < selection.x + selection.y)
			return new Region(selection.x, selection.y);
		return new Region(offset, 0);
	}

	public IInformationControlCreator getHoverControlCreator()
	{
		return this;
	}

	public IInformationControl createInformationControl(Shell parent)
	{
		return new SplusInformationControl(parent);
	}
	
	private class SplusInformationControl extends DefaultInformationControl {
		/**
		 * Last hint from computeSizeHint; both are zero if setSize is called before any hint.
		 */
		private int m_width, m_height;
		public SplusInformationControl(Shell parent) {
			super(parent);
		}

		public Point computeSizeHint() {
			Point pt =  super.computeSizeHint();
			m_width = pt.x;
			m_height = pt.y;
			return pt;
		}

		// Always keep the size computed by computeSizeHint
		public void setSize(int width, int height) {
			super.setSize(m_width, m_height);
		}
		
	}
}
