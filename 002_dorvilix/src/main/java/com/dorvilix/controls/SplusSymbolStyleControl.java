package com.dorvilix.controls;

/**
 * Values are 0-based indices that match the codes noted beside each style.
 */
public class SplusSymbolStyleControl extends SplusComboBox implements SplusControlMethods {

private final String[] styleList = 
	{	"Box, Empty",                       // 0 - 0 box
		"Circle, Empty",					// 1 - 0 circle
		"Triangle, Up, Empty",				// 2 - 0 triangle
		"Plus",								// 3 - plus
		"X",								// 4 - X
		"Diamond, Empty", 					// 5 - 0 diamond
		"Triangle, Dn, Empty", 				// 6 - 0 triangle
		"Box X", 							// 7 - 0 box with X
		"Plus X", 							// 8 - 0 plus with X 
		"Diamond +", 						// 9  - 0 diamond with plus
		"Circle +", 						// 10 - 0 circle with plus
		"Tri. Up Down", 					// 11 - 0 triangle, up with triangle, down
		"Box +", 							// 12 - 0 box with plus
		"Circle X", 						// 13 - 0 circle with X
		"Tri. Up Box", 						// 14 - 0 triangle, up with triangle, box
		"Box, Solid", 						// 15 - 0 solid box
		"Circle, Solid", 					// 16 - 0 solid circle
		"Triangle, Up, Solid", 			    // 17 - 0 solid triangle
		"Diamond, Solid" }; 				// 18 - 0 solid diamond

public SplusSymbolStyleControl() {
	super("Symbol Style", 'S', new String[]{});
	// super bypasses this class's setOptionList, which ignores its argument.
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
	else value = Integer.toString(selectedIndex);
	return value;
	}

public synchronized void setValue(String value) {
	int index = -1;
	try { index = Integer.valueOf(value).intValue(); } 
	catch (NumberFormatException nfe) { }
	// "-1" and text that is not a number leave the selection unchanged. JComboBox rejects an index
	// past 18 with an IllegalArgumentException.
	if (index != -1) comboBox.setSelectedIndex(index);
	}
	
public synchronized String[] getOptionList() {
	return new String[]{};
	}

public synchronized void setOptionList(String[] choices) {
	}

}
