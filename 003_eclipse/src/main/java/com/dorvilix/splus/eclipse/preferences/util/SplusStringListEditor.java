/*
 * Edits a list of strings through JFace's ListEditor, storing them as one comma-separated
 * preference value via the SplusPreferencePage helpers. New entries come from an input dialog and
 * are trimmed.
 */
package com.dorvilix.splus.eclipse.preferences.util;

import com.dorvilix.splus.eclipse.preferences.SplusPreferencePage;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * A list of strings kept comma-separated under one preference key; "New..." asks for one string.
 */
public class SplusStringListEditor extends ListEditor {

    public SplusStringListEditor(String name, String labelText, Composite parent,
            FieldEditorPreferencePage page) {
        super(name, labelText, parent);
        setPage(page);
    }

    protected String getNewTitle() {
        return "New Entry";
    }

    protected String getNewMessage() {
        return "Enter the text to add";
    }

    protected String createList(String[] items) {
        return SplusPreferencePage.convertToCommaSepList(items);
    }

    protected String getNewInputObject() {
        InputDialog dialog = new InputDialog(getShell(), getNewTitle(), getNewMessage(), "", null);
        // Cancel, or an entry of only blanks, gives null, and ListEditor then adds nothing.
        if (dialog.open() != Window.OK || dialog.getValue().trim().length() == 0)
            return null;
        // The value is trimmed, so " a " is stored as "a".
        return dialog.getValue().trim();
    }

    protected String[] parseString(String stringList) {
        return SplusPreferencePage.convertFromCommaSepList(stringList);
    }
}
