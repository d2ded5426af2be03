/*
 * Builds one TextOperationAction for each of the five folding operations, binds each to its
 * platform folding command, and registers it with the editor under Folding plus its name, such as
 * FoldingExpandAll. When the viewer is a ProjectionViewer, turning projection on or off refreshes
 * the enablement of every action.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.actions;

import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusEditorMessages;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.editors.text.IFoldingCommandIds;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextOperationAction;

/**
 * Registers the toggle, expand, collapse, expand-all and collapse-all folding actions of the
 * projection viewer with the editor, and keeps their enablement in step with folding.
 */
public class FoldingActionGroup {

    private final TextOperationAction[] fActions;

    public FoldingActionGroup(ITextEditor editor, ITextViewer viewer) {
        // The three arrays run in parallel: entry i of each belongs to the same action.
        String[] names = { "Toggle", "Expand", "Collapse", "ExpandAll", "CollapseAll" };
        int[] operations = { ProjectionViewer.TOGGLE, ProjectionViewer.EXPAND,
                ProjectionViewer.COLLAPSE, ProjectionViewer.EXPAND_ALL, ProjectionViewer.COLLAPSE_ALL };
        String[] commands = { IFoldingCommandIds.FOLDING_TOGGLE, IFoldingCommandIds.FOLDING_EXPAND,
                IFoldingCommandIds.FOLDING_COLLAPSE, IFoldingCommandIds.FOLDING_EXPAND_ALL,
                IFoldingCommandIds.FOLDING_COLLAPSE_ALL };
        fActions = new TextOperationAction[names.length];
        for (int i = 0; i < names.length; i++) {
            // Labels and tooltips come from the bundle under keys that start with Projection. and
            // the name, for example Projection.Collapse.; the operation code is what the action
            // asks the viewer to do.
            fActions[i] = new TextOperationAction(SplusEditorMessages.getResourceBundle(),
                    "Projection." + names[i] + ".", editor, operations[i], true);
            fActions[i].setActionDefinitionId(commands[i]);
            editor.setAction("Folding" + names[i], fActions[i]);
        }
        // Other viewers get no listener, and nothing here updates their actions.
        if (viewer instanceof ProjectionViewer) {
            ((ProjectionViewer) viewer).addProjectionListener(new IProjectionListener() {
                public void projectionEnabled() {
                    update();
                }

                public void projectionDisabled() {
                    update();
                }
            });
        }
    }

    private void update() {
        for (int i = 0; i < fActions.length; i++)
            fActions[i].update();
    }
}
