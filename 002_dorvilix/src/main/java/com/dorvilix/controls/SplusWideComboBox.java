/*
 * Provides a combo box three label widths wide plus 30 pixels, fixed there by equal minimum,
 * preferred and maximum sizes; the constructors given no option list start it with one empty
 * entry.
 */
package com.dorvilix.controls;

import java.awt.Dimension;

public class SplusWideComboBox extends SplusComboBox {

    public SplusWideComboBox() {
        this("", new String[] { "" });
    }

    public SplusWideComboBox(String label) {
        this(label, new String[] { "" });
    }

    public SplusWideComboBox(String label, char mnemonic) {
        this(label, new String[] { "" });
        setMnemonic(mnemonic);
    }

    public SplusWideComboBox(String label, int mnemonic) {
        this(label, new String[] { "" });
        setMnemonic(mnemonic);
    }

    public SplusWideComboBox(String label, char mnemonic, String[] optList) {
        this(label, optList);
        setMnemonic(mnemonic);
    }

    public SplusWideComboBox(String label, int mnemonic, String[] optList) {
        this(label, optList);
        setMnemonic(mnemonic);
    }

    public SplusWideComboBox(String label, String[] optList) {
        super(label, optList);

        Dimension labelDim = SplusControlMetrics.getLabelDimension();
        // For a 100-pixel label width the box is 3 * 110 = 330 pixels wide, at the label's height.
        Dimension fullDim  = new Dimension(3 * (labelDim.width + 10), labelDim.height);
        comboBox.setMinimumSize(fullDim);
        comboBox.setMaximumSize(fullDim);
        comboBox.setPreferredSize(fullDim);
    }
}
