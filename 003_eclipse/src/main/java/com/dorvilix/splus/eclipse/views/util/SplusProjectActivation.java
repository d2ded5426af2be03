/*
 * Backs a pop-up action on projects. selectionChanged remembers the project behind the first
 * selected element and sets the action's check mark from the plugin's active-project state. run
 * asks the plugin to toggle that project by name. The constructor registers the instance with the
 * plugin.
 */
package com.dorvilix.splus.eclipse.views.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Project pop-up action: makes the selected project the engine's working project, or, when it
 * already is, goes back to the workspace.
 */
public class SplusProjectActivation implements IObjectActionDelegate {

    private IProject fProject;

    public SplusProjectActivation() {
        SplusEditorPlugin.getDefault().setSplusProjectActivator(this);
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    public void run(IAction action) {
        if (fProject != null)
            SplusEditorPlugin.getDefault().toggleActiveProject(fProject.getName());
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Cleared first, so a selection without a project leaves run doing nothing and the action
        // unchecked.
        fProject = null;
        if (selection instanceof IStructuredSelection) {
            Object o = ((IStructuredSelection) selection).getFirstElement();
            // Only the first element is used, and anything that adapts to IProject is accepted,
            // not just an IProject itself.
            if (o instanceof IAdaptable)
                fProject = ((IAdaptable) o).getAdapter(IProject.class);
        }
        action.setChecked(fProject != null
                && SplusEditorPlugin.getDefault().isActiveProject(fProject.getName()));
    }
}
