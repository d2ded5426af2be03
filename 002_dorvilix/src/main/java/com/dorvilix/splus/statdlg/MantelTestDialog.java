/*
 * Builds the dialog for the Mantel-Haenszel chi-square test as two side-by-side vertical boxes: a
 * data group on the left, and option and result groups on the right. Each input control is
 * registered on a SplusFunctionInfo named menuMantelHaen under an argument name, and the Save As
 * field is set as its result control. isComplete requires a data set and all three columns.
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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
* Dialog box for the Mantel-Haenszel chi-square test
*/
public class MantelTestDialog
	extends SplusDialog	{
	
	/**
	 * The data set and the three column selectors are kept as fields because isComplete reads them
	 * after construction. The other controls stay local to the constructor.
	 */
	SplusDataSetComboBox	dataSet; 
	SplusDataColumnComboBox dataColumn1;
	SplusDataColumnComboBox dataColumn2;
	SplusDataColumnComboBox dataColumn3;

	public MantelTestDialog()	{
		super ("Mantel-Haenszel's Chi-Square Test");
		
		JPanel mainPanel   = new JPanel();
		Box leftPanel      = new Box(BoxLayout.Y_AXIS);
		Box rightPanel     = new Box(BoxLayout.Y_AXIS);

		// Specify the layout for the main panel.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		mainPanel.add(leftPanel);
		mainPanel.add(rightPanel);
				
		// Specify the function name.
		SplusFunctionInfo info = new SplusFunctionInfo("menuMantelHaen");
		
		// Set the info object.
		this.setFunctionInfo(info);
		
		// Create the components.
		SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
		leftPanel.add(dataPanel);
		this.dataSet = new SplusDataSetComboBox();
		dataPanel.add(this.dataSet);
		info.add(this.dataSet, "data");

		// Each column combo box is given dataSet, the combo box that supplies its columns. The
		// three selectors are registered as x, y and z.
		this.dataColumn1 = new SplusDataColumnComboBox("Variable 1", 'V', dataSet);
		dataPanel.add(this.dataColumn1);
		info.add(this.dataColumn1, "x");
		
		this.dataColumn2 = new SplusDataColumnComboBox("Variable 2", 'A', dataSet);
		dataPanel.add(this.dataColumn2);
		info.add(this.dataColumn2, "y");

		this.dataColumn3 = new SplusDataColumnComboBox("Stratification Variable", 'R', dataSet);
		dataPanel.add(this.dataColumn3);
		info.add(this.dataColumn3, "z");
		
		leftPanel.add(new SplusBoxFiller());

		// Set up the options component
		SplusGroupPanel optionsPanel = new SplusGroupPanel("Options");
		rightPanel.add(optionsPanel); 

		SplusCheckBox correctFlag = new SplusCheckBox("Apply Continuity Correction", 'C');
		// The continuity correction starts checked (value T) and is registered under correct.
		correctFlag.setValue("T");
		optionsPanel.add(correctFlag);
		info.add(correctFlag, "correct");

		// Save results panel
		SplusGroupPanel saveResultsPanel = new SplusGroupPanel("Results");
		rightPanel.add(saveResultsPanel);

		SplusTextField resultsObj = new SplusTextField("Save As", 'S');
		saveResultsPanel.add(resultsObj);
		// The Save As text is set as the result control rather than being added as a named
		// argument.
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
		// The && chain stops at the first check that returns false, so later fields are not
		// checked once one is found empty.
		return this.warnIfEmpty(this.dataSet) && this.warnIfEmpty(this.dataColumn1) &&
		this.warnIfEmpty(this.dataColumn2) && this.warnIfEmpty(this.dataColumn3);
	}

}
