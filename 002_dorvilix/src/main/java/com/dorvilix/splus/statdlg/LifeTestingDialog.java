/*
 * Builds the "Life Testing" dialog, a five-tab Swing form (Model, Options, Results, Plot,
 * Predict). The constructor creates each control, places it in a group panel and registers it with
 * one SplusFunctionInfo under an argument name such as "data" or "formula". Controls kept in
 * fields are shared with anonymous listeners, which turn dependent option groups on or off as
 * checkboxes or combo choices change, and with isComplete. isComplete requires a data set and a
 * formula before the dialog counts as complete.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusWideFormulaField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Fields hold the controls that listeners or isComplete read after the constructor returns; other
 * controls stay local because only the function info needs them.
 */
public class LifeTestingDialog extends SplusDialog {
    /**
     * The shared data set selector: the weights column box and the subset, truncation and formula
     * builder dialogs are all given it, and isComplete checks it.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox weightsColumn;
    SplusSubsetField subsetRows;
    SplusWideFormulaField formulaField;
    SplusButton formulaButton;
    SplusButton subsetButton;
    SplusButton truncButton;
    /**
     * Its selection decides whether threshValue is editable.
     */
    SplusComboBox threshMethod;
    SplusTextField threshValue;
    SplusTextField truncField;
    /**
     * Checking this enables the seven controls in the probability plot options group.
     */
    SplusCheckBox plotProbFailure;
    /**
     * Checking this enables the three controls in the stress plot options group.
     */
    SplusCheckBox plotStress;
    SplusCheckBox probMaxLik;
    SplusCheckBox probLegend;
    SplusCheckBox probGrid;
    SplusCheckBox stressLegend;
    SplusCheckBox stressJitter;
    /**
     * Checking this enables the two probability option fields on the Predict tab.
     */
    SplusCheckBox predictSaveProbs;
    /**
     * Checking this enables the two response option fields on the Predict tab.
     */
    SplusCheckBox predictSaveResp;
    SplusComboBox probMethod;
    SplusTextField probBands;
    SplusTextField probCoverage;
    SplusTextField stressProbs;
    SplusTextField predictProbValues;
    SplusTextField predictProbConfLevel;
    SplusTextField predictRespValues;
    SplusTextField predictRespConfLevel;
    SplusTextField probPlotAt;

    /**
     * Each tab follows one pattern: create columns, add group panels, register controls with info,
     * then add a trailing filler. setCenterPanel runs last, after every tab exists.
     */
    public LifeTestingDialog() {
        super("Life Testing");

	JTabbedPane pane = new JTabbedPane();

	// Function Info
	SplusFunctionInfo info = new SplusFunctionInfo("menuCensorReg");
	setFunctionInfo(info);

	// Model tab
	JPanel dataAndVariables = new JPanel();
	pane.addTab("Model", dataAndVariables);
	
	// horizontal1 holds two side-by-side columns (Data and Threshold on the left, Model,
	// Truncation and Save on the right). formulaPanel sits below them across the full width.
	Box horizontal1 = new Box(BoxLayout.X_AXIS); 
	Box formulaPanel = new Box(BoxLayout.X_AXIS);
        Box vertical1 = new Box(BoxLayout.Y_AXIS);
	Box vertical2 = new Box(BoxLayout.Y_AXIS);
	
	horizontal1.add(vertical1);
        horizontal1.add(vertical2);
	
	dataAndVariables.setLayout(new BoxLayout(dataAndVariables, BoxLayout.Y_AXIS));
	dataAndVariables.add(horizontal1);
        dataAndVariables.add(formulaPanel);
	
	// Data Panel
        SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
	vertical1.add(dataPanel);
	
	dataSet = new SplusDataSetComboBox();
	dataPanel.add(dataSet);
	info.add(dataSet, "data");

	// The weights box is built around the dataSet combo box passed in, not a fixed column list.
	weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
	// Starts empty, so no weights column is chosen until the user picks one.
	weightsColumn.setValue("");
	dataPanel.add(weightsColumn);
	info.add(weightsColumn, "weights");
	
	subsetRows = new SplusSubsetField();
	dataPanel.add(subsetRows);
	info.add(subsetRows, "subset");

	subsetButton = new SplusButton("Create Subset", 'B');
	// Each click opens a new SubsetBuilderDialog that works on subsetRows and dataSet.
	subsetButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		SubsetBuilderDialog subsetDlg = new SubsetBuilderDialog(subsetRows, dataSet);
		subsetDlg.show();
	    }
	});
	// The leading strut indents the button and the trailing glue keeps it left-aligned. The
	// vertical struts pad it above and below inside the group panel.
	Box boxButton = new Box(BoxLayout.X_AXIS);
	boxButton.add(Box.createHorizontalStrut(5));
	boxButton.add(subsetButton);
	boxButton.add(Box.createHorizontalGlue());
	dataPanel.add(Box.createVerticalStrut(5));
	dataPanel.add(boxButton);
	dataPanel.add(Box.createVerticalStrut(5));

	SplusCheckBox omitRowsCheckBox = new SplusCheckBox("Omit Rows with Missing Values", 'M');
	// "T" is the checked value; the listeners below test getValue() against the same string.
	omitRowsCheckBox.setValue("T");
	dataPanel.add(omitRowsCheckBox);
        info.add(omitRowsCheckBox, "na.omit.p");

	// Threshold Panel
	SplusGroupPanel threshPanel = new SplusGroupPanel("Threshold Parameter");
	vertical1.add(threshPanel);
	
	// Not editable, so the value is always either "Value" or "Linearized-qq".
	threshMethod = new SplusComboBox("Methods", 'T', new String[] {"Value", "Linearized-qq"});
	threshMethod.setEditable(false);
	threshMethod.setValue("Value");
	threshPanel.add(threshMethod);
	info.add(threshMethod, "threshold", true);
	
	threshValue = new SplusTextField("Value", 'V');
	threshValue.setValue("0");
	threshPanel.add(threshValue);
	info.add(threshValue, "threshold.value");

	// Runs only on later selections. Choosing "Linearized-qq" disables threshValue, and switching
	// back to "Value" enables it again.
	threshMethod.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		threshValue.setEnabled(threshMethod.getValue().equals("Value"));
	    }
	});

	// Model
	SplusGroupPanel modelPanel = new SplusGroupPanel("Model");
	vertical2.add(modelPanel);
	
	SplusComboBox distribution = new SplusComboBox("Distribution", 'I', new String[] {
		"Extreme", "Weibull", "Normal(gaussian)", "Lognormal", "Logistic",
		"Loglogistic", "Exponential", "Logexponential", "Rayleigh", "Lograyleigh"});
	// Weibull is the preselected distribution. With editing off, only the ten listed names can be
	// chosen.
	distribution.setValue("Weibull");
	distribution.setEditable(false);
	modelPanel.add(distribution);
	info.add(distribution, "distribution", true);
	
	// Truncation
	SplusGroupPanel truncationPanel = new SplusGroupPanel("Truncation");
	vertical2.add(truncationPanel);
	
	truncField = new SplusTextField("Formula", 'F');
	truncationPanel.add(truncField);
	info.add(truncField, "truncation");

	truncButton = new SplusButton("Create Formula", 'C');
	// Each click opens a new TruncationFormulaDialog that works on truncField and dataSet.
	truncButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		TruncationFormulaDialog truncDlg = new TruncationFormulaDialog(truncField, dataSet);
		truncDlg.show();
	    }
	});
	Box truncButtonBox = new Box(BoxLayout.X_AXIS);
	truncButtonBox.add(Box.createHorizontalStrut(5));
	truncButtonBox.add(truncButton);
	truncButtonBox.add(Box.createHorizontalGlue());
	truncationPanel.add(Box.createVerticalStrut(5));
	truncationPanel.add(truncButtonBox);
	truncationPanel.add(Box.createVerticalStrut(5));

	// Save Model Object
	SplusGroupPanel saveResultsPanel = new SplusGroupPanel("Save Model Object");
	vertical2.add(saveResultsPanel);
	
	SplusTextField saveTextField = new SplusTextField("Save As", 'S');
	saveResultsPanel.add(saveTextField);
	// Registered as the result control rather than with an argument name.
	info.setResultControl(saveTextField);

	// Fills the bottom of the right-hand column.
	vertical2.add(new SplusBoxFiller(5));

	// Formula
	SplusGroupPanel formulaGroup = new SplusGroupPanel("Formula");
	formulaPanel.add(formulaGroup);
	
	formulaField = new SplusWideFormulaField();
	formulaGroup.add(formulaField);
	info.add(formulaField, "formula");

	formulaButton = new SplusButton("Create Formula", 'C');
	// The formula builder gets TYPE_CENSORREG along with formulaField and dataSet.
	formulaButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		SurvivalFormulaDialog formulaDlg = new SurvivalFormulaDialog(
			formulaField, dataSet, SurvivalFormulaDialog.TYPE_CENSORREG);
		formulaDlg.show();
	    }
	});
	Box boxFormula = new Box(BoxLayout.X_AXIS);
	boxFormula.add(Box.createHorizontalStrut(5));
	boxFormula.add(formulaButton);
	boxFormula.add(Box.createHorizontalGlue());
	formulaGroup.add(Box.createVerticalStrut(5));
	formulaGroup.add(boxFormula);
	formulaGroup.add(Box.createVerticalStrut(5));
	
	// Fills the bottom of the Model tab.
	dataAndVariables.add(new SplusWideBoxFiller());
		
	// Options
	JPanel optionsTab = new JPanel();
	pane.addTab("Options", optionsTab);
	Box col1 = new Box(BoxLayout.Y_AXIS);
	Box col2 = new Box(BoxLayout.Y_AXIS);
	// Only col1 has content on this tab; col2 gets just a filler.
	optionsTab.setLayout(new BoxLayout(optionsTab, BoxLayout.X_AXIS));
	optionsTab.add(col1);
	optionsTab.add(col2);

	// Optimization Parameters
	SplusGroupPanel optimizationPanel = new SplusGroupPanel("Optimization Parameters");
	col1.add(optimizationPanel);
	
	SplusTextField prStatTestField = new SplusTextField("Convergence Tolerance", 'T');
	// Default convergence tolerance is 0.0001 and default iteration limit is 500, both passed as
	// text.
	prStatTestField.setValue("0.0001");
	optimizationPanel.add(prStatTestField);
	info.add(prStatTestField, "eps");

	SplusTextField maxIterTextField = new SplusTextField("Max Iterations", 'I');
	maxIterTextField.setValue("500");
	optimizationPanel.add(maxIterTextField);
	info.add(maxIterTextField, "iter.max");
	
	col1.add(new SplusBoxFiller());
	col2.add(new SplusBoxFiller());

	// Results
	JPanel resultsTab = new JPanel();
	pane.addTab("Results", resultsTab);
	Box col3 = new Box(BoxLayout.Y_AXIS);
	Box col4 = new Box(BoxLayout.Y_AXIS);
	resultsTab.setLayout(new BoxLayout(resultsTab, BoxLayout.X_AXIS));
	resultsTab.add(col3);
	resultsTab.add(col4);

	// Printed Results
	SplusGroupPanel printedResultsPanel = new SplusGroupPanel("Printed Results");
	col3.add(printedResultsPanel);
	
	SplusCheckBox shortOutputCheckBox = new SplusCheckBox("Short Output", 'S');
	printedResultsPanel.add(shortOutputCheckBox);
	info.add(shortOutputCheckBox, "print.short");
	
	SplusCheckBox longOutputCheckBox = new SplusCheckBox("Long Output", 'L');
	// Long output starts checked and short output does not.
	longOutputCheckBox.setValue("T");
	printedResultsPanel.add(longOutputCheckBox);
	info.add(longOutputCheckBox, "print.long");
	
	col3.add(new SplusBoxFiller());
	
	// Saved Results
	SplusGroupPanel saveResultsPanel2 = new SplusGroupPanel("Saved Results");
	col4.add(saveResultsPanel2);
	
	SplusDataSetComboBox saveLoc = new SplusDataSetComboBox("Save In", 'I');
	// Empty by default, so no save target data set is preselected.
	saveLoc.setValue("");
	saveResultsPanel2.add(saveLoc);
	info.add(saveLoc, "save.name", true);
	
	SplusCheckBox fittedValues = new SplusCheckBox("Fitted Values", 'F');
	saveResultsPanel2.add(fittedValues);
	info.add(fittedValues, "save.fit.p");
	
	SplusCheckBox standResids = new SplusCheckBox("Standardized Residuals", 'T');
	saveResultsPanel2.add(standResids);
	info.add(standResids, "save.resid.p");
	
	SplusCheckBox devianceResids = new SplusCheckBox("Deviance Residuals", 'D');
	saveResultsPanel2.add(devianceResids);
	info.add(devianceResids, "save.resid.deviance.p");
	
	SplusCheckBox pearsonResids = new SplusCheckBox("Pearson Residuals", 'P');
	saveResultsPanel2.add(pearsonResids);
	info.add(pearsonResids, "save.resid.pearson.p");
	
        SplusCheckBox responseResids = new SplusCheckBox("Response Residuals", 'R');
	saveResultsPanel2.add(responseResids);
	info.add(responseResids, "save.resid.response.p");

	col4.add(new SplusBoxFiller());

	// Plot
	JPanel plotTab = new JPanel();
	pane.addTab("Plot", plotTab);
	Box col5 = new Box(BoxLayout.Y_AXIS);
	Box col6 = new Box(BoxLayout.Y_AXIS);
	plotTab.setLayout(new BoxLayout(plotTab, BoxLayout.X_AXIS));
	plotTab.add(col5);
	plotTab.add(col6);

	// Plots
	SplusGroupPanel plotsPanel = new SplusGroupPanel("Plots");
	col5.add(plotsPanel);
	
	// Its listener below switches the whole probability plot options group.
	plotProbFailure = new SplusCheckBox("Probability Plot of Failure Time", 'Y');
	plotsPanel.add(plotProbFailure);
	info.add(plotProbFailure, "plotQQ.p");

	plotStress = new SplusCheckBox("Stress vs Failure Time", 'S');
	plotsPanel.add(plotStress);
	info.add(plotStress, "plotSN.p");

	SplusCheckBox sixDists = new SplusCheckBox("Six Distributions Plot", 'X');
	plotsPanel.add(sixDists);
	info.add(sixDists, "plotSixDistributions.p");

	SplusCheckBox responseVsFit = new SplusCheckBox("Response vs Fit", 'P');
	plotsPanel.add(responseVsFit);
	info.add(responseVsFit, "plotResponseVsFit.p");
	
	SplusCheckBox residualVsFit = new SplusCheckBox("Residuals vs Fit", 'R');
	plotsPanel.add(residualVsFit);
	info.add(residualVsFit, "plotResidVsFit.p");

	SplusCheckBox sqrtAbsVsFit = new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');
	plotsPanel.add(sqrtAbsVsFit);
	info.add(sqrtAbsVsFit, "plotSqrtAbsResid.p");

	SplusCheckBox probOfResidual = new SplusCheckBox("Probability Plot of Residuals", 'U');
	plotsPanel.add(probOfResidual);
	info.add(probOfResidual, "plotProbVsResid.p");

	col5.add(new SplusBoxFiller());
	
	// Probability Plot Options
	SplusGroupPanel probPlotOptionsPanel = new SplusGroupPanel("Probability Plot Options");
	col6.add(probPlotOptionsPanel);

	// All seven probability plot options start disabled and wait for the plotProbFailure listener
	// to enable them. probMaxLik and probLegend are preset to "T", so they are already checked
	// when that happens.
	probMaxLik = new SplusCheckBox("Add Maximum Likelihood Estimate", 'K');
	probMaxLik.setValue("T");
	probMaxLik.setEnabled(false);
	probPlotOptionsPanel.add(probMaxLik);
	info.add(probMaxLik, "mle");
	
	probLegend = new SplusCheckBox("Add Legend", 'E');
	probLegend.setValue("T");
	probLegend.setEnabled(false);
	probPlotOptionsPanel.add(probLegend);
	info.add(probLegend, "qqplot.add.legend");
	
	probGrid = new SplusCheckBox("Add Grid Lines", 'G');
	probGrid.setEnabled(false);
	probPlotOptionsPanel.add(probGrid);
	info.add(probGrid, "grid");

	probMethod = new SplusComboBox("Plot Method", 'D', new String[] {"km", "separate", "factor", 
		"regression", "one", "none"});
	// Not editable; "km" is the starting method among the six listed.
	probMethod.setValue("km");
	probMethod.setEditable(false);
	probMethod.setEnabled(false);
	probPlotOptionsPanel.add(probMethod);
	info.add(probMethod, "probplot.method", true);
	
	probBands = new SplusTextField("Confidence Bands", 'N');
	probBands.setEnabled(false);
	probPlotOptionsPanel.add(probBands);
	info.add(probBands, "mle.interval");
	
	probPlotAt = new SplusTextField("Plot At", 'T');
	probPlotAt.setEnabled(false);
	probPlotOptionsPanel.add(probPlotAt);
	info.add(probPlotAt, "plotat", true);
	
	probCoverage = new SplusTextField("Coverage", 'V');
	// Coverage defaults to "0.95".
	probCoverage.setValue("0.95");
	probCoverage.setEnabled(false);
	probPlotOptionsPanel.add(probCoverage);
	info.add(probCoverage, "coverage");

	// Reads the checkbox value on every action and gives all seven controls the same enabled
	// state. Unchecking disables them but leaves their values as entered.
	plotProbFailure.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		boolean enabled = plotProbFailure.getValue().equals("T");
		probMaxLik.setEnabled(enabled);
		probLegend.setEnabled(enabled);
		probGrid.setEnabled(enabled);
		probMethod.setEnabled(enabled);
		probBands.setEnabled(enabled);
		probPlotAt.setEnabled(enabled);
		probCoverage.setEnabled(enabled);
	    }
	});

	// Stress Plot Options
	SplusGroupPanel stressPlotPanel = new SplusGroupPanel("Stress Plot Options");
	col6.add(stressPlotPanel);

	// The stress options also start disabled; stressLegend is preset to checked.
	stressLegend = new SplusCheckBox("Add Legend", 'D');
	stressLegend.setValue("T");
	stressLegend.setEnabled(false);
	stressPlotPanel.add(stressLegend);
	info.add(stressLegend, "snplot.add.legend");
	
	stressJitter = new SplusCheckBox("Jitter Data", 'J');
	stressJitter.setEnabled(false);
	stressPlotPanel.add(stressJitter);
	info.add(stressJitter, "jitter");
	
	stressProbs = new SplusTextField("Failure Probabilities", 'F');
	// Failure probabilities default to a comma-separated list of four values.
	stressProbs.setValue("0.01,0.05,0.1,0.5");	
	stressProbs.setEnabled(false);
	stressPlotPanel.add(stressProbs);
	info.add(stressProbs, "reliabilities", true);

	// Same pattern as the probability listener: the checked state of plotStress sets the enabled
	// state of all three stress controls.
	plotStress.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		boolean enabled = plotStress.getValue().equals("T");
		stressLegend.setEnabled(enabled);
		stressJitter.setEnabled(enabled);	
		stressProbs.setEnabled(enabled);
	    }
	});

	// Fills the bottom of the options column on the Plot tab.
	col6.add(new SplusBoxFiller());

	// Predict
	JPanel predictTab = new JPanel();
	pane.addTab("Predict", predictTab);
	Box col7 = new Box(BoxLayout.Y_AXIS);
	Box col8 = new Box(BoxLayout.Y_AXIS);
	predictTab.setLayout(new BoxLayout(predictTab, BoxLayout.X_AXIS));
	predictTab.add(col7);
	predictTab.add(col8);

	// Predict Data and Output Save Locations
	SplusGroupPanel predictnewDataPanel = new SplusGroupPanel("");
	col7.add(predictnewDataPanel);
	
	// Empty by default; its value goes under the argument name "X".
	SplusDataSetComboBox newData = new SplusDataSetComboBox("New Data", 'N');
	newData.setValue("");
	predictnewDataPanel.add(newData);
	info.add(newData, "X");
	
	SplusGroupPanel saveSplusGroup = new SplusGroupPanel("Save");
	col7.add(saveSplusGroup);
	
	SplusDataSetComboBox predictSaveIn = new SplusDataSetComboBox("Save In", 'I');
	// Empty by default, so no data set is preselected for saving predictions.
	predictSaveIn.setValue("");
	saveSplusGroup.add(predictSaveIn);
	info.add(predictSaveIn, "predictsavein", true);
	
	// Its listener below enables the Probability Options group.
	predictSaveProbs = new SplusCheckBox("Probabilities", 'P');
	saveSplusGroup.add(predictSaveProbs);
	info.add(predictSaveProbs, "predictreliability");

	// Its listener below enables the Response Options group.
	predictSaveResp = new SplusCheckBox("Response", 'R');
	saveSplusGroup.add(predictSaveResp);
	info.add(predictSaveResp, "predictlifetime");
	
	SplusGroupPanel predictPrintPanel = new SplusGroupPanel("");
	col7.add(predictPrintPanel);
	
	// Local only: no listener depends on it.
	SplusCheckBox predictPrint = new SplusCheckBox("Print Results", 'P');
	predictPrintPanel.add(predictPrint);
	info.add(predictPrint, "predictprint");
	
	col7.add(new SplusBoxFiller());
	
	// Probability Options
	SplusGroupPanel predictProbOptionsPanel = new SplusGroupPanel("Probability Options");
	col8.add(predictProbOptionsPanel);

	// Disabled, with no default value, until predictSaveProbs is checked.
	predictProbValues = new SplusTextField("Response Values", 'V');
	predictProbValues.setEnabled(false);
	predictProbOptionsPanel.add(predictProbValues);
	info.add(predictProbValues, "atlifetime", true);
	
	predictProbConfLevel = new SplusTextField("Confidence Level", 'F');
	// Confidence level defaults to "0.95" and is sent as "rcover".
	predictProbConfLevel.setValue("0.95");
	predictProbConfLevel.setEnabled(false);
	predictProbOptionsPanel.add(predictProbConfLevel);
	info.add(predictProbConfLevel, "rcover");
	
	// Checking predictSaveProbs enables both probability fields and unchecking disables them.
	predictSaveProbs.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		boolean enabled = predictSaveProbs.getValue().equals("T");
		predictProbValues.setEnabled(enabled);
	        predictProbConfLevel.setEnabled(enabled);
	    }
	});
	
	// Response Options
	SplusGroupPanel predictRespOptionsPanel = new SplusGroupPanel("Response Options");
	col8.add(predictRespOptionsPanel);
	
	predictRespValues = new SplusTextField("Probability Values", 'V');
	// Defaults to three probabilities, written with spaces after the commas, unlike stressProbs.
	predictRespValues.setValue("0.1, 0.5, 0.9");
	predictRespValues.setEnabled(false);
	predictRespOptionsPanel.add(predictRespValues);
	info.add(predictRespValues, "at.reliability", true);
	
	// Same default of "0.95" as the probability side, but sent as "lcover".
	predictRespConfLevel = new SplusTextField("Confidence Level", 'F');
	predictRespConfLevel.setValue("0.95");
	predictRespConfLevel.setEnabled(false);
	predictRespOptionsPanel.add(predictRespConfLevel);
	info.add(predictRespConfLevel, "lcover");

	// Checking predictSaveResp enables both response fields and unchecking disables them.
	predictSaveResp.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		boolean enabled = predictSaveResp.getValue().equals("T");
		predictRespValues.setEnabled(enabled);
	    	predictRespConfLevel.setEnabled(enabled);
	    }
	});
	
	// Fills the bottom of the Predict tab's right column.
	col8.add(new SplusBoxFiller());

	// Installs the finished tabbed pane as the dialog body once all five tabs are built.
	setCenterPanel(pane);
    }
    
    @Override
    public boolean isComplete() {
	// Returns true only when both warnIfEmpty calls return true. Because && short-circuits,
	// formulaField is not checked when the dataSet call returns false, so an empty data set and an
	// empty formula are handled one call at a time.
	return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
    }
}
