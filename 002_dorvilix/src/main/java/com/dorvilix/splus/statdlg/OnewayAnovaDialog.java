/*
 * Builds the one-way analysis of variance dialog. It has a data set, two columns drawn from it (a
 * variable and a grouping variable) and result controls, all registered on one SplusFunctionInfo.
 * Printing is registered as print.p, where the sibling dialogs use print.object.p. isComplete
 * requires the data set and both columns.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class OnewayAnovaDialog extends SplusDialog {
  SplusDataSetComboBox dataSet;
  /**
   * Both column boxes are fields because isComplete checks each of them.
   */
  SplusDataColumnComboBox dataColumn1;
  SplusDataColumnComboBox dataColumn2;
  
  public OnewayAnovaDialog() {
    super("One-way Analysis of Variance");
    
    JPanel centerPanel = new JPanel();
    Box        leftBox     = new Box(BoxLayout.Y_AXIS);
    Box        rightBox    = new Box(BoxLayout.Y_AXIS);

    SplusGroupPanel   group;

    /*
    ** Basic layout
    */
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
    centerPanel.add(leftBox);
    centerPanel.add(rightBox);
    
    /*
    ** Create the function info
    */
    SplusFunctionInfo info = new SplusFunctionInfo("menuOneway");
    setFunctionInfo(info);

    /*
    ** "Data" group
    */
    group = new SplusGroupPanel("Data");
    leftBox.add(group);
    dataSet = new SplusDataSetComboBox();
    group.add(dataSet);
    info.add(dataSet, "data");
    // Both column boxes are constructed from the same dataSet, with their own labels and
    // mnemonics.
    dataColumn1 = new SplusDataColumnComboBox("Variable", 'V', dataSet);
    group.add(dataColumn1);
    info.add(dataColumn1, "datavec");
    dataColumn2 = new SplusDataColumnComboBox("Grouping Variable", 'G', dataSet);
    group.add(dataColumn2);
    info.add(dataColumn2, "groupvec");
    
    leftBox.add(new SplusBoxFiller());
    
    /*
    ** Results
    */
    group = new SplusGroupPanel("Results");
    rightBox.add(group);
    SplusTextField resultsName = new SplusTextField("Save As", 'S');
    group.add(resultsName);
    // The save-as field becomes the result control instead of a named argument.
    info.setResultControl(resultsName);

    SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
    printResults.setValue("T");
    group.add(printResults);
    info.add(printResults, "print.p");
    
    rightBox.add(new SplusBoxFiller());
    
    setCenterPanel(centerPanel);
  }
  
  public boolean isComplete() {
    // The checks stop at the first false, so the grouping column is checked only after the data
    // set and the variable column pass.
    return warnIfEmpty(dataSet) && warnIfEmpty(dataColumn1) && warnIfEmpty(dataColumn2);
  }
}
