/*
 * Builds a two-column dialog for "menuPlotFactor" and registers data, variable, plot-type and
 * layout controls with one SplusFunctionInfo under argument names. The dependent column combo and
 * the independent column list are both constructed with the data-set combo box. One listener
 * enables the boxplot-means option only while the plot type is Boxplot. isComplete passes the data
 * set, dependent and independent choices through warnIfEmpty in that order.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusIntegerSpinner;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Defines a dialog for factor plots.
 */
public class FactorPlotDialog extends SplusDialog
{
   /**
    * The fields are the controls that isComplete or the plot-type listener reads. The subset,
    * missing-value, rotate and layout controls remain locals because nothing reads them after
    * construction.
    */
   SplusDataSetComboBox dataSet;
   SplusDataColumnComboBox dependentColumn;
   SplusDataColumnListBox independentColumnList;
   SplusComboBox plotType;
   SplusCheckBox includeMeans;

   public FactorPlotDialog()
   {
      super("Factor Plot");

      // View Panel this dialog
      JPanel panel = new JPanel();
      Box column1 = new Box(BoxLayout.Y_AXIS);
      Box column2 = new Box(BoxLayout.Y_AXIS);
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(column1);
      panel.add(column2);
      // End View Panel this dialog

      // Model for this dialog
      SplusFunctionInfo functionInfo;
      functionInfo = new SplusFunctionInfo("menuPlotFactor");
      setFunctionInfo(functionInfo);
      // End Model
      
      // Data Group
      SplusGroupPanel groupPanel = new SplusGroupPanel("Data");
      column1.add(groupPanel);
      // DataSet
      dataSet = new SplusDataSetComboBox();
      groupPanel.add(dataSet);
      functionInfo.add(dataSet, "data");

      // Subset
      SplusSubsetField subsetRows = new SplusSubsetField();
      groupPanel.add(subsetRows);
      functionInfo.add(subsetRows, "subset");
      
      // Omit Rows with Missing Values
      SplusCheckBox omitMissing = new SplusCheckBox("Omit Rows with Missing Values", 'M');
      omitMissing.setValue("T");
      groupPanel.add(omitMissing);
      // Here the missing-value option is registered as "na.rm", while the factor analysis dialog
      // uses "na.action".
      functionInfo.add(omitMissing, "na.rm");
      // End Data Group

      // Variables Group
      groupPanel = new SplusGroupPanel("Variables");
      column1.add(groupPanel);

      // Dependent variable
      dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
      // Starts with an empty value, so the user must pick a column before isComplete's check on it
      // can pass.
      dependentColumn.setValue("");
      groupPanel.add(dependentColumn);
      functionInfo.add(dependentColumn, "dependent", true);

      // Independent variables
      independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
      groupPanel.add(independentColumnList);
      // The independent columns are registered with the extra true flag, the same form used for
      // the dependent column.
      functionInfo.add(independentColumnList, "independent", true);
      // End Variables Group

      column1.add(new SplusBoxFiller());
      
      // Options Group
      groupPanel = new SplusGroupPanel("Options");
      column2.add(groupPanel);

      plotType = new SplusComboBox("Type", 'T', new String[] { "Boxplot", "Fraction Non-Zero Bar", "Shaded Bar" });
      // The type starts as Boxplot, and includeMeans is not disabled at construction, so the means
      // option is usable from the start.
      plotType.setValue("Boxplot");
      plotType.setEditable(false);
      groupPanel.add(plotType);
      functionInfo.add(plotType, "type", true);
      
      SplusCheckBox rotateXAxis = new SplusCheckBox("Rotate X-Axis Labels", 'X');
      groupPanel.add(rotateXAxis);
      functionInfo.add(rotateXAxis, "rotate");
      
      // Include boxplot means
      includeMeans = new SplusCheckBox("Include Boxplot Means", 'B');
      groupPanel.add(includeMeans);
      functionInfo.add(includeMeans, "boxmeans");      
      // Enables includeMeans only while the type is exactly "Boxplot". Choosing "Shaded Bar"
      // disables it, but its checked value is left unchanged.
      plotType.addActionListener(
            new ActionListener()
            {
               public void actionPerformed(ActionEvent event)
               {
                  includeMeans.setEnabled(plotType.getValue().equals("Boxplot"));                  
               }
            });
      // End Options Group
      
      // Layout Group
      groupPanel = new SplusGroupPanel("Layout");
      column2.add(groupPanel);
      // Rows in graph
      SplusIntegerSpinner integerSpinner = new SplusIntegerSpinner("Rows", 'W', 1, 10, 1);
      groupPanel.add(integerSpinner);
      functionInfo.add(integerSpinner, "rows");
      
      // Columns in graph
      integerSpinner = new SplusIntegerSpinner("Columns", 'C', 1, 10, 1);
      groupPanel.add(integerSpinner);
      functionInfo.add(integerSpinner, "columns");
      // End Layout Group
      
      column2.add(new SplusBoxFiller());

      setCenterPanel(panel);
   }

   @Override
   public boolean isComplete()
   {
      // The && chain stops at the first call that returns false. For example, with no data set
      // chosen, the dependent and independent controls are not checked.
      return
         warnIfEmpty(dataSet) &&
         warnIfEmpty(dependentColumn) &&
         warnIfEmpty(independentColumnList);
   }
}
