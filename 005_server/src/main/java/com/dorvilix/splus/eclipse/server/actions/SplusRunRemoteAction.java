/*
 * Workbench window action that opens the remote-run dialog with the window's shell, the window
 * itself and the most recent selection. init must store the window before run is called, since run
 * dereferences it.
 */
package com.dorvilix.splus.eclipse.server.actions;

import com.dorvilix.splus.eclipse.server.util.dialogs.RunRemoteDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SplusRunRemoteAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow m_window = null;
	private ISelection m_selection = null;
	private IAction m_action = null;

	public SplusRunRemoteAction() {
	}

	public void run(IAction action) {
		RunRemoteDialog d = new RunRemoteDialog(m_window
				.getShell(), m_window, m_selection);
		d.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Kept so the dialog receives whatever was selected when the action last fired a selection
		// change.
		m_selection = selection;
		m_action = action;
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		m_window = window;
	}
}
