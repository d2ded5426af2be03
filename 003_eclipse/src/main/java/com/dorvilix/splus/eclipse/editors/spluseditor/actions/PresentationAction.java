/*
 * A check-box action whose checked state mirrors whether the editor shows only its highlight
 * range.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.actions;

import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusEditorMessages;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Toggles between showing the whole file and only the selected element.
 */
public class PresentationAction extends TextEditorAction {

    /**
     * The action is built without an editor, so update leaves it unchecked and disabled until an
     * editor is set.
     */
    public PresentationAction() {
        super(SplusEditorMessages.getResourceBundle(), "TogglePresentation.", null,
                IAction.AS_CHECK_BOX);
        update();
    }

    public void run() {
        ITextEditor editor = getTextEditor();
        editor.resetHighlightRange();
        boolean show = editor.showsHighlightRangeOnly();
        // The checked state and the editor mode flip together, so the box matches what the editor
        // shows.
        setChecked(!show);
        editor.showHighlightRangeOnly(!show);
    }

    public void update() {
        setChecked(getTextEditor() != null && getTextEditor().showsHighlightRangeOnly());
        setEnabled(getTextEditor() != null);
    }
}
