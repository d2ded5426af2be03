/*
 * Workbench window action that opens the packages dialog, titled "Find Packages", on the window's
 * shell. init stores the window and dispose clears it, so run relies on being called between the
 * two; subclasses reuse the stored window.
 */
package com.dorvilix.splus.eclipse.packages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SplusPackagesAction implements IWorkbenchWindowActionDelegate {

	protected IWorkbenchWindow m_window = null;

	public SplusPackagesAction() {
		super();
	}

	public void dispose() {
		m_window = null;
	}

	public void init(IWorkbenchWindow window) {
		m_window = window;
	}

	public void run(IAction action) {
		SplusInstallLoadUpdatePackagesDialog dialog = new SplusInstallLoadUpdatePackagesDialog(m_window.getShell());
		dialog.setText("Find Packages");
		dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
