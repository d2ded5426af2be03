/*
 * Connects SWT events and Swing dialogs to the inherited S-PLUS action handling. An SWT event's
 * text is passed on as the action name. A Swing dialog is embedded in an SWT dialog on the active
 * shell. While it is open, the console document sends to output, and each SplusDialog button press
 * refreshes the output; OK or Cancel closes the dialog and turns sending off.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.controls.SplusDialog;
import com.dorvilix.splus.SplusMainActionListener;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.graph.DefaultDialog;

import javax.swing.JComponent;
import javax.swing.JDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SplusWorkbenchListener extends SplusMainActionListener implements Listener
{	
	// Used to get display for updateOutput
	private Display shellDisplay = null;

	public SplusWorkbenchListener()
	{
	}

	public void handleEvent(Event event)
	{
		// SplusWorkbenchMenuBar's actions put their definition id in the event text.
		handleAction(event.text);
	}

	protected void displayDialog(JDialog dialog)
	{
		Shell sh = SplusEditorPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();
		final DefaultDialog dDlg = new DefaultDialog(sh, dialog.getTitle());

		// Add a button listener to any SplusDialog to update the output
		// and close the dialog on OK or Cancel.
		if (dialog instanceof SplusDialog)
		{
			((SplusDialog) dialog).addButtonListener(		
					new SplusDialog.SplusDialogButtonListener()
						{
							public void splusDialogButtonPressed(SplusDialog dlg, String buttonName)
							{
								updateOutput();
								if( buttonName.equals("OK") || buttonName.equals("Cancel") )
								{
									dDlg.close();
									SplusEditorPlugin.getDefault().getConsoleDocument().setSendToOutput(false);	
								}
							}
						} );
		}
		JComponent contentPane = (JComponent) dialog.getContentPane();

		// The Swing dialog's minimum size becomes the embedded panel's preferred size.
		contentPane.setPreferredSize(dialog.getMinimumSize());

		dDlg.SWT_AWT_fromPanel(contentPane);
		
		
		SplusEditorPlugin.getDefault().getConsoleDocument().setSendToOutput(true);
		// Saved for updateOutput, which runs later from the button listener.
		shellDisplay = sh.getDisplay();
		dDlg.open();
	}

	private void updateOutput()
	{
		// Falls back to the current thread's display when the saved one is disposed, and skips the
		// refresh when there is none. syncExec waits until the output has been fetched and shown.
		Display shellDisplay = this.shellDisplay;
		if (this.shellDisplay.isDisposed()) {
			shellDisplay = Display.getCurrent();
		}
		if (shellDisplay == null) {return;}
		shellDisplay.syncExec(new Runnable() {
			public void run(){
				SplusEditorPlugin.getDefault().getConsoleDocument().getAndDisplayOutput();		
			}
		});
	}
}
