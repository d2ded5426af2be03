/*
 * Shows a labelled, scrollable list of strings and converts its selection to and from one
 * comma-joined string. Optional prepend and append arrays are kept apart from the caller's items:
 * setOptionList places them before and after the given items, and setPrepend and setAppend first
 * strip the old extra entries so the base items can be rebuilt around the new ones. Many selection
 * methods forward straight to the inner JList.
 */
package com.dorvilix.controls;

import java.awt.Dimension;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionListener;

public class SplusListBox extends SplusLabelBox implements SplusControlMethods {

private JList list;
JScrollPane scrollPane;            // wrapper for list

/**
 * Measured once from a default JList's font and used as every row's fixed height.
 */
private static final int listFontHeight = new JList().getFontMetrics(new JList().getFont()).getHeight();

String[] prependString = null;
String[] appendString = null;


public SplusListBox() {
	this("", new String[]{""});
	}

public SplusListBox(String label) {
	this(label, new String[]{""});
	}

public SplusListBox(String label, char mnemonic) {
	this(label, new String[]{""});
	this.setMnemonic(mnemonic);
	}

public SplusListBox(String label, int mnemonic) {
	this(label, new String[]{""});
	this.setMnemonic(mnemonic);
	}

public SplusListBox(String label, char mnemonic, String[] items) {
	this(label, items);
	this.setMnemonic(mnemonic);
	}

public SplusListBox(String label, int mnemonic, String[] items) {
	this(label, items);
	this.setMnemonic(mnemonic);
	}

public SplusListBox(String label, String[] items) {
	super(label);
	
	list = new JList(items);
	list.setFixedCellHeight(listFontHeight);

    // The scroll pane is one label width wide and four label heights tall, whatever the item
    // count.
    Dimension listSize = new Dimension(labelDimension.width, labelDimension.height * 4);
	scrollPane = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	scrollPane.setPreferredSize(listSize);
	scrollPane.setMinimumSize(listSize);
	this.setActionControl(scrollPane);
	
	this.setLabelFor(list);
	}

public String getValue() {
	String[] values = getValues();
	String concatValues = "";
	if (values != null && values.length > 0) {
		StringBuffer valueBuffer = new StringBuffer(values[0]);
		for (int i = 1; i < values.length; i++) 
			valueBuffer.append("," + values[i]);
		concatValues = valueBuffer.toString();
		}
	// A single trailing backslash is removed, but two trailing backslashes are left as they are.
	if (concatValues.endsWith("\\") && !concatValues.endsWith("\\\\"))
		concatValues = concatValues.substring(0, concatValues.length() - 1);
	return concatValues;
	}

public String[] getValues() {
	int[] selectedIndices = list.getSelectedIndices();
	ListModel model = list.getModel();
	// Items must be Strings; any other model element fails the cast below.
	String[] valueArray = new String[selectedIndices.length];
	for (int i = 0; i < selectedIndices.length; i++) 
		valueArray[i] = (String)model.getElementAt(selectedIndices[i]);
	return valueArray;
	}
	
public void setValue(String value) {
	// StringTokenizer skips empty fields, so "a,,b" selects a and b; an item that itself contains
	// a comma cannot be matched this way.
	StringTokenizer tokens = new StringTokenizer(value, ",");
	String[] tokenArray = new String[tokens.countTokens()];
	for (int i = 0; i < tokenArray.length; i++)
		tokenArray[i] = tokens.nextToken();
	setValues(tokenArray);
	}

public void setValues(String[] values) {
	// Selection is cleared first, so the result replaces rather than adds to it; values matching
	// no item are ignored, and every item equal to a value is selected.
	list.clearSelection();
	ListModel model = list.getModel();
	for (int i = 0; i < values.length; i++)
		for (int j = 0; j < model.getSize(); j++)
			if (values[i] != null && values[i].equals(model.getElementAt(j))) {
				list.addSelectionInterval(j, j);
				// Scrolls to each match in turn, so the last match found ends up in view.
				list.ensureIndexIsVisible(j);
				}
	}

public String[] getOptionList() {
	ListModel model = list.getModel();
	int listSize = model.getSize();
	String[] options = new String[listSize];
	for (int i = 0; i < listSize; i++)
		options[i] = model.getElementAt(i).toString();
	return options;
	}

public void setOptionList(String[] values) {
    // With no extra entries the items are shown as given; otherwise a null values array still
    // yields just the extra entries.
    if (appendString == null && prependString == null) {
	    list.setListData(values);
	    }
	else {
	    Vector vec = new Vector();
	    if (prependString != null)
	        for (int i = 0; i < prependString.length; i++)
	            vec.add(prependString[i]);
        if (values != null)
            for (int i = 0; i < values.length; i++)
                vec.add(values[i]);
	    if (appendString != null)
	        for (int i = 0; i < appendString.length; i++)
	            vec.add(appendString[i]);
	    list.setListData(vec.toArray());
    	}
	}

public boolean isEnabled() {
    return list.isEnabled();
    }

public void setEnabled(boolean enable) {
	list.setEnabled(enable);
	scrollPane.setEnabled(enable);
	this.setLabelEnabled(enable);
	}

public void addListSelectionListener(ListSelectionListener listener) {
	list.addListSelectionListener(listener);
    }

public void clearSelection() {
	list.clearSelection();
	}

public boolean isSelectionEmpty() {
	return list.isSelectionEmpty();
	}

public int getSelectedIndex() {
	return list.getSelectedIndex();
	}

public int[] getSelectedIndices() {
	return list.getSelectedIndices();
	}

public void setSelectedIndex(int index) {
	list.setSelectedIndex(index);
	} 

public void setSelectedIndices(int[] indices) {
	list.setSelectedIndices(indices);
	}

public int getSelectionMode() {
	return list.getSelectionMode();
	}

public void setSelectionMode(int selectionMode) {
	list.setSelectionMode(selectionMode);
	}

public void setPrepend(String[] prepend) {
    // The base is computed before the field changes, because stripping needs the old prepend and
    // append arrays.
    String[] base = SplusComboBox.getBaseOptionList(getOptionList(), prependString, appendString);
    this.prependString = prepend;
    // Rebuilds the items from the current list, less the old entries, so the new entries show at once.
    setOptionList(base);
    }

public String[] getPrepend() {
    return this.prependString;
    }

public void setAppend(String[] append) {
    // Same order as setPrepend: strip with the old arrays, then replace append and rebuild.
    String[] base = SplusComboBox.getBaseOptionList(getOptionList(), prependString, appendString);
    this.appendString = append;
    setOptionList(base);
    }

public String[] getAppend() {
    return this.appendString;
    }

}
