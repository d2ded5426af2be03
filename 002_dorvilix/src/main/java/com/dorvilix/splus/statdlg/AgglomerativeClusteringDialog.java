/*
 * Builds a three-tab dialog (Model, Results, Plot) for menuAgnes, registering each control with
 * one SplusFunctionInfo under an argument name such as "data", "metric" or "method". The "Use
 * Dissimilarity Object" check box switches the dialog between two input modes: its listener
 * enables the saved-object combo and disables the raw-data and measure controls, or the reverse.
 * isComplete checks the required input of whichever mode is active.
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

/** Dialog for<BR>menuAgnes()
 */

public class AgglomerativeClusteringDialog extends SplusDialog {
	/**
	 * These controls are fields because the useDiss listener or isComplete reads or toggles them
	 * after the constructor returns; the other controls stay local.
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
	
	/** Construct dialog for<BR>menuAgnes()
	 */
	public AgglomerativeClusteringDialog() {
		super("Agglomerative Hierarchical Clustering");
		
		JTabbedPane tabbedPane = new JTabbedPane();
		
		// Each later sfi.add call binds one control to a named argument of menuAgnes, so the
		// control's value is what reaches that argument.
		SplusFunctionInfo sfi = new SplusFunctionInfo("menuAgnes");
		setFunctionInfo(sfi);
		
		// Model Panel
		
		JPanel modelPanel = new JPanel();
		tabbedPane.addTab("Model", modelPanel);
		
		Box modelLeftBox = new Box(BoxLayout.Y_AXIS);
		Box modelRightBox = new Box(BoxLayout.Y_AXIS);
		
		modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.X_AXIS));
		modelPanel.add(modelLeftBox);
		modelPanel.add(modelRightBox);
		
		// Data
		
		SplusGroupPanel sgp = new SplusGroupPanel("Data");
		modelLeftBox.add(sgp);
		
		dataSet = new SplusDataSetComboBox();
		sgp.add(dataSet);
		
		sfi.add(dataSet, "data");
		
		dataColumnList = new SplusDataColumnListBox(dataSet);
		// The prepended "<ALL>" entry is also the default selection, so the variables list starts
		// with a value rather than empty.
		dataColumnList.setPrepend(new String[]{"<ALL>"});
		dataColumnList.setValue("<ALL>");
		sgp.add(dataColumnList);
		
		sfi.add(dataColumnList, "variables", true, true);
		
		subsetRows = new SplusSubsetField();
		sgp.add(subsetRows);
		
		sfi.add(subsetRows);
		
		omitMissing = new SplusCheckBox("Omit Rows with Missing Values", 'M');
		omitMissing.setValue("T");
		sgp.add(omitMissing);
		
		sfi.add(omitMissing, "na.rm");
		
		// Dissimilarity Object
		
		sgp = new SplusGroupPanel("Dissimilarity Object");
		modelLeftBox.add(sgp);
		
		useDiss = new SplusCheckBox("Use Dissimilarity Object", 'U');
		sgp.add(useDiss);
		
		sfi.add(useDiss, "diss");
		
		savedObject = new SplusComboBox("Saved Object", 'O');
		// Starts disabled to match the data-driven mode that the listener below sets up when
		// useDiss is not "T".
		savedObject.setEnabled(false);
		savedObject.setOptionList(SplusObjectComboBox.getObjectsOfClass("dissimilarity", true));
		savedObject.setValue("");
		sgp.add(savedObject);
		
		sfi.add(savedObject, "obj.diss");
		
		// The listener reads saveData, metric and standardizeVariables, which are assigned further
		// down this constructor; it works because it only runs on a user action after
		// construction. Example: checking the box gives b true, so savedObject is enabled and the
		// seven data and measure controls are disabled; unchecking reverses all eight.
		useDiss.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = useDiss.getValue().equals("T");
				savedObject.setEnabled(b);
				saveData.setEnabled(!b);
				metric.setEnabled(!b);
				standardizeVariables.setEnabled(!b);
				dataSet.setEnabled(!b);
				dataColumnList.setEnabled(!b);
				subsetRows.setEnabled(!b);
				omitMissing.setEnabled(!b);
				}});
		
		modelLeftBox.add(new SplusBoxFiller());
		
		// Dissimilarity Measure
		
		sgp = new SplusGroupPanel("Dissimilarity Measure");
		modelRightBox.add(sgp);
		
		// Not editable, so only "euclidean" or "manhattan" can reach the metric argument.
		metric = new SplusComboBox("Metric", 'E', new String[]{"euclidean", "manhattan"});
		metric.setValue("euclidean");
		metric.setEditable(false);
		sgp.add(metric);
		
		sfi.add(metric, "metric", true);
		
		standardizeVariables = new SplusCheckBox("Standardize Variables", 'T');
		sgp.add(standardizeVariables);
		
		sfi.add(standardizeVariables, "stand");
		
		// Options
		
		sgp = new SplusGroupPanel("Options");
		modelRightBox.add(sgp);
		
		// Linkage type is not toggled by useDiss, so it stays active in both input modes.
		SplusComboBox scb = new SplusComboBox("Linkage Type", 'K', new String[]{"average", "complete", "single", "ward", "weighted"});
		scb.setValue("average");
		scb.setEditable(false);
		sgp.add(scb);
		
		sfi.add(scb, "method", true);
		
		// Save Model Object
		
		sgp = new SplusGroupPanel("Save Model Object");
		modelRightBox.add(sgp);
		
		SplusTextField st = new SplusTextField("Save As", 'S');
		sgp.add(st);
		
		// The Save As field is registered as the result control rather than as a named argument
		// like the others.
		sfi.setResultControl(st);
		
		saveData = new SplusCheckBox("Save Data", 'V');
		saveData.setValue("T");
		sgp.add(saveData);
		
		sfi.add(saveData, "save.x");
		
		SplusCheckBox scbx = new SplusCheckBox("Save Dissimilarities", 'I');
		scbx.setValue("T");
		sgp.add(scbx);
		
		sfi.add(scbx, "save.diss");
		
		modelRightBox.add(new SplusBoxFiller());
		
		//Results
		
		JPanel resultsPanel = new JPanel();
		tabbedPane.addTab("Results", resultsPanel);
		
		Box resultsLeftBox = new Box(BoxLayout.Y_AXIS);
		Box resultsRightBox = new Box(BoxLayout.Y_AXIS);
		
		resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
		resultsPanel.add(resultsLeftBox);
		resultsPanel.add(resultsRightBox);
		
		// Printed Results
		
		sgp = new SplusGroupPanel("Printed Results");
		resultsLeftBox.add(sgp);
		
		// Defaults to "Short", so printed output is on unless the user picks "None".
		SplusRadioButtonGroup srbg = new SplusRadioButtonGroup("Output Type", 'O', new String[]{"None", "Short"});
		srbg.setValue("Short");
		sgp.add(srbg);
		
		sfi.add(srbg, "print.type", true);
		
		resultsLeftBox.add(new SplusBoxFiller());
		
		// Saved Results
		
		sgp = new SplusGroupPanel("Saved Results");
		resultsRightBox.add(sgp);
		
		// Starts empty, so no target data set is preselected for saved results.
		saveIn = new SplusDataSetComboBox("Save In", 'I');
		saveIn.setValue("");
		sgp.add(saveIn);
		
		sfi.add(saveIn, "save.name", true);
		
		SplusCheckBox checkBox = new SplusCheckBox("Cluster Membership", 'M');
		sgp.add(checkBox);
		
		sfi.add(checkBox, "save.cluster.p");
		
		// Defaults to "2"; the text is passed as save.num.groups with no numeric check in this
		// dialog.
		SplusTextField stx =new SplusTextField("Num of Clusters", 'N');
		stx.setValue("2");
		sgp.add(stx);
		
		sfi.add(stx, "save.num.groups");
		
		resultsRightBox.add(new SplusBoxFiller());
		
		// Plot
		
		JPanel plotPanel = new JPanel();
		tabbedPane.addTab("Plot", plotPanel);
		
		Box plotLeftBox = new Box(BoxLayout.Y_AXIS);
		Box plotRightBox = new Box(BoxLayout.Y_AXIS);
		
		plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));
		plotPanel.add(plotLeftBox);
		plotPanel.add(plotRightBox);
		
		sgp = new SplusGroupPanel("Plot");
		plotLeftBox.add(sgp);
		
		checkBox = new SplusCheckBox("Clustering Tree", 'C');
		sgp.add(checkBox);
		
		sfi.add(checkBox, "pltree.p");
		
		checkBox = new SplusCheckBox("Banner Plot", 'B');
		sgp.add(checkBox);
		
		sfi.add(checkBox, "plot.p");
		
		plotLeftBox.add(new SplusBoxFiller());
		plotRightBox.add(new SplusBoxFiller());
		
		// All three tabs go into one tabbed pane that becomes the dialog's center panel.
		setCenterPanel(tabbedPane);
	}
	
	/**
	 * Only one input is checked, the one for the active mode: with useDiss "T", an empty dataSet
	 * still passes and only savedObject must be filled; otherwise dataSet is required.
	 */
	public boolean isComplete() {
		if(useDiss.getValue().equals("T"))
			return warnIfEmpty(savedObject);
		else
			return warnIfEmpty(dataSet);
	}
}
