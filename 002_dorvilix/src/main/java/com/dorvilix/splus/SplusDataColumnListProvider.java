package com.dorvilix.splus;

import com.dorvilix.controls.SplusControlMethods;

/**
 * SplusDataColumnListProvider is an Interface to a data set control.
 * Any class which can provide a list of columns from a dataset
 * should implement this interface. 
 *
 */
public interface SplusDataColumnListProvider {

    /*
     * Get a list of columns. Often this is a subset specified by the user
     */
    public String[] getColumnList();

    /*
     * Register the Control (ListBox or ComboBox) data with the data set
     */
    public void registerColumnControl(SplusControlMethods control);
}
