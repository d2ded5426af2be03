package com.dorvilix.splus.eclipse.debug.ui;

import com.dorvilix.splus.eclipse.debug.core.SplusDebugPlugin;
import com.dorvilix.splus.eclipse.debug.core.model.SplusDebugManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Toggle action: with debug mode on, code sent from the console or an editor runs under the
 * debugger, so breakpoints stop it.
 */
public class SplusDebugModeAction implements IWorkbenchWindowActionDelegate {

    public void run(IAction action) {
        boolean on = action.isChecked();
        SplusDebugPlugin.getDefault().setDebugMode(on);
        SplusDebugManager dm = SplusDebugPlugin.getDefault().getDebugManager();
        if (dm != null)
            dm.setDebugMode(on);
    }

    public void selectionChanged(IAction action, ISelection selection) {
        action.setChecked(SplusDebugPlugin.getDefault().getDebugMode());
    }

    public void init(IWorkbenchWindow window) {
    }

    public void dispose() {
    }
}
