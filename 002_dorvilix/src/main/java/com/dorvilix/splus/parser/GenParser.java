package com.dorvilix.splus.parser;

import java.util.Stack;

public class GenParser extends lr_parser {
	/**
	 * default constructor.
	 */
	public GenParser() {
	}
	
	/**
	 * constructor with the scanner you want to use ...
	 * @param s its the scanner ...
	 */
	public GenParser(Scanner s) {
		super(s);
	}
	
	/** Production table. */
	protected static final short _production_table[][] = unpackFromStrings(new String[] {
			"" });
	
	/** Access to production table. */
	public short[][] production_table() {
		return _production_table;
	}
	
	/** Parse-action table. */
	protected static final short[][] _action_table = unpackFromStrings(new String[] {
			"" });
	
	/** Access to parse-action table. */
	public short[][] action_table() {
		return _action_table;
	}
	
	/** lalr_state[] table. */
	protected static final short[][] _reduce_table = unpackFromStrings(new String[] {
			"" });
	
	/** Access to reduce_goto table. */
	public short[][] reduce_table() {
		return _reduce_table;
	}
	
	/** Instance of action encapsulation class. */
	protected CUP$GenParser$actions action_obj;
	
	/** Action encapsulation object initializer. */
	protected void init_actions() {
		action_obj = new CUP$GenParser$actions(this);
	}
	
	/** Invoke a user supplied parse action. */
	public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top) throws Exception {
		/* call code in generated class */
		return action_obj.CUP$GenParser$do_action(act_num, parser, stack, top);
	}
	
	/** Indicates start state. */
	public int start_state() {
		return 0;
	}
	
	/** Indicates start production. */
	public int start_production() {
		return 1;
	}
	
	/** <code>EOF</code> Symbol index. */
	public int EOF_sym() {
		return 0;
	}
	
	/** <code>error</code> Symbol index. */
	public int error_sym() {
		return 1;
	}
	
	// Output object factory for this parser
	PObjectFactory m_pof = null;
	
	boolean m_addLimits = false;
	
	/**
	 * Sets the PObjectFactory used to generated output parse objects
	 * 
	 * @param pof
	 *            the output object factory
	 */
	public void setPObjectFactory(PObjectFactory pof) {
		m_pof = pof;
	}
	
	/**
	 * Gets the PObjectFactory used by this parse to generate parse objects
	 * 
	 * @return the output object factory
	 */
	public PObjectFactory getPObjectFactory() {
		return m_pof;
	}
	
	public void setAddLimits(boolean addLimits) {
		m_addLimits = addLimits;
	}
	
	public boolean getAddLimits() {
		return m_addLimits;
	}
	
	/**
	 * Report an error and the left and right position where it occurred
	 * 
	 * @param message
	 *            - an error message
	 * @param info
	 *            - an Symbol object which has the left/right position of error
	 */
	public void report_error(String message, Object info) {
		StringBuffer line = new StringBuffer("Error");
		if (info instanceof Symbol) {
			Symbol sym = ((Symbol) info);
			if (sym.left >= 0) {
				line.append(" in line " + (sym.left + 1));
				if (sym.right >= 0)
					line.append(", column " + (sym.right + 1));
			}
		}
		line.append(message + "");
		System.err.println(line);
	}
}
