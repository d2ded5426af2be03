/*
 * Builds a two-column dialog for "menuFisher" and registers a data set, two column combos, a
 * contingency-table flag and a print option with one SplusFunctionInfo. The column combos are
 * constructed with the data-set combo. The table check box disables both column combos while it is
 * checked. isComplete applies the same switch: a table needs only a data set, while column input
 * also needs both variables.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Defines a dialog for Fisher's exact test.
 */
public class FisherTestDialog extends SplusDialog
{
   SplusDataSetComboBox dataSet;
   /**
    * Both column combos are constructed with the same data-set combo and registered as "x" and
    * "y".
    */
   SplusDataColumnComboBox dataColumn1;
   SplusDataColumnComboBox dataColumn2;
   /**
    * Kept as a field because both its listener and isComplete read its "T"/"F" value.
    */
   SplusCheckBox tableFlag;

   public FisherTestDialog()
   {
      super("Fisher's Exact Test");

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
      functionInfo = new SplusFunctionInfo("menuFisher");
      setFunctionInfo(functionInfo);
      // End Model
      
      // Data Group
      SplusGroupPanel groupPanel = new SplusGroupPanel("Data");
      column1.add(groupPanel);
      // DataSet
      dataSet = new SplusDataSetComboBox();
      groupPanel.add(dataSet);
      functionInfo.add(dataSet, "data");

      // First variable
      dataColumn1 = new SplusDataColumnComboBox("Variable 1", 'V', dataSet);
      groupPanel.add(dataColumn1);
      functionInfo.add(dataColumn1, "x");

      // Second variable
      dataColumn2 = new SplusDataColumnComboBox("Variable 2", 'A', dataSet);
      groupPanel.add(dataColumn2);
      functionInfo.add(dataColumn2, "y");
      
      // Dataset is a contingency table
      tableFlag = new SplusCheckBox("Data Set is a Contingency Table", 'I');
      groupPanel.add(tableFlag);
      functionInfo.add(tableFlag, "is.table");
      // flag is true only while the box reads "F". Checking the box therefore disables both column
      // combos, and unchecking it enables them again.
      tableFlag.addActionListener(
            new ActionListener()
            {
               public void actionPerformed(ActionEvent event)
               {
                  boolean flag = tableFlag.getValue().equals("F");
                  dataColumn1.setEnabled(flag);
                  dataColumn2.setEnabled(flag);
               }
            });
      // End Data Group

      column1.add(new SplusBoxFiller());
      
      // Results Group
      groupPanel = new SplusGroupPanel("Results");
      column2.add(groupPanel);

      SplusTextField saveAs = new SplusTextField("Save As", 'S');
      groupPanel.add(saveAs);
      // The Save As field is the result control, so it is not added under an argument name.
      functionInfo.setResultControl(saveAs);
      
      // Print results 
      SplusCheckBox checkBox = new SplusCheckBox("Print Results", 'P');
      // Print Results starts checked.
      checkBox.setValue("T");
      groupPanel.add(checkBox);
      functionInfo.add(checkBox, "print.p");     
      
      // End Results Group

      column2.add(new SplusBoxFiller());

      setCenterPanel(panel);
   }

   @Override
   public boolean isComplete()
   {
      // With the table flag "T", only the data set is checked, matching the disabled column
      // combos. Otherwise the data set and both columns go through warnIfEmpty in order, and the
      // && chain stops at the first call that returns false.
      if( tableFlag.getValue().equals("T"))
      {
    	  return warnIfEmpty(dataSet);
      }
      else
      {
    	  return
    	  warnIfEmpty(dataSet) &&
    	  warnIfEmpty(dataColumn1) &&
    	  warnIfEmpty(dataColumn2);
      }
   }
}
