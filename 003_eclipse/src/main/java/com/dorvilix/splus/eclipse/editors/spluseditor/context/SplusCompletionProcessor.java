/*
 * Offers content assist for S code through a helper obtained from the plugin's current connection.
 * Completion takes the name part left of the caret from getWordSoFar and asks the helper for
 * matching function names. Context information is computed only when the caret follows "(", and
 * then asks the helper for that function's argument list. Without a DefaultConnection, or with no
 * name, both return empty arrays.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.intellisense.SplusIntelliSenseHelper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.widgets.Shell;

/**
 * Completes function names from the engine's function list and shows a function's arguments
 * after "(".
 */
public class SplusCompletionProcessor implements IContentAssistProcessor {

    /**
     * One shared detector decides which characters belong to a name; the tests show that '.'
     * counts and '_' does not.
     */
    private static final SplusWordDetector WORDS = new SplusWordDetector();

    /** The assistant is set up by configure and by the caller; the processor keeps nothing of it. */
    public SplusCompletionProcessor(ContentAssistant assistant) {
    }

    /** Settings shared by the editor's and the console's assistant. */
    public static void configure(ContentAssistant assistant, IPreferenceStore store) {
        // A lone proposal is inserted at once, without showing the list.
        assistant.enableAutoInsert(true);
        assistant.setInformationControlCreator(new IInformationControlCreator() {
            public IInformationControl createInformationControl(Shell parent) {
                return new DefaultInformationControl(parent);
            }
        });
    }

    /**
     * The name part left of offset, e.g. "is.na" for "x <- is.na" with the caret at the end, or ""
     * when it has fewer than minLength characters.
     */
    public String getWordSoFar(ITextViewer viewer, int offset, int minLength) {
        IDocument doc = viewer.getDocument();
        int start = offset;
        try {
            // Walks left from the caret while the character is a name part. For "x <- is.na" at
            // offset 10, it stops at the blank at index 4, so start is 5 and the word is "is.na".
            while (start > 0 && WORDS.isWordPart(doc.getChar(start - 1)))
                start--;
            String word = doc.get(start, offset - start);
            // A name shorter than minLength counts as no word, so callers need not check the
            // length themselves.
            return word.length() >= minLength ? word : "";
        } catch (BadLocationException e) {
            return "";
        }
    }

    private static SplusIntelliSenseHelper getHelper() {
        NoConnection con = SplusEditorPlugin.getDefault().getConnection();
        // Only a DefaultConnection yields a helper; any other connection means no assistance.
        if (!(con instanceof DefaultConnection))
            return null;
        return SplusEditorPlugin.getDefault().getSplusIntelliSenseHelper((DefaultConnection) con);
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        String prefix = getWordSoFar(viewer, offset, 1);
        SplusIntelliSenseHelper helper = getHelper();
        // With no name left of the caret, for example right after a blank or "(", nothing is
        // proposed.
        if (prefix.length() == 0 || helper == null)
            return new ICompletionProposal[0];
        List names = helper.getFunctionList(prefix);
        ICompletionProposal[] result = new ICompletionProposal[names.size()];
        int i = 0;
        for (Iterator it = names.iterator(); it.hasNext(); i++) {
            String name = (String) it.next();
            // Each proposal replaces the typed prefix with the whole name and puts the caret after
            // it. For example, prefix "is.n" at offset 9 replaces 4 characters starting at offset
            // 5.
            result[i] = new CompletionProposal(name, offset - prefix.length(), prefix.length(),
                    name.length());
        }
        return result;
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        // The function whose "(" is just left of the caret.
        String name = "";
        try {
            // Only a "(" directly left of the caret counts, and the name is read from the offset
            // before it, e.g. "mean(" at offset 5 gives "mean".
            if (offset > 0 && viewer.getDocument().getChar(offset - 1) == '(')
                name = getWordSoFar(viewer, offset - 1, 1);
        } catch (BadLocationException e) {
        }
        SplusIntelliSenseHelper helper = getHelper();
        // A null argument list from the helper, like no name or no helper, yields no context
        // information.
        String args = (name.length() == 0 || helper == null) ? null : helper.getFunctionArgList(name);
        if (args == null)
            return new IContextInformation[0];
        return new IContextInformation[] { new ContextInformation(name, args) };
    }

    public char[] getCompletionProposalAutoActivationCharacters() {
        // Null means no character opens the proposal list while typing.
        return null;
    }

    public char[] getContextInformationAutoActivationCharacters() {
        // Typing "(" asks for the argument list of the function before it.
        return new char[] { '(' };
    }

    public String getErrorMessage() {
        return null;
    }

    public IContextInformationValidator getContextInformationValidator() {
        return new ContextInformationValidator(this);
    }
}
