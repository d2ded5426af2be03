/*
 * Chooses the text to select after a double click in the editor. doubleClicked stores the viewer
 * and caret offset in fields. It first tries selectBracketBlock, which selects what lies between a
 * bracket or quote pair next to the caret, and otherwise selectWord, which selects the run of word
 * characters around it. The match methods pass their result to the select methods through
 * fStartPos and fEndPos.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusWordDetector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * This class determines the selection for a double click in the Splus editor.
 * Such a selection encompasses the complete Splus word. 
 *
 */
public class SplusDoubleClickSelector implements ITextDoubleClickStrategy {

	protected ITextViewer fText;
	protected int fPos;
	protected int fStartPos;
	protected int fEndPos;

	protected SplusWordDetector fWordDetector= new SplusWordDetector();

	// try to match the following brackets ({},(),[],"")
	protected static char[] fgBrackets= { '{', '}', '(', ')', '[', ']', '"', '"' };

	/*
	 * @see ITextDoubleClickStrategy#doubleClicked
	 */
	public void doubleClicked(ITextViewer part) {

		fPos= part.getSelectedRange().x;

		if (fPos < 0)
			return;

		fText= part;
				
		if (!selectBracketBlock())
  			selectWord();
	}

	/**
	 * An opening char must sit just before the caret and a closing char just after. Pairs occupy
	 * even and odd indices of fgBrackets, so '"' counts as both. At offset 0 or the document end
	 * getChar throws, and no block is matched.
	 */
	protected boolean matchBracketsAt() {
	
		int L= -1;
		int R= -1;
		char prevChar= 0;
		char nextChar= 0;
		int i;
		int bracketIndexL= fgBrackets.length;
		int bracketIndexR= fgBrackets.length;

		fStartPos= -1;
		fEndPos= -1;

		// get the chars preceding and following the start position
		try {
		
			IDocument doc= fText.getDocument();
	
			prevChar= doc.getChar(fPos - 1);
			nextChar= doc.getChar(fPos);
	
			// is the char either an open or close bracket? 
			for (i= 0; i < fgBrackets.length; i += 2) {
				if (prevChar == fgBrackets[i]) {
					L= fPos - 1;
					bracketIndexL= i;
				}
			}
			
			for (i= 1; i < fgBrackets.length; i += 2) {
				if (nextChar == fgBrackets[i]) {
					R= fPos;
					bracketIndexR= i;
				}
			}
	
			// try and find a matching bracket
			if (L > -1 && bracketIndexL < bracketIndexR) {
				R= searchForClosingBracket(L, prevChar, fgBrackets[bracketIndexL + 1], doc);
				if (R > -1) {
					fStartPos= L;
					fEndPos= R;
					return true;
				}
				else {
					fStartPos= -1;
					return false;
				}
				
			}
			else if (R > -1) {
				L= searchForOpenBracket(R, fgBrackets[bracketIndexR - 1] , nextChar, doc);
				if (L > -1) {
					fStartPos= L;
					fEndPos= R;
					return true;
				}
				else {
					fEndPos= -1;
					return false;
				}		
			}
			else
				return false;
				 			
		}
		catch (BadLocationException x) {
		}		

		return false;		
	}

	/**
	 * fStartPos stops on the non-word char before the word (or -1) and fEndPos on the first one
	 * after. In "foo bar" with the caret at 5 they are 3 and 7, so offset 4, length 3 is selected.
	 * A non-word char at the caret makes both equal fPos, which clears the selection.
	 */
	protected boolean matchWord() {
	
		IDocument doc= fText.getDocument();

		try {
			int pos= fPos;

			char c;

			while (pos >= 0) {
				c= doc.getChar(pos);
				if (!fWordDetector.isWordPart(c))
					break;
				--pos;
			}

			fStartPos= pos;

			pos= fPos;
			int length= doc.getLength();

			while (pos < length) {
				c= doc.getChar(pos);
				if (!fWordDetector.isWordPart(c))
					break;
				++pos;
			}
	
			fEndPos= pos;

			return true;
		} catch (BadLocationException x) {
			return false;
		}
	}

	/**
	 * Counts nesting from the char after startPos: for (a(b)c) with startPos 0 the count reaches
	 * zero at 6, which is returned. When open and close are equal, as for quotes, only closes
	 * count, so the next quote matches.
	 */
	protected int searchForClosingBracket(int startPos, char openBracket, char closeBracket, IDocument doc) throws BadLocationException {
		int stack= 1;
		int bracketPos= startPos + 1;
		int length= doc.getLength();

		char nextChar;

		while (bracketPos < length && stack > 0) {
			nextChar= doc.getChar(bracketPos);
			if (nextChar == openBracket && nextChar != closeBracket)
				++stack;
			else if (nextChar == closeBracket)
				--stack;
			++bracketPos;
		}
		if (stack == 0)
			return bracketPos - 1;
		else
			return  -1;
	}
	 
	protected int searchForOpenBracket(int startPos, char openBracket, char closeBracket, IDocument doc) throws BadLocationException {
		int stack= 1;
		int bracketPos= startPos - 1;
				
		char previousChar;
		
		while (bracketPos >= 0 && stack > 0) {
			previousChar= doc.getChar(bracketPos);
			if (previousChar == closeBracket && previousChar != openBracket)
				++stack;
			else if (previousChar == openBracket)
				--stack;
			--bracketPos;
		}
		if (stack == 0)
			return bracketPos + 1;
		else
			return  -1;	
	}
	                    
	/**
	 * The brackets themselves are excluded: a match at 0 and 6 selects offset 1, length 5.
	 */
	protected boolean selectBracketBlock() {
		
		if (matchBracketsAt()) {
			if (fStartPos == fEndPos)
				fText.setSelectedRange(fStartPos, 0);  // remove the selection
			else
				fText.setSelectedRange(fStartPos + 1, fEndPos - fStartPos - 1);
			return true;
		}
		
		return false;
	}
	

	protected void selectWord() {
			
		if (matchWord()) {
			if (fStartPos == fEndPos)
				fText.setSelectedRange(fStartPos, 0); // remove the selection
			else
				fText.setSelectedRange(fStartPos + 1, fEndPos - fStartPos - 1);
		}
	}
}
