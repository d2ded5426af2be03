/*
 * Wraps a fixed-size text field with a label and notifies its own listener list when the field
 * permanently loses focus, not when Enter is pressed. getValue returns the text with a single
 * trailing backslash removed, matching the trimming SplusFunctionInfo does when it builds call
 * text.
 */
package com.dorvilix.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JTextField;

public class SplusTextField extends SplusLabelBox implements SplusControlMethods {

    JTextField textField;
    Vector listeners = new Vector();

    public SplusTextField(String label, char mnemonic) {
        this(label);
        setMnemonic(mnemonic);
    }

    public SplusTextField(String label) {
        super(label);

        textField = new JTextField();
        textField.setPreferredSize(labelDimension);
        textField.setMinimumSize(labelDimension);
        textField.setMaximumSize(labelDimension);

        textField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent fe) {}

            public void focusLost(FocusEvent fe) {
                if(! fe.isTemporary()) {
                    // The event's command string is the field text at the moment focus left; a
                    // temporary loss, such as switching to another window, fires nothing.
                    ActionEvent ate = new ActionEvent(textField, ActionEvent.ACTION_PERFORMED, textField.getText());
                    fireEvent(ate);
                }
            }
        });

        setActionControl(textField);
    }

    public String getValue() {
        String rval = textField.getText();

        if(rval.endsWith("\\") && (! rval.endsWith("\\\\")))
            rval = rval.substring(0, rval.length() - 1);

        return rval;
    }

    public void setValue(String value) {
        textField.setText(value);
    }

    public String[] getOptionList() {
        return null;
    }

    public void setOptionList(String[] optList) {
        ;
    }

    public boolean isEnabled() {
        return textField.isEnabled();
    }

    public void setEnabled(boolean b) {
        textField.setEnabled(b);
        setLabelEnabled(b);
    }

    public void addActionListener(ActionListener l) {
        // Listeners go into this control's list rather than onto the text field, so pressing Enter
        // does not notify them.
        listeners.add(l);
    }

    private void fireEvent(ActionEvent e) {
        if(listeners.size() <= 0)
            return;

        for(int i = 0; i < listeners.size(); i++)
            if(listeners.get(i) != null)
                ((ActionListener)listeners.get(i)).actionPerformed(e);
    }
}
