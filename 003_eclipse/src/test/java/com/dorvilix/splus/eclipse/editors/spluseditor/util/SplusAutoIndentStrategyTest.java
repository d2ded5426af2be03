/*
 * Feeds single typed commands to SplusAutoIndentStrategy and checks the rewritten command's text,
 * offset and length.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.junit.Test;

public class SplusAutoIndentStrategyTest {

    private DocumentCommand typed(Document doc, int offset, String text) {
        // DocumentCommand's constructor is protected, hence the empty anonymous subclass.
        DocumentCommand c = new DocumentCommand() {
        };
        c.offset = offset;
        c.length = 0;
        c.text = text;
        c.doit = true;
        new SplusAutoIndentStrategy().customizeDocumentCommand(doc, c);
        return c;
    }

    @Test
    public void newLineAfterAnOpenBraceIndentsOneMore() {
        String code = "  f <- function(x) {";
        // The two-space indent is copied, and one tab is added for the open "{".
        assertEquals("\n  \t", typed(new Document(code), code.length(), "\n").text);
        String closed = "  g(\"{\") # {";
        // The "{" inside quotes and the one after # are ignored, so no tab is added.
        assertEquals("\n  ", typed(new Document(closed), closed.length(), "\n").text);
    }

    @Test
    public void closingBraceGoesBackToItsOpeningLine() {
        String code = "  f <- function(x) {\n  \tx\n  \t";
        DocumentCommand c = typed(new Document(code), code.length(), "}");
        assertEquals("  }", c.text);
        // The command now starts at the line start and replaces its 3 blanks "  \t".
        assertEquals(code.length() - 3, c.offset);
        assertEquals(3, c.length);
    }
}
