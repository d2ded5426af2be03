package com.dorvilix.splus;

import com.dorvilix.controls.SplusComboBox;

/** 
  * SplusDataColumnComboBox
  *<br>
  * The SplusDataColumnComboBox is an extension of the SplusComboBox class,
  * and provides a pre-integrated combo box to obtain user input for a column
  * of observation data.  The constructors take a reference to a
  * SplusDataColumnListProvider, so it will include a list of
  * all of the columns in the current data set with its items.
  *
*/
public class SplusDataColumnComboBox extends SplusComboBox {
	
    SplusDataColumnListProvider dataSetControl;

    public SplusDataColumnComboBox(SplusDataColumnListProvider dsControl) {
        this("Variable:", dsControl);
        setMnemonic('V');
    }

    public SplusDataColumnComboBox(String rowName, char mnemonic,
            SplusDataColumnListProvider dsControl) 
    {
        this(rowName, dsControl);
        setMnemonic(mnemonic);
    }

    public SplusDataColumnComboBox(String rowName, int mnemonic, 
            SplusDataColumnListProvider dsControl) 
    {
        this(rowName, dsControl);
        setMnemonic(mnemonic);
    }

    public SplusDataColumnComboBox(String rowName, SplusDataColumnListProvider dsControl) 
    {
        super(rowName);
        this.dataSetControl = dsControl;
        setOptionList(dataSetControl.getColumnList());
        dataSetControl.registerColumnControl(this); 
    }
}
