/*
 * Holds a string value in a hidden, zero-sized component so it can take the same control interface
 * as visible controls; its label, mnemonic and enabled methods do nothing and return fixed
 * results.
 */
package com.dorvilix.controls;

import javax.swing.JComponent;

public class SplusInvisibleControl extends JComponent implements SplusControlMethods {

String storedValue = "";

public SplusInvisibleControl(String initialText) {
	super();
	storedValue = initialText;
	setVisible(false);
	setSize(0, 0);
	}

public String getValue() {
	return storedValue;
	}

public void setValue(String value) {
	storedValue = value;
	}

public String[] getOptionList() {
	return null;
	}

public void setOptionList(String[] choices) {
	}

public String getText() {
    return null;
    }

public void setText(String text) {
    }

public int getMnemonic() {
    return 0;
    }

public void setMnemonic(char c) {
    }

public void setMnemonic(int c) {
    }

public boolean isEnabled() {
    return true;
    }

public void setEnabled(boolean enable) {
    }
}
