/*
 * Builds a single-panel dialog for an interaction plot: data and variable pickers on the left,
 * plot options and a rows-by-columns layout on the right. Each input control is registered with
 * the "menuInteractionPlot" SplusFunctionInfo under an argument name. No listeners link the
 * controls, and isComplete requires a data set, a dependent column and independent columns.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusIntegerSpinner;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class InteractionPlotDialog extends SplusDialog
{

  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox dependentColumn;
  SplusDataColumnListBox independentColumnList;

  public InteractionPlotDialog()
  {
    super("Interaction Plot");

    JPanel mainPanel = new JPanel();
    Box dataBox = new Box(BoxLayout.Y_AXIS);
    Box optionsBox = new Box(BoxLayout.Y_AXIS);
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
    mainPanel.add(dataBox);
    mainPanel.add(optionsBox);

    SplusFunctionInfo f = new SplusFunctionInfo("menuInteractionPlot");
    setFunctionInfo(f);

    SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
    dataBox.add(dataGroup);

    dataSet = new SplusDataSetComboBox();
    dataGroup.add(dataSet);
    f.add(dataSet,"data");

    // Unlike the GLM dialog, the subset is a plain text field with its own label.
    SplusTextField subset = new SplusTextField("Subset Rows with", 'R');
    dataGroup.add(subset);
    f.add(subset,"subset");

    SplusCheckBox naOmitp = new SplusCheckBox("Omit Rows with Missing Values", 'M');
    naOmitp.setValue("T");
    dataGroup.add(naOmitp);
    // The missing-value box is registered as "na.rm", not as "na.omit.p" like in the GLM dialog.
    f.add(naOmitp,"na.rm");

    SplusGroupPanel variablesGroup = new SplusGroupPanel("Variables");
    dataBox.add(variablesGroup);

    dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
    dependentColumn.setValue("");
    variablesGroup.add(dependentColumn);
    // Both column pickers take dataSet and are registered under their own argument names,
    // "dependent" and "independent", instead of feeding a formula as in the GLM dialog.
    f.add(dependentColumn, "dependent", true);

    independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
    variablesGroup.add(independentColumnList);
    f.add(independentColumnList, "independent", true);

    dataBox.add(new SplusBoxFiller());

    SplusGroupPanel optionsGroup = new SplusGroupPanel("Options");
    optionsBox.add(optionsGroup);

    SplusCheckBox both = new SplusCheckBox("Both Orderings for Each Pair", 'B');
    optionsGroup.add(both);
    f.add(both , "both.var.orders");

    SplusTextField func = new SplusTextField("Function", 'F');
    func.setValue("mean");
    optionsGroup.add(func);
    f.add(func, "fun");

    SplusGroupPanel layoutGroup = new SplusGroupPanel("Layout");
    optionsBox.add(layoutGroup);

    SplusIntegerSpinner rows = new SplusIntegerSpinner("Rows", 'W', 1, 10, 1);
    layoutGroup.add(rows);
    f.add(rows, "rows");
    SplusIntegerSpinner columns = new SplusIntegerSpinner("Columns", 'C', 1, 10, 1);
    layoutGroup.add(columns);
    f.add(columns, "columns");

    optionsBox.add(new SplusBoxFiller());

    setCenterPanel(mainPanel);

  }

  /**
   * All three checks must pass, and && stops at the first empty control, so later controls are not
   * checked once one fails.
   */
  public boolean isComplete()
  {
    return (warnIfEmpty(dataSet) && warnIfEmpty(dependentColumn) && warnIfEmpty(independentColumnList));
  }

}
