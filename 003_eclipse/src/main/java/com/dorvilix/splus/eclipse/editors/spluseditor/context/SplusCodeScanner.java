/*
 * Colors S code for the editor by running a chain of rules over each partition: whitespace, then
 * called-function names, numbers, listed words and runs of operator characters. Anything no rule
 * claims falls to the default token. createRules builds the chain from the static word tables plus
 * the comma-separated user tokens read from the preference store. It shares one set of listed
 * words with MethodNameRule, so a keyword or user token before "(" keeps its own color. A change
 * to the user-token preference makes adaptToPreferenceChange rebuild the whole chain, and other
 * changes go to the base class.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.editors.spluseditor.util.IColorManager;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.ISplusColorConstants;
import com.dorvilix.splus.eclipse.preferences.SplusEditorPreferencePage;
import com.dorvilix.splus.eclipse.preferences.SplusPreferencePage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 * Scanner for S code: keywords, return, constants, types, the user's tokens, names of called
 * functions, numbers and operators.
 */
public class SplusCodeScanner extends AbstractSplusScanner {

    private static final String[] KEYWORDS = { "if", "else", "for", "while", "repeat", "break",
            "next", "function", "in", "switch" };
    private static final String[] CONSTANTS = { "TRUE", "FALSE", "T", "F", "NULL", "NA", "Inf",
            "NaN" };
    private static final String[] TYPES = { "character", "numeric", "integer", "logical",
            "complex", "list", "vector", "matrix", "array", "factor", "data.frame" };
    private static final String OPERATOR_CHARS = "+-*/^<>=!&|~$@:?%";

    private static final String[] PROPERTIES = { ISplusColorConstants.SPLUS_DEFAULT,
            ISplusColorConstants.SPLUS_KEYWORD, ISplusColorConstants.SPLUS_KEYWORD_RETURN,
            ISplusColorConstants.SPLUS_OPERATOR, ISplusColorConstants.SPLUS_CONSTANT,
            ISplusColorConstants.SPLUS_TYPE, ISplusColorConstants.SPLUS_METHOD_NAME,
            ISplusColorConstants.USER_DEFINED };

    /** Reads the editors' shared store, where the editor preference page keeps colors and tokens. */
    public SplusCodeScanner(IColorManager manager) {
        this(manager, EditorsPlugin.getDefault().getPreferenceStore());
    }

    public SplusCodeScanner(IColorManager manager, IPreferenceStore store) {
        super(manager, store);
        initialize();
    }

    protected String[] getTokenProperties() {
        return PROPERTIES;
    }

    /**
     * Rule order matters because the first rule that returns a token wins. MethodNameRule must run
     * before the word rule, or "myif(" would be taken as a plain word.
     */
    protected List createRules() {
        List rules = new ArrayList();
        rules.add(new WhitespaceRule(new SplusWhitespaceDetector()));

        // Whole words are consumed, so a listed word inside a longer name is not colored.
        WordRule words = new WordRule(new SplusWordDetector(),
                getToken(ISplusColorConstants.SPLUS_DEFAULT));
        // Collects every listed word of any category, so MethodNameRule leaves "if (" or "return("
        // to the word rule instead of treating them as calls.
        Set listed = new HashSet();
        // addWord maps each word to a token, so a word given twice keeps the token of the later
        // call. User tokens come last and can therefore override a keyword, type or constant.
        addWords(words, listed, KEYWORDS, ISplusColorConstants.SPLUS_KEYWORD);
        addWords(words, listed, TYPES, ISplusColorConstants.SPLUS_TYPE);
        addWords(words, listed, CONSTANTS, ISplusColorConstants.SPLUS_CONSTANT);
        addWords(words, listed, new String[] { "return" }, ISplusColorConstants.SPLUS_KEYWORD_RETURN);
        // User tokens are read from the store only while the rules are built, which is why a
        // change to this preference needs the rebuild in adaptToPreferenceChange.
        addWords(words, listed, SplusPreferencePage.convertFromCommaSepList(getPreferenceStore()
                .getString(SplusEditorPreferencePage.P_CUSTOM_HIGHLIGHTED_TEXT)),
                ISplusColorConstants.USER_DEFINED);

        rules.add(new MethodNameRule(getToken(ISplusColorConstants.SPLUS_METHOD_NAME), listed));
        rules.add(new NumberRule(getToken(ISplusColorConstants.SPLUS_CONSTANT)));
        rules.add(words);
        rules.add(new OperatorRule(getToken(ISplusColorConstants.SPLUS_OPERATOR)));
        // Characters that no rule claims, such as "(" or ")", come back one at a time as the
        // default token.
        setDefaultReturnToken(getToken(ISplusColorConstants.SPLUS_DEFAULT));
        return rules;
    }

    private void addWords(WordRule rule, Set listed, String[] words, String key) {
        for (int i = 0; i < words.length; i++) {
            rule.addWord(words[i].trim(), getToken(key));
            listed.add(words[i].trim());
        }
    }

    /**
     * Adds the user-token key to the keys the base class reacts to, so editing that list counts as
     * a change affecting this scanner.
     */
    public boolean affectsBehavior(PropertyChangeEvent event) {
        return super.affectsBehavior(event)
                || SplusEditorPreferencePage.P_CUSTOM_HIGHLIGHTED_TEXT.equals(event.getProperty());
    }

    /**
     * A user-token change replaces every rule with a freshly built set that rereads the store, and
     * any other property is handed to the base class.
     */
    public void adaptToPreferenceChange(PropertyChangeEvent event) {
        if (SplusEditorPreferencePage.P_CUSTOM_HIGHLIGHTED_TEXT.equals(event.getProperty())) {
            List rules = createRules();
            setRules((IRule[]) rules.toArray(new IRule[rules.size()]));
        } else {
            super.adaptToPreferenceChange(event);
        }
    }

    /**
     * A name followed, possibly after blanks, by "(": the name of a called function. Listed words
     * (e.g. "if" or "return") are left to the word rule.
     */
    private static class MethodNameRule implements IRule {
        private final SplusWordDetector fDetector = new SplusWordDetector();
        private final IToken fToken;
        private final Set fListed;

        MethodNameRule(IToken token, Set listed) {
            fToken = token;
            fListed = listed;
        }

        public IToken evaluate(ICharacterScanner scanner) {
            // A name may not start with a digit here, so in "2x(" the number rule gets to read the
            // "2".
            int c = scanner.read();
            if (c == ICharacterScanner.EOF || !fDetector.isWordStart((char) c)
                    || Character.isDigit((char) c)) {
                scanner.unread();
                return Token.UNDEFINED;
            }
            StringBuffer word = new StringBuffer().append((char) c);
            while ((c = scanner.read()) != ICharacterScanner.EOF && fDetector.isWordPart((char) c))
                word.append((char) c);
            // read counts every character taken from the scanner: the name plus the one that ended
            // it, which may be EOF. For example, "myif(" gives word "myif" and read 5.
            int read = word.length() + 1;
            // Blanks between the name and "(" are read and counted, so "f (x)" is still a call.
            while (c == ' ' || c == '\t') {
                c = scanner.read();
                read++;
            }
            // A listed word before "(" is refused so that the word rule colors it, e.g. "if (" or
            // "return(".
            boolean call = c == '(' && !fListed.contains(word.toString());
            // Only the name is taken; the blanks and "(" are given back.
            int unread = call ? read - word.length() : read;
            // For a call this unreads read minus the name length, e.g. 5 - 4 = 1 for "myif(", so
            // the token is just "myif". Otherwise everything is unread and the scanner is back
            // where it started, as a rule returning UNDEFINED must leave it.
            for (int i = 0; i < unread; i++)
                scanner.unread();
            return call ? fToken : Token.UNDEFINED;
        }
    }

    /** A run of operator characters, e.g. "<-" or "%in%" read as "%", "in", "%". */
    private static class OperatorRule implements IRule {
        private final IToken fToken;

        OperatorRule(IToken token) {
            fToken = token;
        }

        public IToken evaluate(ICharacterScanner scanner) {
            int count = 0;
            int c;
            // The character that stops the loop, or EOF, is read too, and the single unread below
            // gives it back. For example, "<-x" counts 2 and the token is "<-".
            while ((c = scanner.read()) != ICharacterScanner.EOF && OPERATOR_CHARS.indexOf(c) >= 0)
                count++;
            scanner.unread();
            return count > 0 ? fToken : Token.UNDEFINED;
        }
    }
}
