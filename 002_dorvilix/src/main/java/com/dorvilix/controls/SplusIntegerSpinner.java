/*
 * Edits an integer in a text field paired with a vertical scroll bar whose arrows step the number
 * up or down by a fixed increment, clamped to the configured range. All constructors funnel into
 * the four-argument one, which builds the field, bar and a fixed-size panel, then hands the panel
 * to the inherited label box for layout. The scroll listener keeps the last bar position, so each
 * adjustment becomes a step difference applied to whatever number the field currently shows.
 */
package com.dorvilix.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

public class SplusIntegerSpinner extends SplusLabelBox implements SplusControlMethods {

JTextField textField;
JScrollBar scrollBar;
int minValue;
int maxValue;
int incrementValue;
int numSteps;
int lastStepValue;

static int SCROLL_WIDTH = 15;

public SplusIntegerSpinner(String label) {
	this(label, 0, 100, 1);
	}

public SplusIntegerSpinner(String label, char mnemonic) {
	this(label, 0, 100, 1);
	this.setMnemonic(mnemonic);
	}

public SplusIntegerSpinner(String label, int mnemonic) {
	this(label, 0, 100, 1);
	this.setMnemonic(mnemonic);
	}

public SplusIntegerSpinner(String label, int mnemonic, int min, int max, int incr) {
	this(label, min, max, incr);
	this.setMnemonic(mnemonic);
	}

public SplusIntegerSpinner(String label, char mnemonic, int min, int max, int incr) {
	this(label, min, max, incr);
	this.setMnemonic(mnemonic);
	}

public SplusIntegerSpinner(String label, int min, int max, int incr) {
	super(label);
	minValue = min;
	maxValue = max;
   incrementValue = incr;
	// incr must be nonzero or this throws ArithmeticException; integer division drops a partial
	// last step, so 0..10 by 3 gives 3 steps.
	numSteps = ((maxValue - minValue) / incrementValue);
	lastStepValue = numSteps;
	
	textField = new JTextField();
	textField.setPreferredSize(new Dimension(labelDimension.width - SCROLL_WIDTH, labelDimension.height));
	textField.setText(new Integer(minValue).toString());
		
	// The bar's value starts at its maximum, numSteps, which is the bottom of a vertical bar, so
	// moving it up lowers the value and raises the number.
	scrollBar = new JScrollBar(JScrollBar.VERTICAL, lastStepValue, 0, 0, numSteps);
	scrollBar.setPreferredSize(new Dimension(SCROLL_WIDTH, labelDimension.height));
	scrollBar.addAdjustmentListener(new ScrollListener());
	
	JPanel actionControl = new JPanel();
	actionControl.setLayout(new BorderLayout(0, 0));
	actionControl.add(textField, BorderLayout.CENTER);
	actionControl.add(scrollBar, BorderLayout.EAST);
	actionControl.setPreferredSize(labelDimension);
	actionControl.setMinimumSize(labelDimension);
	actionControl.setMaximumSize(labelDimension);
	
	this.setActionControl(actionControl);
	
	// Called after setActionControl, which pointed the label at the whole panel, so the mnemonic
	// now focuses the text field itself.
	this.setLabelFor(textField);
	}

private class ScrollListener implements AdjustmentListener {
	public void adjustmentValueChanged(AdjustmentEvent e) {
		int value;
		try { 
			value = Integer.valueOf(textField.getText()).intValue();
		} catch (NumberFormatException nfe) {
			value = minValue;
			}
		// Example with 0..100 by 1: the bar starts at 100, one click up reports 99, so text "0"
		// becomes 0 + (100 - 99) * 1 = 1.
		value += ((lastStepValue - e.getValue()) * incrementValue);
		value = Math.min(value, maxValue);
		value = Math.max(value, minValue);
		textField.setText(new Integer(value).toString());
		lastStepValue = e.getValue();
		}
	}

private class TextListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		setValue(textField.getText());
		}
	}

public String getValue() {
	return textField.getText();
	}

public void setValue(String value) {
	textField.setText(value);
	}

public String[] getOptionList() {
	return null;
	}

public void setOptionList(String[] choices) {
	}

public boolean isEnabled() {
	return textField.isEnabled();
	}

public void setEnabled(boolean enable) {
	textField.setEnabled(enable);
	scrollBar.setEnabled(enable);
	this.setLabelEnabled(enable);
	}

public void addActionListener(ActionListener al) {
	textField.addActionListener(al);
	}

}
