/*
 * Wraps a single radio button as a full-width control whose value is "T" when selected and "F"
 * otherwise. Unlike the label-box controls it has no separate label: the text, mnemonic, listener
 * and action-command methods all forward to the inner button. No ButtonGroup is created here, so
 * selecting one instance does not clear others unless callers group them through
 * getAbstractButton.
 */
package com.dorvilix.controls;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeListener;

public class SplusRadioButton extends JComponent implements SplusControlMethods {

JRadioButton radioButton;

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
	radioButton = new JRadioButton(label);
	radioButton.setSelected(false);
    Dimension labelDimension = SplusControlMetrics.getLabelDimension();
    Dimension fullDimension = SplusControlMetrics.getFullDimension();
	// The button spans the full control width at one label row's height, while the component
	// reserves the full dimension.
	radioButton.setPreferredSize(new Dimension(fullDimension.width, labelDimension.height));
	this.add(radioButton);
	this.setLayout(new FlowLayout(FlowLayout.LEFT, SplusControlMetrics.HGAP, 0));
	
	this.setPreferredSize(fullDimension);
	this.setMinimumSize(fullDimension);
	}

public String getValue() {
	if (radioButton.isSelected()) return "T";
	else return "F";
	}

public void setValue(String value) {
	// Case is ignored, so "t", "True" and "TRUE" select; any other text deselects, and null throws
	// when uppercased.
	String v = value.toUpperCase();
	if (v.equals("T") || v.equals("TRUE")) radioButton.setSelected(true);
	else radioButton.setSelected(false);
	}

public String[] getOptionList() {
	return null;
	}

public void setOptionList(String[] choices) {
	}

public String getText() {
    return radioButton.getText();
    }

public void setText(String text) {
    radioButton.setText(text);
    }

public int getMnemonic() {
    return radioButton.getMnemonic();
    }

public void setMnemonic(int c) {
    radioButton.setMnemonic(c);
    }

public void setMnemonic(char c) {
    radioButton.setMnemonic(c);
    }

public boolean isEnabled() {
    return this.radioButton.isEnabled();
    }

/**
 * Only the button is toggled; the component itself keeps its own enabled flag.
 */
public void setEnabled(boolean enable) {
	this.radioButton.setEnabled(enable);
	}

public void addActionListener(ActionListener a) {
	this.radioButton.addActionListener(a);
	}

public void addChangeListener(ChangeListener c) {
    radioButton.addChangeListener(c);
    }

public void addItemListener(ItemListener i) {
    radioButton.addItemListener(i);
    }

public String getActionCommand() {
    return radioButton.getActionCommand();
    }

public void setActionCommand(String ac) {
    radioButton.setActionCommand(ac);
    }

public boolean isSelected() {
    return radioButton.isSelected();
    }

/**
 * Exposes the wrapped button for AbstractButton features this class does not forward.
 */
public AbstractButton getAbstractButton() {
    return radioButton;
    }

}
