package com.dorvilix.splus;

import com.dorvilix.controls.SplusListBox;

/** 
 * SplusDataColumnListBox
 *<br>
 * The SplusDataColumnListBox is an extension of the SplusListBox class, and provides
 * a pre-integrated list box to obtain user input for columns of observation
 * data.  The constructors take a reference to a 
 * SplusDataColumnListProvider, so it will include a list of all of the columns
 * in the current data set with its items.
 */
public class SplusDataColumnListBox extends SplusListBox {
    SplusDataColumnListProvider dataSetControl;

    public SplusDataColumnListBox(SplusDataColumnListProvider dsControl) {
        this("Variables:", dsControl);
        setMnemonic('V');
    }

    public SplusDataColumnListBox(String rowName, char mnemonic,
            SplusDataColumnListProvider dsControl) {
        this(rowName, dsControl);
        setMnemonic(mnemonic);
    }

    public SplusDataColumnListBox(String rowName, int mnemonic, 
            SplusDataColumnListProvider dsControl) {
        this(rowName, dsControl);
        setMnemonic(mnemonic);
    }

    public SplusDataColumnListBox(String rowName, SplusDataColumnListProvider 
            dsControl) {
        super(rowName);
        this.dataSetControl = dsControl;
        setOptionList(dataSetControl.getColumnList());
        dataSetControl.registerColumnControl(this); 
    }
}
