/*
 * Runs SplusCodeScanner over small snippets and compares each non-whitespace token's text and
 * color key with an expected list. The store is created here, so the test sets preferences
 * directly and delivers them with a hand-built PropertyChangeEvent.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import static org.junit.Assert.assertEquals;

import com.dorvilix.splus.eclipse.editors.spluseditor.util.IColorManager;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.ISplusColorConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class SplusCodeScannerTest {

    /**
     * Returns no colors, which is enough for tokens to be built and compared without a display.
     */
    private static final IColorManager NO_COLORS = new IColorManager() {
        public Color getColor(String key) {
            return null;
        }

        public Color getColor(RGB rgb) {
            return null;
        }

        public void dispose() {
        }
    };

    private final PreferenceStore store = new PreferenceStore();

    /** "text=key" for each token that is not whitespace. */
    private List scan(SplusCodeScanner scanner, String code) {
        // Listed in the same order as the scanner's properties; a token matching none of these
        // keys is left out of the result.
        String[] keys = { ISplusColorConstants.SPLUS_DEFAULT, ISplusColorConstants.SPLUS_KEYWORD,
                ISplusColorConstants.SPLUS_KEYWORD_RETURN, ISplusColorConstants.SPLUS_OPERATOR,
                ISplusColorConstants.SPLUS_CONSTANT, ISplusColorConstants.SPLUS_TYPE,
                ISplusColorConstants.SPLUS_METHOD_NAME, ISplusColorConstants.USER_DEFINED };
        scanner.setRange(new Document(code), 0, code.length());
        List out = new ArrayList();
        for (IToken t = scanner.nextToken(); !t.isEOF(); t = scanner.nextToken()) {
            String text = code.substring(scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength());
            if (t.isWhitespace())
                continue;
            // Tokens are compared by identity, which relies on getToken returning the same
            // instance for a key on each call.
            for (int i = 0; i < keys.length; i++)
                if (t == scanner.getToken(keys[i]))
                    out.add(text + "=" + keys[i]);
        }
        return out;
    }

    @Test
    public void wordsCallsNumbersAndOperators() {
        SplusCodeScanner scanner = new SplusCodeScanner(NO_COLORS, store);
        // Covers every rule: "if" before " (" stays a keyword, and "myif(" is a call although it
        // contains "if". "return(" stays return, "2" is a number and "<-" an operator run, while
        // "(" and ")" fall to the default.
        List tokens = scan(scanner, "if (x) y <- myif(2) else return(TRUE)");
        assertEquals("[if=splus_keyword, (=splus_default, x=splus_default, )=splus_default, "
                + "y=splus_default, <-=splus_operator, myif=splus_method_name, (=splus_default, "
                + "2=splus_constant, )=splus_default, else=splus_keyword, "
                + "return=splus_keyword_return, (=splus_default, TRUE=splus_constant, )=splus_default]",
                tokens.toString());
    }

    @Test
    public void userTokensFollowThePreference() {
        SplusCodeScanner scanner = new SplusCodeScanner(NO_COLORS, store);
        // Before the preference is set, "mine" is an ordinary word.
        assertEquals("[mine=splus_default]", scan(scanner, "mine").toString());

        store.setValue("editorCustomHighlightedText", "other,mine");
        // The event is passed in by hand, since nothing in this test forwards store changes to the
        // scanner.
        PropertyChangeEvent event = new PropertyChangeEvent(store, "editorCustomHighlightedText", "", "other,mine");
        assertEquals(true, scanner.affectsBehavior(event));
        scanner.adaptToPreferenceChange(event);
        // After the rebuild, "mine" takes the user color while "mined" stays default, because the
        // word rule matches whole words only.
        assertEquals("[mine=user_defined, mined=splus_default]", scan(scanner, "mine mined").toString());
    }
}
