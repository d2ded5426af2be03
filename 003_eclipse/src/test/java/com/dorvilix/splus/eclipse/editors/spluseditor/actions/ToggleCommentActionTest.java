/*
 * Checks isSelectionCommented with "#" as the comment prefix. A selection counts as commented when
 * each line in it that has text starts with "#", after any blanks.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.actions;

import static org.junit.Assert.assertEquals;

import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusEditorMessages;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.junit.Test;

public class ToggleCommentActionTest {

    private ToggleCommentAction action() {
        // Built and configured without an editor or viewer, since the check reads only the
        // document and the prefixes.
        ToggleCommentAction a = new ToggleCommentAction(SplusEditorMessages.getResourceBundle(), "ToggleComment.", null);
        // the S configuration's prefixes for code
        a.configure(null, new SourceViewerConfiguration() {
            public String[] getDefaultPrefixes(ISourceViewer viewer, String contentType) {
                return new String[] { "#" };
            }
        });
        return a;
    }

    private boolean commented(String text, int offset, int length) {
        Document doc = new Document(text);
        return action().isSelectionCommented(doc, new TextSelection(doc, offset, length));
    }

    @Test
    public void uncommentsOnlyWhenEveryLineWithTextIsCommented() {
        // The blank line is skipped, and "  # b" counts as commented despite its leading blanks.
        assertEquals(true, commented("#a\n  # b\n\n#c", 0, 12));
        assertEquals(false, commented("#a\nb\n#c", 0, 7));
        // a selection ending at the start of a line leaves that line out
        assertEquals(true, commented("#a\nb", 0, 3));
        // Blank lines alone give false, since at least one line with text is needed.
        assertEquals(false, commented("\n  \n", 0, 4));
    }
}
