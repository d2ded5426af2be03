/*
 * Builds a dialog that collects arguments for the S function menuDaisy, which computes
 * dissimilarities over the rows of a data set. The data set combo is the anchor: the column list
 * and the three special-type column combos are all constructed with it, so their choices follow
 * the chosen data set. The Save As field is the result control and must be filled, along with the
 * data set, before the dialog is complete.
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
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ComputeDissimilaritiesDialog extends SplusDialog
{

  SplusDataSetComboBox       dataSet;
  SplusDataColumnListBox     dataColumnList;
  SplusDataColumnComboBox    ordinalType;
  SplusDataColumnComboBox    logType;
  SplusDataColumnComboBox    binaryType;
  SplusTextField             saveAsField;


  public ComputeDissimilaritiesDialog()
  {
    super("Compute Dissimilarities");

    // Layout panels
    JPanel panel = new JPanel();
    Box  left  = new Box(BoxLayout.Y_AXIS);
    Box  right = new Box(BoxLayout.Y_AXIS);
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(left);
    panel.add(right);


    // Create function info with our S function
    SplusFunctionInfo  info = new SplusFunctionInfo("menuDaisy");
    setFunctionInfo(info);

    // Data
    SplusGroupPanel data = new SplusGroupPanel("Data");
    left.add(data);

    dataSet = new SplusDataSetComboBox();
    data.add(dataSet);
    info.add(dataSet, "data");

    dataColumnList = new SplusDataColumnListBox(dataSet);
    // <ALL> is prepended as a pseudo-column and preselected, so by default every column is passed
    // as variables.
    dataColumnList.setPrepend(new String[] {"<ALL>"});
    dataColumnList.setValue("<ALL>");
    data.add(dataColumnList);
    info.add(dataColumnList, "variables", true, true);

    SplusSubsetField subset = new SplusSubsetField();
    data.add(subset);
    info.add(subset, "subset");

    SplusCheckBox omitWithNA = new SplusCheckBox("Omit Rows with Missing Values", 'M');
    // Rows with missing values are dropped unless the user unchecks this.
    omitWithNA.setValue("T");
    data.add(omitWithNA);
    info.add(omitWithNA, "na.rm");


    left.add(new SplusBoxFiller());

    // Dissimilarity Measure
    SplusGroupPanel measure = new SplusGroupPanel("Dissimilarity Measure");
    right.add(measure);

    // Not editable, so only the two listed metrics can be chosen.
    SplusComboBox metric = new SplusComboBox("Metric", 'E', new String[] {"euclidean", "manhattan"});
    metric.setValue("euclidean");
    metric.setEditable(false);
    measure.add(metric);
    info.add(metric, "metric", true);


    // No initial value is set, so standardizing starts at the control's own default.
    SplusCheckBox stand = new SplusCheckBox("Standardize Variables", 'T');
    measure.add(stand);
    info.add(stand, "stand");

    // Special Variable Types
    SplusGroupPanel special = new SplusGroupPanel("Special Variable Types");
    right.add(special);
    
    // Each special-type combo starts empty, so no column gets that type until the user picks one.
    ordinalType = new SplusDataColumnComboBox("Ordinal Ratio", 'O', dataSet);
    ordinalType.setValue("");
    special.add(ordinalType);
    info.add(ordinalType, "ordratio.list", true, true);

    logType = new SplusDataColumnComboBox("Log Ratio", 'L', dataSet);
    logType.setValue("");
    special.add(logType);
    info.add(logType, "logratio.list", true, true);

    binaryType = new SplusDataColumnComboBox("Asymm Binary", 'B', dataSet);
    binaryType.setValue("");
    special.add(binaryType);
    info.add(binaryType, "asymm.list", true, true);

    // Save Model Object
    SplusGroupPanel modelObjectPanel = new SplusGroupPanel("Save Model Object");
    right.add(modelObjectPanel);
    
    
    saveAsField = new SplusTextField("Save As", 'S');
    modelObjectPanel.add(saveAsField);
    info.setResultControl(saveAsField);
       
    right.add(new SplusBoxFiller());
    
    // Set main panel
    setCenterPanel(panel);
  }

  public boolean isComplete()
  {
    // Short-circuits, so the Save As warning can appear only after the data set check passes.
    return warnIfEmpty(dataSet) &&
           warnIfEmpty(saveAsField);
  }

}
