package com.dorvilix.splus.eclipse.views.util;

import com.dorvilix.splus.SplusEngineBusyException;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.eclipse.preferences.SplusConsolePreferencePage;
import com.dorvilix.splus.eclipse.preferences.SplusPreferencePage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.GapTextStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Text document specific to managing S-PLUS console input.
 * It maintains history of commands entered in the input area,
 * segregated into logical blocks of commands to be sent to
 * S-PLUS.  Important lines in the document are annotated with
 * icons representing the line type.
 */
public class ConsoleHistoryDocument extends AbstractDocument
									implements IDocumentListener,
									       	   IAnnotationModel {

    // Maximum number of lines of input to be maintained
    public static final int DEFAULT_MAXIMUM_LINES = 150000;
    public static final boolean DEFAULT_HISTORY_PERSISTANCE = false;
    

	// Maximum number of lines maintained
    public final static int MAXIMUM_LINES = SplusConsolePreferencePage.getLineRetention();
    
    // If the maximum is reached, the number of lines to retain
    // in the document when lines need to be clipped.
    public final static int RETAINED_LINES = (int) (0.8 * MAXIMUM_LINES);
    	
	// Line types	
	public static final int INITIAL_TYPE = 0;	
	/**
	 * Line type values index PREFIX and MARKER_IMG_DESC, so the order of all three must match.
	 */
	public static final int CONTINUE_TYPE = 1;
	public static final int CONTINUE_STRING_TYPE = 2;
	public static final int OUTPUT_TYPE = 3;

	// Prefix strings for console input lines
	public static final String[] PREFIX =
		new String[] { "> ", "+ ",	"Continue String: " , "" };

	// Marker icons for console input lines
	public static ImageDescriptor[] MARKER_IMG_DESC = null;
	protected void setPromptIcons() {
		// OUTPUT_TYPE takes the null entry; updateLineType never adds an annotation for it.
		MARKER_IMG_DESC = new ImageDescriptor[] {
		   ConsolePluginImages.createManaged("init_mrk.gif"),
		   ConsolePluginImages.createManaged("cont_mrk.gif"),
		   ConsolePluginImages.createManaged("cstr_mrk.gif"),
		   null };
	}

	// Check for available output from S-PLUS client
	public void pollForOutput() {
		// Only a DefaultConnection is polled; other connection types produce no output here.
		if (getConnection() instanceof DefaultConnection)
			pollForOutput(((DefaultConnection) getConnection()));
	}	
	public void pollForOutput(DefaultConnection con) {
		m_splusCommandHandler.pollForOutput(con);
	}
	
	public void executeSplusCommand(String command, DefaultConnection con) {
		m_splusCommandHandler.pollForOutput(command,con);   	
	}
	
	public void storeSplusOutput(String output) {
		m_splusCommandHandler.addStoredSplusOutput(output);
	}
	
	/**
	 * Clears the history lines.
	 */
	public void clearHistory() {
		m_historyLines = new Vector();
		m_displayedHistoryLines = new Vector();
	}
	
	public void initilizeHistory(){
   		m_historyLines = new Vector();
		m_displayedHistoryLines = new Vector();
		// Both lists are reset before the preference check so they are empty, not null, when
		// persistence is off.
		if (!SplusConsolePreferencePage.getHistoryPersistance())
		   return;
		
   		IPath path = SplusEditorPlugin.getDefault().getSplusStateLocation().append(
				".history");
		IPath historyLinePath = path.append("historyLines");
		IPath displayedHistoryLinePath = path.append("displayedHistoryLines");
			
		Properties prop;
		try {
			prop = new Properties();
			if (historyLinePath.toFile().exists()) {
				FileInputStream in = new FileInputStream(historyLinePath.toFile());
				try {
					prop.load(in);
				} finally {
					in.close();
				}
				// Entries are read under keys "0" to "n-1", the same keys saveHistory writes.
				for (int i = 0; i < prop.size(); i++) {
					m_historyLines.add(prop.getProperty(Integer.toString(i)));
				}
			}
			prop = new Properties();
			if (displayedHistoryLinePath.toFile().exists()) {
				FileInputStream in = new FileInputStream(displayedHistoryLinePath.toFile());
				try {
					prop.load(in);
				} finally {
					in.close();
				}
				for (int i = 0; i < prop.size(); i++) {
					m_displayedHistoryLines.add(prop.getProperty(Integer.toString(i)));
				}
			}
				   			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void saveHistory(){
		if (!SplusConsolePreferencePage.getHistoryPersistance())
		   return;
	
   		IPath path = SplusEditorPlugin
		.getDefault().getSplusStateLocation().append(".history");
		IPath historyLinePath = path.append("historyLines");
		IPath displayedHistoryLinePath = path.append("displayedHistoryLines");
		
		File f1;
		File f2;
		Properties prop;
		
		try {
			f1 = historyLinePath.toFile();
			f2 = displayedHistoryLinePath.toFile();
			// The .history directory must exist before either file is opened for writing.
			path.toFile().mkdirs();
			prop = new Properties();
			for (int i = 0; i < m_historyLines.size(); i++) {
				prop.setProperty(Integer.toString(i), (String) m_historyLines
						.get(i));
			}
			FileOutputStream out1 = new FileOutputStream(f1);
			try {
				prop.store(out1, null);
			} finally {
				out1.close();
			}
			prop = new Properties();
			for (int i = 0; i < m_displayedHistoryLines.size(); i++) {
				prop.setProperty(Integer.toString(i), (String) m_displayedHistoryLines
						.get(i));
			}			
			FileOutputStream out2 = new FileOutputStream(f2);
			try {
				prop.store(out2, null);
			} finally {
				out2.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public List getHistoryLines(){
    	return m_historyLines;
	}
	
	public String getHistoryLine(int i){
		return (String)m_historyLines.get(i);
	}
	
	public List getDisplayedHistoryLines(){
    	return m_displayedHistoryLines;
	}

	public String getDisplayedHistoryLine(int i){
		return (String)m_displayedHistoryLines.get(i);
	}

	/**
	 * Adds command lines from the document to
	 * the history.
	 * 
	 * @param base First line in the input block
	 * @param count Count of lines in the input block
	 */
	public void addHistory(int base, int count) {
	    // The displayed form shortens a multi-line block to its first line plus " ...", while the
	    // rerun form keeps every line.
	    String hLine = getBlockCommands(base, count, true);
    	String line = getBlockCommands(base, count);
    	if (line.trim().length() == 0)
    		return;

    	// Trailing CR/LF characters are stripped so that rerunning the command does not submit it
    	// immediately.
    	while ((line.endsWith("\r")) || (line.endsWith("\n")))
    	   line = line.substring(0,line.length() - 1);
	    
   	    int len = m_historyLines.size();
   	    // Once the list reaches the maximum, it keeps entries from index MAXIMUM_LINES -
   	    // RETAINED_LINES on; with 150000 that drops the oldest 30000.
   	    if (len >= MAXIMUM_LINES) {
   	    	int first = MAXIMUM_LINES - RETAINED_LINES;
   	    	m_displayedHistoryLines = 
   	    		new Vector(m_displayedHistoryLines.subList(first,len));
   	    	m_historyLines = new Vector(m_historyLines.subList(first,len));
   	    	notifyDeleteChange();
   	    } 
	    
	    // String used for display
		m_displayedHistoryLines.add(hLine.replaceAll("\t",""));

        // String used to rerun
		m_historyLines.add(line);
	}

	// Allow client prompt change notification
	public boolean m_promptIgnore = false;
	
	// List of history lines displayed in the input area
	private List  m_displayedHistoryLines;
	
	// List of history command lines used to rerun commands
	private List  m_historyLines; 

	// Line type of each document line
	private int[] m_lineTypes;

	// Number of input blocks and the first line of each block
	private int m_inputBlockCount;
	private int[] m_inputBlocks;

	// First line of the current input area
	private int m_inputStartLine;

	// Line count from which the next document change is evaluated
	private int m_lastLineCount;
	
	public static String g_lineDelimiter = System.getProperty("line.separator");
	/**
	 * This is 2 for "\r\n" and 1 for "\n".
	 */
	public static int g_numLDChars = g_lineDelimiter.length();
	
	// true while the control key is down; a typed line delimiter
	// is then kept at its position instead of moved to the end
	private boolean m_ctrlDown = false;
	public void setCtrlDown(boolean ctrlDown) { m_ctrlDown = ctrlDown; }
	public boolean getCtrlDown() { return m_ctrlDown; }
 	
	/**
	 * Constructor for an S-PLUS console input document.
	 */
	public ConsoleHistoryDocument() {
	    initilizeHistory();
	    
	    // Handle the evaluation and output processing of
	    // the current command block
	    m_splusCommandHandler = new SplusCommandHandler(this);

	    // Create icons to annotate console lines
	    setPromptIcons();
	    
	    // Setup the default line lengths that are retained
	    // prior to any clipping operation.
	    setSelectedInputBlock(-1);	    
	    // One extra slot is needed because lineType accepts getNumberOfLines() as an index, and
	    // getBlockCommands peeks at the line after the last one in a block.
	    m_lineTypes = new int[MAXIMUM_LINES+1];
	    m_inputBlocks = new int[MAXIMUM_LINES+1];
		
		// Track document changes for line history
	    // listener list
	    m_historyListeners = new ArrayList(); 

		// Replace the text store and line tracker to
		// use a gap text store suited for large 
		// document updates. 
        setTextStore(new GapTextStore(50,300));
		setLineTracker(new DefaultLineTracker());
		completeInitialization();

	    // Setup the prompt conditions to have a single
	    // prompt for client synch.
	    m_inputStartLine = 0;
	    m_lineTypes[0] = INITIAL_TYPE;
	    m_lastLineCount = 0;

		// Listen to the state of the document so we can
		// handle continuation lines.
		addDocumentListener(this);
		
		initConsolePromptModel();
		
		// Flag the S-PLUS client startup
		addPrompt(INITIAL_TYPE);
	}
	
	/**
	 * Get the current S-PLUS client connection associated 
	 * with the console.
	 * 
	 * @return Connection to the S-PLUS client in use.
	 */
	private NoConnection getConnection() {
		return SplusEditorPlugin.getDefault().getConnection();
	}

	/**
	 * Get the line type of a specified line.
	 * 
	 * @param line Text Line
	 * @return Document type (one of INITIAL_TYPE,CONTINUE_TYPE,
	 *                        CONTINUE_STRING_TYPE,OUTPUT_TYPE)
	 */
	public int lineType(int line) {
		// The upper bound is inclusive so a caller may read the type of the line just past the
		// document end.
		if ((line >= 0) && (line <= getNumberOfLines()))
	    return m_lineTypes[line];
		else
			throw new IllegalArgumentException("Line number " + line + 
					" out of range 0-"+getNumberOfLines());
	}	

    /**
     * Number of complete command block's in the document.
     * 
     * @return Number of blocks of lines for input (maximum)
     */
    public int inputBlockCount() {
    	return m_inputBlockCount;
    }
		
    /**
     * Line number of the beginning of the current work area.
     * 
     * @return Current base of the work area (maximum line number)
     */
    public int currentInputBase() {
    	return m_inputStartLine;
    }
	    
	/**
     * Get the current text for the requested line number.
     * 
     * @param line line number of the document
     * @return Current text of the line requested.
     */
    public synchronized String getLine(int line) {
        try {
        	return get(getLineOffset(line), getLineLength(line));
			
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// An out-of-range line yields an empty string.
		return "";
    }
            
    /**
     * Clear document back to single prompt line
     */
    public synchronized void clear() {
    	// History listeners are told of a selection change only if a block was selected.
    	int selblk = getSelectedInputBlock();
    	setSelectedInputBlock(-1);
    	m_inputBlockCount = 0;
    	m_lastLineCount = 1;
    	m_inputStartLine = 0;
    	set("");
    	notifyDeleteChange();
    	if (selblk >= 0)
    		notifyHistoryChange();
    }

    /**
     * Clear the run output lines in the document to clip
     * when the number of lines exceeds retention amount.
     *
     * @throws BadLocationException Document error
     */
    private synchronized void clipLines() throws BadLocationException {
    	clipLines(0);
    }
    
    /**
     * Clear the run output lines in the document to clip
     * when the number of lines exceeds largest of the retention 
     * amount and startLine.  Called from output when line count 
     * exceeds startLine requested.
     * 
     * @param startLine Line count allowed in the document
     *          (for output clipping)
     * @throws BadLocationException
     */
    private synchronized void clipLines(int startLine) throws BadLocationException {
    	
		// Number of lines to clip
		int nline = startLine + MAXIMUM_LINES - RETAINED_LINES;
    	int ifline = -1;

    	boolean selection = false;
    	if (getSelectedInputBlock() >= 0) {
    		// Preserve any selection for the history document
    	    ifline = m_inputBlocks[getSelectedInputBlock()];
    	    selection = true;
    	    setSelectedInputBlock(-1);    	    
    	}
    	
	    // For convenience, work among prompt lines
	    int iscut = MAXIMUM_LINES - nline;
    	// The character offset of line nline, which is the length of text removed by the replace
    	// below.
    	int clipLength = getLineOffset(nline);
	    int selectedLine = ifline - nline;

    	// Shift the line types and rebuild the input blocks.
	    m_inputBlockCount = 0;
	    // Input block starts are rebuilt from the shifted INITIAL_TYPE lines, so block indices
	    // after a clip count from the new top of the document.
	    for (int i = 0; i < iscut; i++) {
	    	m_lineTypes[i]	= m_lineTypes[i+nline];
	    	if (m_lineTypes[i] != OUTPUT_TYPE) {
	    		if (m_lineTypes[i] == INITIAL_TYPE) {
	    			if (selectedLine == i)
	    				setSelectedInputBlock(inputBlockCount());
	      			m_inputBlocks[m_inputBlockCount++] = i;
	    		}
	    	}	    	
	    }
		
	    // S-PLUS base relative to the start of document lines
	    if (m_inputStartLine > 0)
	       	m_inputStartLine -= nline;	    

		// Adjust the line from which output is to be applied
   	    m_lastLineCount -= nline;
	    
	    // Clip the leading lines from the document
	    replace(0,clipLength,"");
	    notifyDeleteChange();
	    if (selection)
	    	notifyHistoryChange();
    }

    private int m_currentInputBlock;
    public int getSelectedInputBlock() { return m_currentInputBlock; }
    public synchronized void setSelectedInputBlock(int blk) { 
    	m_currentInputBlock = blk; 
    }
    
    /**
     * Sends a command to S-PLUS by placing it in the command input
     * area. The command will be executed upon receiving the command
     * terminator.
     *
     */
    public static void sendAndExecuteCommand(String command) {
        // The command must end with a delimiter because appending it triggers submission through
        // documentChanged.
        String commandLine = command.endsWith(g_lineDelimiter) ? 
                             command : 
                             command + g_lineDelimiter;        
    	ConsoleHistoryDocument doc =
    		SplusEditorPlugin.getDefault().getConsoleDocument();

    	doc.clearInput();
    	doc.appendInputLine(commandLine);
    }
    
    // Whether run output is sent to the output view
    private boolean m_sendToOutput = false;
    public boolean sendToOutput() { 
    	// The preference to send run output to the console overrides the flag.
    	if(SplusPreferencePage.getSendRunOutputToConsole()) { return false; }
    	else { return m_sendToOutput; }
    }
    public void setSendToOutput(boolean sendToOutput) { m_sendToOutput = sendToOutput; }
 
    /**
     * Method to execute arbitrary S-PLUS code from the current editor.
     * 
     * @param code code to send to S-PLUS.
     * @param eval true to wrap the code in a script.run evaluation
     */
    public static void runText(String code, boolean eval) {

    	// Need to set the processing to manage the code
    	ConsoleHistoryDocument consoleDoc = SplusEditorPlugin.getDefault().getConsoleDocument();
    	AbstractDocument outputDoc = SplusEditorPlugin.getDefault().getOutputDocument();
        String cum = System.getProperty("cummulative.output.view");    	

    	// The output document is cleared unless the system property cummulative.output.view is
    	// "T".
    	if (cum == null ||!cum.equals("T")) {
            outputDoc.set("");
    	}

        // Connection for the run process.
    	NoConnection con = consoleDoc.getConnection();
    	
    	// With no console view, the output handler is fetched and, after a 50 ms pause, output is
    	// read directly.
    	if (SplusEditorPlugin.getDefault().getConsole() == null && con instanceof DefaultConnection) {
    		((DefaultConnection)con).getOutputHandler();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			consoleDoc.getAndDisplayOutput();
    	}
    	consoleDoc.setSendToOutput(true);	
    	
    	String cmd = code;
        if (eval) {
	    	// The code is escaped because it is placed inside a quoted string that the engine
	    	// parses and then evaluates.
	    	cmd = new StringBuilder()
	        .append("eval(parse(text = \"script.run(exprs.literal={\n")
	        .append(con.escapeSpecialCharacters(code)).append("\n")
	        .append("})\n\"))").toString();
        }
        con.sendCmd(cmd);
    }
    	
    /** 
     * Return value checking for evaluated run forms.
     */
    public void getAndDisplayOutput() {
    	m_splusCommandHandler.getAndDisplayOutput();
    }

    /** 
     * Performs line limit wrap, if needed, to keep run 
     * output from exceeding the output view line limit.
     * 
     * @param g Output lines
     */
    public synchronized void addOutputLines(String[] g) {
    	// The three branches pick where to cut. With 150000 as the maximum (120000 retained):
    	// 200000 lines gives endlines 80000, so the document is cleared and only the last 120000
    	// lines are added. With 149000 lines present and 2000 arriving, endlines is 150000 -
    	// 151001 = -1001: the first 999 lines are added, 30000 leading lines are clipped, and the
    	// other 1001 follow. An exact fit gives 0, and everything is added unclipped.
    	int nlines = g.length;
    	int endlines = 0;
    	if (nlines > MAXIMUM_LINES)
    		endlines = nlines - RETAINED_LINES;
    	else if (getNumberOfLines() + 1 >= MAXIMUM_LINES - nlines)
    	    endlines = MAXIMUM_LINES - (getNumberOfLines() + nlines + 1);
    	
	    try {
	    	StringBuffer s = new StringBuffer();
	    	int i = 0;
	    	if (endlines > 0) {
	    		clear();
	    		// Keep only the trailing output lines
	    		i = endlines;
	    	} else if (endlines < 0) {
	        	/*
	         	 * Add required lines to fill the dropped offset, erase it and 
	         	 * proceed with the remaining output to add.
	         	 */
	    	    int ilines = 0;
		    	for (i = 0; i < nlines + endlines; i++) {
		    		s.append(g[i]);
		    		ilines++;
		    	}
		    	addOutputLines(s.toString(),ilines);
		    	clipLines(Math.max(0,
		    			Math.abs(endlines)-
		    			(MAXIMUM_LINES - RETAINED_LINES)));
		    	i = nlines + endlines;
	    	} else {
		    	i = 0;	    		
	    	}
	    	s = new StringBuffer();
	    	int ilines = 0;
	    	for (; i < nlines; i++) {
	    		s.append(g[i]);
	    		ilines++;
    		}
	    	addOutputLines(s.toString(),ilines);
	    } catch (BadLocationException e) {
			e.printStackTrace();
		}
    }
    
    /** 
     * Add a single output line to the document.
     * 
     * @param l Line to add to the document (should be sequential starting line)
     */
    public synchronized void addOutputLine(String l) {
    	try {
    	// Clipping at one below the maximum leaves room for the added line and the trailing prompt
    	// line.
    	if (getNumberOfLines() >= MAXIMUM_LINES - 1) {
    		clipLines();
	    }
		addOutputLines(l,1);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
    }

	/** 
     * Add output lines to the document.
     * @param l Lines to add to the document (should be sequential starting line)
     * @param nlines Number of lines in l
     */
    private synchronized void addOutputLines(String l, int nlines) {
	    
		// The previous flag value is saved and restored rather than reset to false, so nested
		// calls leave an outer caller's setting intact.
		boolean ign = m_promptIgnore;
		m_promptIgnore = true;
	    try {
	       	// Last line to add
		    int startPos = m_inputStartLine;
	       	// The input start is advanced by the inserted count because output goes in above the
	       	// input area and pushes it down.
	       	m_inputStartLine += nlines;
    	    int lineOffset = getLineOffset(startPos);

    	    m_lastLineCount += nlines;
       	    // The +1 also moves the type slot at getNumberOfLines(), which lineType treats as
       	    // readable.
       	    int nlevents = getNumberOfLines() - startPos + 1;
   	    	System.arraycopy(	          
	          m_lineTypes,startPos,
	          m_lineTypes,startPos+nlines,
	          nlevents);
    	   	for (int i = startPos;
    	   		 i < startPos + nlines;
    	   		 i++) {
    	   		m_lineTypes[i] = OUTPUT_TYPE;
    	   	}
    	    replace(lineOffset,0,l);
    	    notifyAddedChange(startPos);
	    } catch (BadLocationException e) {
			e.printStackTrace();
		}
	    m_promptIgnore = ign;
    }
    
    public static void copyToConsole(String scode) {
    	final SplusEditorPlugin plugin = SplusEditorPlugin.getDefault();
    	final ConsoleHistoryDocument doc = plugin.getConsoleDocument();
    	final NoConnection dc = doc.getConnection();
		final Point selection = (plugin.getConsole().getTextViewer() == null) ?
 				null :
                plugin.getConsole().getTextViewer().getSelectedRange();
    	final String scde = scode;
    	
    	final Display display = Display.getDefault();
    	
    	// This runs off the UI thread; every document change below is handed to the display thread
    	// through syncExec.
    	Thread t = new Thread("ConsoleHistoryDocument-copyToConsole") {
    		public void run() {
		    	String scode = scde;
		    	if (selection != null) {
			    	try {
				    	int offset = selection.x;
				    	int rlen = selection.y;
				    	int poff1 = doc.getLineOfOffset(offset);
				    	int soff1 = doc.getLineOffset(poff1);
				    	int sline  = doc.currentInputBase();
				    	int sline1 = doc.getLineOffset(sline);
				    	int poff = 0;
				    	int soff = 0;
				    	// Start of the selected line, not before the input area
				    	if (soff1 > sline1) {
				    		soff = soff1;
				    		poff = poff1;
				    	} else {
				    		poff = sline;
				    		soff = sline1;
				    	}
				    	// Offset of the line to check from
				    	if (offset < sline1) {
				    		if (offset + rlen < sline1) {
				    			rlen = 0;
				    		}
				    		offset = sline1;
				    	}
				    	// The length works out to offset - sline1, which is the input text before
				    	// the insertion point.
				    	String preString = doc.get(sline1,soff-sline1+(offset-soff));
				    	String postString = doc.get(offset+rlen, 
				    			    doc.getLength()-(offset+rlen));
				    	scode = preString + scde + postString;
			    	} catch (BadLocationException e) {
						e.printStackTrace();
		    		}
		    	}
		    	
		    	// Existing input is cleared only when it was merged into the pasted text, since
		    	// the merged text replaces it.
		    	if (!scode.equals(scde)) {
	                Thread t = new Thread("ConsoleHistoryDocument-evalExpression") {
	                    public void run() {
	                       	doc.clearInput();
	                    }
	                };
	        		display.syncExec(t);                             
		    	}

		    	// Incomplete text is pasted without splitting or executing, leaving it for further
		    	// editing.
		    	if (!SplusParseTreeBuilder.getInstance().isComplete(scode)) {
		    		// Allow an incomplete text entry
	            	final String incompleteScode = scode;
	                Thread t2 = new Thread("ConsoleHistoryDocument-pasteIncompleteExpression") {
	                    public void run() {
	                       	doc.appendInputLine(incompleteScode);
	                    }
	                };
	        		display.syncExec(t2);                             	
	        		return;
	        	} 
	        		
	        	String[] g = SplusParseTreeBuilder.separateTopLevelExpressions(scode);
    	
	        	for (int i = 0; i < g.length; i++) {
	            	// Every expression but the last gets a delimiter; the last gets one only if
	            	// the pasted text ended with one, otherwise it stays unexecuted in the input.
	            	String expr = (i < g.length -1) || scde.endsWith(g_lineDelimiter) 
	            					? g[i] + g_lineDelimiter : g[i];
	            	
	                Thread t = new Thread("ConsoleHistoryDocument-evalExpression") {
	                    public void run()
	                    {
	                    	int curr = 0;
	                    	int inc = g_lineDelimiter.length();
		                    int size = expr.length();

		                    // Check the position within the code for the lines.
		                    int index = expr.indexOf(g_lineDelimiter);
	                    	                    	
		                    // Text is fed line by line so each delimiter passes through
		                    // documentChanged like typed input.
		                    doc.addPrompt(ConsoleHistoryDocument.INITIAL_TYPE);
		                	if (index == -1) {
            		            doc.appendInputLine(expr);
		                	} else {
		                		int start = index + inc;
		                		while ((curr < size)) {
	            		            doc.appendInputLine(expr.substring(curr, start));
	            		            curr = start;

	            		            // Start position of new substring
	            		            start = expr.indexOf(g_lineDelimiter, curr);
	            		            if ((start == -1) && (curr < size)) {
	            		            	doc.appendInputLine(expr.substring(curr));
	            		            	curr = size;
	            		            }
	            		            start = start + inc;
	            		        }
		                	}
	                    }
	                }
	                ;
	                display.syncExec(t);

	                // Wait until the engine has finished the expression
	                boolean busy = true;
	                // The engine is polled every 30 ms until it is idle, so output is fetched only
	                // after the expression finishes.
	                while (busy) {
	                    try {
	                        Thread.sleep(30);
	                     } catch (InterruptedException e) {
	                         e.printStackTrace();
	                     }
	                    busy = dc.isEngineBusy();
	                }
	                
	        		Thread t1 = new Thread("ConsoleHistoryDocument-evalExpression") {
			            public void run() {
	        		    	doc.getAndDisplayOutput();
			            }
	        		};
	        		display.syncExec(t1);
   		        plugin.getConsole().showEnd();  
            	}
    		}
    	};
        t.start(); 
    }    

    /** 
     * Add the lines of a command block to the input area
     * of the document.
     * 
     * @param l Lines of text to place at the input area separated by newline or return
     */
    public synchronized void appendInputLine(String l) {
	    try {
	    	// Clipping at one below the maximum leaves room for the trailing prompt line.
	    	if (getNumberOfLines() >= MAXIMUM_LINES - 1) {
	    		// Backup allowing for the last prompt
	    		clipLines();
		    }
		    // Text is inserted at the start of the last line, so it comes before whatever that
		    // line already holds.
		    int end = getNumberOfLines()-1;
		    int lineOffset = getLineOffset(end);
		    int lnum = 1;
		    // CRs are removed before counting, so a CRLF pair counts as one line break; each break
		    // marks the following line as a continuation.
		    String str1 = l.replaceAll("\r","");
		    int curr = str1.indexOf("\n",0) ;
		    while (curr != -1) {
		    	m_lineTypes[end + (lnum++)] = ConsoleHistoryDocument.CONTINUE_TYPE;
		    	curr = str1.indexOf("\n",curr+1);
		    }
		    replace(lineOffset,0,l);
		    
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
    }
    
    /** 
     * Mark the last line of the document with a prompt of the given type. 
     */
    public void addPrompt(int lineType) {
    	updateLineType(getNumberOfLines()-1,lineType);
    }

    private void updateLineType(int line, int lineType) {
        try {
            m_lineTypes[line] = lineType;
            if (lineType != OUTPUT_TYPE) {
                int mstart = getLineOffset(line);
                Position pos = new Position(mstart);
                addAnnotation(getAnnotationForType(lineType,mstart),pos);
            }
        } catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}        	
    }
    
    /** 
     * Clear input from document without executing.
     */
    public synchronized void clearInput() {
    	boolean ignore = m_promptIgnore;
    	
    	m_promptIgnore = true;
		try {
			int last = getLineOffset(m_inputStartLine);
			super.replace(last,getLength() - last,"");
			m_lastLineCount = m_inputStartLine;
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		m_promptIgnore = ignore;
    }

    private synchronized void postCommandUpdate() {
		// Update for the run command
    	if (getSelectedInputBlock() >= 0) {
   		    setSelectedInputBlock(-1);
		    notifyHistoryChange();
    	}
	    
    	// count excludes the empty line after the delimiter; that line becomes the new input
    	// start.
    	int base = m_inputStartLine;	    
		int end = getNumberOfLines()-1;
		int count = (end-base);
	    
	    m_inputBlocks[m_inputBlockCount++] = m_inputStartLine;
   	    m_lastLineCount = end;
   	    m_inputStartLine = end;
   	    // The new input start gets no prompt icon; a prompt type is assigned later by addPrompt.
   	    m_lineTypes[m_inputStartLine] = OUTPUT_TYPE;
	    addPrompt(OUTPUT_TYPE);		
	    notifyInputChange(base,count);
    }
    
    /*
     * Listen to the document for history processing
     */
    private ArrayList m_historyListeners;
    public synchronized void addHistoryListener(IHistoryListener h) {
    	// Duplicate registrations are ignored.
    	if (m_historyListeners.contains(h))
    		return;
    	m_historyListeners.add(h);
    }
    public synchronized void removeHistoryListener(IHistoryListener h) {
    	int i = m_historyListeners.indexOf(h);
    	if (i < 0)
    		return;
    	m_historyListeners.remove(i);
    }
    public void notifyHistoryChange() {
    	for (int i = 0; i < m_historyListeners.size(); i++) {
    		IHistoryListener listener = (IHistoryListener) m_historyListeners.get(i);
    		listener.historySelectedBlockChanged(this);
    	}
    }
    public void notifyHistoryUpDownChange(boolean up) {
    	for (int i = 0; i < m_historyListeners.size(); i++) {
    		IHistoryListener listener = (IHistoryListener) m_historyListeners.get(i);
    		listener.historySelectedBlockChanged(this, up);
    	}
		int nblk = getNextSelectedInputBlock(up);
		clearInput();
		if (nblk != -1) {
			// Trailing delimiters are stripped so the recalled command is placed for editing;
			// appending it with a delimiter would submit it at once.
			String command = getHistoryLine((nblk));
			while ((command.length() > 0) &&
				   command.endsWith(g_lineDelimiter))
			  command = command.substring(0,command.length()-g_numLDChars);
			appendInputLine(command);
		} 
		setSelectedInputBlock(nblk);
    }    
       
    /**
     * Going up from no selection (-1) jumps to the newest entry and stops at 0. Going down past
     * the newest entry returns -1, which leaves the input empty. With 3 entries, up from -1 gives
     * 2, and down from 2 gives -1.
     */
    public int getNextSelectedInputBlock(boolean up) {
		int cSelIndex = getSelectedInputBlock();
		if (up) {
			if (cSelIndex > 0)
				cSelIndex = cSelIndex - 1;
			else if (cSelIndex < 0)  
				cSelIndex = getHistoryLines().size() - 1;
		} else {
			if ((cSelIndex >= 0) && 
				(cSelIndex < getHistoryLines().size() - 1)) {
				    cSelIndex = cSelIndex + 1;
			} else {
				cSelIndex = -1;
			}
		}
		return cSelIndex;
    }    
    
    private void notifyDeleteChange() {
    	for (int i = 0; i < m_historyListeners.size(); i++) {
    		IHistoryListener listener = (IHistoryListener) m_historyListeners.get(i);
    		listener.historyRemoved(this);
    	}
    }
    private void notifyAddedChange(int startPos) {
    	for (int i = 0; i < m_historyListeners.size(); i++) {
    		IHistoryListener listener = (IHistoryListener) m_historyListeners.get(i);
    		listener.historyAdded(this,startPos);
    	}
    }
    private void notifyInputChange(int base, int count) {
	        // History is updated before listeners hear of the input, so they see the new entry.
	        this.addHistory(base, count);
    		for (int i = 0; i < m_historyListeners.size(); i++) {
    				IHistoryListener listener = (IHistoryListener) m_historyListeners.get(i);
    				listener.historyInput(this,base,count);
    		}
    }

    // No processing is needed before a document change.
    public void documentAboutToBeChanged(DocumentEvent event) {
    }
		
    /** 
	 * Evaluate and process the text determined by the change
	 * event.  If any control keys are pressed, the position will
	 * be managed accordingly.
	 */
    public synchronized void documentChanged(DocumentEvent event) {

		// Output insertion and input clearing set this flag, so their own edits are not parsed as
		// typed commands.
		if (m_promptIgnore)
		    	return;

	    try {
			if (getNumberOfLines() >= MAXIMUM_LINES)
			   	clipLines();
	    } catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		
	    if (m_lastLineCount >= getNumberOfLines())
   	    	m_lastLineCount = getNumberOfLines() - 1;
	    int firstLine = m_lastLineCount;
	    if (getNumberOfLines() >= firstLine + 1) {

	    	try {
	    	    // Submission is triggered only when the document text ends with the platform line
	    	    // delimiter; a delimiter typed anywhere else just advances the line count.
	    	    boolean endsWithDelimiter = 
	    		(getLength() < g_numLDChars) ? false : 
	    	    ((get(getLength() - g_numLDChars, g_numLDChars).equals(g_lineDelimiter)));
	    	    
	    	    if(endsWithDelimiter) {
		    	    // User entered a line delimiter

		            int base = m_inputStartLine;
		    	    String command = getBlockCommands(base,getNumberOfLines()-1 - base);
		    	    
		    	    // Send the command block, if S-PLUS can parse it...
		    	    String parseCode = ""; // Unable to determine
		    	    boolean balancedExpression = false;
		    	    boolean incompleteString = false;
		    	    String existAssign = "";
		    	    // A busy engine yields "", and the local parser then decides completeness.
		    	    // When the engine answers, balancedExpression stays false, so the branches
		    	    // below go by parseCode alone.
		    	    try {
	                    parseCode = splusParseTest(command);
		    	    } catch (SplusEngineBusyException e) {
		    	        parseCode = "";
		    	    }

		    	    if (parseCode.length() == 0) { // Unable to determine
		    	    	balancedExpression = 
		    	    		SplusParseTreeBuilder.getInstance().isComplete(command);
		    	    	incompleteString = 
		    	    		!SplusParseTreeBuilder.getInstance().isCompleteString(command);
		    	    }

		    	    boolean showFailed = false;
		    	    // The order of these checks matters. A failed parse is tested first, an
		    	    // unterminated string gets a string-continuation prompt, any other incomplete
		    	    // text gets a plain continuation prompt, and only complete text is executed.
		    	    if (parseCode.equals(
		    	    		 DefaultConnection.FAILED_EXPRESSION)) {
		    	        showFailed = true;
			    	} else if (!balancedExpression && (incompleteString || 
		    			parseCode.equals(DefaultConnection.INCOMPLETE_STRING))) {
		    	        addPrompt(CONTINUE_STRING_TYPE);		    	        
		    	    } else if (!balancedExpression &&
		    	    	     !parseCode.equals(DefaultConnection.COMPLETE_EXPRESSION)) {
		    	        addPrompt(CONTINUE_TYPE);	    	        
		    	    } else {
                        executeCommand(command);
    				    postCommandUpdate();
		    	    }
		    	    m_lastLineCount = m_lastLineCount + 1;
		    	    if (firstLine < m_lastLineCount) {
		    	    	notifyAddedChange(firstLine);
		    	    }
					// The failed block is still recorded in history, and pending output is polled
					// before the fresh initial prompt is placed.
					if (showFailed) {
		    	        postCommandUpdate();	    	        
	    	            pollForOutput();
						// Show the failed prompt
						addPrompt(INITIAL_TYPE);						
					}
	    	    } else if (event.fText.indexOf(g_lineDelimiter) != -1) {
		    	   	// Increment for typed line
	    	    	m_lastLineCount = m_lastLineCount + 1;
	    	    }
	    	} catch (BadLocationException e) {
			    e.printStackTrace();
			}
		}
	    
        // Update line types
        m_consolePromptModel.removeAllAnnotations();
        for (int i = 0; i < getNumberOfLines(); i++) {
           updateLineType(i,m_lineTypes[i]);
        }
	    refreshPrompts();
	}
	
	/** 
     * Evaluate arbitrary S-PLUS commands
     */
    public synchronized void executeCommand(String command) {
        NoConnection conn = getConnection();
        conn.sendCmd(command);
    }

    /** 
     * Determines if permitted S-PLUS constructs are a complete
     * expression.  Incompletes are not to be submitted for batch
     * execution.  Returns an empty string while the engine is busy.
     */
    private synchronized String splusParseTest(String command) 
    		throws SplusEngineBusyException {
            
    	if (!(getConnection() instanceof DefaultConnection))
    		return "";
    	DefaultConnection dcon = (DefaultConnection) getConnection();
    	
		// An empty result means the answer is undetermined, not a failure.
		if (dcon.isEngineBusy())
			return "";
		
		// A comment may completely parse but won't eval
		String trim = command.trim();
		// Comment-only text is reported complete without asking the engine.
		if (trim.startsWith("#"))
			return DefaultConnection.COMPLETE_EXPRESSION;    
    	
        String parseOutput = dcon.parseSplusString(command);
		dcon.eventOccurred(null);
        return parseOutput;    	
    }
    
    /** 
     * Obtain consecutive lines of a logical block of command line text.
     * 
     * @param base first line of block
     * @param count number of lines in the block
     * @return Text for the command block
     */
    public synchronized String getBlockCommands(int base, int count) {
	    return getBlockCommands(base,count,false);
	}

    /** 
     * Obtain consecutive lines of a logical block of command line text.
     * 
     * @param base first line of block
     * @param count number of lines in the block
     * @param command abbreviate a multi-line block to its first line
     * @return Text of the history for the command block
     */
    public synchronized String getBlockCommands(int base, int count, boolean command) {
    	StringBuffer sb = new StringBuffer();
    	int lines = base+count;
    	
    	for (int i = base; i < lines; i++) {
    	    String line = getLine(i);
    	    if (lineType(i) == CONTINUE_STRING_TYPE) {
    	    	if (sb.length() == 0)
    	    		sb.append(line);
    	    	sb.setLength(sb.length()-g_numLDChars);
    	    }
    	    // Peeking at i+1 depends on lineType accepting the index just past the last line.
    	    int type2 = lineType(i+1);
    	    if (command && (type2 == CONTINUE_TYPE || type2 == CONTINUE_STRING_TYPE)) {
    	    	line = line.trim() + " ...";
    	    	return line;
    	    }
    	    // A one-line block is returned trimmed, without its line delimiter.
    	    if (count == 1) {
    	    	return line.trim();
    	    }
    	    sb.append(line);
    	}

    	return sb.toString();
    }
    
    // Process new line characters given CTRL mask
    public void replace(int offset, int length, String text)
            	throws BadLocationException {   	    	
    	// A bare line delimiter is moved to the document end unless Ctrl is held, so Enter
    	// anywhere in the input submits the whole input instead of splitting a line.
    	if (!getCtrlDown() && text.equals(g_lineDelimiter)) {
			offset = getLength();
		}
		super.replace(offset, length, text);
    }
    
   /* The document display is annotated with a prompt at lines
    * where S-PLUS requires new commands.  The Eclipse annotation
    * manager is created here for that purpose.  Following the 
    * pattern of the existing IAnnotationModel methods, the model 
    * uses default implementations.  The implementations provided 
    * here simply delegate to the ConsoleAnnotationModel class.
    */
  
   public class ConsoleAnnotationModel extends AnnotationModel {
      public void addAnnotation(Annotation annotation, Position position) {
         try {
            // The false argument holds back the change event; refreshPrompts fires one event after
            // all the prompts are added.
            super.addAnnotation(annotation,position,false);
         } catch(org.eclipse.jface.text.BadLocationException e) {
         }
      }   
      public void refresh() {
         fireModelChanged();
      }      
   }
    
   protected Annotation getAnnotationForType(int type, int offset) {
	   return (new PromptAnnotation(type,offset));
   }
    
   protected ConsoleAnnotationModel m_consolePromptModel = null;
   protected HashMap m_annotKeyMap = null;
   protected HashMap m_posKeyMap = null;
    
   protected void initConsolePromptModel() {
      m_consolePromptModel = new ConsoleAnnotationModel();
      m_annotKeyMap = new HashMap();
      m_posKeyMap = new HashMap();
      m_consolePromptModel.connect(this);
   }
    
   public void refreshPrompts() {
      if(m_consolePromptModel != null) m_consolePromptModel.refresh();
   }
    
   public void addAnnotationModelListener(IAnnotationModelListener listener) {
      m_consolePromptModel.addAnnotationModelListener(listener);
   }
    
   public void removeAnnotationModelListener(IAnnotationModelListener listener) {
      m_consolePromptModel.removeAnnotationModelListener(listener);
   }
    
   public void connect(IDocument document) {
      m_consolePromptModel.connect(document);
   }
    
   public void disconnect(IDocument document) {
      m_consolePromptModel.disconnect(document);
   }
    
   public void addAnnotation(Annotation annotation, Position position) {
      m_consolePromptModel.addAnnotation(annotation, position);
   }   
   public void removeAnnotation(Annotation annotation) {
      m_consolePromptModel.removeAnnotation(annotation);
   }
   public Iterator getAnnotationIterator() {
      return m_consolePromptModel.getAnnotationIterator();
   }

   /**
     * Returns the position of the given annotation.
     * The returned position is the position kept by
	 * this model and not a copy thereof. Clients are
	 * allowed modify the returned position, but
	 * must ensure that it is still managed by
	 * this model. 
	 * If the annotation is unknown to this model
     * <code>null</code> is returned.
     *
     * @param annotation the Annotation
     * @return the corresponding Position kept by this model or <code>null</code>
     */
   public Position getPosition(Annotation annotation) {
      return m_consolePromptModel.getPosition(annotation);
   }

   private SplusCommandHandler m_splusCommandHandler;
   
   public static class ParseTestException extends Exception {
      public ParseTestException(String msg){
         super(msg);
      }
   }
   
}
