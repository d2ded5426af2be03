/*
 * An editor action delegate that tracks the active text editor and keeps every IAction it is bound
 * to in a shared static list, which notifyActions enables or disables together. run picks the code
 * to run, either the selection or the caret's whole line. It passes that code to
 * ConsoleHistoryDocument.runText unless it is blank. For the run-next command, it then moves the
 * caret to the start of the following line.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.actions;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Runs the editor's selection, or the caret's line when nothing is selected, in the engine. The
 * "run next" action then moves the caret to the line after what was run.
 */
public class SplusRunAction implements IEditorActionDelegate {

    /** Every bound action, disabled while the engine is busy. */
    private static final List g_actions = new ArrayList();

    private ITextEditor fEditor;

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // A non-text editor leaves fEditor null, which makes run do nothing.
        fEditor = (targetEditor instanceof ITextEditor) ? (ITextEditor) targetEditor : null;
        // Both here and in notifyActions the shared list is locked; the contains check keeps each
        // action in the list only once.
        synchronized (g_actions) {
            if (!g_actions.contains(action))
                g_actions.add(action);
        }
    }

    public static void notifyActions(boolean busy) {
        synchronized (g_actions) {
            for (Iterator it = g_actions.iterator(); it.hasNext();)
                ((IAction) it.next()).setEnabled(!busy);
        }
    }

    public void run(IAction action) {
        if (fEditor == null)
            return;
        IDocument doc = fEditor.getDocumentProvider().getDocument(fEditor.getEditorInput());
        ITextSelection sel = (ITextSelection) fEditor.getSelectionProvider().getSelection();
        try {
            int endLine = sel.getEndLine();
            String code = sel.getText();
            // With an empty selection the code is the caret's full line, and endLine becomes that
            // line rather than the selection's.
            if (sel.getLength() == 0) {
                IRegion line = doc.getLineInformationOfOffset(sel.getOffset());
                code = doc.get(line.getOffset(), line.getLength());
                endLine = doc.getLineOfOffset(sel.getOffset());
            }
            if (code.trim().length() != 0)
                ConsoleHistoryDocument.runText(code, true);
            if (SplusEditor.RUN_NEXT_ACTION_ID.equals(action.getActionDefinitionId())
                    && endLine + 1 < doc.getNumberOfLines())
                fEditor.selectAndReveal(doc.getLineOffset(endLine + 1), 0);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
