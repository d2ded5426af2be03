/*
 * Names the editor's preference keys and seeds their default values. initializeDefaultValues puts
 * three groups of defaults into the store it is given: the base text editor defaults, an RGB color
 * with derived bold and italic flags for each token key, and the folding switch. It then writes
 * the bracket-matching and print-margin defaults into the shared editors plug-in store instead.
 * Only defaults are set, so values the user has saved keep priority. getPreferenceStore hands out
 * the S-PLUS plug-in's own store.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;

/**
 * Constant definitions for plug-in preferences
 */

public class PreferenceConstants {

    /** Matching brackets preference */
    public static final String EDITOR_MATCHING_BRACKETS = "matchingBrackets";

    /**
     * This key and the other bracket and print-margin keys get their defaults in the editors
     * plug-in store, not in the store passed to initializeDefaultValues.
     */
    public static final String EDITOR_MATCHING_BRACKETS_COLOR = "matchingBracketsColor";

    /**
     * Neither current-line key gets a default in this class.
     */
    public static final String EDITOR_CURRENT_LINE = "currentLine";

    public static final String EDITOR_CURRENT_LINE_COLOR = "currentLineColor";

    public static final String EDITOR_PRINT_MARGIN = "printMargin";

    public static final String EDITOR_PRINT_MARGIN_COLOR = "printMarginColor";

    public static final String EDITOR_PRINT_MARGIN_COLUMN = "printMarginColumn";

    // the text editor setting for using folding
    public static final String EDITOR_FOLDING_ENABLED = "editor_folding_enabled";

    // editor color keys
    public static final String EDITOR_SINGLE_LINE_COMMENT_COLOR = ISplusColorConstants.SPLUS_SINGLE_LINE_COMMENT;

    /**
     * Each color key is the same string as its ISplusColorConstants key, so color lookups and
     * these defaults meet on one preference name.
     */
    public static final String EDITOR_DEFAULT_COLOR = ISplusColorConstants.SPLUS_DEFAULT;

    public static final String EDITOR_KEYWORD_COLOR = ISplusColorConstants.SPLUS_KEYWORD;

    public static final String EDITOR_USER_DEF_COLOR = ISplusColorConstants.USER_DEFINED;

    public static final String EDITOR_RETURN_COLOR = ISplusColorConstants.SPLUS_KEYWORD_RETURN;

    public static final String EDITOR_METHOD_COLOR = ISplusColorConstants.SPLUS_METHOD_NAME;

    public static final String EDITOR_OPERATOR_COLOR = ISplusColorConstants.SPLUS_OPERATOR;

    public static final String EDITOR_DBL_QUOTE_STRING_COLOR = ISplusColorConstants.SPLUS_DBL_QUOTE_STRING;

    public static final String EDITOR_QUOTE_STRING_COLOR = ISplusColorConstants.SPLUS_QUOTE_STRING;

    public static final String EDITOR_TASK_TAG_COLOR = ISplusColorConstants.TASK_TAG;

    /**
     * The constructor is private, so the class serves only as a holder of static members.
     */
    private PreferenceConstants() {
    }

    /**
     * Sets the bold and italic preferences of the given preference key to the
     * given values.
     * 
     * @param store
     *            the preference store
     * @param colorKey
     *            the color key
     * @param bold
     *            the bold preference
     * @param italic
     *            the italic preference
     */
    public static void setBoldItalic(IPreferenceStore store, String colorKey,
            boolean bold, boolean italic) {
        // The style keys are derived by suffix: for SPLUS_KEYWORD with bold true, this sets
        // splus_keyword_bold to true and splus_keyword_italic to false. Only defaults change, so a
        // saved user choice still wins.
        store.setDefault(colorKey + "_bold", bold);
        store.setDefault(colorKey + "_italic", italic);
    }

    /**
     * Every write here is a setDefault, so calling it again only reasserts the same defaults and
     * never overwrites values the user saved.
     */
    public static void initializeDefaultValues(IPreferenceStore store) {

        // The base decorated-editor defaults go into the same store first, so the store also
        // answers the standard text editor keys.
        AbstractDecoratedTextEditorPreferenceConstants
                .initializeDefaultValues(store);

        // single line comment color (green)
        PreferenceConverter.setDefault(store, EDITOR_SINGLE_LINE_COMMENT_COLOR,
                new RGB(63, 127, 95));
        setBoldItalic(store, EDITOR_SINGLE_LINE_COMMENT_COLOR, false, false);

        // keyword color (purple)
        PreferenceConverter.setDefault(store, EDITOR_KEYWORD_COLOR, new RGB(
                127, 0, 85));
        // Keywords are bold. The return keyword gets the same RGB and is also bold, so the two
        // look alike until the user changes one.
        setBoldItalic(store, EDITOR_KEYWORD_COLOR, true, false);

        // quote string color (blue)
        PreferenceConverter.setDefault(store, EDITOR_QUOTE_STRING_COLOR,
                new RGB(42, 0, 255));
        // Single- and double-quoted strings share the same blue and plain style by default.
        setBoldItalic(store, EDITOR_QUOTE_STRING_COLOR, false, false);

        // double quote string color (blue)
        PreferenceConverter.setDefault(store, EDITOR_DBL_QUOTE_STRING_COLOR,
                new RGB(42, 0, 255));
        setBoldItalic(store, EDITOR_DBL_QUOTE_STRING_COLOR, false, false);

        // default color (black)
        PreferenceConverter.setDefault(store, EDITOR_DEFAULT_COLOR, new RGB(0,
                0, 0));
        // Default text, method names and operators all start as plain black; only their separate
        // keys let the user tell them apart.
        setBoldItalic(store, EDITOR_DEFAULT_COLOR, false, false);

        // method color (black)
        PreferenceConverter.setDefault(store, EDITOR_METHOD_COLOR, new RGB(0,
                0, 0));
        setBoldItalic(store, EDITOR_METHOD_COLOR, false, false);

        // return color (purple)
        PreferenceConverter.setDefault(store, EDITOR_RETURN_COLOR, new RGB(127,
                0, 85));
        setBoldItalic(store, EDITOR_RETURN_COLOR, true, false);

        // operator color (black)
        PreferenceConverter.setDefault(store, EDITOR_OPERATOR_COLOR, new RGB(0,
                0, 0));
        setBoldItalic(store, EDITOR_OPERATOR_COLOR, false, false);

        // Comment task tag color, (blue)
        PreferenceConverter.setDefault(store, EDITOR_TASK_TAG_COLOR, new RGB(
                127, 159, 191));
        // Task tags stand out from the plain comment style by being bold.
        setBoldItalic(store, EDITOR_TASK_TAG_COLOR, true, false);

        // the setting for using folding
        store.setDefault(EDITOR_FOLDING_ENABLED, true);

        // bracket matching (light gray) and print margin defaults in the
        // shared editors preference store
        IPreferenceStore tmpPrefStore = org.eclipse.ui.internal.editors.text.EditorsPlugin
                .getDefault().getPreferenceStore();
        // These defaults go into the store of the editors plug-in, reached through its internal
        // class, rather than into the store argument.
        tmpPrefStore
                .setDefault(
                        EDITOR_MATCHING_BRACKETS,
                        true);

        PreferenceConverter
                .setDefault(
                        tmpPrefStore,
                        EDITOR_MATCHING_BRACKETS_COLOR,
                        new RGB(192, 192, 192));
        // The print margin is off by default; if the user turns it on, it sits at column 80.
        tmpPrefStore
                .setDefault(
                        EDITOR_PRINT_MARGIN,
                        false);
        tmpPrefStore
                .setDefault(
                        EDITOR_PRINT_MARGIN_COLUMN,
                        80);
        PreferenceConverter
                .setDefault(
                        tmpPrefStore,
                        EDITOR_PRINT_MARGIN_COLOR,
                        new RGB(176, 180, 185));
    }

    /**
     * Looks the store up through the plug-in singleton on every call instead of caching it.
     */
    public static IPreferenceStore getPreferenceStore() {
        return com.dorvilix.splus.eclipse.SplusEditorPlugin.getDefault()
                .getPreferenceStore();
    }

}
