/*
 * Workbench window action that acts only when a DefaultConnection is active and the connection
 * preference page reports that a restart is needed. It then raises the page's reset-forced flag
 * and lowers it again right away. init must run before run, since run uses the stored window's
 * shell; the action stays enabled whatever the selection.
 */
package com.dorvilix.splus.eclipse.connection;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.preferences.SplusConnectionPreferencePage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ResetSplusConnectionAction implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow m_window;

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        m_window = window;
    }

    public void run(IAction action) {
        NoConnection noConn = SplusEditorPlugin.getDefault().getConnection();
        if (noConn instanceof DefaultConnection) {
        	if (SplusConnectionPreferencePage.checkForRestartNeeded(m_window.getShell())) {
                SplusConnectionPreferencePage.setResetForced(true);
                SplusConnectionPreferencePage.setResetForced(false);
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        action.setEnabled(true);
    }
}
