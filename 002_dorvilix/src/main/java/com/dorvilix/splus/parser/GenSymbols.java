/*
 * Defines the parser's token and node kind codes as int constants. The values run without gaps
 * from EOF = 0 to END_STAT = 75, so each of the 76 codes is distinct and any of them can serve as
 * an array index below 76.
 */
package com.dorvilix.splus.parser;

/**
 * Holds only static constants, so code refers to the codes through the class name.
 */
public class GenSymbols {

    /**
     * The names are used exactly as they stand, including the lowercase error.
     */
    public static final int EOF = 0;
    public static final int error = 1;
    public static final int NAME = 2;
    public static final int STRING = 3;
    public static final int UNFINISHED_STRING = 4;
    public static final int SQUOTE = 5;
    public static final int DQUOTE = 6;
    public static final int LITERAL = 7;
    public static final int COMPLEX = 8;
    public static final int COMPILED = 9;
    public static final int LPAR = 10;
    public static final int RPAR = 11;
    public static final int LBRACK = 12;
    public static final int RBRACK = 13;
    public static final int LBRACE = 14;
    public static final int RBRACE = 15;
    public static final int COMMA = 16;
    public static final int NOT = 17;
    public static final int COLON = 18;
    public static final int DOUBLE_COLON = 19;
    public static final int TRIPLE_COLON = 20;
    public static final int ADDOP = 21;
    public static final int MULOP = 22;
    public static final int UARROW = 23;
    public static final int UMINUS = 24;
    public static final int DOLLAR = 25;
    public static final int LOGOP = 26;
    public static final int ANDOR = 27;
    public static final int EQUAL = 28;
    public static final int LARROW = 29;
    public static final int RARROW = 30;
    public static final int SPOP = 31;
    public static final int AT = 32;
    public static final int REPEAT = 33;
    public static final int IF = 34;
    public static final int ELSE = 35;
    public static final int BREAK = 36;
    public static final int SEMI = 37;
    public static final int NEXT = 38;
    public static final int WHILE = 39;
    public static final int FOR = 40;
    public static final int IN = 41;

    /**
     * The blank lines around C_CALL do not break the numbering: IN is 41, C_CALL is 42 and RETURN
     * is 43.
     */
    public static final int C_CALL = 42;

    public static final int RETURN = 43;
    public static final int ARGUMENT = 44;
    public static final int SYSTEM = 45;
    /**
     * END_OF_FILE (46) is a different code from EOF (0), so a test against one does not match the
     * other.
     */
    public static final int END_OF_FILE = 46;
    public static final int PARSE = 47;
    public static final int SYS_FUN = 48;
    public static final int MISSING = 49;
    public static final int FUN_CALL = 50;
    public static final int FUN_DEF = 51;
    public static final int QUESTION = 52;
    public static final int UNBALANCED = 53;
    public static final int DOUBLE_LBRACK = 54;
    public static final int UNKNOWN = 55;
    public static final int DOUBLE_RBRACK = 56;
    public static final int QUIT = 57;
    public static final int CONTINUE = 58;
    public static final int OLD_COMMENT_EXPR = 59;
    public static final int ENTRY_TYPE = 60;
    public static final int FLEX_CALL = 61;
    public static final int DBLEARROW = 62;
    public static final int GRAPHICS = 63;
    public static final int COMMENT_EXPR = 64;
    public static final int INTERNAL = 65;
    public static final int S_FUN_CALL = 66;
    public static final int S_DATA = 67;
    public static final int SIMILAR = 68;
    public static final int OLD_COMMENT = 69;
    public static final int POUND = 70;
    public static final int CONTINUE_STRING = 71;
    public static final int FRAME = 72;
    public static final int LVALUE = 73;
    /**
     * NL (74) and END_STAT (75) are the last two codes and set the upper end of the range.
     */
    public static final int NL = 74;
    public static final int END_STAT = 75;
}
