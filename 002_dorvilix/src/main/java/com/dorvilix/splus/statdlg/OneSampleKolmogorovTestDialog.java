/*
 * Builds the one-sample Kolmogorov-Smirnov goodness-of-fit dialog in two columns. The left column
 * holds the data, hypothesis and result controls, and the right column holds the distribution
 * parameter controls. Each control is registered on one SplusFunctionInfo under the argument name
 * it supplies. The parameter group is constructed from the distribution combo box, which links the
 * distribution choice to the parameter controls. isComplete checks the data controls first and
 * asks for parameters only when the distribution is neither normal nor exponential.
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
import com.dorvilix.splus.SplusDistributionComboBox;
import com.dorvilix.splus.SplusDistributionParameterGroup;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class OneSampleKolmogorovTestDialog extends SplusDialog {
  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox dataColumn;
  /**
   * distType and distParamGroup are fields because isComplete reads them after construction;
   * distType is also handed to the parameter group.
   */
  SplusDistributionComboBox distType;
  SplusDistributionParameterGroup distParamGroup;
  
  public OneSampleKolmogorovTestDialog() {
    super("One-sample Kolmogorov-Smirnov Goodness-of-Fit Test");

    JPanel centerPanel = new JPanel();
    Box        leftBox     = new Box(BoxLayout.Y_AXIS);
    Box        rightBox    = new Box(BoxLayout.Y_AXIS);
    
    SplusGroupPanel   group;
    SplusComboBox     comboBox;

    /*
    ** Basic layout
    */
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
    centerPanel.add(leftBox);
    centerPanel.add(rightBox);
    
    /*
    ** Create the function info
    */
    SplusFunctionInfo info = new SplusFunctionInfo("menuKsGof1");
    setFunctionInfo(info);

    /*
    ** "Data" group
    */
    group = new SplusGroupPanel("Data");
    leftBox.add(group);
    dataSet = new SplusDataSetComboBox();
    group.add(dataSet);
    info.add(dataSet, "data.x");
    // The column box is constructed from dataSet, which links it to the data set box above.
    dataColumn = new SplusDataColumnComboBox(dataSet);
    group.add(dataColumn);
    info.add(dataColumn, "x");
    
    /*
    ** "Hypotheses" group
    */
    group = new SplusGroupPanel("Hypotheses");
    leftBox.add(group);
    
    comboBox = new SplusComboBox("Alternative Hypothesis", 'T', new String [] { "two.sided", "greater", "less"});
    comboBox.setValue("two.sided");
    // The box is not editable, so the value stays one of the three listed strings.
    comboBox.setEditable(false);
    group.add(comboBox);
    info.add(comboBox, "alternative", true);

    distType = new SplusDistributionComboBox();
    distType.setEditable(false);
    group.add(distType);
    info.add(distType, "distribution", true);
    
    group = new SplusGroupPanel("Results");
    leftBox.add(group);
    SplusTextField resultsName = new SplusTextField("Save As", 'S');
    group.add(resultsName);
    info.setResultControl(resultsName);

    SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
    printResults.setValue("T");
    group.add(printResults);
    info.add(printResults, "print.object.p");
    
    leftBox.add(new SplusBoxFiller());
    
    // This must come after distType is created because it takes distType; registerControls puts
    // the parameter controls on the same info as the rest.
    distParamGroup = new SplusDistributionParameterGroup(distType);
    rightBox.add(distParamGroup);
    distParamGroup.registerControls(info);
    
    rightBox.add(new SplusBoxFiller());
    
    setCenterPanel(centerPanel);
  }
  
  public boolean isComplete() {
    // && short-circuits, so the column is not checked if the data set check fails, and the
    // distribution step is skipped if either check fails.
    boolean complete = warnIfEmpty(dataSet) && warnIfEmpty(dataColumn);
    if(complete) {
      String s = distType.getValue();
      // With "normal" or "exponential", complete stays true with no parameter check; any other
      // value makes complete the result of the parameter group's own warnIfEmpty.
      if(!(s.equals("normal") || s.equals("exponential"))) {
        complete = distParamGroup.warnIfEmpty();
      }
    }
    return complete;
  }
}
