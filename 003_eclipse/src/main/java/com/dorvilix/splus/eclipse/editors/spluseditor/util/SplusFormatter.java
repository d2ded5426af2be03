package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.util.StringUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * A class for formatting S-PLUS code.
 * 
 *   SplusFormatter formatter = new SplusFormatter(editor);
 *   formatter.run();
 */
public class SplusFormatter extends Action implements IViewActionDelegate
{
  private static final String LINE_DELIMITER = System.getProperty("line.separator", "\n");

  /**
   * Shared by every level of the oldformat recursion. A nested call leaves it on the '}' that
   * ended its block, and the caller resumes from there.
   */
  private int m_pos = 0;  // Position in original doc
    
  private SplusEditor m_editor = null;

  /**
   *  Constructor for the SplusFormatter action.
   * 
   *  @param editor the SplusEditor being formatted.
   */
  public SplusFormatter(SplusEditor editor)
  {
    m_editor = editor;
  }

  public void run()
  {
    new Job("Formatting S-PLUS Code"){
      protected IStatus run(IProgressMonitor monitor){
        monitor.beginTask("Formatting S-PLUS Code", 0);
        formatDocument(m_editor, monitor);
        monitor.done();
        return Status.OK_STATUS;
    }}.schedule();
  }
  
  /**
   * Three formatters are tried in order: the parse-tree pretty printer, then the text scanner,
   * then the S-PLUS engine. A null or empty result from one passes the input on to the next.
   */
  private String doFormatting(String orig)
  {
    String result = doJavaParserFormat(orig);
    if (result == null || result.length() == 0)
    {
      result = doTextScannerFormat(orig);
    }
    if (result == null || result.length() == 0)
    {
      result = doSplusFormat(orig);      
    }
    return result;        
  }
  /**
   * Static, so the helper function is sent to the engine once per JVM, not once per formatter
   * instance. The flag is cleared before the definition query is sent.
   */
  private static boolean g_createFunction = true;  
  private String doSplusFormat(String s)
  {
    String result = new String();
    try
    {
      // The explicit delete below runs only when no IOException occurs. deleteOnExit covers the
      // other paths.
      final File tmpFile = File.createTempFile("eclipse.format","tmp");
      tmpFile.deleteOnExit();

      if ( g_createFunction )
      {
        g_createFunction = false;
        
        StringBuffer s1 = new StringBuffer();
        // The helper sinks the printed form of parse(text=scode) into the given file, so the
        // layout that comes back is the engine's own.
        s1.append("\"eclipse.internal.format\"<-function(scode, file=tempfile(\"eclipse\"))\n{\n");
        s1.append("uSink <- sink(file)\nprint(parse(text=scode))\nsink(unsink.to=uSink)\ninvisible(NULL)\n}\n");
        SplusSystem.getEngineQueryHandler().processDataQuery(s1.toString());
      }

      // Escapes the code so it can sit inside a double-quoted S string literal. For example, a"b
      // becomes a\"b and a newline becomes \n.
      StringBuffer buf = new StringBuffer();
      for(int i = 0; i < s.length(); i++)
      {
        char ch = s.charAt(i);
        switch(ch)
        {
          case '\\':buf.append("\\\\");break;
          case '\n':buf.append("\\n");break;
          case '\r':buf.append("\\r");break;
          case '\t':buf.append("\\t");break;
          case '\"':buf.append("\\\"");break;
          case '\'':buf.append("\\\'");break;
          default: buf.append(ch);
        }
      }
      // The code is wrapped in braces so that it parses as a single expression. The engine then
      // prints it as "{", the body lines each indented by one tab, and "}".
      String q = "eclipse.internal.format(\"{" +
                  buf.toString() + "}\", \"" + 
                  StringUtilities.escapeSpecialCharacters(tmpFile.getCanonicalPath()) + "\")";
      SplusSystem.getEngineQueryHandler().processDataQuery(q);
      result = SplusParseTreeBuilder.toString(tmpFile);
      // Keeps the text between the first '{' and the last '}', dropping the character just before
      // that '}', then removes one tab after each newline. Example: "{\n\tx <- 1\n}" becomes
      // "\n\tx <- 1", then "\nx <- 1"; the loop below then strips the leading newline to give "x
      // <- 1".
      result = result.substring(result.indexOf('{') + 1,
                                result.lastIndexOf('}') - 1).replaceAll("\\n\\t", "\n");
      int start = 0;
      while( result.startsWith("\n", start)) 
      { 
        start += 1;
      }
      if ( start != 0 ) 
      { 
        result = result.substring(start);
      }
      tmpFile.delete();
    }
    catch(java.io.IOException e)
    {
      e.printStackTrace();      
    }
    return result;
  }
  private String doJavaParserFormat(String s)
  {
    return SplusParseTreeBuilder.doPrettyPrint(s);
  }
  private String doTextScannerFormat(String s)
  {
    return this.format(s);
  }
  
  private void formatDocument(SplusEditor editor, IProgressMonitor monitor)
  {
    if (monitor != null)
    {
      monitor.setTaskName("Formatting " + editor.getTitle());
    }
    // The document is read and formatted on the job thread, but the edit is posted to the UI
    // thread with asyncExec.
    final IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
    final String origString = doc.get();    
    final String s = doFormatting(origString);    
    SplusEditorPlugin.getDefault().getWorkbench().getDisplay().asyncExec(new Runnable()
    {
      public void run()
      {
        try
        {
          // Replaces the whole text in one edit, using the length captured when the document was
          // read.
          if (doc.get().equals(origString))
          {
            doc.replace(0, origString.length(), s);
          }
        }
        catch (BadLocationException e)
        {
          e.printStackTrace();
        }        
      }
    });    
  }
  
  private void formatFile(File f, IProgressMonitor monitor)
  {
    monitor.setTaskName("Formatting " + f.getName());
    String orig = SplusParseTreeBuilder.toString(f);
    String s = doFormatting(orig);
    try
    {
      FileOutputStream fOut = new FileOutputStream(f);
      try
      {
        // getBytes() writes with the platform default encoding.
        fOut.write(s.getBytes());
        fOut.flush();
      }
      finally
      {
        fOut.close();
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }    
    catch (IOException e)
    {
      e.printStackTrace();
    }    
  }
  
  /**
   *  The main external method for formatting. Currently splits tasks into
   *  several separate sub-formatting functions:
   * 
   *  1) normalizeOperatorsSpacing()
   *  2) reduceWhitespaceBlocks()
   *  3) stripPrecedingNewlines()
   *  4) stripTrailingNewlines()
   *  5) oldformat()
   * 
   *  Currently those functions are very inefficient because they make
   *  multiple passes through many parts of the string, and do a lot of
   *  string buffer appending, and so the whole output string is recreated
   *  many times between them.
   * 
   *  @param  input  the unformatted S-PLUS code.
   *  @return the formatted S-PLUS code.
   */
  private String format(String input)
  {    
    // Order matters. Operators are first put on lines of their own so that later passes find them
    // at line boundaries. Whitespace is then reduced, lines that start or end with an operator are
    // joined back up, and finally oldformat indents the result.
    String output = normalizeOperatorsSpacing(input);
    
    output = reduceWhitespaceBlocks(output, false);
    
    output = stripPrecedingNewlines(output);
    
    output = stripTrailingNewlines(output);
    
    output = oldformat(output, 0, 0, output.length());
    // stripTrailingNewlines drops a final newline, so a single line delimiter is appended here.
    if ( !output.endsWith(LINE_DELIMITER))
    {
      return output + LINE_DELIMITER;
    }
    else
    {
      return output;
    }
  }
  
  // A quote toggles a string unless it is inside a comment or the other kind
  // of string, or is escaped by a preceding backslash that is not itself escaped.
  private boolean isString(boolean inComment, boolean inAutre, String cur, String prev)
  {
    return ! inComment && ! inAutre && 
      ( (! cur.equals("\\")) || (prev.equals("\\")) );
  }
  
  /**
   *  Normalizes the use of binary operators. Primarily intended to allow
   *  ease of parsing later. This method scans the input string, detecting
   *  comments and string literals. It normalizes all instances of the 
   *  binary operators
   * 
   *          !, &, ~, ?, ^, |, +, -, *, /, =, <, >, _ , and ,
   * 
   *  by surrounding them with newlines, using the following rules:
   * 
   *  1) all in-comment characters are ignored and copied to the output
   *  string as-is.
   * 
   *  2) all in-string characters are ignored and copied to the output
   *  string as-is.
   * 
   *  3) consecutive operator characters and %...% operators are treated
   *  as single pieces; a lone '!', '+' or '-' is not surrounded by
   *  newlines.
   * 
   *  @param  input  the unformatted S-PLUS code.
   *  @return the input S-PLUS code with operators on their own lines.
   */
  public String normalizeOperatorsSpacing(String input)
  {
    StringBuffer word = new StringBuffer();
    StringBuffer output = new StringBuffer();
    
    boolean inComment = false;
    boolean inDoubleQuote = false;
    boolean inSingleQuote = false;
    // Set to 1 from an opening '%' up to its closing '%'. Every character in between is buffered
    // into the word, so an operator such as %in% is kept as one piece.
    int inModulus = 0;    // Even => false
    String cur = "";
    String prev = "";
    String prevPrev = "";
    
    for(int i = 0; i < input.length(); i++)
    {
      char ch = input.charAt(i);
      cur = String.valueOf(ch);

      boolean isOperator = false;

      switch(ch)
      {
        case '!':
        case '|':
        case '&':
        case '+':
        case '-':
        case '*':
        case '/':
        case '=':
        case '<':
        case '>':
          // Runs of these characters gather in the word so that "<-" or "==" is written as a
          // single piece. Example: "a<-b" becomes "a", newline, "<-", newline, "b".
          if ( ! inComment )
          {
            word.append(ch);
          }
          // fall through
        case '~':
        case '?':
        case '^':
        case ',':
        case '_':
          isOperator = true;
          break;

        case '#':
          if ( ! (inSingleQuote || inDoubleQuote) )
          {
            inComment = true;
          }
          break;
        
        case '\n':
          inComment = false;
          break;
          
        case '\'':
          
          // prev is the character just before this quote and prevPrev the one before it. A quote
          // preceded by a backslash toggles only if that backslash is itself escaped.
          if ( isString(inComment, inDoubleQuote, prev, prevPrev) )
          {
            inSingleQuote = ! inSingleQuote;
          }          
          break;
          
        case '\"':
          if ( isString(inComment, inSingleQuote, prev, prevPrev) )
          {
            inDoubleQuote = ! inDoubleQuote;
          }
          break;
          
        case '%':
          if ( ! (inComment || inDoubleQuote || inSingleQuote) )
          {
            if ( inModulus != 0 )
            {
              word.append(ch);
              isOperator = true;
            }
            inModulus = (inModulus == 0) ? 1 : 0;
          }
          break;
      }
      
      if ( inModulus != 0 && ! isOperator )
      {
        isOperator = true;
        word.append(ch);
      }
      
      if ( ! (inComment || inSingleQuote || inDoubleQuote) )
      {
        if ( isOperator )
        {
          if ( word.length() == 0 )
          {
            output.append(LINE_DELIMITER);
            output.append(ch);
            output.append(LINE_DELIMITER);
          }
        }
        else
        {
          int wordLength = word.length();
          if ( wordLength != 0 )
          {
            // A lone '!', '+' or '-' is written without surrounding newlines, so unary forms such
            // as -1 or !x stay attached to their operand.
            boolean isBang = (wordLength == 1 && word.charAt(0) == '!');
            boolean isSign = (wordLength == 1 && (word.charAt(0) == '-' || word.charAt(0) == '+'));          
            if ( ! (isBang || isSign) )
            {
              output.append(LINE_DELIMITER);
            }
            output.append(word);
            if ( ! (isBang || isSign) )
            {
              output.append(LINE_DELIMITER);
            }
            word.setLength(0);
          }
          output.append(ch);
        }
      }
      else
      {
        int wordLength = word.length();
        // Operator characters inside a string were already buffered at the top of the switch. When
        // the word is exactly this character, it is written once rather than twice.
        boolean sameChar = (wordLength == 1 && word.charAt(0) == ch);
        if ( wordLength != 0 )
        {
          // output the buffered word
          output.append(word);
          word.setLength(0);
        }
        if ( ! sameChar )
        {
          output.append(ch);
        }
      }

      prevPrev = prev;
      prev = cur;
    }
    if ( word.length() != 0 )
    {
      output.append(word);
    }
    
    return output.toString();
  }
  
  /**
   *  Reduces any block of consecutive whitespace outside comments and
   *  strings: a block containing a newline or ';' becomes a single
   *  newline, a '{' is put at the start of a new line, and any other
   *  block becomes a single space.
   * 
   *  @param  input     the input S-PLUS code.
   *  @param  keepTabs  true to keep tabs as-is instead of treating them
   *                    as whitespace.
   *  @return the input S-PLUS code with whitespace blocks merged.
   */
  public String reduceWhitespaceBlocks(String input, boolean keepTabs)
  {
    StringBuffer whitespace = new StringBuffer();
    StringBuffer output = new StringBuffer();
    
    boolean inComment = false;
    boolean inDoubleQuote = false;
    boolean inSingleQuote = false;
    String cur = "";
    String prev = "";
    String prevPrev = "";
    
    boolean lastWasWhitespace = false;
    
    for (int i = 0; i < input.length(); i++)
    {
      char ch = input.charAt(i);        
      // Carriage returns are dropped entirely, so CRLF input is handled as plain LF.
      if (ch == '\r')
      {
        continue;
      }
      cur = String.valueOf(ch);
      
      boolean isWhitespace = false;     
      boolean isSpace = false;
      boolean isTab = false;
      boolean isCR = false;
      boolean isSemicolon = false;
      boolean isOpenCurly = false;
      
      switch(ch)
      {
        case ' ':
          isWhitespace = true;
          isSpace = true;
          break;
          
        case '\t':
          // keep tabs when requested
          if (!keepTabs)
          {
            isWhitespace = true;
            isTab = true;
          }
          break;
          
        case '\n':
          isWhitespace = true;
          isCR = true;
          inComment = false;
          break;

        case '\'':
          if (isString(inComment, inDoubleQuote, prev, prevPrev))
          {
            inSingleQuote = ! inSingleQuote;
          }          
          break;
          
        case '\"':
          if (isString(inComment, inSingleQuote, prev, prevPrev))
          {
            inDoubleQuote = ! inDoubleQuote;
          }          
          break;
            
        case '#':
          if (!(inSingleQuote || inDoubleQuote))
          {            
            inComment = true;
          }
          break;
          
        case ';':
          if (!(inComment || inSingleQuote || inDoubleQuote))
          {            
            isWhitespace = true;
            isSemicolon = true;
          }
          break;
          
        // '{' counts as whitespace here, so any blank run before it is absorbed and the brace
        // starts a new line.
        case '{':
          if (!(inComment || inSingleQuote || inDoubleQuote))
          {            
            isWhitespace = true;
            isOpenCurly = true;
          }
          break;
      }
      
      if ( isWhitespace || isSpace || isTab || isCR || isSemicolon || isOpenCurly)
      {
        isWhitespace = true;
      }
      else
      {
        isWhitespace = false;
      }
      
      if (inComment || inSingleQuote || inDoubleQuote)
      {
        isWhitespace = false;
        
        if ( whitespace.length() != 0 )
        {
          String s = whitespace.toString();
          if (s.indexOf("{") != -1)
          {
            output.append(LINE_DELIMITER + "{");
          }
          else if (s.indexOf("\n") != -1)
          {
            output.append(LINE_DELIMITER);
          }
          else if (s.indexOf(";") != -1)
          {
            output.append(LINE_DELIMITER);
          }

          whitespace.setLength(0);
        }
        output.append(cur);
      }
      else
      {
        if (isWhitespace)
        {
          if (isOpenCurly)
          {
            // Pending whitespace is discarded and the brace is written at once on a new line.
            output.append(LINE_DELIMITER + "{");
            whitespace.setLength(0);
            
            lastWasWhitespace = false;
          }
          else if (lastWasWhitespace)
          {
            whitespace.append(cur);
          }
          else
          {
            whitespace.append(cur);            
          }
        }
        else
        {
          if (lastWasWhitespace)
          {
            String s = whitespace.toString();
            // Within a block, '{' takes precedence, then a newline or ';'. So "a ;  b" becomes
            // "a", newline, "b", and a block of spaces alone becomes one space.
            if (s.indexOf("{") != -1)
            {
              output.append(LINE_DELIMITER + "{");
            }
            else if (s.indexOf("\n") != -1)
            {
              output.append(LINE_DELIMITER);
            }
            else if (s.indexOf(";") != -1)
            {
              output.append(LINE_DELIMITER);
            }
            else
            {
              // any other whitespace block becomes a single space
              output.append(" ");
            }
            output.append(cur);
            
            whitespace.setLength(0);
          }
          else
          {            
            output.append(cur);
          }
        }
      }
      
      lastWasWhitespace = isWhitespace;
      prevPrev = prev;
      prev = cur;
    }
    
    return output.toString();
  }
  
  /**
   *  Collapses runs of newlines into a single newline and joins a line
   *  that begins with an operator or closing bracket onto the previous
   *  line, unless the previous line ended in a comment. An opening curly
   *  brace always starts a new line.
   * 
   *  @param  input  the input S-PLUS code.
   *  @return the input S-PLUS code with redundant newlines removed.
   */
  public String stripPrecedingNewlines(String input)
  {
    StringBuffer output = new StringBuffer();
    
    // Set when a newline ends a comment, so the next operator stays on its own line rather than
    // being joined onto the comment.
    int lines = 0;
    
    boolean inComment = false;
    boolean inDoubleQuote = false;
    boolean inSingleQuote = false;
    String cur = "";
    String prev = "";
    String prevPrev = "";

    boolean lastWasWhitespace = false;
    boolean isOperator = false;    
    
    for (int i = 0; i < input.length(); i++)
    {
      char ch = input.charAt(i);
      if (ch == '\r')
      {
        continue;
      }
      
      cur = String.valueOf(ch);      
      boolean isCR = false;
      boolean isOpenCurly = false;
      
      switch(ch)
      {
        case '\n':
          if ( inComment )
          {
            ++lines;
          }
          inComment = false;
          break;

        case '\'':
          if (isString(inComment, inDoubleQuote, prev, prevPrev))
          {
            inSingleQuote = ! inSingleQuote;
          }
          break;
          
        case '\"':
          if (isString(inComment, inSingleQuote, prev, prevPrev))
          {
            inDoubleQuote = ! inDoubleQuote;
          }
          break;
            
        case '#':
          if (!(inSingleQuote || inDoubleQuote))
          {            
            inComment = true;
          }
          break;
          
        case '!':
        case '&':
        case '^':
        case '|':
        case '<':
        case '>':
        case '(':
        case ')':
        case '[':
        case ']':
        case ',':
        case '+':
        case '-':
        case '*':
        case '%':
        case '/':
        case '=':
        case '$':
        case '?':
        case '_':
        case '~':
        case '@':
        case ':':
        case '}':
          isOperator = true;
          break;
          
        default:
          isOperator = false;
          break;
      }
      
      if (ch == '\n')
      {
        isCR = true; 
      }
      
      if (ch == '{')
      {
        isOpenCurly = true;  // an opening curly brace always starts a new line
      } 

      
      if ( inComment || inSingleQuote || inDoubleQuote )
      {
        if (lastWasWhitespace)
        {
          output.append(LINE_DELIMITER);
        }
        output.append(cur);
      }
      else
      {
        if ( lastWasWhitespace )
        {
          if ( isOperator )
          {
            // keep the newline after a comment line
            if ( lines == 1 )
            {
              output.append(LINE_DELIMITER);
            }
            else
            {
              // A '}' gets no separator, and ')' or ']' is joined with no space. For example,
              // "f(a" then a newline then ")" becomes "f(a)".
              if (ch != '}')
              {
                // use a space in place of the newline          
                if (ch != ')' && ch != ']')
                {
                  // A line starting with an operator joins the previous line after a space. For
                  // example, "x", newline, "<-", newline, "y" becomes "x <-", newline, "y" here;
                  // stripTrailingNewlines then joins it into "x <- y".
                  output.append(" ");
                }
              }
            }
          }
          else
          {
            // preserve only 1 newline
            output.append(LINE_DELIMITER);
          }
          if ( ch != '\n' )
          {
            output.append(cur);
          }
        }
        else
        {
          // always output if there is something to output, and the character is
          // not a newline.
          if (!isCR)
          {
            if (isOpenCurly)
            {
              output.append(LINE_DELIMITER);
            }
            output.append(cur);
          }
        }
      }
            
      if (! isCR)
      {
        lines = 0;        
      }
      lastWasWhitespace = isCR && ! (inSingleQuote || inDoubleQuote);
      prevPrev = prev;
      prev = cur;
    }
    
    return output.toString();
  }
  
  /**
   *  Joins a line that ends with an operator onto the following line,
   *  separated by a space unless the operator is an opening bracket.
   *  Other newlines outside comments and strings are kept.
   * 
   *  @param  input  the input S-PLUS code.
   *  @return the input S-PLUS code with newlines after operators removed.
   */
  public String stripTrailingNewlines(String input)
  {
    StringBuffer output = new StringBuffer();
    
    boolean watchOperator = false;
    boolean lastOpenParen = false;
    
    boolean inComment = false;
    boolean inDoubleQuote = false;
    boolean inSingleQuote = false;
    String cur = "";
    String prev = "";
    String prevPrev = "";
    
    for (int i = 0; i < input.length(); i++)
    {
      char ch = input.charAt(i);
      if (ch == '\r')
      {
        continue;
      }
      
      cur = String.valueOf(ch);      
      boolean isCR = false;
      boolean isOpenParen = false;
      
      switch(ch)
      {
        case '(':
        case '[':
          isOpenParen = true;
          // fall through to all other operator behavior
        case ',':
        case '+':
        case '-':
        case '*':
        case '&':
        case '%':
        case '<':
        case '>':
        case '/':
        case '=':
        case '$':
        case '?':
        case '_':
        case '^':
        case '|':
        case '~':
        case '@':
        case ':':
        case '!':
          if (! inComment)
          {
            watchOperator = true;
          }
          else
          {
            watchOperator = false;
          }
          break;

        case '\n':
          isCR = true; 
          inComment = false;
          break;
          
        case '\'':
          if (isString(inComment, inDoubleQuote, prev, prevPrev))
          {
            inSingleQuote = ! inSingleQuote;
          }          
          watchOperator = false;
          break;
          
        case '\"':
          if (isString(inComment, inSingleQuote, prev, prevPrev))
          {
            inDoubleQuote = ! inDoubleQuote;
          }
          watchOperator = false;
          break;
            
        case '#':
          if (!(inSingleQuote || inDoubleQuote))
          {            
            inComment = true;
          }
          watchOperator = false;
          break;
          
        default:
          watchOperator = false;
          break;      
      }      
      
      // Output runs one character behind the input. A newline after an operator can therefore be
      // suppressed by clearing prev before it is written.
      output.append(prev);  
      prevPrev = prev;
      prev = cur;
      
      if (inComment || inSingleQuote || inDoubleQuote)
      {
        // handled above, no change         
      }
      else
      {
        if (isCR)
        {
          // newlines not accompanying a structure-continuing
          // operator are significant
          if (! watchOperator)
          {
            output.append(LINE_DELIMITER);
          }
          else if (! lastOpenParen)
          {
            output.append(" ");
          }
          
          // don't output newlines after structure continuing operators
          prev = "";
          
        }        
      }           
      lastOpenParen = isOpenParen;
    }
    
    // A final newline is not written. format() adds exactly one delimiter afterwards.
    if (! (prev.equals("\n") || prev.equals("\r")))
    {
      output.append(prev);    
    }
    
    return output.toString();
  }
  
  public void addTabs(int indent, StringBuffer output)
  {
    for (int i = 0; i < indent; i++)
    {
      output.append('\t');
    }
  }
  
  /**
   *  Calls itself recursively to format S-PLUS code to with single tab
   *  indents.
   * 
   *  @param  input      the input S-PLUS code.
   *  @param  indent     the number of tabs to indent by.
   *  @param  startPos   position of the cursor in the input string for
   *                     this particular iteration of the recursive call.
   *  @param  endPos     position whre this particular iteration of the
   *                     recursive call will end.
   *  @return the input S-PLUS code with single tab indents after lines
   *          ending with curly braces, indented lines within curly braces
   *          and fold brackets at the same indent level on the line they
   *          appear.
   */
  public synchronized String oldformat(String input, int indent, int startPos, int endPos)
  {    
    // Nested calls start at the character after their '{'. The caller's loop then continues from
    // wherever the nested call stopped.
    m_pos = startPos;
    
    StringBuffer output = new StringBuffer();
    
    boolean atBeginningOfNewLine = true;
    
    String cur = "";
    String prev = "";
    
    boolean inComment = false;
    boolean inDoubleQuote = false;
    boolean inSingleQuote = false;
    
    int parenDepth = 0;
    
    while(m_pos < endPos)
    {
      char ch = input.charAt(m_pos);
      switch(ch)
      {
        case '#':
          if (!inSingleQuote && !inDoubleQuote)
          {
            inComment = true;
          }
          break;
          
        case '\'':
          // cur and prev are updated only after this switch. At this point cur is the character
          // before the quote, and prev the one before that.
          if ( isString(inComment, inDoubleQuote, cur, prev) )
          {
            inSingleQuote = ! inSingleQuote;
          }
          break;
          
        case '\"':
          if ( isString(inComment, inSingleQuote, cur, prev) )
          {
            inDoubleQuote = ! inDoubleQuote;
          }
          break;
          
      }
      boolean inAnything = inComment || inSingleQuote || inDoubleQuote;
      
      // A newline also ends a comment. Outside a string, the next line is indented by the block
      // level plus the open-parenthesis allowance.
      if (ch == '\n' && (inSingleQuote || inDoubleQuote))
      {
        output.append(ch);
      }
      else if (ch == '\n')
      {
        // skip newlines at the start of the output
        if (output.length() != 0)
        {
          output.append(LINE_DELIMITER);
          addTabs(indent + parenDepth, output);
        }
        atBeginningOfNewLine = true;
        inComment = false;  
      }
      else if (ch == '\r')
      {
        // do nothing
      }
      else if (ch == '{' && (! inAnything))
      {
        // Example: "{a}" at indent 0 becomes "{", newline, tab, "a", newline, "}". The closing
        // brace is written by this level, not by the nested call.
        output.append(ch);
        output.append(LINE_DELIMITER);
        addTabs(indent + 1 + parenDepth, output);
        output.append(oldformat(input, indent + 1 + parenDepth, ++m_pos, endPos));
        output.append(LINE_DELIMITER);
        addTabs(indent + parenDepth, output);
        output.append('}');
        atBeginningOfNewLine = false;
      }
      else if (ch == '}' && (! inAnything) && startPos != 0)
      {
        // Leaves m_pos on the '}' and returns to the caller. The caller writes the brace at its
        // own indent and steps past it.
        break;
      }
      else if (ch == ' ' && atBeginningOfNewLine && ! inAnything)
      {
        // don't output stray spaces at the beginning of lines
      }
      else if (ch == '(' && (!inAnything))
      {
        output.append(ch);
        // Each unclosed parenthesis adds two tabs to continuation lines and each ')' removes them.
        // This is why a negative depth can occur on unbalanced input.
        parenDepth += 2;
      }
      else if (ch == ')' && (!inAnything))
      {
        output.append(ch);
        parenDepth -= 2;
      }
      else
      {
        output.append(ch);
        atBeginningOfNewLine = false;
      }
      
      prev = cur;
      cur = String.valueOf(ch);
      
      ++m_pos;      
    }
        
    return output.toString();
  }
  
  
  
  
  private StructuredSelection fSelection= null;
  
  public SplusFormatter() { }
  public void init(IViewPart view) { }
  public void run(IAction action)
  {    
    // The editor references are read here, on the calling UI thread, before the background job
    // starts.
    final IEditorReference[] editors = 
      SplusEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
    
    new Job("Formatting S-PLUS Code"){
      protected IStatus run(IProgressMonitor monitor){
        monitor.beginTask("Format S-PLUS Code", 0);
        doIActionRun(action, editors, monitor); 
        monitor.done();
        return Status.OK_STATUS;
    }}.schedule();
  }
  
  private void doIActionRun(IAction action, IEditorReference[] references, IProgressMonitor monitor)
  {     
    IFileEditorMapping[] mappings = SplusEditorPlugin.getDefault().getWorkbench().getEditorRegistry().getFileEditorMappings();
    HashMap map= new HashMap();
    for (int i = 0; i < mappings.length; i++)
    {
      IEditorDescriptor[] descriptors = mappings[i].getEditors();
      for (int j = 0; j < descriptors.length; j++)
      {
        // Only extensions mapped to the editor with this id are collected.
        if (descriptors[j].getId().equals("org.eclipse.ui.SplusEditor"))
        {
          // The map is used as a set of extensions. Keys are upper-cased so the lookup in
          // doResourceFormatting ignores case.
          String ext = mappings[i].getExtension().toUpperCase();
          map.put(ext, ext);
          break;
        }
      }          
    }
      
    Iterator iter = fSelection.iterator();
    while(iter.hasNext())
    {
      Object o = iter.next();
      if (o instanceof IResource)
      {
        doResourceFormatting((IResource)o, references, monitor, map);
      }
    }
  }
  private void doResourceFormatting(IResource r, IEditorReference[] references, IProgressMonitor monitor, HashMap map)
  {
    if ( r instanceof IFile )
    {
      String ext = ((IFile)r).getLocation().getFileExtension();
      File f= new File(((IFile)r).getLocation().toString());
      if (f.canWrite() && ext != null && map.get(ext.toUpperCase()) != null)
      {
        FileEditorInput fi = new FileEditorInput((IFile)r);
        boolean ok = false;
        for (int i = 0; i < references.length; i++)
        {
          // getEditor(false) does not restore editors that have not been created. Those files are
          // rewritten on disk rather than in an editor.
          IEditorPart editor = references[i].getEditor(false);
          if (editor != null && editor.getEditorInput().equals(fi))
          {
            // A file that is open in an S-PLUS editor is formatted in its document, leaving the
            // change unsaved; one open in another editor is left alone. Otherwise it is rewritten
            // on disk.
            if (editor instanceof SplusEditor)
            {
              formatDocument((SplusEditor)editor, monitor);
            }
            ok = true;
          }
        }
        if (!ok)
        {
          formatFile(f, monitor);
          try
          {
            r.refreshLocal(IResource.DEPTH_ZERO, null);
          }
          catch (CoreException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    else if (r instanceof IContainer)
    {
      try
      {
        IResource[] members = ((IContainer)r).members();
        for (int i = 0; i < members.length; i++)
        {
          // Containers are walked recursively. A failure to list one container's members skips
          // only that container.
          doResourceFormatting(members[i], references, monitor, map);
        }
      }
      catch (CoreException e)
      {
        e.printStackTrace();
      }
    }
  }
  public void selectionChanged(IAction action, ISelection selection)
  {
    if (selection instanceof StructuredSelection)
    {
      fSelection = (StructuredSelection) selection;
    }
    else
    {
      // A selection that is not structured is wrapped, so fSelection can always be iterated once
      // set.
      fSelection= new StructuredSelection(selection);
    }
  }

}
