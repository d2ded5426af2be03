/*
 * Parses S-language source through a shared, cached parser, reads completeness, error and position
 * data from the resulting trees, and pretty-prints those trees back to source text. getParseTree
 * keeps the trees of the five most recently added source strings, and every query method reaches
 * the parser through it. The pretty-printer walks a tree's "result" element recursively through
 * toString, recursivePObjectToString and the scope-block helpers. They all append to one
 * StringBuffer and share cursor state: column, indentation depth, call depth and a count of
 * consecutive newlines. initPrettyPrint must run before each walk because it resets that state and
 * the static TAB. Static helpers search trees for function definitions, name uses and the node at
 * a row and column, and split source into top-level expressions using each expression's start and
 * end attributes.
 */
package com.dorvilix.splus.eclipse.parser;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.preferences.SplusEditorPreferencePage;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;
import com.dorvilix.splus.parser.PObject;
import com.dorvilix.splus.parser.PObjectFactory;
import com.dorvilix.splus.parser.PObjectFactoryImpl;
import com.dorvilix.splus.parser.Parser;
import com.dorvilix.splus.parser.ParserImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The protected constructor lets getInstance and DO_TEST create instances, each with its own parse
 * cache. NEWLINE and TAB are static and so are shared by every instance.
 */
public class SplusParseTreeBuilder {
  
  /**
   * Mode strings that toString compares with poGetMode() to pick a layout; the *_CALL strings
   * below are compared with the operator name at the head of a "call" node.
   */
  private static final String EQUAL_MODE = "=";
  private static final String LEFT_ARROW_MODE = "<-";
  private static final String LEFT_DBL_ARROW_MODE = "<<-";
  private static final String IF_MODE = "if";         
  private static final String FOR_MODE = "for";         
  private static final String WHILE_MODE = "while";         
  private static final String REPEAT_MODE = "repeat";         
  private static final String NEXT_MODE = "next";         
  private static final String BREAK_MODE = "break";         
  private static final String RETURN_MODE = "return";   
  private static final String INTERNAL_MODE = "internal";
  private static final String DOT_CALL_MODE = ".Call";
  private static final String DOT_C_MODE = ".C";
  private static final String DOT_JAVA_MODE = ".JavaMethod";
  private static final String OPEN_PAREN_MODE = "(";
  private static final String CLOSE_PAREN_MODE = ")";
  private static final String OPEN_BRACE_MODE = "{";
  private static final String CLOSE_BRACE_MODE = "}";
  private static final String COMMENT_MODE = "comment expression";
  
  private static final String DOLLAR_CALL = "$";
  private static final String COLON_CALL = ":";
  private static final String AT_CALL = "@"; 
  private static final String BRACE_CALL = "[";
  private static final String RIGHT_BRACE_CALL = "]";
  private static final String DBL_BRACE_CALL = "[[";
  private static final String RIGHT_DBL_BRACE_CALL = "]]"; 
 	private static final String LT_CALL = "<";
 	private static final String GT_CALL = ">";
 	private static final String LTE_CALL = "<=";
 	private static final String GTE_CALL = ">=";
  private static final String EQUAL_CALL = "==";
  private static final String NOT_EQUAL_CALL = "!=";
  private static final String PLUS_CALL = "+";
  private static final String MINUS_CALL = "-";
  private static final String TIMES_CALL = "*";
  private static final String DIV_CALL = "/";

	/**
	 * Created lazily by getInstance; both doPrettyPrint methods synchronize on it because the
	 * pretty-print cursor lives in its instance fields.
	 */
	private static SplusParseTreeBuilder g_instance;
	/**
	 * Capacity of the parse cache; getParseTree evicts one entry when the list holds exactly this
	 * many.
	 */
	private static int g_maxTrees = 5;
	
	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static SplusParseTreeBuilder getInstance() {
	  if (g_instance == null) {
	    g_instance = new SplusParseTreeBuilder();
	  }
	  return g_instance;
	}
	
	//
	// Data Abstractor
	//

	private PObjectFactory m_evaluator;
	private Parser m_parser;
	/**
	 * Maps each source string to the full tree from m_parser.parse; the keys are always the same
	 * strings held in m_lastSCodeParsed.
	 */
	private HashMap m_sCodeToTreeMap;
	/**
	 * Source strings in insertion order, newest first, so getLast is the oldest entry and is the
	 * one evicted.
	 */
	private LinkedList m_lastSCodeParsed;
	
	protected SplusParseTreeBuilder() {
	  m_evaluator = new PObjectFactoryImpl();
	  m_parser = new ParserImpl(m_evaluator);
    // These two flags are set once here and apply to every parse this instance caches.
    m_parser.setCaptureMultipleErrors(true);
    m_parser.setAddLimits(true); 
	  m_sCodeToTreeMap = new HashMap();
	  m_lastSCodeParsed = new LinkedList();
	}
	
	/**
	 * Returns only the "result" sub-element, which holds the parsed expressions without the error
	 * and completeness flags around them.
	 */
	public PObject getParseTreeResult(String sCode) {
	  return getParseTree(sCode).poGetElement("result");
	}
	
	/**
	 * On a hit the list is not reordered, so eviction removes the oldest inserted string rather
	 * than the least recently read one. Example: after six distinct strings, the first one is gone
	 * and parsing it again adds a new entry.
	 */
	public PObject getParseTree(String sCode) {
	  Object result = m_sCodeToTreeMap.get(sCode);
	  if (result == null) {
	    // Evicting before the insert keeps both collections at five entries or fewer.
	    if (m_lastSCodeParsed.size() == g_maxTrees) {
	      String sLastCode = (String) m_lastSCodeParsed.getLast();
	      m_sCodeToTreeMap.remove(sLastCode);
	      m_lastSCodeParsed.removeLast();
	    }
	    result = m_parser.parse(sCode, true);
	    m_sCodeToTreeMap.put(sCode,result);
	    m_lastSCodeParsed.addFirst(sCode);
	  }
	  return (PObject) result;
	}
	
	//
	// Utile
	//
	
	public boolean isComplete(File sFile) {
	  return isComplete(toString(sFile));
	}
	
	public boolean isComplete(String sCode) {
	  return isComplete(getParseTree(sCode)); 
	}
	
	/**
	 * Reads logical element 0 of the tree's "incomplete" entry and returns its negation, so an
	 * open block or unfinished expression gives false.
	 */
	public boolean isComplete(PObject parseTree) {
	  
	  if (parseTree.poGetElement("incomplete").poGetLogicalElement(0)) {
	    return false;
	  }
	  return true;
	}
	
	public boolean isCompleteString(File sFile) {
	  return isCompleteString(toString(sFile));
	}
	
	public boolean isCompleteString(String sCode) {
	  return isCompleteString(getParseTree(sCode)); 
	}
	
	/**
	 * Same pattern as isComplete, but reads "unfinishedString", which lets callers tell an open
	 * quote apart from other incomplete input.
	 */
	public boolean isCompleteString(PObject parseTree) {
	  
	  if (parseTree.poGetElement("unfinishedString").poGetLogicalElement(0)) {
	    return false;
	  }
	  return true;
	}
	

	public String[] getSyntaxErrors(File sFile) {
	  return getSyntaxErrors(toString(sFile));
	}
	
	public String[] getSyntaxErrors(String sCode) {
	  // Empty source returns null, the same value as "no errors", without parsing or touching the
	  // cache.
	  if (sCode.length() == 0) {
	    return null;                   
	  }
	  return getSyntaxErrors(getParseTree(sCode));
	}
  
	/**
	 * Builds one message per entry of "allErrors", taken from each entry's "error" string. Returns
	 * null rather than an empty array when there are none, so callers must check for null.
	 */
	public String[] getSyntaxErrors(PObject parseTree) {
	
    PObject allErrors = parseTree.poGetElement("allErrors");
    if ((allErrors.poIsNull()) || (allErrors.poGetLength() == 0)) {
      return null;
    }
    
    String[] errorStrings = new String[allErrors.poGetLength()];
    for (int i = 0; i < errorStrings.length; i++) {
      errorStrings[i] = allErrors.poGetElement(i).poGetElement("error").poGetStringElement(0); 
    }
    return errorStrings;
	}  

	/**
	 * Parallel to getSyntaxErrors: entry i holds the "errorLine" of error i, so the two arrays can
	 * be read together by index.
	 */
	public double[] getSyntaxErrorLines(PObject parseTree) {
	
	  PObject allErrors = parseTree.poGetElement("allErrors");
	  if ((allErrors.poIsNull()) || (allErrors.poGetLength() == 0)) {
	    return null;
	  }
	  
	  double[] errorLines = new double[allErrors.poGetLength()];
	  for (int i = 0; i < errorLines.length; i++) {
	    errorLines[i] = allErrors.poGetElement(i).poGetElement("errorLine").poGetDoubleElement(0); 
	  }
	  return errorLines;
	}  
  
	/**
	 * Reads a single top-level "errorColumn" instead of a per-error value, and returns 0 when the
	 * entry is null.
	 */
	public double getSyntaxErrorColumn(PObject parseTree) {
	  PObject columns = parseTree.poGetElement("errorColumn");
	  if (!columns.poIsNull()) {
	    return columns.poGetDoubleElement(0);
	  }
	  return 0;
	}   
  
	/**
	 * Simply reads in the contents of a file and returns then as a string
	 * @param file The file to read in and return the contents of
	 * @return The string contents of the file
	 */
	public static String toString(File file) {
	  // Lines are joined with "\n" whatever their original ending, and no newline is added after
	  // the last line, so "a\r\nb\r\n" becomes "a\nb".
	  StringBuffer buff = new StringBuffer();
	  try {
	    FileInputStream is = new FileInputStream(file);
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    String line = new String();
	    // Despite its name, this flag becomes true once the first line has been appended, so
	    // separators go only between lines.
	    boolean bFirst = false;
	    while (true) {
	      line = reader.readLine();
	      if (line == null) {
	        break;
	      }
	      if (bFirst) {
	        buff.append("\n");
	      }
	      buff.append(line);
	      bFirst = true;
	    }
	    reader.close();
	  } catch (Exception exception) {
	    exception.printStackTrace();
	  }
	  return buff.toString();  
	}
  
	/**
	 * Returns the start line number in the parse tree. -1 is returned if 
	 * one can't be found
	 */
	public static int getStartLine(PObject parseTree) {
	  return getIntAttribute(parseTree, "start.line", -1);
	}
  
	/**
	 * Returns the start column number in the parse tree. -1 is returned if 
	 * one can't be found
	 */
	public static int getStartColumn(PObject parseTree) {
	  return getIntAttribute(parseTree, "start.column", -1);
	}
  
	/**
	 * Returns the end line number in the parse tree. -1 is returned if
	 * one can't be found
	 */
	public static int getEndLine(PObject parseTree) {
	  return getIntAttribute(parseTree, "end.line", -1);
	}
  
	/**
	 * Returns the end column number in the parse tree. -1 is returned if 
	 * one can't be found
	 */
	public static int getEndColumn(PObject parseTree) {
	  return getIntAttribute(parseTree, "end.column", -1);  
	}

	/**
	 * Any exception while reading the attribute, including an absent one, leaves defValue in
	 * place. The stored double is truncated, so 4.0 gives 4.
	 */
	private static int getIntAttribute(PObject parseTree, String s, int defValue) {
	  int attribute = defValue;
	  try {
	    attribute = (int) parseTree.poGetAttribute(s).poGetDoubleElement(0);
	  } catch (Exception e) {
	  }
	  return attribute;
	}

  /**
   * Do a pretty print on the given code.
   *
   * @param code Code to be reformatted.
   * @param maxColumn Maximum number of characters per line
   * @param useSpaces True to use spaces instead of tabs
   * @param numSpaces If useSpaces is true, this specifies the number of spaces to use instead of 
   *        a tab
   * @param everyBraceOnNewline Set to true to force every opening and closing curly brace of
   *        an operation to be on a newline
   * @param allScopeEncapsulated Set to true to force every scope operation to use curly braces             
   * @return The pretty print, if one could be done otherwise an empty string if the syntax was 
   * found to be invalid.
   */
  public static String doPrettyPrint(String code, int maxColumn, boolean useSpaces, int numSpaces, boolean everyBraceOnNewline, boolean allScopeEncapsulated) {
    // Pretty-print state lives on the shared instance, so the whole parse-and-print sequence holds
    // its lock to keep concurrent callers from interleaving output.
    SplusParseTreeBuilder treeBuffer = SplusParseTreeBuilder.getInstance();
    synchronized (treeBuffer) {
      PObject parseTree = treeBuffer.getParseTree(code);
      if (treeBuffer.isComplete(parseTree) &&
          treeBuffer.isCompleteString(parseTree) &&
          treeBuffer.getSyntaxErrors(parseTree) == null) {
        // The "result" element is printed with isRoot false, so the preference-based
        // initPrettyPrint() is skipped; the call below sets the caller's options instead.
        PObject result = parseTree.poGetElement("result");
        
        treeBuffer.initPrettyPrint(maxColumn, useSpaces, numSpaces, everyBraceOnNewline, allScopeEncapsulated);
        treeBuffer.toString(result, false, false);
        return treeBuffer.getPrettyPrint().toString();
      }
      return "";
    }
  }  


  /**
   * Do a pretty print on the given code.
   *
   * @param code Code to be reformatted.
   * @return The pretty print, if one could be done otherwise an empty string if the syntax was 
   * found to be invalid.
   */
  public static String doPrettyPrint(String code) {
    SplusParseTreeBuilder treeBuffer = SplusParseTreeBuilder.getInstance();
    synchronized (treeBuffer) {
      // Wrapping the code in braces makes the root a brace block. With isRoot true, toString
      // prints that block's children one per line without the added braces, using the formatting
      // options from the preference page.
      PObject parseTree = treeBuffer.getParseTree("{\n" + code + "\n}\n");
      if (treeBuffer.isComplete(parseTree) &&
          treeBuffer.isCompleteString(parseTree) &&
          treeBuffer.getSyntaxErrors(parseTree) == null) {
        treeBuffer.toString(parseTree, true, false);
        return treeBuffer.getPrettyPrint().toString();
      }
      return "";
    }
  }  


  //
  // Used for a pretty-print of the parse tree
  //
  
  private static String NEWLINE = ConsoleHistoryDocument.g_lineDelimiter;
  /**
   * Used in place of a line break when semicolonPP is set; addNewline appends it and advances
   * m_column by its two characters.
   */
  private static String SEMICOLON = "; ";  
  private static String DEFAULT_TAB = "\t";

  /**
   * Static, so each initPrettyPrint call replaces it for every instance with either a tab or
   * m_numSpaces spaces.
   */
  private static String TAB = DEFAULT_TAB;

  /**
   * Estimated column at the end of the output. It is built from appended text lengths and
   * indentation and compared with m_maxColumn to decide when to wrap.
   */
  private int m_column = 0;
  private int m_numTabs = 0;
  /**
   * Greater than zero while printing a function call's arguments; only then does
   * addNewlineAtNaturalBreak break after the last comma on the line.
   */
  private int m_callDepth = 0;
  /**
   * Counts line breaks added since text was last appended; addNewline and addNewlineAtNaturalBreak
   * stop adding once it reaches 2, so at most one blank line appears in a row.
   */
  private int m_addedNewlines = 0;
  /**
   * True after an opening brace, a scope header or a comment. A comment node adds a newline before
   * itself only when this is false, so a comment right after "{" does not gain a blank line.
   */
  private boolean m_isLastComment;
  private StringBuffer m_prettyPrint;
  /**
   * Defaults only; every initPrettyPrint call overwrites these five settings.
   */
  private int m_maxColumn = 60;
  private boolean m_useSpaces = false;
  private int m_numSpaces = 2;
  private boolean m_everyBraceOnNewline = true;
  private boolean m_allScopeEncapsulated = false;

  private void resetTabs() {
    m_numTabs = 0;
  }

  /**
   * Resetting the newline count lets the first line break at the new depth be added even after two
   * breaks were just added.
   */
  private void incrementTabs() {
    m_numTabs++;
    m_addedNewlines = 0;
  }

  private void decrementTabs() {
    if (m_numTabs > 0) {
      m_numTabs--;
    }
    // When two breaks were already added, the last line holds indentation for the old depth and no
    // further break will be added. Cutting one TAB from the end makes that line's indentation
    // match the new depth before the next text is written.
    if (m_addedNewlines == 2) {
      int length = getPrettyPrint().length() - TAB.length();
      getPrettyPrint().setLength(length);  
    }
  }

  /**
   * Reads margin, spaces, brace placement and scope bracing from the preference page; toString
   * calls this when isRoot is true.
   */
  private void initPrettyPrint() {
    initPrettyPrint(SplusEditorPreferencePage.getFormatMargin(), 
                    SplusEditorPreferencePage.getFormatUseSpaces(), 
                    SplusEditorPreferencePage.getFormatNumSpaces(),
                    SplusEditorPreferencePage.getFormatNewlinePerCurlyBrace(),
                    SplusEditorPreferencePage.getFormatScopeEncapsulated());
  }
    
  private void initPrettyPrint(int maxColumn, boolean useSpaces, int numSpaces, 
                               boolean everyBraceOnNewline, boolean allScopeEncapsulated) {
    // A fresh buffer per run means getPrettyPrint returns only this walk's output.
    m_prettyPrint = new StringBuffer();
    m_isLastComment = false;
    m_addedNewlines = 0;
    m_column = 0;
    m_maxColumn = maxColumn;
    m_useSpaces = useSpaces;
    m_numSpaces = numSpaces;
    m_everyBraceOnNewline = everyBraceOnNewline;
    m_allScopeEncapsulated = allScopeEncapsulated;
    // TAB must be refreshed before resetTabs and any newline, because indentation and column
    // arithmetic use its length.
    TAB = getTabString();
    resetTabs();
  }  
  
  private StringBuffer getPrettyPrint() {
    return m_prettyPrint;
  }

  /**
   * Example: with m_useSpaces true and m_numSpaces 4 this returns four spaces, so two levels of
   * depth put m_column at 8.
   */
  private String getTabString() {
    if (m_useSpaces) {
      StringBuffer headBuffer = new StringBuffer(m_numSpaces);
      for (int i = 0; i < m_numSpaces; i++) {
        headBuffer.append(" ");   
      }
      return headBuffer.toString();
    }
    return DEFAULT_TAB;
  }
        
  /**
   * Inserting at buffer.length() is the same as appending: the line break goes at the end,
   * followed by one TAB per depth level. m_column is then set to the indentation width alone.
   */
  private void addNewline(boolean isSemicolon) {
    int length;
    int i;
    if (isSemicolon) {
      getPrettyPrint().append(SEMICOLON);
      m_column += SEMICOLON.length();  
      return;  
    }
    if (m_addedNewlines < 2) {
      StringBuffer buffer = getPrettyPrint();
      length = buffer.length() - 1;
      length++;
      buffer.insert(length, NEWLINE);
      length += NEWLINE.length();
      for (i = 0; i < m_numTabs; i++) {
        buffer.insert(length+i, TAB);    
      }
      m_addedNewlines++;
      m_column = m_numTabs * TAB.length();  
    }   
  }

  /**
   * Breaks the line before text that would pass the margin. Inside a call's arguments, the split
   * comes after the last comma on the current line rather than at the end of the buffer.
   */
  private void addNewlineAtNaturalBreak(boolean isSemicolon) {
    int origLength; 
    int length;
    int lastComma;
    int lastNewline;
    int tabLength;
    int i;
    if (isSemicolon) {
      getPrettyPrint().append(SEMICOLON);
      m_column += SEMICOLON.length();  
      return; 
    }
    if (m_addedNewlines < 2) {
      StringBuffer buffer = getPrettyPrint();
      origLength = buffer.length() - 1;
      length = origLength;
      lastComma = buffer.lastIndexOf(",");
      lastNewline = buffer.lastIndexOf(NEWLINE);
      // A comma before the last NEWLINE belongs to an earlier line, so only a comma on the current
      // line is used.
      if (m_callDepth > 0 && lastComma > lastNewline) {
        length = lastComma;
      }
      tabLength = origLength - length;
      length++;
      // When a comma was found, the character right after it, normally the space from ", ", is
      // replaced by the line break. Example: "f(a, bb" becomes "f(a," then a break, then the
      // indentation and "bb". With no comma the index is the buffer length, so this simply
      // appends.
      buffer.replace(length, length + 1, NEWLINE);
      length += NEWLINE.length();
      
      for (i = 0; i < m_numTabs; i++) {
        buffer.insert(length + i, TAB);    
      }
      m_addedNewlines++;
      // The text moved after the break is counted into the new column along with the indentation.
      m_column = tabLength + m_numTabs * TAB.length(); 
    }   
  }

  private void addText(String text) {
    doAddText(text, true, false);
  }
    
  private void addTextOnSameLine(String text) {
    doAddText(text, false, false);
  }

  /**
   * Still checks the margin like addText; the extra step is escaping the inside of a text that
   * starts and ends with a quote.
   */
  private void addStringOnSameLine(String text) {
    doAddText(text, true, true);
  }
  
  /**
   * Quotes names that are not plain identifiers: the first character must be a letter and the rest
   * letters, digits or '.'. Example: "[.foo" is printed as "\"[.foo\"", while
   * "split.function.args" is left bare. An empty name is printed as nothing.
   */
  private void addNameWithPotentialSpecialChars(String name, boolean onSameLine) {
    boolean addQuotes = false;
    for (int i = 0; i < name.length();i++) {
      char chr = name.charAt(i);
      if (i == 0) {
        if (!Character.isLetter(chr)) {
          addQuotes = true;
          break;
        }
      }
      
      if (!Character.isLetterOrDigit(chr) && chr != '.') {
        addQuotes = true;
        break;   
      }
    }  
    if (addQuotes) {
      addStringOnSameLine("\"" + name + "\"");
    } else {
      addStringOnSameLine(name);
    }
  }

  /**
   * Behaves like addTextOnSameLine: no wrapping and no escaping, so comment text is copied as it
   * is.
   */
  private void addCommentOnSameLine(String text) {
    doAddText(text, false, false);
  }
    
  private void doAddText(String text, boolean checkNewline, boolean escape) {
    int l = text.length();
    // Wraps only if the text would reach the margin and the text is not itself longer than a full
    // margin. Example: margin 60, column 55 and a five-character token gives 60 >= 60, so it wraps
    // first. The nested increments put the continuation two levels deeper, and the decrements undo
    // that for later lines.
    if (checkNewline && m_column + l >= m_maxColumn && m_maxColumn >= text.length()) {
      incrementTabs();
      incrementTabs();
      addNewlineAtNaturalBreak(false);
      decrementTabs();
      decrementTabs();
    } else {
      // Any appended text, even with no wrap, ends a run of line breaks so the next addNewline is
      // allowed again.
      m_addedNewlines = 0;  
    }
    if (escape && text.startsWith("\"") && text.endsWith("\"")) {
      // Only the inner characters are escaped and the quotes are put back around them; m_column
      // still advances by the unescaped length.
      String newText = handleStringSpecialCharacters(text.substring(1, l-1));
      getPrettyPrint().append("\"");
      getPrettyPrint().append(newText);
      getPrettyPrint().append("\"");
    } else {
      getPrettyPrint().append(text);    
    }
    m_column += text.length();
  }

  /**
   * Converts a PObject into s string.
   *
   * @param o             PObject to be turned into a string.
   * @param isRoot        True if this pp is called from the top.
   * @param semicolonPP   True if a pretty print using semicolons should be used.
   */
  private void toString(PObject o, boolean isRoot, boolean semicolonPP) {
    PObject po = o;
    // With isRoot the caller passes the full parse tree; the walk starts at "result" and resets
    // the printer from the preferences.
    if (isRoot) {
      po = o.poGetElement("result");
      initPrettyPrint();
    }
    int i, l;
    String strMode;

    boolean hasAnyNamedValues = false;
    for (int n = 0; n < po.poGetLength();n++) {
      if (!po.poGetName(n).equals("")) {
        hasAnyNamedValues = true;
        break;
      }
    }
  
    strMode = po.poGetMode();
    // A "call with ..." node is unwrapped to its first element, and that element's mode decides
    // the layout.
    if (strMode.equals("call with ...")) {
      po = po.poGetElement(0);
      strMode = po.poGetMode();
    }
    
    if (!strMode.equals(COMMENT_MODE)) {
      m_isLastComment = false;    
    }
    
    // Only at the root does a brace block print its children without braces; this is what lets
    // doPrettyPrint(String) remove the braces it added.
    if (isRoot && strMode.equals(OPEN_BRACE_MODE)) {
      m_isLastComment = true;
      PObject codePO = po;
      l = codePO.poGetLength();
      recursivePObjectToString(codePO, 0, l, NEWLINE, false, false);
    } else if (  po.poIsNull()) {
      addText("NULL");
    } else if (po.poGetMode().equals("call")) {
      PObject callPO = po;
      l = callPO.poGetLength();
      PObject firstArg = callPO.poGetElement(0);
      String str = (firstArg.poIsName()) ? firstArg.poGetName() : null;
      // A head that is not a name defaults to 'a', so it takes the ordinary function-call form
      // below.
      char c = (str != null) ? str.charAt(0) : 'a';
      if (Character.isLetter(c) || c == '.') {
        // For switch, argument names are printed in quotes through the doQuotes flag.
        boolean switchCall = "switch".equals(str);
        toString(callPO.poGetElement(0), false, false);
        addTextOnSameLine(OPEN_PAREN_MODE);
        // Raising the call depth while arguments print makes wrapping break after commas inside
        // this argument list.
        m_callDepth++;
        recursivePObjectToString(callPO, 1, l, ", ", switchCall, true);
        m_callDepth--;
        addTextOnSameLine(CLOSE_PAREN_MODE);      
      } else if (l == 2) {
        addText(str);
        toString(callPO.poGetElement(1), false, false);
      } else {
        toString(callPO.poGetElement(1), false, false);              
        // These operators print with no surrounding spaces, as in "x$y", "a:b" or "x[i]"; the rest
        // get a space on each side. The space added through addText is where a long expression may
        // wrap.
        if (str.equals(AT_CALL) || str.equals(DOLLAR_CALL) ||
            str.equals(BRACE_CALL) || str.equals(DBL_BRACE_CALL) || str.equals(COLON_CALL)) {
          addTextOnSameLine(str);
        } else {
          addTextOnSameLine(" " + str);
          addText(" ");
        }      
        // Operands from index 2 on are joined by ", ", so "x[1, 2]" prints all its subscripts
        // before the closing bracket.
        recursivePObjectToString(callPO, 2, l, ", ", false, false);              
        if (str.equals(BRACE_CALL)) {
          addTextOnSameLine(RIGHT_BRACE_CALL);
        } else if (str.equals(DBL_BRACE_CALL)) {
          addTextOnSameLine(RIGHT_DBL_BRACE_CALL);
        }
      }
    } else if (po.poIsName()) {
      addNameWithPotentialSpecialChars(po.poGetName(), true);
    } else if (po.poIsString()) {
      addStringOnSameLine(po.toString());
    } else if (po.poGetMode().equals("function")) {
      m_isLastComment = true;
      PObject codePO = po;
      l = codePO.poGetLength();
      addText(strMode);
      addTextOnSameLine(OPEN_PAREN_MODE);
      recursivePObjectToString(codePO, 0, l-1, ", ", false, false);         
      addTextOnSameLine(CLOSE_PAREN_MODE);
      po = codePO.poGetElement(l-1);
      boolean isCurlyBraces = po.poGetMode().equals(OPEN_BRACE_MODE);      
      // In semicolon mode a body without braces stays on the header line, while a braced body goes
      // on a new, deeper-indented line.
      if (semicolonPP) {
        if (!isCurlyBraces) {
          addTextOnSameLine(" ");
          toString(po, false, semicolonPP);              
        } else {
          incrementTabs();
          addNewline(false);
          toString(po, false, false);              
          decrementTabs();
        }
      } else {
        // A body without braces gets indentOnNewline; start and end use the same flag so their tab
        // changes cancel out.
        boolean indentOnNewline = !isCurlyBraces;
        handleStartOfScopeBlock(indentOnNewline, semicolonPP);
        toString(po, false, false);              
        handleEndOfScopeBlock(indentOnNewline, semicolonPP);
      }
    } else if (po.poIsRecursive()) {
      PObject codePO = po;
      l = codePO.poGetLength();
      if (strMode.equals(LEFT_ARROW_MODE) || 
          strMode.equals(EQUAL_MODE) ||
          strMode.equals(LEFT_DBL_ARROW_MODE)) {
        PObject child0 = codePO.poGetElement(0);
        PObject child1 = codePO.poGetElement(1);
        toString(child0, false, false);
        addTextOnSameLine(" " + strMode);
        addText(" ");
        toString(child1, false, false);      
      } else if (strMode.equals(OPEN_BRACE_MODE)) {
        m_isLastComment = true;
        addText(OPEN_BRACE_MODE);
        // An empty block prints as "{}"; otherwise the children go one per line, one level deeper,
        // and the depth is restored before the closing brace.
        if (l != 0) {
          incrementTabs();
          if (!semicolonPP) {
            addNewline(semicolonPP);
          }
          recursivePObjectToString(codePO, 0, l, NEWLINE,false, false);
          decrementTabs();
          addNewline(semicolonPP);
        }      
        addText(CLOSE_BRACE_MODE);
        if (!semicolonPP) {
          addNewline(semicolonPP);
        }
      } else if (strMode.equals(OPEN_PAREN_MODE)) {
        addTextOnSameLine(OPEN_PAREN_MODE);      
        recursivePObjectToString(codePO, 0, l, ", ", false, false);              
        addTextOnSameLine(CLOSE_PAREN_MODE);      
      } else if (strMode.equals(FOR_MODE) && l == 3) {
        addText(FOR_MODE);
        addTextOnSameLine(" " + OPEN_PAREN_MODE);      
        addText(codePO.poGetName(0));
        addText(" in ");
        toString(codePO.poGetElement(1), false, false);
        addTextOnSameLine(CLOSE_PAREN_MODE);      
        m_isLastComment = true;
        po = codePO.poGetElement(2);
        boolean isCurlyBraces = po.poGetMode().equals(OPEN_BRACE_MODE);      
        handleStartOfScopeBlock(!isCurlyBraces, semicolonPP);
        toString(po, false, semicolonPP);           
        handleEndOfScopeBlock(!isCurlyBraces, semicolonPP);
      } else if (strMode.equals(WHILE_MODE)) {
        addText(WHILE_MODE);
        addTextOnSameLine(" " + OPEN_PAREN_MODE);      
        toString(codePO.poGetElement(0), false, false);
        addTextOnSameLine(CLOSE_PAREN_MODE);      
        m_isLastComment = true;
        po = codePO.poGetElement(1);
        boolean isCurlyBraces = po.poGetMode().equals(OPEN_BRACE_MODE);      
        handleStartOfScopeBlock(!isCurlyBraces, semicolonPP);
        toString(po, false, semicolonPP);           
        handleEndOfScopeBlock(!isCurlyBraces, semicolonPP);
      } else if (strMode.equals(IF_MODE)) {
        int index = 0;
        addText(IF_MODE);
        addTextOnSameLine(" " + OPEN_PAREN_MODE);      
        toString(codePO.poGetElement(index++), false, false);      
        addTextOnSameLine(CLOSE_PAREN_MODE);      
        m_isLastComment = true;
        po = codePO.poGetElement(index++);
        boolean isCurlyBraces = po.poGetMode().equals(OPEN_BRACE_MODE);      
        handleStartOfScopeBlock(!isCurlyBraces, semicolonPP);
        toString(po, false, false);           
        
        // The last argument asks for a line break before "else" when an else follows a then-branch
        // without braces, so "else" starts its own line.
        handleEndOfScopeBlock(!isCurlyBraces, semicolonPP, 
                              (index < l) && !isCurlyBraces);

        // Each remaining element is an else branch. An else whose body is another if stays on the
        // same line, giving "else if".
        while (index < l) {
          addText("else");
          po = codePO.poGetElement(index++);
          String poMode = po.poGetMode();
          boolean nestedIf = poMode.equals(IF_MODE);
          isCurlyBraces = poMode.equals(OPEN_BRACE_MODE);
          boolean indentOnNewline = !nestedIf && !isCurlyBraces; 
          handleStartOfScopeBlock(indentOnNewline, semicolonPP, nestedIf);
          toString(po, false, false);           
          handleEndOfScopeBlock(indentOnNewline, semicolonPP, false);
        }    
        // After the last branch a closing break is added unless semicolon mode is on.
        if (!semicolonPP) {
          handleEndOfScopeBlock(false, semicolonPP, true);
        }
      } else if (strMode.equals(COMMENT_MODE)) {
        // A break goes before the comment unless it follows a brace, a scope header or another
        // comment.
        if (!m_isLastComment) {
          addNewline(semicolonPP);    
        }
        m_isLastComment = true;
        recursivePObjectToString(codePO, 0, l, NEWLINE, false, false);
      } else if (strMode.equals(RETURN_MODE) || 
                 strMode.equals(NEXT_MODE) ||
                 strMode.equals(BREAK_MODE)) {
        addText(strMode);
        addTextOnSameLine(OPEN_PAREN_MODE);   
        // An empty node prints as "return()" or "break()", with empty parentheses.
        if (codePO.poGetLength() != 0) {
          toString(codePO.poGetElement(0), false, false);
        }
        addTextOnSameLine(CLOSE_PAREN_MODE);   
      } else if (strMode.equals(INTERNAL_MODE)) {
        addText(".Internal");
        addTextOnSameLine(OPEN_PAREN_MODE);   
        recursivePObjectToString(codePO, 0, l, ", ", true, false);              
        addTextOnSameLine(CLOSE_PAREN_MODE);      
      } else if (strMode.equals(DOT_CALL_MODE) ||
                 strMode.equals(DOT_C_MODE) ||
                 strMode.equals(DOT_JAVA_MODE)) {
        addText(strMode);
        addTextOnSameLine(OPEN_PAREN_MODE);   
        // For .Call and .C the first argument is printed by its own pass with doQuotes true, so a
        // name on it appears in quotes. For .JavaMethod that pass covers no elements.
        int start = (strMode.equals(DOT_CALL_MODE) || strMode.equals(DOT_C_MODE)) ? 1 : 0;
        recursivePObjectToString(codePO, 0, start, ", ", true, true);              
        // The two passes each start without a leading delimiter, so the comma between the first
        // and second arguments is added here.
        if (start == 1 && l > 1) {
          addText(", ");                
        }
        recursivePObjectToString(codePO, start, l, ", ", false, true);              
        addTextOnSameLine(CLOSE_PAREN_MODE);      
      } else if (strMode.equals(REPEAT_MODE)) {
        addText(REPEAT_MODE);
        m_isLastComment = true;
        po = codePO.poGetElement(0);
        boolean isCurlyBraces = po.poGetMode().equals(OPEN_BRACE_MODE);
        handleStartOfScopeBlock(!isCurlyBraces, semicolonPP);
        toString(po, false, semicolonPP);
        handleEndOfScopeBlock(!isCurlyBraces, semicolonPP);
      } else {
        throw new RuntimeException("Unknown Pretty Print Object: " + po.toString());
      }
    } else if (po.poIsDouble()) {
      PObject codePO = po;
      long poLength = codePO.poGetLength();
      if (poLength == 1) {
        double dValue = codePO.poGetDoubleElement(0);
        // Whole values print without a fraction, so 3.0 gives "3" and 2.5 gives "2.5". Vectors
        // longer than one print as their mode name followed by the listed values.
        if(dValue == (long) dValue) {
          addText(Long.toString((long) dValue));
        } else {
          addText(Double.toString(dValue));
        }
      } else {
        addText(strMode);
        addTextOnSameLine(OPEN_PAREN_MODE);
        for (i = 0; i < poLength; i++) {
          if (i != 0) {
            addTextOnSameLine(", ");      
          }
          addText(Double.toString(codePO.poGetDoubleElement(i)));
        }
        addTextOnSameLine(CLOSE_PAREN_MODE);
      }
    } else if (po.poIsLogical()) {
      PObject codePO = po;
      long poLength = codePO.poGetLength();
      if (poLength == 1) {
        // Logical values print as T and F, and longer vectors are wrapped in the mode name the
        // same way as doubles.
        addText((codePO.poGetLogicalElement(0)) ? "T" : "F");
      } else {
        addText(strMode);
        addTextOnSameLine(OPEN_PAREN_MODE);
        for (i = 0; i < poLength; i++) {
          if (i != 0) {
            addTextOnSameLine(", ");      
          }
          addText((codePO.poGetLogicalElement(i)) ? "T" : "F");
        }
        addTextOnSameLine(CLOSE_PAREN_MODE);
      }          
    } else if (!po.poIsMissing()) {
      throw new RuntimeException("Unknown Pretty Print Object: " + po.toString());
    }
  }
  
  private void handleStartOfScopeBlock(boolean indentOnNewline, boolean semicolonPP) {
    handleStartOfScopeBlock(indentOnNewline, semicolonPP, false);
  }
  
  /**
   * With indentOnNewline (a body without braces): in semicolon mode a space; with scope
   * encapsulation, braces are added around the body; with every brace on a new line, the body goes
   * one level deeper on the next line; otherwise a space. With no indent, a space goes before an
   * existing brace or nested if, or a break when braces go on their own line.
   */
  private void handleStartOfScopeBlock(boolean indentOnNewline, boolean semicolonPP, boolean isNestedIf) {
    if (indentOnNewline) {                 
      if (semicolonPP) {                  
        addTextOnSameLine(" ");
      } else if (m_allScopeEncapsulated) {
        if (m_everyBraceOnNewline && !semicolonPP) {
          addNewline(false);
        } else {
          addTextOnSameLine(" ");
        }
        addTextOnSameLine(OPEN_BRACE_MODE);
        incrementTabs();
        if (!semicolonPP) {
          addNewline(false);
        } else {
          addTextOnSameLine(" ");
        }      
      } else if (m_everyBraceOnNewline) {
        incrementTabs();
        addNewline(semicolonPP); 
      } else {
        addTextOnSameLine(" ");
      }               
    } else {
      if (!m_everyBraceOnNewline || isNestedIf) {
        addTextOnSameLine(" ");
      } else {
        addNewline(semicolonPP);
      }
    }
  }
  
  private void handleEndOfScopeBlock(boolean indentOnNewline, boolean semicolonPP) {
    handleEndOfScopeBlock(indentOnNewline, semicolonPP, false);
  }
  
  /**
   * Mirrors handleStartOfScopeBlock for the same flags, so each incrementTabs there is matched by
   * a decrementTabs here. isNewline asks for a trailing break when no other branch adds one.
   */
  private void handleEndOfScopeBlock(boolean indentOnNewline, boolean semicolonPP, boolean isNewline) {
    if (indentOnNewline) {
      if (semicolonPP) {
        addTextOnSameLine(" ");
      } else if (m_allScopeEncapsulated) {
        decrementTabs();
        addNewline(semicolonPP);
        addTextOnSameLine(CLOSE_BRACE_MODE);
        addNewline(semicolonPP);
      } else if (m_everyBraceOnNewline) {
        decrementTabs();
        addNewline(semicolonPP); 
      } else if (isNewline) {
        addNewline(semicolonPP);
      }
    } else {
      if (isNewline) {
        addNewline(semicolonPP);
      }      
    }
  }  

  /**
   * Prints elements start to end-1 with delimiter between them. A named element prints as
   * name=value, and a missing element prints only its name. delimiter is compared by reference, so
   * only the NEWLINE field itself produces line breaks. Any other string, even an equal one, is
   * inserted inline.
   */
  private void recursivePObjectToString(PObject codePO, int start, int end, String delimiter, boolean doQuotes, boolean semicolonPP) {
    if (start == end) {
      return;
    }
    // When the first element prints as "$", string operands are shown as names, so x$"f()" keeps
    // its quotes but x$"f" prints as x$f.
    String str0 = codePO.poGetElement(0).toString();
    boolean isComment = COMMENT_MODE.equals(codePO.poGetMode());
    boolean isDollar = DOLLAR_CALL.equals(str0);    
    for (int i = start; i < end; i++) {
      if (i != start) {
        if (delimiter == NEWLINE) {
          addNewline(semicolonPP);      
        } else {
          addTextOnSameLine(delimiter);    
        }
      } else if (isComment) {
        commentToString(codePO.poGetElement(i)); 
        continue;
      }
      PObject poArg = codePO.poGetElement(i);
      boolean isMissing = poArg.poIsMissing();
      String argName = codePO.poGetName(i);      
      boolean hasSpecialChar = true;
      for (int j = 0; j < argName.length();j++) {
        char chr = argName.charAt(j);
        if (j == 0) {
          if (Character.isLetter(chr)) {
            continue;
          }
      
          hasSpecialChar = false;        
          break;
        }
        if (!Character.isLetterOrDigit(chr) && chr != '.') {
          hasSpecialChar = false;        
          break;   
        }
      }      
      // Positional arguments have an empty name and print only their value.
      if (argName == null || argName.length() == 0) {
      } else {
        if(doQuotes) {
          addText("\"" + argName + "\"");
        } else {
          addNameWithPotentialSpecialChars(argName, true);
        }
        if (!isMissing) {
          addTextOnSameLine(EQUAL_MODE);
        }        
      }
      if (isDollar && poArg.poIsString()) {
        addNameWithPotentialSpecialChars(poArg.poGetStringElement(0), true);
      } else {
        toString(poArg, false, semicolonPP);
      }
    }
  }


  /**
   * Each string element is one comment line; lines after the first go on new lines at the current
   * depth, with no margin wrapping.
   */
  private void commentToString(PObject codePO) {
    int l = codePO.poGetLength(); 
    for (int i = 0; i <l; i++) {
      if (i != 0) {
        addNewline(false);
      }
      addCommentOnSameLine(codePO.poGetStringElement(i));      
    }
  }

  /**
   * Escapes double quote, single quote, backslash, tab, carriage return and line feed. Example: a
   * real line break inside a string literal comes out as backslash followed by n.
   */
  private String handleStringSpecialCharacters(String text) {
    StringBuffer toBuf = new StringBuffer();

    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '"':
          toBuf.append("\\\"");
          break;
        case '\'':
          toBuf.append("\\'");
          break;
        case '\\':
          toBuf.append("\\\\");
          break;
        case '\t':
          toBuf.append("\\t");
          break;
        case '\r':
          toBuf.append("\\r");
          break;
        case '\n':
          toBuf.append("\\n");
          break;
        default:
          toBuf.append(c);
      }      
    }
    return toBuf.toString();
  }
  
  /**
   * Find the PObject definition of a given function name
   * @param parseTree Result PObject parse tree (not the complete parse tree
   *                  since it's the "result" element that it's looking for)
   * @param name The name of the function to find
   * @return The PObject definition of the function, otherwise null is returned
   */
  public static PObject getFunctionDefinition(PObject parseTree, String name) {
    // Matches only "<-" or "=" assignments whose right side has mode "function", with the name
    // given either as a symbol or as a quoted string on the left.
    if (isAssignment(parseTree) && parseTree.poGetElement(1).poGetMode().equals("function")) {
      PObject left = parseTree.poGetElement(0);
      if (left.poIsName()) {
        if (left.poGetName().equals(name)) {
          return parseTree.poGetElement(1);
        }
      } else if (left.poIsString()) {
        if (left.poGetStringElement(0).equals(name)) {
          return parseTree.poGetElement(1);
        }
      }  
    }
    
    PObject functionPObjectDef = null;
    // Searches depth first and returns the first match, so a definition nested inside another
    // function's body is found too.
    for (int i=0; parseTree.poIsRecursive() && i<parseTree.poGetLength(); i++) {
      functionPObjectDef =getFunctionDefinition(parseTree.poGetElement(i), name);
      if (functionPObjectDef != null)
      	return functionPObjectDef;
    }
    return functionPObjectDef;
  }

  /**
   * True if the given parse tree has a function definition for the given name
   * @param parseTree Result PObject parse tree
   * @param name The name of the function to find
   * @return True if the function is found
   */
  public static boolean hasFunctionDefinition(PObject parseTree, String name) {
    return getFunctionDefinition(parseTree, name) != null;
  }

  /**
   * Returns all the function names defined in the given parse tree.
   * @param parseTree Result PObject parse tree
   * @param functions Map in which all the functions will be added to the key/value pair.  For each function the
   * name will be the key and the value.
   */
  public static void getFunctionsDefined(PObject parseTree, HashMap functions) {
    // Key and value are the same name, so repeated definitions of one name collapse into a single
    // entry.
    if (isAssignment(parseTree) && parseTree.poGetElement(1).poGetMode().equals("function")) {
      PObject left = parseTree.poGetElement(0);
      if (left.poIsName()) {
        String key = left.poGetName();
        functions.put(key, key);
      } else if (left.poIsString()) {
        String key = left.poGetStringElement(0);
        functions.put(key, key);
      }
    }
    
    for (int i=0; parseTree.poIsRecursive() && i<parseTree.poGetLength(); i++) {
      getFunctionsDefined(parseTree.poGetElement(i), functions);
    }
  }  

  /**
   * Given a PObject parse tree, recursively find all the PObject sub elements where
   * a simple name is being referred to (name elements that aren't strings!)
   * @param parseTree The PObject parse tree
   * @param name The name to compare against
   * @param occurences Vector that contains all the results (ie. the PObject elements found)
   */
  public static void findNamePObjects(PObject parseTree, String name, Vector occurences) {
    // Only name nodes count, so a string "foo" or a call whose head is foo only matches through
    // its name element.
    if (parseTree.poIsName() && parseTree.poGetName().equals(name)) {
      occurences.add(parseTree);
      return;
    }
    for (int i=0; parseTree.poIsRecursive() && i<parseTree.poGetLength(); i++) {
      findNamePObjects(parseTree.poGetElement(i), name, occurences);
    }
  }
  
  /**
   * Tells whether (row, column) falls within the node's start and end attributes. done is returned
   * for positions before the node's start. Example: a node spanning rows 2 to 4, starting at
   * column 5 and ending at column 3, gives true at (3,0), false at (4,7) and done at (2,1).
   */
  private static boolean isPObjectPresent(PObject pobject, int row, int column, boolean done) {
    int columnStart, rowStart;
    int columnEnd, rowEnd;    
    boolean foundInPO = done;
    
    columnStart = getStartColumn(pobject);
    rowStart    = getStartLine(pobject);
    columnEnd   = getEndColumn(pobject);
    rowEnd      = getEndLine(pobject);

    if (row == rowStart) {
      if (row == rowEnd) {
        foundInPO = (column < columnStart) ? done : (column <= columnEnd);
      } else {
        foundInPO = (column >= columnStart) ? true : done;
      }
    } else if (row == rowEnd) {
        foundInPO = (column <= columnEnd);
    } else if (row > rowStart && row < rowEnd) {
      foundInPO = true;
    } else if (row < rowStart) {
      foundInPO = done;
    }
    
    return foundInPO;
  }

  /**
   * Takes the full tree and looks through "result". An assignment or a single non-recursive
   * expression is returned as it is.
   */
  public static PObject findFirstPObject(PObject parseTree, int row, int column, boolean getNextPObject) {
    PObject foundPO;
    PObject preparedParseTree = parseTree.poGetElement("result");
    if (isAssignment(preparedParseTree) || !preparedParseTree.poIsRecursive()) {
      foundPO = preparedParseTree;
    } else {
      int i;
      int foundIndex = -1;
      for (i = 0; preparedParseTree.poIsRecursive() && i < preparedParseTree.poGetLength(); i++) {
        PObject child = preparedParseTree.poGetElement(i);
        int childEndRow = getEndLine(child);
        // Passing done as true counts positions before a child as inside it, so this picks the
        // first child that ends at or after the given row; a child with no end line always
        // qualifies.
        if ((childEndRow == -1 || row <= childEndRow) && isPObjectPresent(child, row, column, true)) {
          foundIndex = i;
          break;
        }
      }
      // Selects the expression after the matched one. If nothing matched, -1 becomes 0, and any
      // out-of-range index falls back to element 0.
      if (getNextPObject) {
        foundIndex++;
      }
      foundPO = (foundIndex == -1 || preparedParseTree.poGetLength() <= foundIndex) ? preparedParseTree.poGetElement(0) : preparedParseTree.poGetElement(foundIndex);
    }
    return foundPO;
  }
  
  /**
   * Depth first: the node itself is returned if it is a name covering the position, otherwise the
   * first matching descendant, or null.
   */
  public static PObject findNamePObject(PObject parseTree, int row, int column) {
    PObject foundPO = null;      
    if (isPObjectPresent(parseTree, row, column, false) && parseTree.poIsName()) {
      foundPO = parseTree;
    }
    for (int i=0; foundPO == null && parseTree.poIsRecursive() && i<parseTree.poGetLength(); i++) {
      foundPO = findNamePObject(parseTree.poGetElement(i), row, column);
    }
    return foundPO;
  }
  
  public static boolean isIf(PObject po) {
    if (po == null) {
      return false;
    }
    return po.poGetMode().equals("if");    
  }
  
  public static boolean isFor(PObject po) {
    if (po == null) {
      return false;
    }
    return po.poGetMode().equals("for");    
  }
  
  public static boolean isWhile(PObject po) {
    if (po == null) {
      return false;
    }
    return po.poGetMode().equals("while");    
  }
  
  public static boolean isRepeat(PObject po) {
    if (po == null) {
      return false;
    }
    return po.poGetMode().equals("repeat");    
  }
  
  /**
   * Only "<-" and "=" count; "<<-" is not treated as an assignment here.
   */
  public static boolean isAssignment(PObject po) {
    if (po == null) {
      return false;
    }
    String strMode = po.poGetMode();
    return strMode.equals("<-") || strMode.equals("=");    
  }

  /**
   * Returns the first offset for a given line.  If the line requested is greater than the 
   * total number of lines, the last offset available is returned.
   *
   * @param text           Text to be processed.
   * @param lineNumber     The line number required (starting from 0).
   * @param isUnixFormat   True if the text should use the unix line ending '\n'.
   * @return  The offset of the line
   */
  public static int getOffsetForLine(String text, int lineNumber, boolean isUnixFormat) {
    // Example: "ab\ncd" with lineNumber 1 gives 3 in unix format, or 4 on Windows without unix
    // format because each line break counts as two characters. lineNumber 0 gives 0, and a line
    // past the end gives the full length.
    int textLen = text.length();
    int numLines = 0;
    int index = 0;
    int offset = 0;
    
    while (numLines < lineNumber && index < textLen) {
      offset++;
      char chr = text.charAt(index++);
      if (chr == '\n') {
        if (!isUnixFormat && SplusEditorPlugin.g_isWindowsOS) {
          offset++;
        }
        numLines++;      
      }
    }
    return offset;
  }

  /**
   * Turns the node's line and column attributes into string offsets, adds the statement text to
   * statements, and returns the end offset for the next call.
   */
  private static int addExpression(PObject parseTree, String code, int toBegin, Vector statements) {
    int start, rowOffset, end, endRow;
    int absoluteStart, absoluteEnd;
    String slice = "";
    String code2 = "";

    start = getStartColumn(parseTree);
    end = getEndColumn(parseTree);
    rowOffset = getStartLine(parseTree);
    endRow = getEndLine(parseTree);
    
    // convert to absolute.
    absoluteStart = getOffsetForLine(code, rowOffset, true) + (start);
    // The gap between the previous expression's end and this one's start may hold code that
    // produced no node of its own.
    slice = code.substring(toBegin, absoluteStart);     
    // The end column is inclusive, so one is added to get an exclusive substring end.
    absoluteEnd = getOffsetForLine(code, endRow, true) + end + 1;

    if (slice.trim().length() != 0) {
      PObject tmp = SplusParseTreeBuilder.getInstance().getParseTree(slice);
      // A gap that fails to parse and is incomplete is joined to the expression after it into one
      // statement; otherwise the gap becomes its own statement. This parse also goes through the
      // shared cache and can evict an entry.
      if ((tmp.poGetElement("allErrors").poGetLength() != 0) && tmp.poGetElement("incomplete").poGetLogicalElement(0)) {
        code2 = code.substring(absoluteStart, absoluteEnd);
        slice = slice + code2.trim();
      } else {
        statements.add(slice);
        code2 = code.substring(absoluteStart, absoluteEnd);
        slice = code2.trim();
      }
    } else {
      code2 = code.substring(absoluteStart, absoluteEnd);
      slice = code2;
    }
    
    statements.add(slice);
    return absoluteEnd;
  }    
  
  public static String[] separateTopLevelExpressions(String code) {
    Vector statements = new Vector();
    PObject parseTree = SplusParseTreeBuilder.getInstance().getParseTree(code);    
    PObject incomplete = parseTree.poGetElement("incomplete");
    PObject errors = parseTree.poGetElement("allErrors");
    PObject result = parseTree.poGetElement("result");
 
    // Incomplete input is not split and comes back as one trimmed statement.
    if (incomplete.poGetLogicalElement(0)) { 
      return new String[] { code.trim() };
    }
    
    int errorsLength = errors.poGetLength();
    if (errorsLength != 0) {
      // Code with errors on a single line is also returned whole, since there is nothing to split
      // by line.
      int returnIndex = code.indexOf('\n');
      if (returnIndex == -1) {
        return new String[] { code.trim() };
      }
    }
    
    // A result without its own column attributes is treated as a container whose elements are the
    // expressions; a result with positions is a single expression.
    int statementSize = (getStartColumn(result) == -1 && getEndColumn(result) == -1) ? result.poGetLength() : 1;
    int currentSymStartPos = 0;

    // calculate expressions
    if (statementSize == 0 && errorsLength == 0) { 
      String[] statement = new String[statements.size()];
      statements.copyInto(statement);
      return statement;
    } else if (statementSize == 1 && errorsLength == 0) {
			currentSymStartPos = addExpression(result, code, currentSymStartPos, statements);		
		} else {
  		for(int j = 0; j < statementSize; j++) {
  		  // If the container is not recursive, its first fragment is the result itself.
  		  PObject parseTreeFragment = ((j == 0) && (!result.poIsRecursive())) ? result : result.poGetElement(j);
  			currentSymStartPos = addExpression(parseTreeFragment, code, currentSymStartPos, statements);			
  		}
  	}
   	
		// Text after the last expression is kept only when errors exist, and then as one trimmed
		// statement; otherwise trailing text is dropped.
		if (errorsLength > 0) {
		  String slice = code.substring(currentSymStartPos).trim();
			if (slice.length() != 0) {
				statements.add(slice);
			}		
		} 
		String[] statement = new String[statements.size()];
		statements.copyInto(statement);
		return statement;
  }    
  
  //
  // For running tests
  //
  
  private static void DO_TEST( String sCode) {
    // A separate instance keeps the reparse out of the shared cache, though doPrettyPrint still
    // formats through the singleton.
    SplusParseTreeBuilder buffer = new SplusParseTreeBuilder();
    String[] errors = null;
	  PObject po;
	  // Round-trip check: the pretty-printed output must reparse without syntax errors, and the
	  // first error found becomes the exception message.
	  po = buffer.getParseTree(doPrettyPrint(sCode));  
	  errors = buffer.getSyntaxErrors(po);
	  // getSyntaxErrors returns null when there are no errors
	  if (errors != null && errors.length != 0) {
	    throw new RuntimeException(errors[0]);
	  }
  }
  
  /**
   * Each case must survive the pretty-print round trip; the first failure throws and stops the
   * remaining cases.
   */
  private static void TEXT() {
    DO_TEST("foo <- \" \"");
    DO_TEST("foo <- function() {}");
    DO_TEST("foo <- function() \n#comment\n {}");
    DO_TEST("foo <- function() print(1)");
    DO_TEST("foo = function() {}"); 
    
    DO_TEST("a <- 1");    
    DO_TEST("c(a=1)");
    DO_TEST("c(\"43\"=1)");
    DO_TEST("c(\"(%)\"=1)");
    DO_TEST("a <- \"asdf[]{}();;;\\\"\"");
    
    DO_TEST("c(if(1==2) 3, if (1==1) 3))");
    DO_TEST("c(if(1==2) 3 else 5)");
    DO_TEST("if(1==2) 3 else 5");
    DO_TEST("if(1==2) \n3\n else \n5");      
    DO_TEST("if(1==2) \n3\n else 5");      
    DO_TEST("if(1==2) 3\n else \n5");      
    DO_TEST("if(1==2) {3} else 5");      
    
    DO_TEST("split.function.args <- function(x=0, y\n=1) {\nx + y\n}");    
    DO_TEST("x$\"f()\" <- 12");    
    DO_TEST("\"[.foo\" <- function(x, ...) {}");
    
    // The doubled backslashes reach the parser as escaped backslashes inside string literals,
    // which exercises handleStringSpecialCharacters on the way back out.
    DO_TEST("cat(file = rtfFile , rtfInit(" +
      "bLandscape = F , " +
      "colortable = c(" +
			"\"\\\\red0\\\\green0\\\\blue0\" , " +
			"\"\\\\red255\\\\green0\\\\blue0\") , " +
			"vert.marg = 1 , " +
			"side.marg = 1.25) , " +
			"append = F)");
    
    DO_TEST("lapply(1:10, FUN=function(x){cat(x,\"\n\");})");        
    
  }
}
