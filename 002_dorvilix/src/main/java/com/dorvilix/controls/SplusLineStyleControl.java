/*
 * Combo box with eight fixed line styles whose value is the 1-based position as a string, so
 * "Solid" is "1" and "Dot Dash" is "3".
 */
package com.dorvilix.controls;

public class SplusLineStyleControl extends SplusComboBox implements SplusControlMethods {

private final String[] styleList = 
	{	"Solid",
		"Dots",
		"Dot Dash",
		"Long Dash",
		"Dot Dot Dot Dash",
		"Dot Long Dash",
		"Dot Dot Dot Space",
		"Short Dash" }; 

public SplusLineStyleControl() {
	super("Line Style", 'L', new String[]{});
	// super is needed because this class's own setOptionList ignores its argument.
	super.setOptionList(styleList);
	this.setEditable(false);
	}

public synchronized String getValue() {
	int selectedIndex = -1;
	try {
		selectedIndex = comboBox.getSelectedIndex();
		} catch (NullPointerException npe) { }
	String value;
	if (selectedIndex == -1) value = "";
	else value = Integer.toString(selectedIndex + 1);
	return value;
	}

public synchronized void setValue(String value) {
	int index = -1;
	try { index = Integer.valueOf(value).intValue(); } 
	catch (NumberFormatException nfe) { }
	// Text that is not an integer leaves the selection unchanged.
	if (index != -1) comboBox.setSelectedIndex(index - 1);
	}

public synchronized String[] getOptionList() {
	return new String[]{};
	}

public synchronized void setOptionList(String[] choices) {
	}

}
