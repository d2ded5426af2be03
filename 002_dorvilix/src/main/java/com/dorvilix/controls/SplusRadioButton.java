package com.dorvilix.controls;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeListener;

/**
 * Single radio button filling one full-width row, with the value "T" or "F". It belongs to no
 * button group, so no other button deselects it.
 */
public class SplusRadioButton extends JComponent implements SplusControlMethods {

JRadioButton checkBox;

public SplusRadioButton(String label, char mnemonic) {
	this(label);
	this.setMnemonic(mnemonic);
	}

public SplusRadioButton(String label, int mnemonic) {
	this(label);
	this.setMnemonic(mnemonic);
	}

public SplusRadioButton(String label) {
	super();
	checkBox = new JRadioButton(label);
	checkBox.setSelected(false);
    Dimension labelDimension = SplusControlMetrics.getLabelDimension();
    Dimension fullDimension = SplusControlMetrics.getFullDimension();
	// The button spans the full width but only one label height.
	checkBox.setPreferredSize(new Dimension(fullDimension.width, labelDimension.height));
	this.add(checkBox);
	this.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
	
	this.setPreferredSize(fullDimension);
	this.setMinimumSize(fullDimension);
	}

public String getValue() {
	if (checkBox.isSelected()) return "T";
	else return "F";
	}

public void setValue(String value) {
	String v = value.toUpperCase();
	// Case is ignored. Anything other than "T" or "TRUE" clears the button, and a null value
	// throws.
	if (v.equals("T") || v.equals("TRUE")) checkBox.setSelected(true);
	else checkBox.setSelected(false);
	}

public String[] getOptionList() {
	return null;
	}

public void setOptionList(String[] choices) {
	}

public String getText() {
    return checkBox.getText();
    }

public void setText(String text) {
    checkBox.setText(text);
    }

public int getMnemonic() {
    return checkBox.getMnemonic();
    }

public void setMnemonic(int c) {
    checkBox.setMnemonic(c);
    }

public void setMnemonic(char c) {
    checkBox.setMnemonic(c);
    }

public boolean isEnabled() {
    return this.checkBox.isEnabled();
    }

public void setEnabled(boolean enable) {
	this.checkBox.setEnabled(enable);
	}

public void addActionListener(ActionListener a) {
	this.checkBox.addActionListener(a);
	}

public void addChangeListener(ChangeListener c) {
    checkBox.addChangeListener(c);
    }

public void addItemListener(ItemListener i) {
    checkBox.addItemListener(i);
    }

public String getActionCommand() {
    return checkBox.getActionCommand();
    }

public void setActionCommand(String ac) {
    checkBox.setActionCommand(ac);
    }

public boolean isSelected() {
    return checkBox.isSelected();
    }

public AbstractButton getAbstractButton() {
    return checkBox;
    }

}
