/*
 * Labelled set of mutually exclusive radio buttons, one per option, stacked in a single column;
 * the first option starts selected. The value is the text of the selected button, so the option
 * texts double as the values read and written. isEnabled and getActionCommand read only the first
 * button.
 */
package com.dorvilix.controls;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SplusRadioButtonGroup extends SplusLabelBox implements SplusControlMethods {

int listSize;
JRadioButton[] buttonList;
ButtonGroup buttonGroup;
JPanel buttonPanel;


public SplusRadioButtonGroup(String label, char mnemonic, String[] options) {
	this(label, options);
	this.setMnemonic(mnemonic);
	}

public SplusRadioButtonGroup(String label, int mnemonic, String[] options) {
	this(label, options);
	this.setMnemonic(mnemonic);
	}

public SplusRadioButtonGroup(String label, String[] options) {
	super(label);
    // options must be non-empty, since the first button is given to setLabelFor below.
    listSize = options.length;
    buttonList = new JRadioButton[listSize];
    buttonGroup = new ButtonGroup();
    for (int i = 0; i < listSize; i++) {
        buttonList[i] = new JRadioButton(options[i], (i == 0));
        buttonList[i].setPreferredSize(labelDimension);
        buttonGroup.add(buttonList[i]);
        }
    
    // Example: three options give a panel three label rows tall.
    int groupHeight = listSize * labelDimension.height;
    
    buttonPanel = new JPanel();
    for (int i =0; i < listSize; i++)
        buttonPanel.add(buttonList[i]);
    buttonPanel.setLayout(new GridLayout(listSize, 1));
    buttonPanel.setPreferredSize(new Dimension(labelDimension.width, groupHeight));
  	
	this.setActionControl(buttonPanel);
	this.setLabelFor(buttonList[0]);
	}



public String getValue() {
    for (int i = 0; i < listSize; i++) {
        if (buttonList[i].isSelected())
            return buttonList[i].getText();
        }
    return "";
	}

public void setValue(String value) {
    // With duplicate texts each match is selected in turn and the group keeps the last; text
    // matching no option leaves the selection as it was.
    for (int i = 0; i < listSize; i++) {
        if (buttonList[i].getText().equals(value))
            buttonList[i].setSelected(true);
        }
    }
	
public String[] getOptionList() {
    return null;
	}

public void setOptionList(String[] options) {
    // Renaming happens only when the new list has the same length; otherwise the call is ignored,
    // as buttons are never added or removed.
    if (options.length == listSize) {
        for (int i = 0; i < listSize; i++) {
            buttonList[i].setText(options[i]);
            }
        }
	}

public boolean isEnabled() {
    return buttonList[0].isEnabled();
    }

public void setEnabled(boolean enable) {
	this.setLabelEnabled(enable);
	for (int i = 0; i < listSize; i++)
	    this.buttonList[i].setEnabled(enable);
	}

public void addActionListener(ActionListener al) {
    for (int i = 0; i < listSize; i++)
        this.buttonList[i].addActionListener(al);
    }

public String getActionCommand() {
    return buttonList[0].getActionCommand();
    }

public void setActionCommand(String ac) {
    // Every button gets the same command, so it no longer tells which button fired; getValue still
    // does.
    for (int i = 0; i < listSize; i++) {
        buttonList[i].setActionCommand(ac);
        }
    }

}
