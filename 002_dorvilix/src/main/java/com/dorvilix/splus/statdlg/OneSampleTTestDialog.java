/*
 * Builds the one-sample t test dialog in two columns: data and hypothesis controls on the left,
 * and confidence level and result controls on the right. Each control is registered on one
 * SplusFunctionInfo under the argument name it supplies. Defaults are set in the constructor: a
 * mean of 0, the two-sided alternative, 0.95 confidence and printing on. isComplete requires a
 * data set, a column and a null-hypothesis mean; the confidence level and the save name are not
 * checked.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class OneSampleTTestDialog extends SplusDialog {
  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox dataColumn;
  /**
   * nullHyp is a field, unlike the other text fields, because isComplete must read it.
   */
  SplusTextField nullHyp;
  
  public OneSampleTTestDialog() {
    super("One-sample t Test");

    JPanel centerPanel = new JPanel();
    Box        leftBox     = new Box(BoxLayout.Y_AXIS);
    Box        rightBox    = new Box(BoxLayout.Y_AXIS);

    SplusGroupPanel     group;
    SplusComboBox       comboBox;
    
    /*
    ** Basic layout
    */
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
    centerPanel.add(leftBox);
    centerPanel.add(rightBox);
    
    /*
    ** Create the function info
    */
    SplusFunctionInfo info = new SplusFunctionInfo("menuTTest1");
    setFunctionInfo(info);

    /*
    ** "Data" group
    */
    group = new SplusGroupPanel("Data");
    leftBox.add(group);
    dataSet = new SplusDataSetComboBox();
    group.add(dataSet);
    info.add(dataSet, "data.x");
    // The column box is constructed from dataSet, which ties it to the data set chosen above.
    dataColumn = new SplusDataColumnComboBox(dataSet);
    group.add(dataColumn);
    info.add(dataColumn, "x");
    
    /*
    ** "Hypotheses" group
    */
    group = new SplusGroupPanel("Hypotheses");
    leftBox.add(group);

    nullHyp = new SplusTextField("Mean Under Null Hypothesis", 'N');
    // The default is "0", and this field is required by isComplete, so clearing it blocks
    // completion.
    nullHyp.setValue("0");
    group.add(nullHyp);
    info.add(nullHyp, "mu");
    
    comboBox = new SplusComboBox("Alternative Hypothesis", 'T', new String [] { "two.sided", "greater", "less" });
    comboBox.setValue("two.sided");
    // The box is not editable, so the alternative is limited to the three listed strings.
    comboBox.setEditable(false);
    group.add(comboBox);
    info.add(comboBox, "alternative", true);
    
    leftBox.add(new SplusBoxFiller());

    /*
    ** Confidence Interval
    */
    group = new SplusGroupPanel("Confidence Interval");
    rightBox.add(group);
    SplusTextField confLevel = new SplusTextField("Confidence Level", 'L');
    confLevel.setValue("0.95");
    group.add(confLevel);
    info.add(confLevel, "conf.level");
    
    /*
    ** Results
    */
    group = new SplusGroupPanel("Results");
    rightBox.add(group);
    SplusTextField resultsName = new SplusTextField("Save As", 'S');
    group.add(resultsName);
    // The save-as field becomes the result control instead of being added as a named argument.
    info.setResultControl(resultsName);

    SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
    printResults.setValue("T");
    group.add(printResults);
    info.add(printResults, "print.object.p");
    
    rightBox.add(new SplusBoxFiller());
    
    setCenterPanel(centerPanel);
  }
  
  public boolean isComplete() {
    // The checks run left to right and stop at the first one that returns false.
    return warnIfEmpty(dataSet) && warnIfEmpty(dataColumn) && warnIfEmpty(nullHyp);
  }
}
