/*
 * Labelled password field that keeps its own action listeners instead of registering them on the
 * field: they are notified when the field permanently loses focus, with the current password text
 * as the event's command string. Pressing Enter in the field therefore notifies none of them.
 */
package com.dorvilix.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JPasswordField;

public class SplusPasswordField extends SplusLabelBox implements SplusControlMethods {

JPasswordField textField;
Vector listeners = new Vector();

public SplusPasswordField(String label, char mnemonic) {
	this(label);
	this.setMnemonic(mnemonic);
	}

public SplusPasswordField(String label) {
	super(label);
	textField = new JPasswordField();
	textField.setPreferredSize(this.labelDimension);
	textField.setMinimumSize(this.labelDimension);
	textField.setMaximumSize(this.labelDimension);
	textField.addFocusListener(new FocusListener() {
		public void focusGained(FocusEvent e) { }
		public void focusLost(FocusEvent e) { 
			// Temporary focus loss, such as the window losing activation, is ignored, so switching
			// windows does not fire.
			if (!e.isTemporary())
				fireEvent(new ActionEvent(textField, ActionEvent.ACTION_PERFORMED, 
					new String(textField.getPassword()))); }
		});
	
	this.setActionControl(textField);
	}

public String getValue() {
	return new String(textField.getPassword());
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
	this.textField.setEnabled(enable);
	this.setLabelEnabled(enable);
	}

public void addActionListener(ActionListener al) {
	listeners.add(al);
	}

private void fireEvent(ActionEvent e) {
	if (listeners.size() > 0) {
		for (int i = 0; i < listeners.size(); i++) {
			// Listeners run in the order they were added; a null entry added through
			// addActionListener is skipped.
			if (listeners.get(i) != null) ((ActionListener)listeners.get(i)).actionPerformed(e);
			}
		}
	}

}
