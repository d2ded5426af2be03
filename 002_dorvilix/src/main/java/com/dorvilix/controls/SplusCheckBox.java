/*
 * Wraps one JCheckBox in a left-aligned component sized to the standard full control row, and
 * exposes it through SplusControlMethods so callers read and write its state as strings. Most
 * methods forward straight to the inner check box, so its listeners, mnemonic, enabled state and
 * action command live on the check box rather than on this wrapper. The checked state is reported
 * as "T" or "F".
 */
package com.dorvilix.controls;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class SplusCheckBox extends JComponent implements SplusControlMethods {
    /**
     * Holds the real state; every delegating method reads or writes it.
     */
    JCheckBox checkBox;

    public SplusCheckBox(String label, char mnemonic) {
	this(label);
	setMnemonic(mnemonic);
    }


    public SplusCheckBox(String label, int mnemonic) {
	this(label);
	setMnemonic(mnemonic);
    }
    

    public SplusCheckBox(String label) {
        checkBox = new JCheckBox(label);
        checkBox.setSelected(false);
	Dimension labelDimension = SplusControlMetrics.getLabelDimension();
	Dimension fullDimension = SplusControlMetrics.getFullDimension();
	checkBox.setPreferredSize(new Dimension(fullDimension.width, labelDimension.height));
	add(checkBox);
	// Left alignment with HGAP spacing and no vertical gap; only the preferred and minimum sizes
	// are fixed, not the maximum.
	setLayout(new FlowLayout(FlowLayout.LEFT, SplusControlMetrics.HGAP, 0));
	setPreferredSize(fullDimension);
	setMinimumSize(fullDimension);
    }
    

    /**
     * Implements SplusControlMethods.
     */
    public String getValue() {
        if (checkBox.isSelected())
            return "T";
        else
            return "F";
    }


    /**
     * Implements SplusControlMethods.
     */
    public void setValue(String value) {
        // The match ignores case, so "t" or "true" checks the box, and any other string, including
        // an empty one, clears it. A null value throws at toUpperCase.
        String s = value.toUpperCase();
        if (s.equals("T") || s.equals("TRUE"))
            checkBox.setSelected(true);
        else
            checkBox.setSelected(false);
    }


    /**
     * Implements SplusControlMethods.
     */
    public String[] getOptionList() {
        // A check box has no options, so this returns null and setOptionList ignores its argument.
        return null;
    }


    /**
     * Implements SplusControlMethods.
     */
    public void setOptionList(String[] list) {
    }

    public String getText() {
	return checkBox.getText();
    }

    /**
     * Sets the check box text.
     */
    public void setText(String text) {
        checkBox.setText(text);
    }
    

    public int getMnemonic() {
	return checkBox.getMnemonic();
    }
    

    public void setMnemonic(char mnemonic) {
	checkBox.setMnemonic(mnemonic);
    }


    public void setMnemonic(int mnemonic) {
	checkBox.setMnemonic(mnemonic);
    }


    /**
     * Reports the inner check box's enabled flag, not this wrapper's own flag.
     */
    public boolean isEnabled() {
	return checkBox.isEnabled();
    }
    
    
    public void setEnabled(boolean enabled) {
	checkBox.setEnabled(enabled);
    }
    
    
    public void addActionListener(ActionListener listener) {
	checkBox.addActionListener(listener);
    }
    
    
    public void addChangeListener(ChangeListener listener) {
	checkBox.addChangeListener(listener);
    }
    

    public void addItemListener(ItemListener listener) {
	checkBox.addItemListener(listener);
    }
    
    
    public String getActionCommand() {
	return checkBox.getActionCommand();
    }
    
    
    public void setActionCommand(String command) {
	checkBox.setActionCommand(command);
    }
    

    public boolean isSelected() {
	return checkBox.isSelected();
    }
 
}
