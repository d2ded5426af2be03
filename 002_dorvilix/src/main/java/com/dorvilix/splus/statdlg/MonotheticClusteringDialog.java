package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
* Dialog box for the monothetic clustering function
*/
public class MonotheticClusteringDialog
	extends SplusDialog	{
	
	SplusDataSetComboBox	dataSet; 
	SplusDataColumnListBox	dataColumnList;


	/**
	 * Three tabs: Model (data, subset and save name), Results (printed output) and Plot, all
	 * registered on one SplusFunctionInfo.
	 */
	public MonotheticClusteringDialog()	{
		super ("Monothetic Clustering");
		JTabbedPane tabs = new JTabbedPane();

		// Specify the function name.
		SplusFunctionInfo info = new SplusFunctionInfo("menuMona");
		
		// Set the info object.
		this.setFunctionInfo(info);
		
		// MODEL PANEL
		// Create a panel to hold the model components.
		JPanel modelPanel   = new JPanel();
		tabs.addTab("Model", modelPanel);
		Box leftPanel      = new Box(BoxLayout.Y_AXIS);
		Box rightPanel     = new Box(BoxLayout.Y_AXIS);

		// Specify the layout for the main panel.
		modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.X_AXIS));
		modelPanel.add(leftPanel);
		modelPanel.add(rightPanel);
		
		SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
		leftPanel.add(dataPanel);

		this.dataSet = new SplusDataSetComboBox();
		dataPanel.add(this.dataSet);
		info.add(this.dataSet, "data");

		this.dataColumnList = new SplusDataColumnListBox(dataSet);
		// "<ALL>" is offered ahead of the column names and starts selected, so the list never
		// starts empty.
		dataColumnList.setPrepend(new String[]{"<ALL>"});
		dataColumnList.setValue("<ALL>");
		dataPanel.add(this.dataColumnList);
		info.add(this.dataColumnList, "variables", true, true);

		// Subset and omit components for the dataPanel			
		SplusSubsetField subsets = new SplusSubsetField();
		dataPanel.add(subsets);
		info.add(subsets, "subset");

		SplusCheckBox omitFlag = new SplusCheckBox("Omit Rows with Missing Values", 'M');
		// Rows with missing values are omitted by default; the choice is passed as "na.rm".
		omitFlag.setValue("T");
		dataPanel.add(omitFlag);
		info.add(omitFlag, "na.rm");

		leftPanel.add(new SplusBoxFiller());

		// saveResults panel
		SplusGroupPanel saveResultsPanel = new SplusGroupPanel("Save Model Object");
		rightPanel.add(saveResultsPanel);

		SplusTextField saveResultsText = new SplusTextField("Save As", 'S');
		saveResultsPanel.add(saveResultsText);
		// The Save As name is registered as the result control rather than as a named argument.
		info.setResultControl(saveResultsText);
		
		rightPanel.add( new SplusBoxFiller());
		
		// RESULTS TAB
		// Create a panel to hold components.
		JPanel summaryPanel   = new JPanel();
		tabs.addTab("Results", summaryPanel);
		Box summaryLeftPanel  = new Box(BoxLayout.Y_AXIS);
		Box summaryRightPanel = new Box(BoxLayout.Y_AXIS);

		// Specify the layout for the main panel.
		summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.X_AXIS));
		summaryPanel.add(summaryLeftPanel);
		summaryPanel.add(summaryRightPanel);
		
		// Components for summaryLeftPanel 
		SplusGroupPanel numericSummaryPanel = new SplusGroupPanel("Printed Results");
		summaryLeftPanel.add(numericSummaryPanel);

		// Printed output is either "None" or "Short", starting at "Short".
		SplusRadioButtonGroup resultsControl = new SplusRadioButtonGroup("Output Type", 'O', new String []{"None", "Short"});
		resultsControl.setValue("Short");
		numericSummaryPanel.add(resultsControl);
		info.add(resultsControl, "print.type", true);

		summaryLeftPanel.add(new SplusBoxFiller());
		
		// sets up the summaryRightPanel
		summaryRightPanel.add(new SplusBoxFiller());

		// PLOT TAB 
		// Create a panel to hold components.
		JPanel plotPanel   = new JPanel();
		tabs.addTab("Plot", plotPanel);
		Box plotLeftPanel  = new Box(BoxLayout.Y_AXIS);
		Box plotRightPanel = new Box(BoxLayout.Y_AXIS);

		// Specify the layout for the main panel.
		plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));
		plotPanel.add(plotLeftPanel);
		plotPanel.add(plotRightPanel);

		// Components for plotLeftPanel
		SplusGroupPanel plotPanelGroup = new SplusGroupPanel("Plot");
		plotLeftPanel.add(plotPanelGroup);

		// The banner plot box has no default set here.
		SplusCheckBox plotControl      = new SplusCheckBox("Banner Plot", 'B');
		plotPanelGroup.add(plotControl);
		info.add(plotControl, "plot.p");

		plotLeftPanel.add(new SplusBoxFiller());
		plotRightPanel.add(new SplusBoxFiller());

		// Set the center panel on the function dialog
		this.setCenterPanel(tabs);
	}
	


	/**
	* Checks to see if the dialog's required fields are filled in.
	*/
	public boolean isComplete() {		
		// Only the data set is required; the column list starts at "<ALL>", and subset, printing
		// and plot are optional.
		return this.warnIfEmpty(this.dataSet);
	}
}
