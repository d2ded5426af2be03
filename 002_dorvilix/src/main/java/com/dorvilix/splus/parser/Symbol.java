package com.dorvilix.splus.parser;

/**
 * A grammar symbol with its value and position; left and right are -1 when the position is
 * unknown.
 */
public class Symbol {
    public Symbol(int id, int l, int r, Object o)
    {
        this(id);
        left = l;
        right = r;
        value = o;
    }

    public Symbol(int id, Object o)
    {
        this(id);
        left = -1;
        right = -1;
        value = o;
    }

    public Symbol(int id, int l, int r)
    {
        sym = id;
        left = l;
        right = r;
        value = null;
    }

    public Symbol(int id ) 
    {
        this(id, -1);
        left = -1;
        right = -1;
        value = null;
    }

    /**
     * Leaves left and right at 0, not -1, and value null.
     */
    public Symbol(int id, int state)
    {
        sym = id;
        parse_state = state;
    }
    
    boolean used_by_parser = false;

  /** The symbol number of the terminal or non terminal being represented */
    public int sym; 

  /** The parse state to be recorded on the parse stack with this symbol. */
    public int parse_state;

    /** The data passed to parser */
    public Object value;

    /* debugging output */
    public String toString() { return "#"+sym; }
    
    /**
     * report_error reads these as line and column.
     */
    public int left, right;
};
