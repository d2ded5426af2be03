/*
 * Rewrites typed commands in S editors. A line break inserted without a selection goes to
 * indentAfterNewLine, a typed "}" goes to indentClosingBrace, and all other commands pass
 * untouched. Both paths change only the command's text, offset and length, reading the document
 * without modifying it. A BadLocationException leaves the command as it was.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultAutoIndentStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * Indents S code: a new line after an unclosed "{" or "(" gets one more tab than its line,
 * and a typed "}" at the start of a line is put at the indentation of the line with its "{".
 */
public class SplusAutoIndentStrategy extends DefaultAutoIndentStrategy {

    public void customizeDocumentCommand(IDocument d, DocumentCommand c) {
        // Any pure insertion ending in a legal line delimiter counts, so pasting "a\n" also gets
        // the indentation appended.
        if (c.length == 0 && c.text != null
                && TextUtilities.endsWith(d.getLegalLineDelimiters(), c.text) != -1)
            indentAfterNewLine(d, c);
        else if ("}".equals(c.text))
            indentClosingBrace(d, c);
    }

    private void indentAfterNewLine(IDocument d, DocumentCommand c) {
        try {
            IRegion line = d.getLineInformationOfOffset(c.offset);
            // Only the text left of the caret is inspected, so braces after the caret do not
            // affect the new line.
            String before = d.get(line.getOffset(), c.offset - line.getOffset());
            StringBuffer buf = new StringBuffer(c.text).append(getIndent(before));
            // Any positive balance adds exactly one tab: "f(g({" gives 3 but still one tab, and a
            // negative balance adds none.
            if (openCount(before) > 0)
                buf.append('\t');
            c.text = buf.toString();
        } catch (BadLocationException e) {
        }
    }

    private void indentClosingBrace(IDocument d, DocumentCommand c) {
        try {
            IRegion line = d.getLineInformationOfOffset(c.offset);
            String before = d.get(line.getOffset(), c.offset - line.getOffset());
            // Non-blank text before the caret means the "}" is typed inline, so the command is
            // left as is.
            if (before.trim().length() != 0)
                return;
            int open = findOpeningBrace(d, c.offset);
            if (open < 0)
                return;
            IRegion openLine = d.getLineInformationOfOffset(open);
            String indent = getIndent(d.get(openLine.getOffset(), openLine.getLength()));
            // The command now replaces the line's leading blanks. For example, "  \t" (3
            // characters) becomes "  }" when the "{" line starts with two spaces.
            c.offset = line.getOffset();
            c.length = before.length();
            c.text = indent + "}";
        } catch (BadLocationException e) {
        }
    }

    /** The leading blanks of the text. */
    private static String getIndent(String text) {
        int i = 0;
        while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t'))
            i++;
        return text.substring(0, i);
    }

    /** Opened minus closed "{" and "(" of one line, ignoring quoted text and comments. */
    private static int openCount(String line) {
        int count = 0;
        char quote = 0;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            // Inside quotes, a backslash skips the next character so \" does not end the string.
            // Outside quotes, # stops the scan because the rest of the line is a comment.
            if (quote != 0) {
                if (ch == '\\')
                    i++;
                else if (ch == quote)
                    quote = 0;
            } else if (ch == '"' || ch == '\'')
                quote = ch;
            else if (ch == '#')
                break;
            else if (ch == '{' || ch == '(')
                count++;
            else if (ch == '}' || ch == ')')
                count--;
        }
        return count;
    }

    /** Offset of the "{" that a "}" typed at offset closes, or -1. */
    private static int findOpeningBrace(IDocument d, int offset) throws BadLocationException {
        // Depth starts at 1 for the brace being typed; each "}" found going back adds one and each
        // "{" removes one. Going back through "{ a{}", the "}" makes 2, its "{" makes 1 and the
        // first "{" reaches 0.
        int depth = 1;
        for (int i = offset - 1; i >= 0; i--) {
            char ch = d.getChar(i);
            if (ch == '}')
                depth++;
            else if (ch == '{' && --depth == 0)
                return i;
        }
        // There is no matching "{" before the caret, so the caller leaves the "}" where it was
        // typed.
        return -1;
    }
}
