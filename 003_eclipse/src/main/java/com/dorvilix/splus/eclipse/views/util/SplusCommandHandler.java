/*
 * Runs one S-Plus command on a writer thread while a second thread polls the connection's state
 * flags, and shows output as it arrives. pollForOutput first marks the plugin busy and sets the
 * wait cursor, then creates a fresh DisplayText and starts both threads. Output text is buffered
 * by addStoredSplusOutput in a synchronized Vector and drained on the UI thread by DisplayText,
 * which appends it to the console document or to the output document. When polling stops, a final
 * update flushes the output handler, shows any remaining text and calls endEvaluation, which adds
 * a new prompt, clears the busy state and may close the workbench.
 */
package com.dorvilix.splus.eclipse.views.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.views.OutputView;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;

/**
 * Class that encapsulates handling of commands sent to S-Plus
 * for execution.
 * 
 */

public class SplusCommandHandler
{
	/**
	 * Console document that supplies prompts and receives output lines, unless its sendToOutput
	 * flag sends output to the output document instead.
	 */
	private ConsoleHistoryDocument m_doc = null;
	/**
	 * Replaced by every pollForOutput call; OutputPollThread reads this field each time it
	 * updates, so it always drives the newest instance.
	 */
	private DisplayText m_displayText = null;
	
	/**
	 * Constructor.
	 * 
	 * @param doc the doc to get command from and show results in.
	 */
	public SplusCommandHandler(ConsoleHistoryDocument doc)
	{
		m_doc = doc;
	}
	
	/**
	 * Thread that runs commands.
	 */
	public class SplusRunThread extends Thread
	{
		private DefaultConnection m_conn;
		private String m_cmd;
		public SplusRunThread(String s, DefaultConnection conn)
		{
			super("SplusRunThread");
			m_conn = conn;
			m_cmd = s;
		}
		public void run()
		{
			// Writing on its own thread lets OutputPollThread start polling without waiting for
			// this write to return.
			m_conn.writeEngineInput(m_cmd);
		}
	}
	
	public class DisplayText implements Runnable
	{
		/**
		 * A private Boolean instance used only as the lock that guards m_scheduled and m_last.
		 */
		private Boolean m_isRunningObject = new Boolean(false);
		private DefaultConnection m_connection = null;
		/**
		 * True while a run is queued on the display, so repeated update calls lead to a single
		 * asyncExec.
		 */
		private boolean m_scheduled = false;
		private boolean m_last = false;
		
		public DisplayText(DefaultConnection conn)
		{
			m_connection = conn;
		}
		
		public void update(boolean last)
		{
			synchronized (m_isRunningObject)
			{
				// Only run resets m_last, so a later update(false) cannot cancel a pending final
				// pass.
				if (last)
				{
					m_last = last;
				}
				// If a run is already queued, it will drain the whole buffer, including anything
				// added since it was queued.
				if (!m_scheduled)
				{	
					m_scheduled = true;
					SplusEditorPlugin plugin = SplusEditorPlugin.getDefault();
					plugin.getWorkbench().getDisplay().asyncExec(this);
				}
			}
		}
		
		public void run()
		{
			// Holding the lock on the UI thread makes pollers that call update wait until this
			// pass ends.
			synchronized (m_isRunningObject)
			{
				if(m_connection.hasCanvas())
				{
					m_connection.showCanvas();
				}
				// The final pass waits 100 ms, forwarding any escape request, and flushes the
				// output handler before draining, so output released by the flush can be part of
				// this last drain.
				if (m_last)
				{
					doWait(100, m_connection);
					m_connection.flushOutputHandler();
				}
				getAndDisplayOutput();
				// Clearing m_last after endEvaluation stops a later non-final update from ending
				// the evaluation a second time.
				if (m_last)
				{
					endEvaluation(m_connection);
					m_last = false;
				}
				m_scheduled = false;
			}
		}
	}
	
	/**
	 * Clean up after an evaluation cycle.
	 */
	public void endEvaluation(DefaultConnection conn)
	{
		// A new prompt is added and the busy flag cleared before output is switched back to the
		// console document and the arrow cursor is restored.
		m_doc.addPrompt(ConsoleHistoryDocument.INITIAL_TYPE);
		SplusEditorPlugin plugin = SplusEditorPlugin.getDefault();
		
		plugin.setSplusBusy(false);
		m_doc.refreshPrompts();
		m_doc.setSendToOutput(false);
		plugin.getWorkbench().getDisplay().asyncExec(new ChangeCursor(false));
		
		// Closing is posted with asyncExec, so it runs after the current UI runnable has finished.
		if (conn.hasEvalEnded() && conn.doQuit())
		{
			final IWorkbench workbench = plugin.getWorkbench();
			workbench.getDisplay().asyncExec(
					new Runnable()
					{
						public void run() { workbench.close(); }
					}
			);
		}
		// This is the same call pollForOutput makes before an evaluation, made here only when the
		// evaluation really ended and did not stop to wait for input.
		if (conn.hasEvalEnded())
		{
			conn.eventOccurred(null);
		}
	}

	/**
	 * Set the result to busy.
	 */
	public void startEvaluation()
	{
		SplusEditorPlugin plugin = SplusEditorPlugin.getDefault();
		plugin.setSplusBusy(true);
		// syncExec makes the calling thread wait until the wait cursor is set. ChangeCursor(true)
		// also sets the busy flag again.
		plugin.getWorkbench().getDisplay().syncExec(new ChangeCursor(true));	
	}
	

	/**
	 * Thread that polls for output statements, as prompts or
	 * text output, and displaying to output screen.
	 */
	public class OutputPollThread extends Thread implements IRunnableWithProgress
	{
		private DefaultConnection conn;
		/**
		 * True for blank commands and for the overload that sends no command: polling then does
		 * not wait for the evaluation to begin and makes one display pass.
		 */
		private boolean emptyInput;
		
		public OutputPollThread(DefaultConnection conn, boolean emptyInput)
		{
			super("Output Poll Thread");
			this.conn = conn;
			this.emptyInput = emptyInput;
		}
		public void run()
		{
			polling();
		}
		public void run(IProgressMonitor monitor)
		{
			polling();
		}
		public void polling()
		{
			boolean keepLooking = true;
			boolean done = false;
			while (keepLooking)
			{
				// Sleep in 50 ms steps until the evaluation begins, ends, asks for input or
				// reports no evaluation. With emptyInput the first pass goes straight to the inner
				// loop.
				keepLooking = !conn.hasEvalBegan() && !conn.hasEvalEnded() && !conn.wantsInput() && !conn.noEval();
				if (keepLooking && !emptyInput)
				{
					doWait(50, conn);
					continue;
				}
				
				// Each round pushes one display update. The loop stops when the evaluation ended
				// or there is no evaluation, when input is wanted, or after one round for empty
				// input. Otherwise it sleeps 50 ms. Each exit branch clears keepLooking, so the
				// outer loop ends too.
				while (!done)
				{
					done = conn.hasEvalEnded() || conn.noEval();
					m_displayText.update(false);
					if (done)
					{
						keepLooking = false;
					}
					else if (conn.wantsInput())
					{
						keepLooking = false;
						done = true;
					}
					else if (emptyInput)
					{
						keepLooking = false;
						done = true;
						doWait(50, conn);
					}
					else
					{
						doWait(50, conn);
					}
				}
			}
			// The final update is sent even when polling stopped because the connection wants
			// input. It triggers the flush and endEvaluation on the UI thread.
			m_displayText.update(true);
		}
	}
	
	public static class ChangeCursor implements Runnable
	{
		private boolean normalize = true;
		
		public ChangeCursor(boolean b)
		{
			// The argument means "busy": ChangeCursor(true) shows the wait cursor, and
			// ChangeCursor(false) shows the arrow.
			normalize = !b;
		}

		public void run()
		{
			SplusEditorPlugin plugin = SplusEditorPlugin.getDefault();
			OutputView ov = plugin.getOutput();
			try
			{
				TextViewer viewer = plugin.getConsole().getTextViewer();
				if (viewer != null)
				{
					viewer.getTextWidget().setCursor(
						Display.getCurrent().getSystemCursor(normalize ? SWT.CURSOR_ARROW : SWT.CURSOR_WAIT));
				}
				if (ov != null)
				{
					ov.getViewer().getViewer().getTextWidget().setCursor(
						Display.getCurrent().getSystemCursor(normalize ? SWT.CURSOR_ARROW : SWT.CURSOR_WAIT));
				}				
			} catch (NullPointerException np) {}
			plugin.setSplusBusy(!normalize);
		}
		
	}
	
	/*
	 * Wrapper function for running a command and polling output.
	 * Does some housekeeping along the way too.
	 * 
	 * @param cmd the command to run
	 * @param conn the connection to run over.
	 */
	public void pollForOutput(String cmd, DefaultConnection conn)
	{
		// Emptiness is judged on the trimmed command, so "   " counts as empty input even though a
		// newline is still written.
		String line = cmd + "\n";
		conn.eventOccurred(null);
		startEvaluation();

		m_displayText = new DisplayText(conn);
		SplusRunThread thread = new SplusRunThread(line, conn);
		thread.start();
		OutputPollThread pollThread = new OutputPollThread(conn, cmd.trim().length() == 0);
		pollThread.start();
	}
	
	public void pollForOutput(DefaultConnection conn)
	{
		// No command is written here. Polling only collects output the connection produces, with
		// emptyInput set to true.
		conn.eventOccurred(null);
		startEvaluation();
	
		m_displayText = new DisplayText(conn);
		OutputPollThread pollThread = new OutputPollThread(conn, true);
		pollThread.start();
	}
	
	public void getAndDisplayOutput()
	{
		// This uses the plugin's current connection, not the one DisplayText holds, and shows the
		// canvas only for a DefaultConnection.
		NoConnection connection = SplusEditorPlugin.getDefault().getConnection();
		if(connection instanceof DefaultConnection
			&& ((DefaultConnection)connection).hasCanvas())
		{
			((DefaultConnection)connection).showCanvas();
		}
		String[] output = getStoredSplusOutput();
		if (output.length == 0)
		{	
			return;
		}
		displayOutput(output);
	}
	
	private void displayOutput(String[] output)
	{
		// For the output document, the chunks are joined without separators and appended at its
		// end. Otherwise they go to the console document as output lines.
		if (m_doc.sendToOutput())
		{
			try {
				StringBuffer temp = new StringBuffer();
				for (int i = 0; i < output.length; i++)
		    	{
					temp.append(output[i]);
		    	}
				IDocument doc = SplusEditorPlugin.getDefault().getOutputDocument();
				doc.replace(doc.getLength(), 0, temp.toString());
		    	
		    } catch(BadLocationException e)
		    {
		    	e.printStackTrace();
		    }			
		}
		else
		{
			m_doc.addOutputLines(output);
		}
	}
	
	/**
	 * Every polling sleep also forwards a pending escape request after the sleep and yield.
	 */
	public static void doWait(int millis, DefaultConnection connection)
	{
		try
		{
			Thread.sleep(millis);
			Thread.yield();
			if (connection != null && connection.escapeRequested())
			{
				connection.sendEscape();
			}
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	private Vector m_storedSplusOutput = new Vector();
	
	private String[] getStoredSplusOutput()
	{
		String[] ret = null;
		// The buffer is copied and cleared under one lock, so each chunk is returned exactly once.
		// An empty buffer gives a zero-length array.
		synchronized(m_storedSplusOutput)
		{
			ret = new String[m_storedSplusOutput.size()];
			m_storedSplusOutput.toArray(ret);
			m_storedSplusOutput.clear();
		}
		return ret;
	}
	
	public void addStoredSplusOutput(String s)
	{
		synchronized (m_storedSplusOutput) 
		{
			/*
			 * Break the output into chunks of at most 32760 characters,
			 * including the line delimiter appended to each non-final chunk.
			*/
			final int SOE_BYTE_LENGTH = 32760;
			int strlen = s.length();
			int newLineLength = ConsoleHistoryDocument.g_lineDelimiter.length();
			String temp = "";
			
			// The step is 32760 minus the delimiter length. With a two-character delimiter the
			// step is 32758, so a 70000-character string becomes [0,32758)+delimiter,
			// [32758,65516)+delimiter and [65516,70000) with no delimiter. An empty string adds
			// nothing.
			for (int i = 0; i < strlen; i += (SOE_BYTE_LENGTH-newLineLength))
			{
				boolean hasEnd = false;
				int idx = i + SOE_BYTE_LENGTH-newLineLength;
				if (strlen <= idx)
				{
					idx = strlen;
					hasEnd = true;
				}
				temp = s.substring(i, idx);
				if (!hasEnd)
				{
					m_storedSplusOutput.add((temp + ConsoleHistoryDocument.g_lineDelimiter));
				}
				else
				{
					m_storedSplusOutput.add(temp);
				}
			}
		}
	}
	
}
