/*
 * Parses source text into a PObject tree built by a PObjectFactory and can also report the errors
 * found along the way. parse runs a GenLexer over the text and drives one or more GenParserManager
 * passes. When multiple-error capture is on, each pass is seeded with the errors and results
 * gathered so far, and passes continue until the lexer says it is done. Otherwise only one pass
 * runs. The manager keeps top-level results and turns syntax errors into Error records with a
 * message, line and column, and parse folds these into either a bare result or a named list that
 * parseTest and main print as text.
 */
package com.dorvilix.splus.parser;

import java.io.StringReader;
import java.util.Vector;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

public class ParserImpl implements Parser
{
  /**
   * parse compares error messages with this text to set the unfinishedString flag, and
   * report_error assigns it for UNFINISHED_STRING symbols.
   */
  public static String UNFINISHED_STRING_ERROR = "unfinished string";
  public static String PARSE_INCOMPLETE_ERROR = "parse incomplete";

  private PObjectFactory m_pof = null;
  /**
   * Passed to every GenParserManager before it parses.
   */
  private boolean m_addLimits = false;  
  /**
   * Handed to the lexer once, before the first pass.
   */
  private boolean m_allowUnderscoreInNames = false; 
  /**
   * When false, parse stops after the first pass even if the lexer still has input left.
   */
  private boolean m_captureMultipleErrors = false;

  //////////////////////////////////////////////////////////////////////
  public ParserImpl(PObjectFactory pof)
  {
    m_pof = pof;
  }

  public void setAddLimits(boolean b)
  {
    m_addLimits = b;
  }

  public boolean getAddLimits()
  {
    return m_addLimits;
  }

  public void setAllowUnderscoreInNames(boolean b)
  {
    m_allowUnderscoreInNames = b;
  }

  public boolean getAllowUnderscoreInNames()
  {
    return m_allowUnderscoreInNames;
  }

  public void setCaptureMultipleErrors(boolean b)
  {
    m_captureMultipleErrors = b;
  }

  public boolean getCaptureMultipleErrors()
  {
    return m_captureMultipleErrors;
  }

  //////////////////////////////////////////////////////////////////////
  public PObject parse(String in)
  {
    return parse(in,false);
  }

  /**
   * With full false this returns null if any error was recorded, and the result otherwise. With
   * full true it returns a list of result, input string, incomplete and unfinishedString flags,
   * the first error with its position, and allErrors.
   */
  public PObject parse(String in,boolean full)
  {
    // A null input is parsed as empty text, so the lexer and the "string" field still get a value.
    if (in == null) in = "";

    GenLexer lexer = new GenLexer(new StringReader(in));
    lexer.setAllowUnderscoreInNames(m_allowUnderscoreInNames);

    GenParserManager.Error errors[] = null;
    PObject results[] = null;

    // Each pass uses a new manager but receives the errors and results collected so far. The last
    // manager's getErrors and getResults therefore hold everything from all passes.
    while (!lexer.isLexerDone())
    {
      lexer.clearLexer();
      GenParserManager parser = new GenParserManager(lexer,errors,results);
      parser.setPObjectFactory(m_pof);
      parser.setAddLimits(m_addLimits);

      try
      {
        parser.parse();
      }
      catch (Throwable t)
      {
        // Any Throwable, including runtime errors from grammar actions, is recorded as a
        // positionless error, so parse still returns a value instead of throwing.
        parser.report_error("serious parser error: "+t,null);
      }

      errors = parser.getErrors();
      results = parser.getResults();

      if (!m_captureMultipleErrors)
        break;
    }

    PObject out = null;
    // No results give the factory's null object, and one result is returned as is. Several results
    // are wrapped in an "expression" node, so three top-level statements become one expression
    // with three elements.
    if (results.length < 1)
      out = m_pof.pofCreateNull();
    else if (results.length == 1)
      out = results[0];
    else
      out = m_pof.pofCreateRecursive("expression",null,results);

    boolean incomplete = false;
    boolean unfinishedString = false;
    // Each error is checked, so a matching message anywhere in the list sets its flag.
    for (int i = 0; i < errors.length; i++)
    {
      String msg = errors[i].getMessage();

      if (msg.equals(PARSE_INCOMPLETE_ERROR))
        incomplete = true;
      else if (msg.equals(UNFINISHED_STRING_ERROR))
        unfinishedString = true;
    }

    String lastError = "";
    int lastErrorLine = -1;
    int lastErrorColumn = -1;
    // The error at index 0, the first recorded, fills the error fields. With no errors they stay
    // empty with -1 line and column.
    if (errors.length > 0)
    {
      lastError = errors[0].getMessage();
      lastErrorLine = errors[0].getLine();
      lastErrorColumn = errors[0].getColumn();
    }

    if (!full)
    {
      if (errors.length > 0)
        return null;
      else
        return out;
    }

    //////////

    PObject outErrors[] = new PObject[errors.length];
    for (int i = 0; i < errors.length; i++)
    {
      GenParserManager.Error e = errors[i];

      String error = e.getMessage();
      int errLine = e.getLine();
      int errCol = e.getColumn();

      // Each error becomes a list with the names error, errorLine and errorColumn. Positions are
      // stored as recorded, and toString and parseTest add 1 when showing them.
      PObject outError = 
        m_pof.pofCreateRecursive("list", 
                                 new String[] {"error","errorLine","errorColumn"},
                                 new PObject[] {m_pof.pofCreateString(new String[] {error}),
                                                m_pof.pofCreateDouble(errLine),
                                                m_pof.pofCreateDouble(errCol) });
      outErrors[i] = outError;
    }

    return m_pof.pofCreateRecursive("list",
                                    new String[]{"result","string","incomplete","unfinishedString","error","errorLine","errorColumn","allErrors"},
                                    new PObject[]{out,
                                                  m_pof.pofCreateString(new String[] {in}),
                                                  m_pof.pofCreateLogical(incomplete),
                                                  m_pof.pofCreateLogical(unfinishedString),
                                                  m_pof.pofCreateString(new String[] {lastError}),
                                                  m_pof.pofCreateDouble(lastErrorLine),
                                                  m_pof.pofCreateDouble(lastErrorColumn),
                                                  m_pof.pofCreateRecursive("list",null,outErrors)});
  }

  //////////////////////////////////////////////////////////////////////
  static class GenParserManager extends GenParser
  {
    /**
     * Holds errors in the order they were reported; the three-argument constructor seeds it with
     * earlier passes' errors.
     */
    private Vector m_parseErrors = new Vector();
    /**
     * Collects top-level PObjects from this and earlier passes, plus partial values that
     * syntax_error takes from the parse stack.
     */
    private Vector m_resultObjects = new Vector();

    public GenParserManager(Scanner in)
    {
      setScanner(in);
    }

    /**
     * Copies both arrays into the vectors, so this pass appends after what earlier passes found.
     */
    public GenParserManager(Scanner in,Error errors[],PObject objects[])
    {
      setScanner(in);

      if (errors != null)
      {
        for (int i = 0; i < errors.length; i++)
          m_parseErrors.add(errors[i]);
      }

      if (objects != null)
      {
        for (int i = 0; i < objects.length; i++)
          m_resultObjects.add(objects[i]);
      }
    }

    //////////////////////////////////////////////////////////////////////
    public Symbol parse() throws Exception
    {
      Symbol symbol = super.parse();

      if (symbol != null &&
          symbol.value != null &&
          symbol.value instanceof PObject)
      {
        PObject out = (PObject) symbol.value;

        // An "expression" result is flattened into its elements. A result that is the very object
        // already last in the list, which syntax_error may have added from the stack, is not added
        // a second time.
        if (out.poGetMode().equals("expression"))
        {
          for (int i = 0; i < out.poGetLength(); i++)
            m_resultObjects.add(out.poGetElement(i));
        }
        else if (m_resultObjects.size() > 0 && out == m_resultObjects.lastElement())
          ; //same object as the last result, skip it

        else m_resultObjects.add(out);
      }

      return symbol;
    }

    public Error[] getErrors()
    {
      int n = m_parseErrors.size();
      // Returns an empty array rather than null, so parse can read length directly.
      if (n == 0)
        return new Error[0];

      Error errors[] = new Error[n];
      m_parseErrors.toArray(errors);
      return errors;
    }

    public PObject[] getResults()
    {
      int n = m_resultObjects.size();
      if (n == 0)
        return new PObject[0];

      PObject results[] = new PObject[n];
      m_resultObjects.toArray(results);
      return results;
    }

    //////////////////////////////////////////////////////////////////////
    public static class Error
    {      
      private String m_message = "unknown error";
      private int m_line = -1;
      private int m_column = -1;

      public Error(String message,int line,int column)
      {
        // A null or empty message becomes "unknown error", so getMessage never returns null, which
        // the equals calls in parse rely on.
        m_message = ((message == null || message.equals("")) ? "unknown error" : message);
        m_line = line;
        m_column = column;
      }

      public String getMessage()
      {
        return m_message;
      }

      public int getLine()
      {
        return m_line;
      }

      public int getColumn()
      {
        return m_column;
      }

      public String toString()
      {
        return "parse error: "+m_message+" at line "+(m_line+1)+", column "+(m_column+1);
      }
    }

    //////////////////////////////////////////////////////////////////////
    public void unrecovered_syntax_error(Symbol cur_token) throws Exception
    {
    }

    /**
     * Before reporting, every PObject on the parse stack, whether held directly or inside a Vector
     * value, is added to the results, so input that fails part way still yields its finished
     * pieces.
     */
    public void syntax_error(Symbol cur_token)
    {
      for (int i = 0; i < stack.size(); i++)
      {
        Symbol s = (Symbol) stack.elementAt(i);
        if (s.value == null)
          continue;

        if (s.value instanceof PObject)
          m_resultObjects.add(s.value);
        else if (s.value instanceof Vector)
        {
          Vector v = (Vector) s.value;
          for (int j = 0; j < v.size(); j++)
          {
            Object o = v.elementAt(j);
            if (o != null &&
                o instanceof PObject)
              m_resultObjects.add(o);
          }
        }
      }

      // For a token with no position, this borrows the position of the topmost stack symbol that
      // has one and keeps the token's symbol number.
      if (cur_token == null || cur_token.left < 0)
      {
        for (int i = stack.size()-1; i >= 0; i--)
        {
          Symbol s = (Symbol) stack.elementAt(i);
          if (s.left >= 0)
          {
              cur_token = new Symbol(cur_token.sym,s.left,s.right,null);
              break;
          }
        }
      }

      // EOF is reported as incomplete input, anything else as a syntax error.
      report_error((cur_token.sym == GenSymbols.EOF ? PARSE_INCOMPLETE_ERROR : "Syntax error"), cur_token);
    }

    /**
     * Takes line and column from the Symbol's left and right, or from a ParserUtil.Pos carried as
     * its value. The message text is taken from the unwrapped value.
     */
    public void report_error(String message,Object o)
    {
      String msg = message;
      int left = -1;
      int right = -1;

      if (o != null)
      {
        if (o instanceof Symbol)
        {
          Symbol s = (Symbol) o;
          left = s.left;
          right = s.right;
          Object v = s.value;

          // A Pos in the value overrides the symbol's own left and right.
          if (v != null && v instanceof ParserUtil.Pos)
          {
            left = ((ParserUtil.Pos)v).line;
            right = ((ParserUtil.Pos)v).col;
            v = ((ParserUtil.Pos)v).val;
          }

          if (v != null && v instanceof String)
          {
            // For the error symbol the string is the message itself; otherwise it names the
            // unexpected text.
            if (s.sym == GenSymbols.error)
              msg = (String) v;
            else
              msg = "unexpected "+((String)v);
          }

          // A positionless symbol other than error means incomplete input.
          if (s.sym == GenSymbols.UNFINISHED_STRING)
            msg = UNFINISHED_STRING_ERROR;
          else if (s.sym != GenSymbols.error &&
                   left < 0 && right < 0)
            msg = PARSE_INCOMPLETE_ERROR;
        }
        else if (o instanceof ParserUtil.Pos)
        {
          ParserUtil.Pos pos = (ParserUtil.Pos) o;
          left = pos.line;
          right = pos.col;
        }
      }

      if (left >= 0 && m_parseErrors.size() > 0)
      {
        Error e = (Error) m_parseErrors.lastElement();
        if (e != null && e.getLine() == left)
          return;
      }

      // Empty messages are never recorded.
      if (msg == null || msg.length() < 1)
        return;

      m_parseErrors.add(new Error(msg,left,right));
    }

    public void report_fatal_error(String message,Object o)
    {
      // Fatal errors are recorded like ordinary ones instead of stopping, so parse still builds
      // its result.
      report_error(message,o);
    }

    //////////////////////////////////////////////////////////////////////
  }

  //////////////////////////////////////////////////////////////////////
  //for testing...
  //////////////////////////////////////////////////////////////////////
  public static String parseTest(String in,boolean onlyError)
  {
    return parseTest(in,true,false,false,onlyError);
  }

  /**
   * Runs a full parse with a new PObjectFactoryImpl. It returns the first error as "message,
   * line=L, column=C" with 1-based positions, or, when onlyError is false, the result's text
   * followed by one numbered line per error.
   */
  public static String parseTest(String in,boolean addLimits,boolean allowUnderscoreInNames,boolean captureMultipleErrors,boolean onlyError)
  {
    ParserImpl parser = new ParserImpl(new PObjectFactoryImpl());
    parser.setAddLimits(addLimits);
    parser.setAllowUnderscoreInNames(allowUnderscoreInNames);
    parser.setCaptureMultipleErrors(captureMultipleErrors);

    PObject result = parser.parse(in,true);

    String main = "";
    PObject error = result.poGetElement("error");
    // When there are no errors the error string is empty, so main stays empty.
    if (error.poIsString() && error.poGetLength() > 0 && error.poGetStringElement(0).length() > 0)
    {
      main = error.poGetStringElement(0) +
        ", line=" + ((int)(1+result.poGetElement("errorLine").poGetDoubleElement(0))) +
        ", column=" + ((int)(1+result.poGetElement("errorColumn").poGetDoubleElement(0)));
    }

    if (onlyError)
      return main;

    String outResult = result.poGetElement("result").toString();

    StringBuffer sb = new StringBuffer();
    sb.append(outResult);

    PObject allErrors = result.poGetElement("allErrors");
    if (allErrors.poGetLength() > 0)
    {
      for (int i = 0; i < allErrors.poGetLength(); i++)
      {
        PObject outError = allErrors.poGetElement(i);

        PObject outErr = outError.poGetElement("error");
        if (outErr.poIsString() && outErr.poGetLength() > 0)
        {
          main = outErr.poGetStringElement(0) +
            ", line=" + ((int)(1+outError.poGetElement("errorLine").poGetDoubleElement(0))) +
            ", column=" + ((int)(1+outError.poGetElement("errorColumn").poGetDoubleElement(0)));
        }

        sb.append("\n  error ");
        sb.append(i+1);
        sb.append(": ");
        sb.append(main);
      }
    }

    return sb.toString();
  }

  //////////////////////////////////////////////////////////////////////
  public static void main(String args[])
  {
    // Each argument is parsed on its own, with limits and multiple-error capture switched on.
    for (int i = 0; i < args.length; i++)
    {
      System.out.println("\n***************\nparsing: "+args[i]);
      String out = parseTest(args[i],true,false,true,false);
      System.out.println("\nresult:\n"+out);
    }
  }

  //////////////////////////////////////////////////////////////////////
}
