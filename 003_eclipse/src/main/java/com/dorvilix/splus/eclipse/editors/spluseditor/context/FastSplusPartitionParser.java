/*
 * Builds an outline of S-PLUS source text by scanning it once, character by character, and
 * collects function definitions (named and anonymous), variables assigned with =, _ or <-,
 * brace-delimited scopes and calls to configured watch functions such as setClass. handleScope is
 * the single scanner: when it meets the word function it creates a FunctionDescription and calls
 * itself recursively to read that function's header and body, which collect their own arguments,
 * locals and inner scopes. All nested scans share the instance cursor charIndex and the line,
 * column and character counters, so each call resumes where the previous one stopped. A character
 * read past the end of a construct is pushed back by decrementing charIndex. The description
 * classes hold data only, and their kind is told apart by the identity of the shared token
 * objects.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.preferences.SplusOutlinePreferencePage;

import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class FastSplusPartitionParser {

	private static final String SPLUS_IDENTIFIER = "__java_identifier"; //$NON-NLS-1$
	private static final String SPLUS_WORD = "__java_word"; //$NON-NLS-1$
	private static final String SPLUS_SCOPE = "__java_scope"; //$NON-NLS-1$

	private static final String SPLUS_FUNCTION = "__java_function"; //$NON-NLS-1$
	private static final String SPLUS_WATCH = "__java_watch"; //$NON-NLS-1$
	private static final String SPLUS_VARIABLE = "__java_variable"; //$NON-NLS-1$

	private static final String LINE_DELIMITER = System.getProperty(
			"line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ANONYMOUS_FXN_STR = "anonymousFunction";

	private static final int SPLUS = 0;
	private static final int IDENTIFIER = 1;
	private static final int WORD = 2;
	private static final int SCOPE = 3;
	private static final int FUNCTION = 4;
	private static final int VARIABLE = 5;
	private static final int WATCH = 6;
	
	/**
	 * Running position counters advanced by every nested handleScope call; chNum is what each word
	 * records as its start, and colNum restarts at each line break.
	 */
	private int lineNum = -1;
	private int colNum = 1;
	private int chNum = 1;
	private int charIndex = 0;
	/**
	 * Per-parser counter that names anonymous functions anonymousFunction1, anonymousFunction2 and
	 * so on.
	 */
	private int anonymousFunctionNum = 0;
	private String fContents;

	/**
	 * Description kinds are compared with == against the entry chosen by the index constants
	 * above, so each constant must select a distinct element.
	 */
	private static final IToken fTokens[] = { new Token(null), // default
			new Token(SPLUS_IDENTIFIER), new Token(SPLUS_WORD),
			new Token(SPLUS_FUNCTION), new Token(SPLUS_SCOPE),  new Token(SPLUS_VARIABLE), new Token(SPLUS_WATCH)};

	public static String[] defaultWatchFunctions = { "setMethod", "setClass",
			"setReplaceMethod", "setAs", "setIs", "setValidity", "setGeneric",
			"setGroup", "setGroupGeneric", "setClassPrototype" };
	/**
	 * Read from the preference page once, when the parser is created; later preference changes
	 * reach only new parsers.
	 */
	private String[] watchFunctions = SplusOutlinePreferencePage
			.getWatchFunctions();
	
	public FastSplusPartitionParser(IDocument document) {
		try {
			init(document.get(0, document.getLength()), 0);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	public FastSplusPartitionParser(String document) {
		init(document, 0);
	}

	/**
	 * Only the text from start onward is kept, so every recorded position is relative to start;
	 * both constructors pass 0.
	 */
	protected void init(String document, int start) {
		fContents = document.substring(start);
	}

	
	public static class WordDescription {
		public IToken fType;
		public String fWord;
		public int fLineNum;
		public int fColNum;
		public int fChNum;
		public String fCode;
		public int fCodeEnd;
		
		/**
		 * Surrounding double quotes are stripped from the name, and each leading quote moves
		 * fChNum forward, so the text "foo" starting at 10 becomes the word foo at 11.
		 */
		public WordDescription(String code, String word, IToken type, int lineNum, int colNum, int chNum) {
			fType = type;
			fLineNum = lineNum;
			fColNum = colNum;
			fChNum = chNum;
			fCode = code;

			String justWord = word;
			while (justWord.endsWith("\"")) justWord = justWord.substring(0,justWord.length()-1);
			while (justWord.startsWith("\"")) {
				justWord = justWord.substring(1);
				fChNum++;
			}
			fWord = justWord;
		}
		
		public void setCodeEnd(int end) {
			fCodeEnd = end;
		}

		public boolean isWatch() {
			return fType == fTokens[WATCH];
		}
		
		public boolean isFunction() {
			return fType == fTokens[FUNCTION];
		}
		
		public boolean isFile() {
			return fType == fTokens[SPLUS];
		}
		
		public boolean isScope() {
			return fType == fTokens[SCOPE];
		}
		
		
		public boolean isVariable() {
			return fType == fTokens[VARIABLE];
		}


		public String toString() {
			return fWord;
		}
		
		/**
		 * Zero-length position at the word start; the length is reported separately through
		 * getLength.
		 */
		public Position getPosition() {
			return new Position(fChNum);
		}
		
		public int getLength() {
			return fWord.length();
		}
		
		public int getCodeLength() {
			return getLength();
		}
	}
	
	public static class ScopeDescription extends WordDescription {
		public Vector fInnerScope = new Vector();
		public boolean fIf;
		public boolean fElse;
		/**
		 * Static, so the names scope1, scope2 and so on keep counting across all parsers.
		 */
		private static int scopeNum = 0;
		public ScopeDescription(String code, int lineNum, int colNum,
				int chNum, boolean ifOne, boolean elseOne) {
			this(code, "scope" + Integer.toString(++scopeNum), fTokens[SCOPE], lineNum, colNum, chNum);
			fIf = ifOne;
			fElse = elseOne;		
		}
		protected ScopeDescription(String code, String word, IToken type, int lineNum, int colNum, int chNum) {
			super(code, word, type, lineNum, colNum, chNum);
		}
		
		public ScopeDescription addScope(ScopeDescription scope) {
			fInnerScope.add(scope);
			return scope;
		}
		
		/**
		 * fCodeEnd stays 0 until the closing brace is seen, so a block still open at end of input
		 * reports length 0.
		 */
		public int getCodeLength() {
			if (fCodeEnd == 0) return 0;
			return fCodeEnd - fChNum;
		}
	}
	
	public static class FileDescription extends ScopeDescription {
		public Vector fWordsVec = new Vector();
		public HashMap fWordsMap = new HashMap();
		public FileDescription(String code) {
			super(code,"", fTokens[SPLUS], 0, 0, 0);
		}	
		/**
		 * Besides nesting the scope, a file lists it in its outline, keyed by name; a name already
		 * present is not listed again.
		 */
		public ScopeDescription addScope(ScopeDescription scope) {
			scope = super.addScope(scope);
			if (!fWordsMap.containsKey(scope.fWord)) {
				fWordsVec.add(scope);	
				fWordsMap.put(scope.fWord, scope);
			}
			return scope;

		}
	}

	public static class FunctionDescription extends ScopeDescription {
		public Vector fArgsVec = new Vector();
		public HashMap fArgsMap = new HashMap();
		public Vector fWordsVec = new Vector();
		public HashMap fWordsMap = new HashMap();
		public boolean fAnon;
		public FunctionDescription(String code, String word, IToken type, int lineNum, int colNum, int chNum, boolean anon) {
			super(code, word, type, lineNum, colNum, chNum);
			fAnon = anon;
		}
		
		/**
		 * Anonymous functions are positioned at the function keyword, so the length is that
		 * keyword's eight characters rather than the generated name.
		 */
		public int getLength() {
			return fAnon ? ("function").length() : fWord.length();
		}

	}

	public static class WatchDescription extends FunctionDescription {

		public WatchDescription(String code, String word, IToken type,
				int lineNum, int colNum, int chNum, boolean anon) {
			super(code, word, type, lineNum, colNum, chNum, anon);
		}
		
		public int getLength() {
			return fWord.length();
		}
		
		/**
		 * Counts as a function although its token is the watch token, so both isFunction and
		 * isWatch hold.
		 */
		public boolean isFunction() {
			return true;
		}

	}

	/**
	 * The scan starts at the current charIndex, which is never reset, so a second call on the same
	 * parser starts at the end and finds nothing. Only top-level entries are returned; nested ones
	 * hang off their descriptions.
	 */
	public Vector getSplusOutline() {
		FileDescription currentFileDescription = new FileDescription(fContents);

		handleScope( currentFileDescription, false, false, false);
		return currentFileDescription.fWordsVec;
	}

	public boolean isWatchedMethod(String word) {
		for (int i = 0; i < watchFunctions.length; ++i) {
			if (watchFunctions[i].equals(word)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects charIndex on an opening parenthesis and consumes up to its matching close, returning
	 * the consumed text: for setClass("A", x) the caller gets ("A", x). Quotes are not tracked, so
	 * parentheses inside strings count too.
	 */
	public String handleWatchMethod() {
		try {
			StringBuffer word = new StringBuffer();
			int parenCount = 0;

			while (charIndex < fContents.length()) {
				char ch2 = fContents.charAt(charIndex++);
				word.append(ch2);

				if (ch2 == '(') {
					parenCount++;
				}

				if (ch2 == ')') {
					parenCount--;
					if (parenCount == 0) {
						break;
					}
				}

			}
			return word.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return ""; //$NON-NLS-1$
		}

	}

	/**
	 * inFunction starts with one open brace, inCond with one open parenthesis, and inTop starts in
	 * a function header. currentDescription must be a FileDescription or a FunctionDescription,
	 * because the word tables are cast to one of these.
	 */
	public void handleScope(WordDescription currentDescription, boolean inFunction,
			boolean inCond, boolean inTop) {
		try {
			StringBuffer word = new StringBuffer();
			StringBuffer prev = new StringBuffer();

			boolean notDone = true;
			int lastLine = -1, lastCol = 1, lastCh = 1, wordLine = -1, wordCol = 1, wordCh = 1;
			boolean isFunction = currentDescription.isFunction();
			HashMap words = isFunction ? ((FunctionDescription) currentDescription).fWordsMap : ((FileDescription) currentDescription).fWordsMap;
			Vector wordsVec = isFunction ? ((FunctionDescription) currentDescription).fWordsVec : ((FileDescription) currentDescription).fWordsVec;
			// Outside a function the argument tables are throwaway, so top-level code never
			// records arguments.
			HashMap args = isFunction ? ((FunctionDescription) currentDescription).fArgsMap : new HashMap();
			Vector argsVec = isFunction ? ((FunctionDescription) currentDescription).fArgsVec : new Vector();
			Stack scopes = new Stack();
			
			ScopeDescription lastScope = null;
			boolean doCond = false;
			boolean elseCond = false;
			boolean atTop = true;
			boolean inDQuote = false;
			boolean inSQuote = false;
			boolean inHead = inTop;
			boolean inParen = inTop && inCond;
			boolean argLock = false;
			int parenCount = inCond ? 1 : 0;
			int braceCount = inFunction ? 1 : 0;
			boolean inComment = false;
			// Characters since the last assignment operator: -1 means none, 0 is set on the
			// operator and each later character adds one, so a value above 0 when a word ends
			// means the previous word was assigned to.
			int handleEQ = -1;
			char prevch = '\0';
			// parenthesis depth at which this scope starts
			int startCount = 0;
			
			while (notDone && charIndex < fContents.length()) {
				char ch2 = fContents.charAt(charIndex++);
				
				
				if (handleEQ != -1) handleEQ++;
				
				// characters inside a string literal belong to the current word
				boolean inWord = !inComment && (inDQuote || inSQuote);
				
				if (!inWord || ch2 == '\'' || ch2 == '"') {
					switch ((int) ch2) {
					case -1:
						notDone = false;
						break;
					case '\t':
					case ' ':
					case '!':
					case '$':
					case '%':
					case '&':
					case '*':
					case '+':
					case '/':
					case ';':
					case '<':
					case '>':
					case '@':
					case '[':
					case ']':
					case '^':
					case '|':
						if (inDQuote || inSQuote) {
							inWord = !inComment;
						}
						break;
					case ',':
						argLock = false;
						break;
					case '=':
						// An = right after =, !, < or > is a comparison, not an assignment.
						handleEQ = prevch == '=' || prevch == '!' || prevch == '<' || prevch == '>'  ? -1 : 0;
						break;
					case '_':
						handleEQ = 0;
						break;
					case '-':
						if (prevch == '<') handleEQ = 0;
						break;
					case '#':
						inComment = true;
						break;
					case '\n':
						// For CRLF this decrement and the fall-through increment cancel, so the
						// pair counts as one line; either break also ends a # comment.
						if (prevch == '\r') {
							lineNum--;
						}
					case '\r':
						inComment = false;
						colNum = 0;
						lineNum++;
						break;
					case '\"':
						if (!inComment) {
							if (!inSQuote) {
								// An opening quote sets the flag; a closing quote clears it unless
								// a backslash precedes it.
								inDQuote = !inDQuote  || (prevch == '\\') ? true : false;
							}	
						}
						break;
					case ')':
						if (!inComment) {
							--parenCount;
							// An empty pair () back at depth zero ends a function header that has
							// no arguments.
							if (prevch == '(' && parenCount == startCount) {
								inHead = false;
								inParen = false;
							}
						}
						break;
					case '(':
						if (!inComment) {
							parenCount++;
							inParen = true;
						}
						break;
					case '}':
						if (!inComment) {
							--braceCount;
							// Zero inside a function means its closing brace: the brace is counted
							// here because returning skips the loop's counter step.
							if ((braceCount == 0) && isFunction) {
								chNum++;
								if (currentDescription.isFunction()) ((FunctionDescription) currentDescription).setCodeEnd(chNum);
								return;
							}
							// Otherwise the innermost open block closes and is remembered, so a
							// following else can reopen it.
							if (!scopes.isEmpty()) {
								ScopeDescription s = (ScopeDescription) scopes.pop();
								s.setCodeEnd(chNum-1);
								lastScope = s;
							}
						}
						break;
					case '{':
						atTop = false;
						if (!inComment) {
							braceCount++;
							// A function's first brace is its body and opens no scope; in a file
							// every brace opens one.
							if ((braceCount > 1) || ((braceCount == 1) && currentDescription.isFile())) {
								// An else block right after a closed block reuses that block's
								// description, so if and else share one scope whose end moves to
								// the else's closing brace.
								if (elseCond && (lastScope != null)) {
									scopes.push(lastScope);
								} else {
									ScopeDescription parent = (scopes.size() == 0) ? (ScopeDescription) currentDescription : (ScopeDescription)scopes.peek();
									scopes.push(new ScopeDescription(fContents, lineNum, colNum, chNum, doCond, elseCond));
									parent.addScope((ScopeDescription)scopes.peek());
								}
							}
							elseCond = false;
							doCond = false;
						}
						break;
					case '\'':
						if (!inComment && !inDQuote) {
							inSQuote = !inSQuote || (prevch == '\\') ? true : false;
						}
						break;
					default:
						inWord = !inComment;
						break;
					}
				}
				
				// An empty string literal ends a word even though no word characters were
				// collected.
				boolean def = (ch2 == '\"') && (prevch == ch2);
				// A function whose header is over but whose body opened no brace ends at its
				// body's first word character, which is pushed back for the enclosing scan to
				// read.
				if (isFunction && (atTop && !inHead && inWord)) {
					if (!def) {
						charIndex--;
						return;
					} else {
						chNum++;
						return;
					}
				}

				if (inWord) {
					if (word.length() == 0) {
						wordCh = chNum;
						wordCol = colNum;
						wordLine = lineNum;
					}
					word.append(ch2);
				} else if ( word.length() == 0 && !def ) {
				} else {
					String prevString = prev.toString();
					String wordString = word.toString();
					WordDescription wd = null;
					boolean functionStart = ( wordString.equals("function") ) &&  //$NON-NLS-1$
										!wordString.startsWith("\"") && !wordString.endsWith("\"") && !inDQuote && !inSQuote;
					if (functionStart) {
						boolean anon = false;
						// With no assignment before the keyword, as in lapply(x, function(y) y),
						// the function gets a generated name and the keyword's position; for f <-
						// function(x) handleEQ is positive, so the function takes the previous
						// word f and its position.
						if (handleEQ <= 0) {
							prevString = ANONYMOUS_FXN_STR + Integer.toString(++anonymousFunctionNum);
							lastLine = wordLine;
							lastCol = wordCol;
							lastCh = wordCh;
							anon = true;
						}
												
						wd = new FunctionDescription(fContents, prevString, fTokens[FUNCTION], lastLine, lastCol, lastCh, anon);
						inHead = true;
					} else if (inHead && isFunction) {
						// A word ending on = is skipped and recorded once its default value ends,
						// so function(x=1) yields x; a plain word is recorded and locks out
						// further words until the next comma, keeping default expressions out.
						if (!argLock) {
							WordDescription a = null;
							if (handleEQ == 0) {
								a = null;
							} else if (handleEQ > 0) {
								a = !args.containsKey(prevString) ? new WordDescription(fContents, prevString, fTokens[VARIABLE], lastLine, lastCol, lastCh) : null;
								if (a != null) args.put(prevString, a);
							} else if (!args.containsKey(wordString)) {
								a = new WordDescription(fContents, wordString, fTokens[VARIABLE], wordLine, wordCol, wordCh);
								args.put(wordString, a);
								argLock = ch2 == ',' ? false : true;
							}
							if (a != null) {
								argsVec.add(a);
							}
							wd = null;
						}
					} else if (!(prevString.length() == 0)) {		
						// A variable is the word before an assignment, recorded when the next word
						// ends outside parentheses or at the first opening one: x <- 5 and x <-
						// c(1) both record x. Argument names are excluded.
						if ((handleEQ > 0) && !inHead && (!inParen || ((ch2 == '(') && (parenCount == startCount + 1))) && !args.containsKey(prevString)) {
							wd = new WordDescription(fContents, prevString, fTokens[VARIABLE], lastLine, lastCol, lastCh);
							handleEQ = -1;
						}
					}
					
					// Only the first definition of a name is listed.
					if (wd != null && !words.containsKey(prevString)) {
						words.put(prevString, wd);
						wordsVec.add(wd);
					}
					if (wd != null) {
						if (wd instanceof FunctionDescription) {
							// The current character is pushed back and its bracket count undone so
							// the nested scan reads it again; chNum is lowered because the nested
							// scan already counted it and the loop end adds one.
							charIndex--;
							if (ch2 == '(') --parenCount;
							else if (ch2 == '{') --braceCount;
							handleScope(wd, false, false, true);
							inHead = false;
							chNum--;
						}
					}
					
 					if (parenCount == startCount) {
						inParen = false;
						if (inHead) inHead = false;
					}

					// Only statement-level words set the flags for the next brace; an if right
					// after else keeps the else flag.
					if (!inParen || (parenCount == startCount + 1) &&  (ch2 == '('))  {
						if (!def && ch2 != ')') {
							boolean isIf = wordString.equals("if");
							if (!isIf || !elseCond) {
							    elseCond = wordString.equals("else");
							    doCond = isIf;
							}
						}
					}
					
					// A watched name followed by ( is recorded with its whole call text as the
					// name, without a duplicate check; charIndex is then moved back to just after
					// the ( so the arguments are scanned as ordinary code.
					if (isWatchedMethod(wordString) && ch2 == '(') {
						charIndex--;
						String fnWord = handleWatchMethod();
						wordString = wordString + fnWord;
						WatchDescription wd2 = new WatchDescription(fContents, wordString, fTokens[WATCH], wordLine, wordCol, wordCh, false);
						words.put(wordString, wd2);
						wordsVec.add(wd2);
						charIndex = charIndex - (fnWord.length() - 1);
					}

					if (word.length() != 0 || def ) {
						prev.setLength(0);
						prev.append(def ? "" : word.toString()); //$NON-NLS-1$
						lastLine = wordLine;
						lastCol = wordCol;
						lastCh = wordCh;
						word.setLength(0);
						// A value of 0 means the assignment operator itself ended this word, as in
						// x=5, so it is kept to apply to this word.
						if (!(handleEQ == 0)) {
							handleEQ = -1;
						}
					}
				}
				prevch = ch2;
				chNum++;
				colNum++;
			}
		} catch (Exception e) {
			// Any exception is printed and ends this scan level.
			e.printStackTrace();
		}
	}

	
}
