/*
 * Decides on each run between adding and stripping the comment prefix, then hands the edit to the
 * editor's text operation target inside a busy indicator. The target is fetched in update and
 * cleared in setEditor, so run does nothing until update has found one for the current editor. The
 * prefixes stay empty until configure is called.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Comments the selected lines with the configuration's comment prefix ("#"), or uncomments them
 * when every non-blank selected line is already commented.
 */
public class ToggleCommentAction extends TextEditorAction {

    private ITextOperationTarget fOperationTarget;
    /**
     * With no prefixes, no line counts as commented, so run always adds prefixes.
     */
    private String[] fPrefixes = new String[0];

    public ToggleCommentAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
        super(bundle, prefix, editor);
    }

    /** Takes the prefixes the viewer configuration gives for code. */
    public void configure(ISourceViewer sourceViewer, SourceViewerConfiguration configuration) {
        String[] prefixes = configuration.getDefaultPrefixes(sourceViewer, IDocument.DEFAULT_CONTENT_TYPE);
        fPrefixes = prefixes == null ? new String[0] : prefixes;
    }

    public void run() {
        final ITextEditor editor = getTextEditor();
        if (fOperationTarget == null || editor == null)
            return;
        IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        ISelection sel = editor.getSelectionProvider().getSelection();
        // Stops without changes when the editor input cannot be modified.
        if (!(sel instanceof ITextSelection) || !validateEditorInputState())
            return;
        final int operation = isSelectionCommented(doc, (ITextSelection) sel)
                ? ITextOperationTarget.STRIP_PREFIX : ITextOperationTarget.PREFIX;
        BusyIndicator.showWhile(editor.getSite().getShell().getDisplay(), new Runnable() {
            public void run() {
                fOperationTarget.doOperation(operation);
            }
        });
    }

    /**
     * True when every non-blank line of the selection starts, after its blanks, with a prefix. A
     * selection ending at the start of a line does not take that line in.
     */
    boolean isSelectionCommented(IDocument doc, ITextSelection sel) {
        try {
            int startLine = doc.getLineOfOffset(sel.getOffset());
            int end = sel.getOffset() + sel.getLength();
            int endLine = doc.getLineOfOffset(end);
            if (endLine > startLine && doc.getLineOffset(endLine) == end)
                endLine--;
            boolean anyText = false;
            for (int i = startLine; i <= endLine; i++) {
                IRegion r = doc.getLineInformation(i);
                // Trimming drops the indentation, so an indented # line counts as commented.
                String line = doc.get(r.getOffset(), r.getLength()).trim();
                if (line.length() == 0)
                    continue;
                anyText = true;
                boolean commented = false;
                for (int j = 0; j < fPrefixes.length && !commented; j++)
                    commented = line.startsWith(fPrefixes[j]);
                if (!commented)
                    return false;
            }
            // A selection of only blank lines gives false, so it gets commented rather than
            // stripped.
            return anyText;
        } catch (BadLocationException e) {
            // An offset outside the document also gives false, which leads to commenting.
            return false;
        }
    }

    public void update() {
        super.update();
        if (!canModifyEditor()) {
            setEnabled(false);
            return;
        }
        ITextEditor editor = getTextEditor();
        // The target is looked up again on every update, and run uses this cached one.
        fOperationTarget = editor == null ? null
                : editor.getAdapter(ITextOperationTarget.class);
        // The action is enabled only when the target can both add and strip prefixes, since run
        // may need either.
        setEnabled(fOperationTarget != null && fOperationTarget.canDoOperation(ITextOperationTarget.PREFIX)
                && fOperationTarget.canDoOperation(ITextOperationTarget.STRIP_PREFIX));
    }

    public void setEditor(ITextEditor editor) {
        super.setEditor(editor);
        // Drops the old editor's target so that run cannot act on it before update fetches the new
        // one.
        fOperationTarget = null;
    }
}
