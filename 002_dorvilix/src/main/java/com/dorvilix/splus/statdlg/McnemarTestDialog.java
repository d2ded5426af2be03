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
* Dialog box for McNemar's chi-square test
*/
public class McnemarTestDialog
	extends SplusDialog	{
	
	SplusDataSetComboBox	dataSet; 
	SplusDataColumnComboBox dataColumn1;
	SplusDataColumnComboBox dataColumn2;
	/**
	 * Kept as a field because both the listener and isComplete read its value.
	 */
	SplusCheckBox 			tableFlag;

	public McnemarTestDialog()	{
		super("McNemar's Chi-Square Test");
		
		JPanel mainPanel   = new JPanel();
		Box leftPanel      = new Box(BoxLayout.Y_AXIS);
		Box rightPanel     = new Box(BoxLayout.Y_AXIS);

		// Specify the layout for the main panel.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		mainPanel.add(leftPanel);
		mainPanel.add(rightPanel);
				
		// Specify the function name.
		SplusFunctionInfo info = new SplusFunctionInfo("menuMcnemar");
		
		// Set the info object.
		this.setFunctionInfo(info);
		
		// Create the components.
		SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
		leftPanel.add(dataPanel);
		this.dataSet = new SplusDataSetComboBox();
		dataPanel.add(this.dataSet);
		info.add(this.dataSet, "data");

		this.dataColumn1 = new SplusDataColumnComboBox("Variable 1", 'V', dataSet);
		dataPanel.add(this.dataColumn1);
		info.add(this.dataColumn1, "x");
		
		this.dataColumn2 = new SplusDataColumnComboBox("Variable 2", 'A', dataSet);
		dataPanel.add(this.dataColumn2);
		info.add(this.dataColumn2, "y");

		// When checked, the data set itself is the table, so the two column choices are not
		// needed.
		this.tableFlag = new SplusCheckBox("Data Set is a Contingency Table", 'I');
		dataPanel.add(this.tableFlag);
		info.add(this.tableFlag, "is.table");
		
		// Column selection only applies when the data set is not a contingency table
		this.tableFlag.addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent e)	{
 				// Columns are enabled only when the box reads "F". They start enabled as
 				// constructed and change only when the box fires an action.
 				boolean enableList = tableFlag.getValue().equals("F");
 				dataColumn1.setEnabled(enableList);
 				dataColumn2.setEnabled(enableList);
 			}
 		});

		leftPanel.add(new SplusBoxFiller());

		// Set up the options component
		SplusGroupPanel optionsPanel = new SplusGroupPanel("Options");
		rightPanel.add(optionsPanel); 

		SplusCheckBox correctFlag = new SplusCheckBox("Apply Continuity Correction", 'C');
		correctFlag.setValue("T");
		optionsPanel.add(correctFlag);
		info.add(correctFlag, "correct");

		// Save results panel
		SplusGroupPanel saveResultsPanel = new SplusGroupPanel("Results");
		rightPanel.add(saveResultsPanel);

		SplusTextField resultsObj = new SplusTextField("Save As", 'S');
		saveResultsPanel.add(resultsObj);
		// The Save As name is registered as the result control rather than as a named argument.
		info.setResultControl(resultsObj);

		// Print results panel
		SplusCheckBox printFlag = new SplusCheckBox("Print Results", 'P');
		printFlag.setValue("T");
		saveResultsPanel.add(printFlag);
		info.add(printFlag, "print.p");

		rightPanel.add( new SplusBoxFiller());
	
		// Set the center panel on the function dialog
		this.setCenterPanel(mainPanel);
	}

	/**
	* Checks to see if the dialog's required fields are filled in.
	*/
	public boolean isComplete() {
		// A contingency table needs only the data set. Otherwise both columns are required too,
		// checked in order and stopping at the first empty one.
		if(this.tableFlag.getValue().equals("T"))
			return this.warnIfEmpty(this.dataSet);
		else
			return this.warnIfEmpty(this.dataSet) && this.warnIfEmpty(this.dataColumn1) && this.warnIfEmpty(this.dataColumn2);
	}

}
