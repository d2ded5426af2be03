/*
 * Workbench window action that opens the job-monitoring dialog, parented to the window's shell.
 * init stores the window and must be called before run, which dereferences it; selectionChanged
 * records the latest selection and action.
 */
package com.dorvilix.splus.eclipse.server.actions;

import com.dorvilix.splus.eclipse.server.util.dialogs.MonitorJobsDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SplusMonitorJobsAction implements IWorkbenchWindowActionDelegate  {

	private IWorkbenchWindow m_window = null;
	private ISelection m_selection = null;
	private IAction m_action = null;

	public SplusMonitorJobsAction() {
	}

	public void run(IAction action) {
		// Each run opens a new dialog instance.
		MonitorJobsDialog d = new MonitorJobsDialog(m_window.getShell());
		d.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		m_selection = selection;
		m_action = action;
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		m_window = window;
	}
}
