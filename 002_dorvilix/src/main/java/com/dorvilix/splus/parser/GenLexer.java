/*
 * Turns S source into CUP symbols, reading the whole input into memory on the first next_token
 * call. next_token skips blanks, then chooses by the first character: newline, comment, string,
 * number, name or keyword, %op%, or operator. Every token except EOF passes through give, which
 * keeps the bracket stack m_open and sets m_newlines from the token's kind. That mode then decides
 * whether the next newline or comment is returned or skipped. clearLexer resets the bracket and
 * newline state but not the position, so scanning goes on from where the error left the text.
 */
package com.dorvilix.splus.parser;

import java.io.Reader;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * The S lexer. Each token carries its GenSymbols code, its 0-based line and column as left and
 * right, and a ParserUtil.Pos holding its text and its inclusive end. A newline ends a statement
 * only where one can end: inside ( ) and [ ], after an operator, and after the head of function,
 * if, for, while, else and repeat it is skipped, and so is one before an else. A comment on its own line before a statement, or
 * between such a head and its body, is a POUND token; other comments are skipped.
 */
public class GenLexer implements Scanner
{
  /**
   * give sets the mode after each token, and it holds until the next token is given, so every
   * newline and comment between two tokens is judged by the same mode.
   */
  private static final int KEEP_NEWLINES = 0;
  private static final int SKIP_NEWLINES = 1;  // after a head or a comment: comments still count
  private static final int SKIP_ALL = 2;       // after an operator: comments are skipped too

  private Reader m_reader;
  private String m_text = null;
  private int m_pos = 0;
  private int m_line = 0;
  private int m_col = 0;
  private boolean m_allowUnderscoreInNames = false;
  private boolean m_done = false;

  // Open brackets, innermost last: '(' , 'h' (the parenthesis after if, for, while or function),
  // '[' , 'b' (for [[) and '{'.
  private StringBuffer m_open = new StringBuffer();
  private int m_newlines = KEEP_NEWLINES;
  /**
   * Starting as NL makes a comment on the first line count as one before a statement.
   */
  private int m_last = GenSymbols.NL;

  public GenLexer(Reader in)
  {
    m_reader = in;
  }

  public void setAllowUnderscoreInNames(boolean b)
  {
    m_allowUnderscoreInNames = b;
  }

  /** True once the end of the text has been given to the parser. */
  public boolean isLexerDone()
  {
    return m_done;
  }

  /** Starts the next pass after a syntax error at statement level, with no brackets open. */
  public void clearLexer()
  {
    m_open.setLength(0);
    m_newlines = KEEP_NEWLINES;
    m_last = GenSymbols.NL;
  }

  public Symbol next_token() throws Exception
  {
    if (m_text == null)
    {
      StringBuffer sb = new StringBuffer();
      char buf[] = new char[4096];
      // Reading stops at the first read that returns no characters; the whole text is then scanned
      // from memory.
      for (int n; (n = m_reader.read(buf)) > 0; )
        sb.append(buf, 0, n);
      m_text = sb.toString();
    }

    for (;;)
    {
      char c = peek(0);
      while (c == ' ' || c == '\t' || c == '\r' || c == '\f')
      {
        advance();
        c = peek(0);
      }

      // Taken after the blanks, so a token's position is that of its first character.
      int line = m_line;
      int col = m_col;

      if (m_pos >= m_text.length())
      {
        // EOF goes out without passing through give, so m_last and the bracket stack keep their
        // state.
        m_done = true;
        return new Symbol(GenSymbols.EOF);
      }

      if (c == '\n')
      {
        advance();
        // Example: in "if (a) x\nelse y" the mode after x is KEEP_NEWLINES, but elseFollows is
        // true, so the newline is skipped and the else continues the if.
        if (inBrackets() || m_newlines != KEEP_NEWLINES || elseFollows())
          continue;
        return give(GenSymbols.NL, line, col, line, col, "newline");
      }

      if (c == '#')
      {
        int start = m_pos;
        // The comment runs up to the newline but not over it, so that newline is still judged on
        // its own.
        while (m_pos < m_text.length() && peek(0) != '\n')
          advance();
        String text = m_text.substring(start, m_pos).trim();
        if (inBrackets() || m_newlines == SKIP_ALL)
          continue;
        // A comment after code on the same line, as in "x <- 1 # note", comes after a LITERAL in
        // KEEP_NEWLINES mode and is skipped.
        if (m_newlines == SKIP_NEWLINES || m_last == GenSymbols.NL || m_last == GenSymbols.SEMI
            || m_last == GenSymbols.LBRACE || m_last == GenSymbols.POUND)
          return give(GenSymbols.POUND, line, col, line, m_col - 1, text);
        continue;
      }

      if (c == '"' || c == '\'')
        return string(c, line, col);

      // ".5" is a number, while ".x" falls through to the name case below.
      if (isDigit(c) || (c == '.' && isDigit(peek(1))))
        return number(line, col);

      if (Character.isLetter(c) || c == '.')
      {
        int start = m_pos;
        while (Character.isLetterOrDigit(peek(0)) || peek(0) == '.'
               || (peek(0) == '_' && m_allowUnderscoreInNames))
          advance();
        String name = m_text.substring(start, m_pos);
        return give(keyword(name), line, col, line, m_col - 1, name);
      }

      if (c == '%')
      {
        int end = m_text.indexOf('%', m_pos + 1);
        int eol = m_text.indexOf('\n', m_pos + 1);
        // The closing '%' must be on the same line, as in "%in%"; the token text includes both
        // signs. Otherwise the lone '%' is UNKNOWN.
        if (end > 0 && (eol < 0 || end < eol))
          return op(GenSymbols.SPOP, m_text.substring(m_pos, end + 1));
        return op(GenSymbols.UNKNOWN, "%");
      }

      // peek gives 0 past the end, so one-character operators at the end of the text still match.
      char d = peek(1);
      switch (c)
      {
      case '(': return op(GenSymbols.LPAR, "(");
      case ')': return op(GenSymbols.RPAR, ")");
      case '{': return op(GenSymbols.LBRACE, "{");
      case '}': return op(GenSymbols.RBRACE, "}");
      case '[': return d == '[' ? op(GenSymbols.DOUBLE_LBRACK, "[[") : op(GenSymbols.LBRACK, "[");
      case ']':
        // ]] closes a [[ only when [[ is the innermost open bracket, so x[y[1]] ends with two ]
        if (d == ']' && top() == 'b')
          return op(GenSymbols.DOUBLE_RBRACK, "]]");
        return op(GenSymbols.RBRACK, "]");
      case ',': return op(GenSymbols.COMMA, ",");
      case ';': return op(GenSymbols.SEMI, ";");
      case '+': return op(GenSymbols.ADDOP, "+");
      case '-':
        if (d == '>')
          return peek(2) == '>' ? op(GenSymbols.RARROW, "->>") : op(GenSymbols.RARROW, "->");
        return op(GenSymbols.ADDOP, "-");
      case '*': return d == '*' ? op(GenSymbols.UARROW, "**") : op(GenSymbols.MULOP, "*");
      case '/': return op(GenSymbols.MULOP, "/");
      case '^': return op(GenSymbols.UARROW, "^");
      case '<':
        if (d == '<' && peek(2) == '-')
          return op(GenSymbols.DBLEARROW, "<<-");
        if (d == '-')
          return op(GenSymbols.LARROW, "<-");
        return d == '=' ? op(GenSymbols.LOGOP, "<=") : op(GenSymbols.LOGOP, "<");
      case '>': return d == '=' ? op(GenSymbols.LOGOP, ">=") : op(GenSymbols.LOGOP, ">");
      case '=': return d == '=' ? op(GenSymbols.LOGOP, "==") : op(GenSymbols.EQUAL, "=");
      case '!': return d == '=' ? op(GenSymbols.LOGOP, "!=") : op(GenSymbols.NOT, "!");
      case '&': return d == '&' ? op(GenSymbols.ANDOR, "&&") : op(GenSymbols.ANDOR, "&");
      case '|': return d == '|' ? op(GenSymbols.ANDOR, "||") : op(GenSymbols.ANDOR, "|");
      case '~': return op(GenSymbols.SIMILAR, "~");
      case '?': return op(GenSymbols.QUESTION, "?");
      case '$': return op(GenSymbols.DOLLAR, "$");
      case '@': return op(GenSymbols.AT, "@");
      case ':':
        if (d == ':')
          return peek(2) == ':' ? op(GenSymbols.TRIPLE_COLON, ":::") : op(GenSymbols.DOUBLE_COLON, "::");
        return op(GenSymbols.COLON, ":");
      case '_':
        // without underscores in names, _ is the old assignment arrow
        if (!m_allowUnderscoreInNames)
          return op(GenSymbols.LARROW, "_");
        return op(GenSymbols.UNKNOWN, "_");
      default:
        return op(GenSymbols.UNKNOWN, String.valueOf(c));
      }
    }
  }

  private Symbol string(char quote, int line, int col)
  {
    StringBuffer sb = new StringBuffer();
    advance();
    for (;;)
    {
      // With no closing quote, the text so far is returned as UNFINISHED_STRING, ending at the
      // current column instead of one before it.
      if (m_pos >= m_text.length())
        return give(GenSymbols.UNFINISHED_STRING, line, col, m_line, m_col, sb.toString());
      char c = peek(0);
      advance();
      if (c == quote)
        break;
      sb.append(c);
      // A backslash and the character after it are kept together, so an escaped quote does not end
      // the string. The pair stays raw until interpretStringCharacters runs, and the quotes
      // themselves are never part of the text.
      if (c == '\\' && m_pos < m_text.length())
      {
        sb.append(peek(0));
        advance();
      }
    }
    ParserUtil.interpretStringCharacters(sb);
    return give(GenSymbols.STRING, line, col, m_line, m_col - 1, sb.toString());
  }

  private Symbol number(int line, int col)
  {
    int start = m_pos;
    while (isDigit(peek(0)))
      advance();
    if (peek(0) == '.')
    {
      advance();
      while (isDigit(peek(0)))
        advance();
    }
    // The exponent is taken only when a digit, or a sign and a digit, follows, so in "1e" the 'e'
    // is left to start a name.
    if ((peek(0) == 'e' || peek(0) == 'E')
        && (isDigit(peek(1)) || ((peek(1) == '+' || peek(1) == '-') && isDigit(peek(2)))))
    {
      // Consumes the 'e' and the sign or first digit; the loop takes the rest. Example: "2.5e-3i"
      // gives COMPLEX with that whole text.
      advance();
      advance();
      while (isDigit(peek(0)))
        advance();
    }
    int sym = GenSymbols.LITERAL;
    if (peek(0) == 'i')
    {
      advance();
      sym = GenSymbols.COMPLEX;
    }
    return give(sym, line, col, line, m_col - 1, m_text.substring(start, m_pos));
  }

  /** True when the next word, past blanks and newlines, is else: the if goes on over the lines. */
  private boolean elseFollows()
  {
    int i = m_pos;
    while (i < m_text.length() && " \t\r\f\n".indexOf(m_text.charAt(i)) >= 0)
      i++;
    int end = i + 4;
    // else must be a whole word: "elsewhere" or "else.x" does not count.
    return m_text.startsWith("else", i)
      && (end >= m_text.length() || !(Character.isLetterOrDigit(m_text.charAt(end)) || m_text.charAt(end) == '.'
                                       || m_text.charAt(end) == '_'));
  }

  private static int keyword(String name)
  {
    if (name.equals("if")) return GenSymbols.IF;
    if (name.equals("else")) return GenSymbols.ELSE;
    if (name.equals("for")) return GenSymbols.FOR;
    if (name.equals("in")) return GenSymbols.IN;
    if (name.equals("while")) return GenSymbols.WHILE;
    if (name.equals("repeat")) return GenSymbols.REPEAT;
    if (name.equals("break")) return GenSymbols.BREAK;
    if (name.equals("next")) return GenSymbols.NEXT;
    if (name.equals("function")) return GenSymbols.FUN_DEF;
    return GenSymbols.NAME;
  }

  /** An operator or bracket of the given text, which starts at the current position. */
  private Symbol op(int sym, String text)
  {
    int line = m_line;
    int col = m_col;
    for (int i = 0; i < text.length(); i++)
      advance();
    return give(sym, line, col, line, m_col - 1, text);
  }

  private Symbol give(int sym, int line, int col, int line2, int col2, String text)
  {
    boolean headClosed = false;
    switch (sym)
    {
    case GenSymbols.LPAR:
      // An opening parenthesis right after if, for, while or function is marked 'h', so its
      // closing one can be recognised as ending a head.
      m_open.append(isHead(m_last) ? 'h' : '(');
      break;
    case GenSymbols.LBRACK:
      m_open.append('[');
      break;
    case GenSymbols.DOUBLE_LBRACK:
      m_open.append('b');
      break;
    case GenSymbols.LBRACE:
      m_open.append('{');
      break;
    case GenSymbols.RPAR:
      headClosed = top() == 'h';
      // close pops only when the innermost bracket is of the given kind, so a stray closer leaves
      // the stack unchanged.
      close("(h");
      break;
    case GenSymbols.RBRACK:
      close("[");
      break;
    case GenSymbols.DOUBLE_RBRACK:
      close("b");
      break;
    case GenSymbols.RBRACE:
      close("{");
      break;
    }

    // After a closed head, else, repeat or a comment, newlines are skipped but comments still
    // count. After an operator or a head keyword, both are skipped. Any other token brings
    // newlines back, so in "x <-\n1" the newline is skipped.
    if (headClosed || sym == GenSymbols.ELSE || sym == GenSymbols.REPEAT || sym == GenSymbols.POUND)
      m_newlines = SKIP_NEWLINES;
    else if (isOperator(sym) || isHead(sym))
      m_newlines = SKIP_ALL;
    else
      m_newlines = KEEP_NEWLINES;

    m_last = sym;
    // left and right carry the start line and column; the Pos value holds the text and the
    // inclusive end.
    return new Symbol(sym, line, col, ParserUtil.createPos(line, col, line2, col2, text));
  }

  private static boolean isHead(int sym)
  {
    return sym == GenSymbols.IF || sym == GenSymbols.FOR || sym == GenSymbols.WHILE
      || sym == GenSymbols.FUN_DEF;
  }

  private static boolean isOperator(int sym)
  {
    switch (sym)
    {
    case GenSymbols.ADDOP: case GenSymbols.MULOP: case GenSymbols.UARROW: case GenSymbols.LOGOP:
    case GenSymbols.ANDOR: case GenSymbols.EQUAL: case GenSymbols.LARROW: case GenSymbols.DBLEARROW:
    case GenSymbols.RARROW: case GenSymbols.SPOP: case GenSymbols.NOT: case GenSymbols.SIMILAR:
    case GenSymbols.QUESTION: case GenSymbols.COLON: case GenSymbols.DOUBLE_COLON:
    case GenSymbols.TRIPLE_COLON: case GenSymbols.DOLLAR: case GenSymbols.AT:
      return true;
    default:
      return false;
    }
  }

  private char top()
  {
    return m_open.length() > 0 ? m_open.charAt(m_open.length() - 1) : 0;
  }

  private void close(String kinds)
  {
    if (m_open.length() > 0 && kinds.indexOf(top()) >= 0)
      m_open.setLength(m_open.length() - 1);
  }

  private boolean inBrackets()
  {
    // Inside braces newlines count again even when the braces are nested in parentheses, as in
    // "f(function() {\na\nb\n})".
    return top() != 0 && top() != '{';
  }

  private char peek(int k)
  {
    return m_pos + k < m_text.length() ? m_text.charAt(m_pos + k) : 0;
  }

  private void advance()
  {
    // Callers call this only below the end of the text.
    if (m_text.charAt(m_pos) == '\n')
    {
      m_line++;
      m_col = 0;
    }
    else
      m_col++;
    m_pos++;
  }

  private static boolean isDigit(char c)
  {
    return c >= '0' && c <= '9';
  }
}
