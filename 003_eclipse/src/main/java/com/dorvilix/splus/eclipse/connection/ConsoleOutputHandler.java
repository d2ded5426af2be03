/*
 * Sends engine output text to the plugin's console document and holds back partial lines between
 * calls. write either stores text directly when the document asks for raw output, or splits it on
 * newlines and stores each complete line with the console's line delimiter. The unterminated tail
 * is kept in m_unfinishedBusiness. flush stores that tail with trailing prompts removed, and reset
 * discards it. staticWrite forwards to the output handler of the plugin's current connection when
 * that connection is a DefaultConnection.
 */
package com.dorvilix.splus.eclipse.connection;

import com.dorvilix.splus.SplusOutputHandler;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import java.rmi.RemoteException;
import java.util.StringTokenizer;

/**
 * Simple object that is used to send output to the Eclipse
 * console
 */

public class ConsoleOutputHandler implements SplusOutputHandler {

	public static final String MENU_PROMPT = "Selection: ";

	public static final String INITIAL_PROMPT = ConsoleHistoryDocument.PREFIX[0];

	public static final String CONTINUE_PROMPT = ConsoleHistoryDocument.PREFIX[1];

	public static final String CONTINUE_STRING_PROMPT = ConsoleHistoryDocument.PREFIX[2];

	/**
	 * Text carried between write calls: a held initial prompt in direct mode, or an unfinished
	 * last line in line mode.
	 */
	String m_unfinishedBusiness = "";

	/**
	 * The document argument is not kept; output goes to the plugin's console document.
	 */
	public ConsoleOutputHandler(ConsoleHistoryDocument doc) throws RemoteException {
		super();
	}

	public void pollPreexistingEngineOutput(DefaultConnection conn) {
		SplusEditorPlugin.getDefault().getConsoleDocument().pollForOutput(conn);
	}

	public void reset() {
		m_unfinishedBusiness = "";
	}

	public static void staticWrite(String data, boolean error) {
		NoConnection conn = SplusEditorPlugin.getDefault().getConnection();
		if (conn instanceof DefaultConnection)
			((DefaultConnection) conn).getOutputHandler().write(data, error);
	}

	/**
 		 * @see SplusOutputHandler#write(String, boolean)
 		 */
	public void write(String data, boolean error) {
		try {
			// Continuation-string prompts are dropped in both modes.
			if (data.equals(CONTINUE_STRING_PROMPT))
				return;

			ConsoleHistoryDocument doc = SplusEditorPlugin.getDefault().getConsoleDocument();
			if (doc.sendToOutput()) {
				// The prompt is held so that it is stored in front of the next chunk instead of on
				// its own.
				if (data.equals(INITIAL_PROMPT)) {
					m_unfinishedBusiness = data;
					return;
				}
				// Carriage returns are removed and newlines become the console delimiter before
				// storing.
				doc.storeSplusOutput((m_unfinishedBusiness + data).replaceAll("\r", "").replaceAll("\n", ConsoleHistoryDocument.g_lineDelimiter));
				m_unfinishedBusiness = "";
				return;
			}

			if (data.equals(INITIAL_PROMPT) || data.equals(CONTINUE_PROMPT)) {
				return;
			}

			data = m_unfinishedBusiness + data;
			// check if data match the menu prompt
			if (data.equals(MENU_PROMPT)) data = MENU_PROMPT + ConsoleHistoryDocument.g_lineDelimiter;

			m_unfinishedBusiness = "";
			data = data.replaceAll("\r", "");

			// a trailing line without \n is kept back until more output arrives
			boolean endsSole = data.endsWith("\n");
			// Returning delimiters as tokens lets the loop see consecutive newlines; e.g. "a\n\nb"
			// stores "a", then an empty line, and holds "b".
			StringTokenizer st = new StringTokenizer(data, "\n", true);
			boolean isSpecialChar = false, lastIsSpecial = true;
			String chunk;
			while (st.hasMoreTokens()) {
				chunk = st.nextToken();
				boolean isLast = !st.hasMoreTokens();

				isSpecialChar = chunk.equals("\n");
				if (isSpecialChar) {
					if (isSpecialChar && lastIsSpecial) {
						// put empty line into console for a leading \n or when 2 \n in a row
						doc.storeSplusOutput(ConsoleHistoryDocument.g_lineDelimiter);
					}
					lastIsSpecial = true;
				} else {
					if (isLast && !endsSole) {
						m_unfinishedBusiness = chunk;
					} else {
						doc.storeSplusOutput(chunk + ConsoleHistoryDocument.g_lineDelimiter);
					}
					lastIsSpecial = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String stripTrailingPrompts() {
		String buf = m_unfinishedBusiness;
		if (buf == null) return "";

		int len = buf.length();
		while (buf.endsWith(INITIAL_PROMPT) || buf.endsWith(CONTINUE_PROMPT)) {
			// Two characters are cut per matched prompt, and len tracks the shortened buffer.
			len -= 2;
			buf = buf.substring(0, len);
		}

		return buf;
	}

	public void flush() {
		String str = stripTrailingPrompts();
		if (str.length() > 0) {
			// The held text is stored as a complete line, so final output without a newline still
			// reaches the console.
			SplusEditorPlugin.getDefault().getConsoleDocument().storeSplusOutput(str + ConsoleHistoryDocument.g_lineDelimiter);
		}
		m_unfinishedBusiness = "";
	}

}
