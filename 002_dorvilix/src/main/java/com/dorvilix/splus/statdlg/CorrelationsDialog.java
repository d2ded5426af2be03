/*
 * Builds a dialog that collects arguments for the S function menuCor, producing either
 * correlations or covariances for chosen columns of a data set. The type radio group controls the
 * trim field: a listener enables trimming only while Correlations is selected. Only a data set is
 * required; the Save As name is optional.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CorrelationsDialog extends SplusDialog
{


  SplusDataSetComboBox       dataSet;
  SplusDataColumnListBox     dataColumnList;
  SplusRadioButtonGroup      typeButtons;
  SplusTextField             trimField;

  public CorrelationsDialog()
  {
    super("Correlations and Covariances");

    // Layout panels
    JPanel panel = new JPanel();
    Box  left  = new Box(BoxLayout.Y_AXIS);
    Box  right = new Box(BoxLayout.Y_AXIS);
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(left);
    panel.add(right);


    // Create function info with our S function
    SplusFunctionInfo  info = new SplusFunctionInfo("menuCor");
    setFunctionInfo(info);


    // Data
    SplusGroupPanel data = new SplusGroupPanel("Data");
    left.add(data);

    dataSet = new SplusDataSetComboBox();
    data.add(dataSet);
    info.add(dataSet, "data");

    dataColumnList = new SplusDataColumnListBox(dataSet);
    // <ALL> is prepended and preselected so all columns are used unless the user narrows the
    // choice.
    dataColumnList.setPrepend(new String[] {"<ALL>"});
    dataColumnList.setValue("<ALL>");
    data.add(dataColumnList);
    info.add(dataColumnList, "variables", true, true);


    // Not editable and starts at Fail; the chosen label is sent as na.method.
    SplusComboBox missing = new SplusComboBox("Method to Handle Missing Values", 'M', new String[] {"Fail", "Omit", "Include", "Available"});
    missing.setValue("Fail");
    missing.setEditable(false);
    data.add(missing);
    info.add(missing, "na.method", true);


    left.add(new SplusBoxFiller());

    // Statistic
    SplusGroupPanel statistic = new SplusGroupPanel("Statistic");
    right.add(statistic);

    
    typeButtons = new SplusRadioButtonGroup("Type", 'T', new String[] {"Correlations", "Covariances"});
    typeButtons.setValue( "Correlations" );
    statistic.add(typeButtons);
    info.add(typeButtons, "statistic", true);
    // The listener reads trimField only when an event fires, so it works although the field is
    // created a few lines below; an event before then would find it null.
    typeButtons.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) { 
	  trimField.setEnabled(typeButtons.getValue().equals("Correlations")); }
      });

    trimField = new SplusTextField("Fraction to Trim", 'F');
    // Trim starts at 0 and is disabled whenever Covariances is chosen.
    trimField.setValue("0");
    statistic.add(trimField);
    info.add(trimField, "trim");

    // Results
    SplusGroupPanel results = new SplusGroupPanel("Results");
    right.add(results);
    
    SplusTextField saveAsField = new SplusTextField("Save As", 'S');
    results.add(saveAsField);
    info.setResultControl(saveAsField);

    SplusCheckBox print = new SplusCheckBox("Print Results", 'P');
    print.setValue("T");
    results.add(print);
    info.add(print, "print.it");
       
    right.add(new SplusBoxFiller());

    // Set main panel
    setCenterPanel(panel);
  }

  public boolean isComplete()
  {
    // Completion checks only the data set; an empty Save As field is allowed.
    return warnIfEmpty(dataSet);
  }
}
