/*
 * Defines the preference keys under which the S-PLUS editor stores its token colors;
 * PreferenceConstants reuses them as color keys and derives the bold and italic keys from them by
 * suffix.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

public interface ISplusColorConstants {
    /**
     * Every key in this interface except USER_DEFINED begins with this prefix.
     */
    public static final String PREFIX = "splus_";

    /*
     * The color keys - the keys should equal the acctual color keys stoored in
     * the preferences
     */
    public static final String SPLUS_SINGLE_LINE_COMMENT = "splus_single_line_comment";

    public static final String SPLUS_KEYWORD = "splus_keyword";

    public static final String SPLUS_QUOTE_STRING = "splus_quote_string";

    public static final String SPLUS_DBL_QUOTE_STRING = "splus_dbl_quote_string";

    public static final String SPLUS_METHOD_NAME = "splus_method_name";

    public static final String SPLUS_KEYWORD_RETURN = "splus_keyword_return";

    public static final String SPLUS_OPERATOR = "splus_operator";

    public static final String SPLUS_DEFAULT = "splus_default";

    /**
     * Neither this key nor SPLUS_TYPE gets a default color in
     * PreferenceConstants.initializeDefaultValues.
     */
    public static final String SPLUS_CONSTANT = "splus_constant";

    /**
     * Lacks the prefix, and initializeDefaultValues sets no default color or style for it.
     */
    public static final String USER_DEFINED = "user_defined";

    public static final String SPLUS_TYPE = "splus_type";

    public static final String TASK_TAG = "splus_comment_task_tag";
}
