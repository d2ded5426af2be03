/*
 * Combo box listing the names of engine objects of one class, fetched by an engine query when the
 * box is built and again on each updateOptionList call.
 */
package com.dorvilix.splus;

import com.dorvilix.controls.SplusComboBox;

public class SplusObjectComboBox extends SplusComboBox {

    private String className = null;

    public SplusObjectComboBox(String s, char ch, String className) {
        this(s, className);
        setMnemonic(ch);
    }

    /**
     * Same as the char form; only the setMnemonic overload reached differs.
     */
    public SplusObjectComboBox(String s, int ch, String className) {
        this(s, className);
        setMnemonic(ch);
    }

    public SplusObjectComboBox(String s, String className) {
        super(s);
        this.className = className;
        // The list is filled during construction, so each new box queries the engine once.
        updateOptionList();
    }

    public final void updateOptionList() {
        setOptionList(getObjectsOfClass(className));
    }

    public static final String[] getObjectsOfClass(String className) {
        return getObjectsOfClass(className, true);
    }

    public static final String[] getObjectsOfClass(String className, boolean inherits) {
        // For className "lm" with inherits true, this builds the query javaGuiObjects("lm",
        // inherits = T).
        String result =
            "javaGuiObjects(\"" + className + "\", inherits = " +
            (inherits ? "T" : "F") + ")";
        String[] rtn = new String[0];

        // a failed query leaves the list empty
        try {
            rtn = SplusSystem.getEngineQueryHandler().processDataQuery(result).getStringData();
        } catch (Exception e) {
        }

        return rtn;
    }
}
