package com.dorvilix.splus.eclipse.editors.spluseditor.actions;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusEditorMessages;

import org.eclipse.jface.action.Action;

/**
 * Moves the caret to the bracket matching the one at the caret.
 */
public class GotoMatchingBracketAction extends Action {

    private final SplusEditor fEditor;

    public GotoMatchingBracketAction(SplusEditor editor) {
        super(SplusEditorMessages.getString("GotoMatchingBracket.label"));
        fEditor = editor;
    }

    public void run() {
        fEditor.gotoMatchingBracket();
    }
}
