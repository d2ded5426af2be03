/*
 * Splits S-PLUS source into partitions for the Eclipse text framework: default code, '#' comments
 * that run through their newline, and single- and double-quoted strings, which may span lines.
 * setup attaches a FastPartitioner under the SPLUS_PARTITIONING name. That partitioner drives the
 * inner scanner by calling setRange or setPartialRange, then nextToken repeatedly, reading
 * getTokenOffset and getTokenLength after each token. The scanner is a state machine whose state
 * numbers index the token array, and a buffered reader feeds it document text in fixed-size
 * windows.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class SplusDocumentSetupParticipant implements IDocumentSetupParticipant {
	public static final String SPLUS_PARTITIONING= "__splus_partitioning";
	public static final String SPLUS_QUOTE_STRING= "__splus_quote_string";
	public static final String SPLUS_DBL_QUOTE_STRING= "__splus_dbl_quote_string";
	public static final String SPLUS_SINGLE_LINE_COMMENT= "__splus_single_line_comment";
	public static final String SPLUS_TASK_COMMENT= "__splus_comment_task_tag";


	/**
	 * Documents that do not implement IDocumentExtension3, null included, are left unpartitioned,
	 * because named partitionings need that interface.
	 */
	public void setup(IDocument document) {
		if (document instanceof IDocumentExtension3) {
	  		IDocumentExtension3 extension3= (IDocumentExtension3) document;
	  		FastPartitioner partitioner= new FastPartitioner(new FastSplusPartitionScanner(), SPLUS_PARTITION_TYPES);
		  	partitioner.connect(document);
			extension3.setDocumentPartitioner(SPLUS_PARTITIONING, partitioner);
		}
	}

	/**
	 * The order must match the state constants SPLUS, COMMENT, QUOTE_STRING and DBL_QUOTE_STRING,
	 * since fTokens is built from this array by index.
	 */
	public static final String[] SPLUS_PARTITION_TYPES= new String[] { IDocument.DEFAULT_CONTENT_TYPE, SPLUS_SINGLE_LINE_COMMENT, SPLUS_QUOTE_STRING, SPLUS_DBL_QUOTE_STRING };

	private class FastSplusPartitionScanner implements IPartitionTokenScanner {

		private class BufferedDocumentScanner implements ICharacterScanner {

			private IDocument fDocument;
			private int fRangeOffset;
			private int fRangeLength;
			private char[][] fDelimiters;

			private final char[] fBuffer;
			private int fBufferOffset;
			private int fBufferLength;
			private int fOffset;

			public BufferedDocumentScanner(int capacity) {
				Assert.isTrue(capacity >= 1);
				fBuffer= new char[capacity];
			}

			/**
			 * Moves the window to newOffset and clips it to the range end. With range 0..2500 and
			 * capacity 1000, a window at 2000 holds 500 chars. A failed read leaves the old
			 * contents in place.
			 */
			private final void updateBuffer(int newOffset) {
				fBufferOffset= newOffset;
				if (fBufferOffset + fBuffer.length > fRangeOffset + fRangeLength)
					fBufferLength= fRangeLength - (fBufferOffset - fRangeOffset);
				else
					fBufferLength= fBuffer.length;

				try {
					fDocument.get(fBufferOffset, fBufferLength).getChars(0, fBufferLength, fBuffer, 0);
				} catch (BadLocationException e) {
				}
			}

			public final void setRange(IDocument document, int offset, int length) {
				fDocument= document;
				fRangeOffset= offset;
				fRangeLength= length;

				String[] delimiters= document.getLegalLineDelimiters();
				fDelimiters= new char[delimiters.length][];
				for (int i= 0; i < delimiters.length; i++)
					fDelimiters[i]= delimiters[i].toCharArray();

				updateBuffer(offset);
				fOffset= 0;
			}

			public final int read() {
				if (fOffset == fBufferLength) {
					// EOF is reported only when the window ends at the document's end; otherwise
					// the next window is loaded and reading resumes at its first char.
					if (fBufferOffset + fBufferLength == fDocument.getLength())
						return EOF;
					else {
						updateBuffer(fBufferOffset + fBufferLength);
						fOffset= 0;
					}
				}
				return fBuffer[fOffset++];
			}

			public final void unread() {
				// Stepping back over a window boundary reloads the previous full window and points
				// at its last char; at the range start nothing changes.
				if (fOffset == 0) {
					if (fBufferOffset != fRangeOffset) {
						updateBuffer(fBufferOffset - fBuffer.length);
						fOffset= fBuffer.length-1;
					}
				} else
					fOffset--;
			}

			/**
			 * Absolute offset minus the start of its line, or -1 when the offset lies outside the
			 * document.
			 */
			public final int getColumn() {
				try {
					int offset= fBufferOffset + fOffset;
					int line= fDocument.getLineOfOffset(offset);
					return offset - fDocument.getLineOffset(line);
				} catch (BadLocationException e) {
					return -1;
				}
			}

			public final char[][] getLegalLineDelimiters() {
				return fDelimiters;
			}
		}

		private final static int EOF= -1;

		private final static int SPLUS= 0;
		private final static int COMMENT= 1;
		private final static int QUOTE_STRING= 2;
		private final static int DBL_QUOTE_STRING= 3;

		private final BufferedDocumentScanner fScanner= new BufferedDocumentScanner(1000);

		private boolean fEscape= false;
		/**
		 * fScannerOffset is where the current token starts and fScannerLength how many chars it
		 * has consumed. fHeadStart counts trailing chars of that run, such as an opening quote,
		 * that belong to the next token instead.
		 */
		private int fHeadStart= 0;
		private int fScannerOffset= 0;
		private int fSilentUntilOffset= 0;
		private int fScannerLength= 0;
		private int fCurrentState= SPLUS;
		private int fLastState= SPLUS;

		private void setEscape(boolean flag) {
			fEscape= flag;
		}

		private void setHeadStart(int headStart) {
			fHeadStart= headStart;
		}

		/**
		 * True only for an unescaped closing quote. A backslash escapes the next non-newline char,
		 * so in 'a\'b' the middle quote is skipped. A newline neither ends the string nor clears a
		 * pending escape.
		 */
		private boolean handleString(char quote, char datum) {
			if (datum == quote && !fEscape)
				return true;
			else if (datum != '\n')
				if (fEscape)
					fEscape= false;
				else
					fEscape= (datum == '\\');

			return false;
		}

		private void incrementPositioning() {
			setPositioningLength(fScannerLength + 1);
		}

		private void setPositioningLength(int scannerLength) {
			fScannerLength= scannerLength;
		}

		/**
		 * Advances the start past the token just returned and carries head-start chars into the
		 * new one. For ab"c scanned from 10, after the quote the start becomes 12 with length 1,
		 * so the string token begins at its quote.
		 */
		private void updatePositioning() {
			fScannerOffset += fScannerLength - fHeadStart;
			setPositioningLength(fHeadStart);
			setHeadStart(0);
		}

		/**
		 * A zero-length token, such as a quote at the very start of the range, is not emitted:
		 * positioning advances and null keeps nextToken reading. At EOF any leftover text gets its
		 * state's token, and the following call yields Token.EOF.
		 */
		private IToken returnToken(int lastState, int currentState) {
			fLastState = lastState;
			fCurrentState = currentState;

			if ((lastState != EOF) && (getTokenLength() == 0)) {
				updatePositioning();
				return null;
			} else
				return (fLastState != EOF ? fTokens[fLastState] : Token.EOF);
		}

		public FastSplusPartitionScanner() {
		}

		private final IToken[] fTokens= new IToken[] {
				new Token(SPLUS_PARTITION_TYPES[0]),
				new Token(SPLUS_PARTITION_TYPES[1]),
				new Token(SPLUS_PARTITION_TYPES[2]),
				new Token(SPLUS_PARTITION_TYPES[3])
			};

		/**
		 * Each char is counted before its state is checked, so closing quotes and a comment's
		 * newline stay in their partition. The opening char is held back by setHeadStart(1) to
		 * begin the next partition.
		 */
		public IToken nextToken() {
			updatePositioning();

			while (true) {
				IToken token= null;

				int datum= fScanner.read();
				// Only an empty scan from offset 0 ends here; other endings go through
				// returnToken.
				if ((datum == EOF) && (fScannerLength == 0) && (fScannerOffset == 0))
					return Token.EOF;

				if (datum == EOF) {
					token= returnToken(fCurrentState, EOF);
					if (token != null)
						return token;
				}

				switch (fCurrentState) {
					case SPLUS :
						incrementPositioning();
						switch (datum) {
							case '"' :
								setHeadStart(1);
								setEscape(false);
								token= returnToken(fCurrentState, DBL_QUOTE_STRING);
								break;
							case '\'' :
								setHeadStart(1);
								setEscape(false);
								token= returnToken(fCurrentState, QUOTE_STRING);
								break;
							case '#' :
								setHeadStart(1);
								token= returnToken(fCurrentState, COMMENT);
								break;
						}
						break;
					case COMMENT :
						incrementPositioning();
						if (datum == '\n') {
							setHeadStart(0);
							token= returnToken(fCurrentState, SPLUS);
						}
						break;
					case QUOTE_STRING :
						incrementPositioning();
						if (handleString('\'', (char)datum)) {
							setHeadStart(0);
							token= returnToken(fCurrentState, (datum == '\n') ? fCurrentState : SPLUS);
						}
						break;
					case DBL_QUOTE_STRING :
						incrementPositioning();
						if (handleString('"', (char)datum)) {
							setHeadStart(0);
							token= returnToken(fCurrentState, (datum == '\n') ? fCurrentState : SPLUS);
						}
						break;
					default :
						incrementPositioning();
						break;
				}

				if (token != null)
					return token;
			}
		}

		private int getState(String contentType) {
			if (contentType == null)
				return SPLUS;
			else if (contentType.equals(SPLUS_SINGLE_LINE_COMMENT))
				return COMMENT;
			else if (contentType.equals(SPLUS_QUOTE_STRING))
				return QUOTE_STRING;
			else if (contentType.equals(SPLUS_DBL_QUOTE_STRING))
				return DBL_QUOTE_STRING;

			return SPLUS;
		}

		/**
		 * Resumes inside an existing partition. The start is pulled back to partitionOffset, and
		 * the chars up to offset count as already read and also as head start, so the first
		 * updatePositioning keeps that start. Partition 100 with offset 120 gives start 100,
		 * length 20.
		 */
		public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
			fScanner.setRange(document, offset, length);

			if (partitionOffset < 0) {
				fSilentUntilOffset= 0;
				fScannerOffset= 0;
				fScannerLength= 0;
			} else {
				fSilentUntilOffset= offset - partitionOffset;
				fScannerOffset= partitionOffset;
				fScannerLength= fSilentUntilOffset;
				setHeadStart(fSilentUntilOffset);
			}

			// Scanning from document start or from the start of a partition always begins in
			// the default state, whatever contentType says.
			if (offset == 0 || offset == partitionOffset) {
				fLastState= SPLUS;
				fCurrentState= SPLUS;
			} else
				fLastState= fCurrentState= getState(contentType);
		}

		/**
		 * Full scans begin in default state, with negative offsets clamped to 0.
		 */
		public void setRange(IDocument document, int offset, int length) {
			fScanner.setRange(document, offset, length);

			fScannerOffset= Math.max(0, offset);
			fScannerLength= 0;
			fCurrentState = SPLUS;
		}

		public int getTokenLength() {
			int length = fScannerLength - fHeadStart;
			if (fScannerOffset == -1)
				length += fScannerOffset;
			return length;
		}

		public int getTokenOffset() {
			return Math.max(fScannerOffset, 0);
		}
	}
}
