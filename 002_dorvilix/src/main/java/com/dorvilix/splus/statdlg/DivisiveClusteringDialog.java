/*
 * Builds the three-tab Divisive Hierarchical Clustering dialog (Model, Results, Plot) and
 * registers each control with the "menuDiana" SplusFunctionInfo. The Use Dissimilarity Object
 * check box switches the input source. When it is checked, the saved-object combo is enabled and
 * the raw-data and metric controls are disabled; when it is unchecked, the reverse holds.
 * isComplete checks only the control for the source currently chosen.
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
import com.dorvilix.splus.SplusObjectComboBox;
import com.dorvilix.splus.SplusSubsetField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DivisiveClusteringDialog extends SplusDialog {

	/**
	 * These controls are fields so that the Use Dissimilarity Object listener and isComplete can
	 * reach them after construction.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataSetComboBox saveIn;
	SplusDataColumnListBox dataColumnList;
	SplusCheckBox useDiss;
	SplusCheckBox saveData;
	SplusCheckBox standardizeVariables;
	SplusCheckBox omitMissing;
	SplusComboBox savedObject;
	SplusComboBox metric;
	SplusSubsetField subsetRows;

	public DivisiveClusteringDialog() {
		super("Divisive Hierarchical Clustering");

		JPanel pane;
		JTabbedPane tabbedPane = new JTabbedPane();
		SplusFunctionInfo si = new SplusFunctionInfo("menuDiana");
		this.setFunctionInfo(si);

		//***********Model tab*************************
		pane = new JPanel();
		tabbedPane.addTab("Model", pane);
		Box leftBox = new Box(BoxLayout.Y_AXIS);
		Box rightBox = new Box(BoxLayout.Y_AXIS);
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		pane.add(leftBox);
		pane.add(rightBox);

		SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
		leftBox.add(dataPanel);
		
		dataSet = new SplusDataSetComboBox();
		dataPanel.add(dataSet);
		si.add(dataSet, "data");
		
		dataColumnList = new SplusDataColumnListBox(dataSet);
		dataColumnList.setPrepend(new String[]{"<ALL>"});
		// All columns are selected by default through the prepended "<ALL>" entry.
		dataColumnList.setValue("<ALL>");
		dataPanel.add(dataColumnList);
		si.add(dataColumnList, "variables", true, true);
		
		subsetRows = new SplusSubsetField();
		dataPanel.add(subsetRows);
		si.add(subsetRows, "subset");
		
		omitMissing = new SplusCheckBox("Omit Rows with Missing Values", 'M');
		omitMissing.setValue("T");
		dataPanel.add(omitMissing);
		si.add(omitMissing, "na.rm");

		SplusGroupPanel dissimilarityPanel = new SplusGroupPanel("Dissimilarity Object");
		leftBox.add(dissimilarityPanel);

		useDiss = new SplusCheckBox("Use Dissimilarity Object", 'U');
		dissimilarityPanel.add(useDiss);
		si.add(useDiss, "diss");
		
		savedObject = new SplusComboBox("Saved Object", 'O');
		// The saved-object combo starts disabled to match the unchecked Use Dissimilarity Object
		// box.
		savedObject.setEnabled(false);
		// The list of dissimilarity-class objects is filled once here, when the dialog is built.
		savedObject.setOptionList(SplusObjectComboBox.getObjectsOfClass("dissimilarity", true));
		savedObject.setValue("");
		dissimilarityPanel.add(savedObject);
		si.add(savedObject, "obj.diss");
		// This listener refers to saveData, metric and standardizeVariables before they are
		// assigned further down. It only reads the fields when clicked, by which time the
		// constructor has set them.
		useDiss.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// "T" is the checked value, as the other check boxes use.
				boolean selected = useDiss.getValue().equals("T");
				savedObject.setEnabled(selected);
				saveData.setEnabled(!selected);
				metric.setEnabled(!selected);
				standardizeVariables.setEnabled(!selected);
				dataSet.setEnabled(!selected);
				dataColumnList.setEnabled(!selected);
				subsetRows.setEnabled(!selected);
				omitMissing.setEnabled(!selected);
			}
		});

		leftBox.add(new SplusBoxFiller());

		SplusGroupPanel dissimilarityMeasurePanel = new SplusGroupPanel("Dissimilarity Measure");
		rightBox.add(dissimilarityMeasurePanel);
		
		metric = new SplusComboBox("Metric", 'E', new String[]{"euclidean", "manhattan"});
		metric.setValue("euclidean");
		metric.setEditable(false);
		dissimilarityMeasurePanel.add(metric);
		si.add(metric, "metric", true);
		
		standardizeVariables = new SplusCheckBox("Standardize Variables", 'T');
		dissimilarityMeasurePanel.add(standardizeVariables);
		si.add(standardizeVariables, "stand");

		SplusGroupPanel modelObjectPanel = new SplusGroupPanel("Save Model Object");
		rightBox.add(modelObjectPanel);
		
		SplusTextField saveAsField = new SplusTextField("Save As", 'S');
		modelObjectPanel.add(saveAsField);
		si.setResultControl(saveAsField);
		
		saveData = new SplusCheckBox("Save Data", 'V');
		saveData.setValue("T");
		modelObjectPanel.add(saveData);
		si.add(saveData, "save.x");
		
		SplusCheckBox saveDissimilarities = new SplusCheckBox("Save Dissimilarities", 'I');
		saveDissimilarities.setValue("T");
		modelObjectPanel.add(saveDissimilarities);
		si.add(saveDissimilarities, "save.diss");
		
		rightBox.add(new SplusBoxFiller());
		
		//***********Results tab*************************

		pane = new JPanel();
		tabbedPane.addTab("Results", pane);
		// New boxes are created for each tab, so the Model tab's boxes keep their contents.
		leftBox = new Box(BoxLayout.Y_AXIS);
		rightBox = new Box(BoxLayout.Y_AXIS);
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		pane.add(leftBox);
		pane.add(rightBox);

		SplusGroupPanel printResultsPanel = new SplusGroupPanel("Printed Results");
		leftBox.add(printResultsPanel);
		
		SplusRadioButtonGroup outputTypeButtonGroup = new SplusRadioButtonGroup("Output Type", 'O', new String[]{"None", "Short"});
		outputTypeButtonGroup.setValue("Short");
		printResultsPanel.add(outputTypeButtonGroup);
		si.add(outputTypeButtonGroup, "print.type", true);
		
		leftBox.add(new SplusBoxFiller());
		
		SplusGroupPanel saveResultsPanel = new SplusGroupPanel("Saved Results");
		rightBox.add(saveResultsPanel);
		
		saveIn = new SplusDataSetComboBox("Save In", 'I');
		saveIn.setValue("");
		saveResultsPanel.add(saveIn);
		si.add(saveIn, "save.name", true);
		
		SplusCheckBox clusterMembership = new SplusCheckBox("Cluster Membership", 'M');
		saveResultsPanel.add(clusterMembership);
		si.add(clusterMembership, "save.cluster.p");
		
		SplusTextField numOfClusters = new SplusTextField("Num of Clusters", 'N');
		// Two clusters is the default; the text is passed on as typed, with no numeric check here.
		numOfClusters.setValue("2");
		saveResultsPanel.add(numOfClusters);
		si.add(numOfClusters, "save.num.group");
		
		rightBox.add(new SplusBoxFiller());
		
		//***********Plot tab*********************************
		pane = new JPanel();
		tabbedPane.addTab("Plot", pane);
		leftBox = new Box(BoxLayout.Y_AXIS);
		rightBox = new Box(BoxLayout.Y_AXIS);
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		pane.add(leftBox);
		pane.add(rightBox);

		SplusGroupPanel plotPanel = new SplusGroupPanel("Plot");
		leftBox.add(plotPanel);
		
		SplusCheckBox clusterTree = new SplusCheckBox("Clustering Tree", 'C');
		plotPanel.add(clusterTree);
		si.add(clusterTree, "pltree.p");
		
		SplusCheckBox bannerCheckBox = new SplusCheckBox("Banner Plot", 'B');
		plotPanel.add(bannerCheckBox);
		si.add(bannerCheckBox, "plot.p");
		
		leftBox.add(new SplusBoxFiller());
		
		rightBox.add(new SplusBoxFiller());

		setCenterPanel(tabbedPane);   
	}

	@Override
	public boolean isComplete() {
		// With a saved dissimilarity object in use, only that selection must be filled and the
		// data set may stay empty. Otherwise the data set is required.
		if(useDiss.getValue().equals("T"))
			return warnIfEmpty(savedObject);
		return warnIfEmpty(dataSet);
	}

}
