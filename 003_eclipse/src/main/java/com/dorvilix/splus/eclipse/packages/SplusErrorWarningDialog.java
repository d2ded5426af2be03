/*
 * Shows a modal, resizable window with two read-only text panes split by a vertical sash, output
 * above and errors/warnings below, plus OK and Retry buttons. Callers construct it with the two
 * texts and then call open. open builds the shell, runs its own event loop until a button handler
 * disposes the shell, and returns true for OK or false for Retry.
 */
package com.dorvilix.splus.eclipse.packages;

import com.dorvilix.splus.eclipse.graph.DefaultDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class creates a dialog box which displays the output and the errors/warnings passed to
 * SplusErrorWarningDialog(Shell shell, String output, String errors).
 */

public class SplusErrorWarningDialog extends Dialog {
	private Text m_errorText;

	private Text m_outputText;

	private String m_errors;

	private String m_output;

	private Button m_ok;

	private Button m_cancel;

	/**
	 * Answer returned by open. It starts true, so closing the window from its title bar counts as
	 * OK; only the Retry button sets it to false.
	 */
	private boolean m_result;

	public SplusErrorWarningDialog(Shell shell, String output, String errors) {
		// SHELL_TRIM gives the window a title bar with close and resize controls.
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		super(shell, SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);
		setText("S-PLUS  Problems");
		m_errors = errors;
		m_output = output;
		m_result = true;
	}

	protected void createContents(final Shell shell) {
		shell.setLayout(new GridLayout(1, true));
		// The vertical sash stacks composite c1 (output) above composite c2 (errors) and lets the
		// user drag the split between them.
		SashForm sash = new SashForm(shell, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite c1 = new Composite(sash, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(1, true);
		c1.setLayout(gridLayout);
		Composite c2 = new Composite(sash, SWT.NONE);
		final GridLayout gridLayout_1 = new GridLayout(1, true);
		c2.setLayout(gridLayout_1);

		Label label = new Label(c1, SWT.NONE);
		label.setText("S-PLUS Output:");

		m_outputText = new Text(c1, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		m_outputText.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label_1 = new Label(c2, SWT.NONE);
		label_1.setText("S-PLUS Errors/Warnings:");

		m_errorText = new Text(c2, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		m_errorText.setLayoutData(new GridData(GridData.FILL_BOTH));

		m_outputText.setEditable(false);
		m_errorText.setEditable(false);
		m_errorText.setText(m_errors);
		// Output may be null, as performFinish passes when the build process could not be started.
		// The output pane then stays empty and the sash keeps its default split; with output
		// present, the upper pane gets 65 of 100 weight units.
		if (m_output != null) {
			sash.setWeights(new int[] { 65, 35 });
			m_outputText.setText(m_output);
		}

		// The button row is right-aligned under the sash, and FillLayout gives both buttons the
		// same width.
		Composite t = new Composite(shell, SWT.NONE);
		t.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		FillLayout b = new FillLayout(SWT.HORIZONTAL);
		t.setLayout(b);
		b.marginWidth = 2;
		b.marginHeight = 5;
		b.spacing = 5;

		m_ok = new Button(t, SWT.NONE);
		m_ok.setText("&OK to Continue");
		m_cancel = new Button(t, SWT.NONE);
		m_cancel.setText("  &Retry  ");

		// Both handlers record the answer before disposing the shell, because disposal is what
		// ends the event loop in open.
		m_ok.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				m_result = true;
				shell.close();
				shell.dispose();
			}
		});
		m_cancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				m_result = false;
				shell.close();
				shell.dispose();
			}
		});
		m_ok.forceFocus();
	}

	public boolean open() {
		Shell parent = getParent();
		final Shell shell = new Shell(parent, getStyle());
		shell.setText(getText());
		Image icon = parent.getImage();
		if (icon != null)
			shell.setImage(icon);
		Image[] icons = DefaultDialog.getImages(parent);
		if (icons != null)
			shell.setImages(icons);
		createContents(shell);
		// pack lays out the children first; the fixed 400x450 size then replaces the packed size.
		shell.pack();
		shell.setSize(400, 450);
		shell.open();
		Display display = getParent().getDisplay();
		// This nested loop blocks the caller while still dispatching events, until a button
		// handler disposes the shell. When no event is pending the thread sleeps. On waking, the
		// shell takes focus back if neither it nor either button holds it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
				if (!shell.isFocusControl() && !m_ok.isFocusControl() && !m_cancel.isFocusControl())
					shell.setFocus();
			}
		}
		return m_result;
	}

}
