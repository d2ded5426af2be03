/*
 * Builds a single-panel dialog for a lag plot of one column of a data set, with subset and
 * missing-value options on the left and three integer spinners for lags, rows and columns on the
 * right. Each control is registered with one SplusFunctionInfo under its argument name. Unlike the
 * other dialogs here, no Save As field or result control is set. isComplete requires a data set
 * and a column.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusIntegerSpinner;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class LagPlotDialog extends SplusDialog {

   SplusDataSetComboBox dataSet;

   SplusDataColumnComboBox dataColumn;

   public LagPlotDialog() {

      super("Lag Plot");

      /* dialog panel */
      JPanel dialog = new JPanel();

         /* leftPanelBox/rightPanelBox in Box */

         Box leftPanelBox = new Box(BoxLayout.Y_AXIS);
         Box rightPanelBox = new Box(BoxLayout.Y_AXIS);

         /* add sub-elements */

      dialog.setLayout(new BoxLayout(dialog,BoxLayout.X_AXIS));
      // The panel runs along X_AXIS, so the data group and the options group sit side by side.
      dialog.add(leftPanelBox);
      dialog.add(rightPanelBox);

      /* function info */
      SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuLagPlot");

      setFunctionInfo(functionInfo);
         /* leftAux2Group in left Box */

      SplusGroupPanel leftAux2Group = new SplusGroupPanel("Data");
      leftPanelBox.add(leftAux2Group);

         dataSet = new SplusDataSetComboBox();
         leftAux2Group.add(dataSet);
         functionInfo.add(dataSet,"data");

         // Built from dataSet, so dataSet must be assigned first; it is registered as "variable"
         // with an extra true flag.
         dataColumn = new SplusDataColumnComboBox(dataSet);
         leftAux2Group.add(dataColumn);
      functionInfo.add(dataColumn,"variable", true);

         SplusSubsetField subsetField = new SplusSubsetField();
      leftAux2Group.add(subsetField);
      functionInfo.add(subsetField,"subset");

         SplusCheckBox omitCheckBox = new SplusCheckBox(
                        "Omit Rows with Missing Values", 'M');
         // Preset to "T" and sent as "na.omit.p", a different argument name from the one the
         // k-means dialog uses for the same label.
         omitCheckBox.setValue("T");
      leftAux2Group.add(omitCheckBox);
      functionInfo.add(omitCheckBox,"na.omit.p");

      leftPanelBox.add(new SplusBoxFiller());

         /* rightAux2Group in right Box */

      SplusGroupPanel rightAux2Group = new SplusGroupPanel("Options");
      rightPanelBox.add(rightAux2Group);

         // The three spinners receive the same integer arguments except the middle one: 100 for
         // lags, 10 for rows and columns.
         SplusIntegerSpinner lagCombo = new SplusIntegerSpinner(
                        "Lag", 'L', 1, 100, 1);
      rightAux2Group.add(lagCombo);
      functionInfo.add(lagCombo,"lags");

         SplusIntegerSpinner rowsCombo = new SplusIntegerSpinner(
                        "Rows", 'W', 1, 10, 1);
      rightAux2Group.add(rowsCombo);
      functionInfo.add(rowsCombo,"rows");

         SplusIntegerSpinner columnsCombo = new SplusIntegerSpinner(
                        "Columns", 'C', 1, 10, 1);
      rightAux2Group.add(columnsCombo);
      functionInfo.add(columnsCombo,"columns");

      rightPanelBox.add(new SplusBoxFiller());

      /****************************************************************/
      /* arrangement of panels */

      setCenterPanel(dialog);

   }

   @Override
   public boolean isComplete() {
      // The && stops at the first false result, so the column is checked only after the data set
      // check has passed.
      return (warnIfEmpty(dataSet) && warnIfEmpty(dataColumn));
   }
}
