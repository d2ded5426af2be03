/*
 * Builds the one-sample Wilcoxon test dialog. The left column holds data and hypothesis controls,
 * and the right column holds options and results. Each control is registered on one
 * SplusFunctionInfo under an argument name. The exact-distribution and continuity-correction
 * options both start checked, and the alternative defaults to two-sided. isComplete requires a
 * data set, a column and the null-hypothesis value, and it stops at the first check that fails.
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

public class OneSampleWilcoxonTestDialog extends SplusDialog {
  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox dataColumn;
  /**
   * nullHyp is kept as a field so that isComplete can read it.
   */
  SplusTextField nullHyp;
  
  public OneSampleWilcoxonTestDialog() {
    super("One-sample Wilcoxon Test");

    JPanel centerPanel = new JPanel();
    Box        leftBox     = new Box(BoxLayout.Y_AXIS);
    Box        rightBox    = new Box(BoxLayout.Y_AXIS);

    SplusGroupPanel     group;
    // checkBox is reused for both options; each box is added and registered before the variable is
    // reassigned.
    SplusCheckBox       checkBox;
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
    SplusFunctionInfo info = new SplusFunctionInfo("menuWilcoxTest1");
    setFunctionInfo(info);

    /*
    ** "Data" group
    */
    group = new SplusGroupPanel("Data");
    leftBox.add(group);
    dataSet = new SplusDataSetComboBox();
    group.add(dataSet);
    info.add(dataSet, "data.x");
    // The column box takes dataSet, which ties the column choice to that data set box.
    dataColumn = new SplusDataColumnComboBox(dataSet);
    group.add(dataColumn);
    info.add(dataColumn, "x");
    
    /*
    ** "Hypotheses" group
    */
    group = new SplusGroupPanel("Hypotheses");
    leftBox.add(group);

    nullHyp = new SplusTextField("Mean Under Null Hypothesis", 'N');
    // The default is "0"; because isComplete requires this field, an empty value blocks
    // completion.
    nullHyp.setValue("0");
    group.add(nullHyp);
    info.add(nullHyp, "mu");
    
    comboBox = new SplusComboBox("Alternative Hypothesis", 'T', new String [] { "two.sided", "greater", "less" });
    comboBox.setValue("two.sided");
    // The box is not editable, which keeps the value within the three listed strings.
    comboBox.setEditable(false);
    group.add(comboBox);
    info.add(comboBox, "alternative", true);
    
    leftBox.add(new SplusBoxFiller());

    /*
    ** Options
    */
    group = new SplusGroupPanel("Options");
    rightBox.add(group);
    
    // Both option boxes start as "T", so exact and correct are on unless the user clears them.
    checkBox = new SplusCheckBox("Use Exact Distribution", 'E');
    checkBox.setValue("T");
    group.add(checkBox);
    info.add(checkBox, "exact");

    checkBox = new SplusCheckBox("Continuity Correction", 'C');
    checkBox.setValue("T");
    group.add(checkBox);
    info.add(checkBox, "correct");
    
    /*
    ** Results
    */
    group = new SplusGroupPanel("Results");
    rightBox.add(group);
    SplusTextField resultsName = new SplusTextField("Save As", 'S');
    group.add(resultsName);
    // The save-as field becomes the result control rather than a named argument.
    info.setResultControl(resultsName);

    SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
    printResults.setValue("T");
    group.add(printResults);
    info.add(printResults, "print.object.p");
    
    rightBox.add(new SplusBoxFiller());
    
    setCenterPanel(centerPanel);
  }
  
  public boolean isComplete() {
    return warnIfEmpty(dataSet) && warnIfEmpty(dataColumn) && warnIfEmpty(nullHyp);
  }
}
