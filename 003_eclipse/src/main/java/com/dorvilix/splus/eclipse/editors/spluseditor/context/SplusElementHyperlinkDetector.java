/*
 * Shows a hyperlink in the S-Plus editor only when the hovered text is a name in the editor's
 * parse tree. detectHyperlinks turns the offset into a line and column and asks
 * SplusParseTreeBuilder.findNamePObject for a node there, holding the tree's monitor during the
 * lookup. When a node is found, selectWord scans left and right from the offset for word
 * boundaries, and that region becomes the single SplusElementHyperlink returned.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.parser.PObject;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.texteditor.ITextEditor;

public class SplusElementHyperlinkDetector implements IHyperlinkDetector {

	private ITextEditor fTextEditor;

	public SplusElementHyperlinkDetector(ITextEditor textEditor){
		fTextEditor = textEditor;
	}

	/**
		 * @see org.eclipse.jface.text.hyperlink.IHyperlinkDetector#detectHyperlinks(ITextViewer, IRegion, boolean)
		 */
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		// The detector only ever offers one link, so a request that allows several links gets
		// none.
		if (region == null || canShowMultipleHyperlinks)
			return null;
		//only if we're inside an S-Plus editor

		if(!(fTextEditor instanceof SplusEditor))
			return null;
       
		int offset= region.getOffset();

		IDocument document= fTextEditor.getDocumentProvider().getDocument(fTextEditor.getEditorInput());
		
	    PObject splusTree = ((SplusEditor)fTextEditor).getParseTree();
	    if(splusTree == null)
	        return null;

	    PObject objectName = null;
	    // The lookup runs while holding the tree object's monitor, so code that locks the same
	    // tree cannot run at the same time.
	    synchronized(splusTree)
	    {
		    try
		    {
		        int lineNumber = document.getLineOfOffset(offset);
		        // The column is the offset minus the line start; for example, offset 127 on a line
		        // starting at 120 gives column 7.
		        int offsetOnLine = offset - document.getLineOffset(lineNumber);
			    objectName = SplusParseTreeBuilder.findNamePObject(splusTree, lineNumber, offsetOnLine);
		    }
		    catch(BadLocationException e)
		    {
		        // On a bad offset objectName stays null, and no link is returned.
		        e.printStackTrace();
		    }
	    }

	    if (objectName == null)
	        return null;

		// The link region comes from the text around the raw offset, not from the extent of the
		// parse node that was found.
		IRegion wordRegion= selectWord(document, region.getOffset());

		return new IHyperlink[] { new SplusElementHyperlink(wordRegion) };
	}

	// Words consist of '.' and identifier characters; '_' ends a word.
	private IRegion selectWord(IDocument document, int offset) {
		int startPos, endPos;
		try {
        	int pos;

			pos= offset;
			startPos= -1;
			// The left scan stops on the first non-word character, and startPos is that
			// character's position; running past the start leaves startPos at -1, so the word
			// begins at 0.
			while (pos >= 0) {
				char c= document.getChar(pos);
				if (c != '_' && (c == '.' || Character.isJavaIdentifierPart(c)))
					--pos;
				else {
					startPos= pos;
					break;
				}
			}

			pos= offset;
			int length= document.getLength();
			// If the right scan reaches the end of the document, the word ends at the document
			// length.
			endPos= length;
			while (pos < length) {
				char c= document.getChar(pos);
				if (c != '_' && (c == '.' || Character.isJavaIdentifierPart(c)))
					++pos;
				else {
					endPos= pos;
					break;
				}
			}
			// Both scans stop at the offset itself when the character there is not a word
			// character; a space at offset 10 gives Region(10, 0).
			if(startPos==endPos ) {
					return new Region(startPos, 0);
			}else {
					// For "a.b x" with offset 1, the left scan ends at -1 and the right scan ends
					// at 3, which gives Region(0, 3), the text "a.b".
					return new Region(startPos + 1, endPos - startPos - 1);
			}
		} catch (BadLocationException x) {
		}
		return null;
	}

}
