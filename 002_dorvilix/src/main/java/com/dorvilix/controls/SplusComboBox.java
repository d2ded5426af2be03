package com.dorvilix.controls;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListModel;

/**
 * Labeled, editable combo box
 */
public class SplusComboBox extends SplusLabelBox 
    implements SplusControlMethods {
 

    /**
     * Package-visible so subclasses such as SplusColorControl can reach the combo box directly.
     */
    JComboBox comboBox;
    private InnerComboBoxModel dataModel;
    /**
     * When set, these strings are placed before and after every list passed to setOptionList.
     */
    private String[] prependString = null;
    private String[] appendString = null;
    
    
    /** 
     * Creates a SplusComboBox combo box
     */
    public SplusComboBox() {
	this("", new String[] { "" });
    }
    
    
    /** 
     * Creates a SplusComboBox combo box with the specified label
     */
    public SplusComboBox(String label) {
	this(label, new String[] { "" });
    }
		

    /** 
     * Creates a SplusComboBox combo box with the specified label
     */
    public SplusComboBox(String label, char mnemonic) {
	this(label, new String[] { "" });
	setMnemonic(mnemonic);
    }
		

    /** 
     * Creates a SplusComboBox combo box with the specified label
     */
    public SplusComboBox(String label, int mnemonic) {
	this(label, new String[] { "" });
	setMnemonic(mnemonic);
    }
		

    /** 
     * Creates a SplusComboBox combo box with the specified label
     */
    public SplusComboBox(String label, char mnemonic, String[] optionList) {
	this(label, optionList);
	setMnemonic(mnemonic);
    }
		

    /** 
     * Creates a SplusComboBox combo box with the specified label
     */
    public SplusComboBox(String label, int mnemonic, String[] optionList) {
	this(label, optionList);
	setMnemonic(mnemonic);
    }
		

    
    /** 
     * Creates a SplusComboBox combo box with the specified label and options
     */
    public SplusComboBox(String label, String[] optionList) {
	super(label);
	
	// The model must exist before either combo box is built on it.
	dataModel = new InnerComboBoxModel(this, optionList);
	
	if (System.getProperty("os.name").equals("AIX")) {
// The following allows hitting enter to have the same effect of selecting from the combo box.
            comboBox = new AIXComboBox(this, dataModel);
        } else {
            comboBox = new JComboBox(dataModel);
        }
	// Fixed to the standard label size in every direction.
	comboBox.setPreferredSize(labelDimension);
	comboBox.setMinimumSize(labelDimension);
	comboBox.setMaximumSize(labelDimension);
	// Editable by default, showing at most 7 rows before scrolling.
	comboBox.setEditable(true);
	comboBox.setMaximumRowCount(7);  
	setActionControl(comboBox);
    } 


    /* On AIX, hitting enter in the editor fires the combo box action.
     */
    private static class AIXComboBox extends JComboBox {
        private final SplusComboBox owner;

        public AIXComboBox(SplusComboBox sc, ComboBoxModel model) {
            super(model);
            owner = sc;
            getEditor().getEditorComponent().addKeyListener(
                new KeyListener() {
                    public void keyTyped(KeyEvent e) {
                        handleKeyEvent(e);
                    }

                    public void keyPressed(KeyEvent e) {
                        handleKeyEvent(e);
                    }

                    public void keyReleased(KeyEvent e) {
                        handleKeyEvent(e);
                    }

                    private void handleKeyEvent(KeyEvent e) {
                        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER) {
                            e.consume();
                            actionPerformed(null);
                        }
                    }
                }
            );
        }
    }
    
    

    /**
     * Get the value in the form of a string.
     */
    synchronized public String getValue() {
	// A null selection yields "".
	String val = "";
	
	Object item = comboBox.getSelectedItem();
	if (item != null)
	    val = item.toString();

	// Drop a single trailing backslash
	if (val.endsWith("\\") && !val.endsWith("\\\\")) {
	    val = val.substring(0, val.length()-1);
	}
	return val;
    }

    /**
     * Set the value of the edit box
     */
    synchronized public void setValue(String temp) {
	// The model accepts any object, so the value need not be in the option list.
	comboBox.setSelectedItem(temp);
    }


    /**
     * Get the selectedIndex.
     */
    synchronized public int getSelectedIndex() {
	return comboBox.getSelectedIndex();
    }

    /**
     * Set the selectedIndex of the combo box
     */
    synchronized public void setSelectedIndex(int index) {
	comboBox.setSelectedIndex(index);
    }


    /**
     * Overrides superclass method
     */
    synchronized public String[] getOptionList() {
	// The result includes any prepend and append strings. Elements must be Strings or the cast
	// throws.
	ListModel dataModel = comboBox.getModel();
	int size = dataModel.getSize();
	String optionList[] = new String[size];
	
	for (int i=0; i<size; i++)
	    optionList[i] =(String) dataModel.getElementAt(i);

	return optionList;
    }


    /**
     * Overrides superclass method
     */
    synchronized public void setOptionList(String[] list) {
	int i;
	// Order is prepend, then list, then append. A null list contributes nothing.
	Vector v = new Vector();
	
	if (prependString != null) {
	    for (i = 0; i < prependString.length; i++)
		v.add(prependString[i]);
	}
	
	if (list != null) {
	    for (i = 0; i < list.length; i++)
		v.add(list[i]);
	}
	
	if (appendString != null) {
	    for (i = 0; i < appendString.length; i++)
		v.add(appendString[i]);
	}
	// The selection is cleared if it is not in the new list.
	dataModel.setListData(v);
    }
    

    public boolean isEnabled() {
	return comboBox.isEnabled();
    }
    
    
    public void setEnabled(boolean enabled) {
	comboBox.setEnabled(enabled);
	// Enables the label together with the combo box.
	setLabelEnabled(enabled);
    }
    
    
    public void addActionListener(ActionListener listener) {
	comboBox.addActionListener(listener);
    }
    
    
    public void addItemListener(ItemListener listener) {
	comboBox.addItemListener(listener);
    }
    
    
    public String getActionCommand() {
	return comboBox.getActionCommand();
    }
   
    
    public void setActionCommand(String command) {
	comboBox.setActionCommand(command);
    }
    

    /** 
     * Sets strings placed before the option list.
     */
    public void setPrepend(String[] stringsArray) {
	String[] base = getBaseOptionList();
	prependString = stringsArray;
	// Rebuilds the model from the current option list with the new strings placed first.
	this.setOptionList(base);
    }
    
    
    /**
     * Returns the option list without the current prepend and append strings.
     */
    private synchronized String[] getBaseOptionList() {
	return getBaseOptionList(getOptionList(), prependString, appendString);
    }
    
    
    /**
     * Returns all without the prepend strings at its start and the append strings at its end.
     * SplusListBox shares it.
     */
    static String[] getBaseOptionList(String[] all, String[] prepend, String[] append) {
	int start = (prepend == null) ? 0 : prepend.length;
	int end = all.length - ((append == null) ? 0 : append.length);
	if (end < start)
	    return new String[0];
	String[] base = new String[end - start];
	System.arraycopy(all, start, base, 0, end - start);
	return base;
    }
    
    
    public String[] getPrepend() {
	return prependString;
    }
    
    
    public void setAppend(String[] stringsArray) {
	String[] base = getBaseOptionList();
	appendString = stringsArray;
	// Rebuilds the model from the current option list with the new strings placed last.
	this.setOptionList(base);
    }
    
    
    public String[] getAppend() {
	return appendString;
    }
    
    
    /** 
     * Get the edit mode of the combo box.
     */
    public boolean isEditable() {
	return comboBox.isEditable();
    }
    
    
    /** 
     * Set the edit mode of the combo box.
     */
    public void setEditable(boolean flag) {
	comboBox.setEditable(flag);
    }
    
    
    /**
     * Keeps the selected object separate from the list, so an edited value that is not in the list
     * can still be selected.
     */
    private static class InnerComboBoxModel extends AbstractListModel implements ComboBoxModel {
	
	private Vector objects;
	private Object selectedObject;
	private final SplusComboBox owner;

    
	InnerComboBoxModel(SplusComboBox sc) {
	    owner = sc;
	    objects = new Vector();
	}
	
	
	InnerComboBoxModel(SplusComboBox sc, final Object items[]) {
	    owner = sc;
	    objects = new Vector();
	    // The first item becomes the selection. An empty array leaves it null.
	    objects.ensureCapacity(items.length);
	    
	    int i,c;
	    for (i=0, c=items.length;i<c;i++)
		objects.addElement(items[i]);
	    
	    if (getSize() > 0) 
		selectedObject = getElementAt( 0 );
	}
	
	
	InnerComboBoxModel(SplusComboBox sc, Vector v) {
	    owner = sc;
	    // The vector is used as given, so later changes to it show in the model.
	    objects = v;
	    if ( getSize() > 0 )
		selectedObject = getElementAt( 0 );
	}
	
	
	public void setSelectedItem( Object anObject ) {
	    // Fires only when the selection actually changes. Range -1..-1 signals a selection change
	    // rather than a list edit.
	    if ((selectedObject != null && !selectedObject.equals( anObject )) ||
		selectedObject == null && anObject != null) {
		selectedObject = anObject;
		fireContentsChanged(this, -1, -1);
	    }
	} // setSelectedItem
    
	
	public Object getSelectedItem() {
	    return selectedObject;
	}
	
	
	public int getSize() {
	    return objects.size();
	}
	
	
	public Object getElementAt( int index ) {
	    // An out-of-range index returns null instead of throwing.
	    if ( index >= 0 && index < objects.size() )
		return objects.elementAt( index );
	    else
		return null;
	}
	
	
	public void setListData(Vector v) {
	    int oldSize = objects.size();
	    objects = v;
	    if (!objects.contains(selectedObject)) 
		selectedObject = null;
	    fireContentsChanged(this, 0, Math.max(oldSize, objects.size()) - 1);
	}
    }
}
