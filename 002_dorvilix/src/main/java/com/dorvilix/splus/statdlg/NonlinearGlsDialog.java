/*
 * Builds a five-tab dialog (Model, Options, Results, Plot, Predict) that gathers arguments for a
 * generalized nonlinear least squares call registered as "menuGnls". Every control is added to one
 * shared SplusFunctionInfo under its argument name, and the variance and correlation groups
 * receive that same object through registerControls. The data set combo box is shared too: column
 * pickers and both structure groups are built with a reference to it. Checkbox listeners enable or
 * disable the fields that depend on them, and those fields start disabled to match their unchecked
 * checkboxes. Completion requires only a data set.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class NonlinearGlsDialog extends SplusDialog {

	/**
	 * Main data set; column combo boxes and the variance and correlation groups are built with
	 * this reference.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataSetComboBox predictSaveIn;
	SplusDataSetComboBox predictAugSaveIn;
	SplusDataSetComboBox predictNewData;
	SplusDataSetComboBox predictAugNewData;
	
	SplusDataColumnComboBox dependentColumn;
	SplusDataColumnComboBox plotGroupColumn;
	SplusDataColumnComboBox plotAugPredColumn;
	SplusDataColumnComboBox predictAugColumn;

	/**
	 * Declared but not assigned in the constructor.
	 */
	SplusDataColumnListBox independentColumnList;

	SplusWideTextField plotFormulaField;
	SplusWideTextField formulaField;
	SplusWideTextField parametersField;
	
	SplusButton formulaButton;

	SplusCheckBox plotAugPred;
	SplusCheckBox plotVariogram;
	SplusCheckBox plotSpecifiedFormula;
	SplusCheckBox predictSavePredictions;
	SplusCheckBox predictAugSavePredictions;
	
	SplusTextField plotAugPredMin;
	SplusTextField plotAugPredMax;
	SplusTextField plotAugPredLength;
	
	SplusTextField plotVariogramFormula;

	SplusTextField predictAugMin;
	SplusTextField predictAugMax;
	SplusTextField predictAugLength;

	/**
	 * Variance-structure group on the Options tab, created with dataSet and given fctInfo.
	 */
	MixedEffectsVarianceGroup varGroup;
	MixedEffectsCorrelationGroup corGroup;

	public NonlinearGlsDialog() {
		super("Generalized Nonlinear Least Squares");

		JTabbedPane tabPane = new JTabbedPane();

		// Created before any tab so every control on every tab can be registered with it.
		SplusFunctionInfo fctInfo = new SplusFunctionInfo("menuGnls");
		setFunctionInfo(fctInfo);

		// MODEL PANEL =============================================================
		
		JPanel specPane = new JPanel();

		// Tabs appear in the order they are added: Model, Options, Results, Plot, Predict.
		tabPane.addTab("Model", specPane);

		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		Box bottomBox = new Box(BoxLayout.Y_AXIS);
		Box leftBox = new Box(BoxLayout.Y_AXIS);
		Box rightBox = new Box(BoxLayout.Y_AXIS);
		horizontalBox.add(leftBox);
		horizontalBox.add(rightBox);

		// Stacks the two-column area above bottomBox, which holds the full-width formula panel.
		specPane.setLayout(new BoxLayout(specPane, BoxLayout.Y_AXIS));

		specPane.add(horizontalBox);
		specPane.add(bottomBox);

		SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
		leftBox.add(dataPanel);

		dataSet = new SplusDataSetComboBox();
		dataPanel.add(dataSet);
		fctInfo.add(dataSet, "data");

		SplusSubsetField subsetField = new SplusSubsetField();
		dataPanel.add(subsetField);
		fctInfo.add(subsetField, "subset");

		SplusCheckBox omitNA = new SplusCheckBox("Omit Rows with Missing Values", 'M');
		omitNA.setValue("T");
		dataPanel.add(omitNA);
		fctInfo.add(omitNA, "na.omit.p");

		rightBox.add(new SplusBoxFiller(2));

		SplusGroupPanel groupSaveModelObject = new SplusGroupPanel("Save Model Object");
		rightBox.add(groupSaveModelObject);

		SplusTextField outputObject = new SplusTextField("Save As", 'S');
		groupSaveModelObject.add(outputObject);
		// This text field names the result object instead of being passed as an ordinary argument.
		fctInfo.setResultControl(outputObject);

		SplusGroupPanel formulaPanel = new SplusGroupPanel("Model");
		bottomBox.add(formulaPanel);

		formulaField = new SplusWideTextField("Formula", 'F');
		formulaPanel.add(formulaField);
		fctInfo.add(formulaField, "model");

		parametersField = new SplusWideTextField("Parameters (name = value)",'P');
		formulaPanel.add(parametersField);
		// The starting parameters are entered as name = value pairs and sent as the "start"
		// argument.
		fctInfo.add(parametersField, "start", false, true);

		specPane.add( new SplusWideBoxFiller() );

		
		// options panel ============================================================

		JPanel optionsPane = new JPanel();

		tabPane.addTab("Options", optionsPane);

		// Reassigning the variables does not move the Model tab's boxes; they stay in specPane,
		// and later adds go to these new Options boxes.
		leftBox = new Box(BoxLayout.Y_AXIS);
		rightBox = new Box(BoxLayout.Y_AXIS);

		optionsPane.setLayout(new BoxLayout(optionsPane, BoxLayout.X_AXIS));

		optionsPane.add(leftBox);
		optionsPane.add(rightBox);
		
		// Built after dataSet exists so the group can be handed that reference.
		varGroup = new MixedEffectsVarianceGroup("Variance Structure", dataSet);
		leftBox.add(varGroup);
		// Passes the shared fctInfo so the group's controls belong to the same call as the
		// dialog's own controls.
		varGroup.registerControls( fctInfo);

		SplusGroupPanel otherOptions = new SplusGroupPanel("Optimization Options");
		leftBox.add(otherOptions);

		SplusTextField settingsControl = new SplusTextField("Control", 'N');
		otherOptions.add(settingsControl);
		fctInfo.add(settingsControl, "control", false, true);
		
		leftBox.add (new SplusBoxFiller());
		
		// Like the variance group, built with dataSet and then given fctInfo.
		corGroup = new MixedEffectsCorrelationGroup( "Correlation Structure", dataSet);
		rightBox.add (corGroup);
		corGroup.registerControls(fctInfo);
		
		rightBox.add (new SplusBoxFiller());

		// RESULTS PANEL ======================================================

		JPanel resultsPane = new JPanel();
		tabPane.addTab("Results", resultsPane);

		Box leftResultsBox = new Box(BoxLayout.Y_AXIS);
		Box rightResultsBox = new Box(BoxLayout.Y_AXIS);

		resultsPane.setLayout(new BoxLayout(resultsPane, BoxLayout.X_AXIS));

		resultsPane.add(leftResultsBox);
		resultsPane.add(rightResultsBox);

		SplusGroupPanel printGroup = new SplusGroupPanel("Printed Results");
		leftResultsBox.add(printGroup);

		SplusCheckBox shortOutput = new SplusCheckBox("Short Output", 'S');
		printGroup.add(shortOutput);
		fctInfo.add(shortOutput, "print.short.p");

		SplusCheckBox longOutput = new SplusCheckBox("Long Output", 'L');
		// Long output is the only printed result checked by default.
		longOutput.setValue("T");
		printGroup.add(longOutput);
		fctInfo.add(longOutput, "print.long.p");

		SplusCheckBox anovaTable = new SplusCheckBox("ANOVA Table", 'A');
		printGroup.add(anovaTable);
		fctInfo.add(anovaTable, "print.anova.p");

		SplusCheckBox confIntervals = new SplusCheckBox("Confidence Intervals",	'C');
		printGroup.add(confIntervals);
		fctInfo.add(confIntervals, "print.intervals.p");

		leftResultsBox.add( new SplusBoxFiller() );

		SplusGroupPanel predictGroup = new SplusGroupPanel("Saved Results");
		rightResultsBox.add(predictGroup);

		SplusDataSetComboBox saveObject = new SplusDataSetComboBox("Save In", 'I');
		// Starts blank so no target data set is preselected.
		saveObject.setValue("");
		predictGroup.add(saveObject);
		fctInfo.add(saveObject, "save.name", true);

		SplusCheckBox fittedValues = new SplusCheckBox("Fitted Values", 'F');
		predictGroup.add(fittedValues);
		fctInfo.add(fittedValues, "save.fit.p");

		SplusCheckBox pearsonResiduals = new SplusCheckBox(
				"Pearson Residuals", 'P');
		predictGroup.add(pearsonResiduals);
		fctInfo.add(pearsonResiduals, "save.pearson.p");

		SplusCheckBox normalizedResiduals = new SplusCheckBox("Normalized Residuals", 'N');
		predictGroup.add(normalizedResiduals);
		fctInfo.add(normalizedResiduals, "save.normalized.p");

		SplusCheckBox responseResiduals = new SplusCheckBox("Response Residuals", 'R');
		predictGroup.add(responseResiduals);
		fctInfo.add(responseResiduals, "save.response.p");

		rightResultsBox.add( new SplusBoxFiller() );


		// PLOTS PANEL ======================================================

		JPanel plotPane = new JPanel();
		tabPane.addTab("Plot", plotPane);

		// Fresh boxes for the Plot tab; the Model tab keeps the boxes first stored in these
		// variables.
		horizontalBox = new Box(BoxLayout.X_AXIS);
		bottomBox = new Box(BoxLayout.Y_AXIS);
		leftBox = new Box(BoxLayout.Y_AXIS);
		rightBox = new Box(BoxLayout.Y_AXIS);
		horizontalBox.add(leftBox);
		horizontalBox.add(rightBox);

		plotPane.setLayout(new BoxLayout(plotPane, BoxLayout.Y_AXIS));

		plotPane.add(horizontalBox);
		plotPane.add(bottomBox);

		SplusGroupPanel groupPlots = new SplusGroupPanel("Plots");
		leftBox.add(groupPlots);

		SplusCheckBox plotResidualsVsFit = new SplusCheckBox("Residuals vs Fit",'R');
		groupPlots.add(plotResidualsVsFit);
		fctInfo.add(plotResidualsVsFit, "plotResidVsFit.p");

		SplusCheckBox plotSqrtAbsResiduals = new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');
		groupPlots.add(plotSqrtAbsResiduals);
		fctInfo.add(plotSqrtAbsResiduals, "plotSqrtAbsResid.p");

		SplusCheckBox plotResponseVsFit = new SplusCheckBox("Response vs Fit",	'P');
		groupPlots.add(plotResponseVsFit);
		fctInfo.add(plotResponseVsFit, "plotResponseVsFit.p");

		SplusCheckBox plotNormalQQ = new SplusCheckBox("Residuals Normal QQ",	'Q');
		groupPlots.add(plotNormalQQ);
		fctInfo.add(plotNormalQQ, "plotQQ.p");

		plotAugPred = new SplusCheckBox("Augmented Predictions", 'Q');
		groupPlots.add(plotAugPred);
		fctInfo.add(plotAugPred, "plotAugPred.p");

		SplusCheckBox plotAutocorrelation = new SplusCheckBox("Autocorrelation of Residuals", 'U');
		groupPlots.add(plotAutocorrelation);
		fctInfo.add(plotAutocorrelation, "plotAcf.p");

		plotVariogram = new SplusCheckBox("Variogram of Residuals", 'O');
		groupPlots.add(plotVariogram);
		fctInfo.add(plotVariogram, "plotVariogram.p");

		plotSpecifiedFormula = new SplusCheckBox("Specified Formula", 'E');
		groupPlots.add(plotSpecifiedFormula);
		fctInfo.add(plotSpecifiedFormula, "plotFormula.p");

		SplusGroupPanel groupSpecifiedPlot = new SplusGroupPanel("Specified Formula Options");
		bottomBox.add(groupSpecifiedPlot);

		plotFormulaField = new SplusWideTextField("Plot Formula", 'F');
		// Disabled to match plotSpecifiedFormula, which starts unchecked.
		plotFormulaField.setEnabled(false);
		groupSpecifiedPlot.add(plotFormulaField);
		fctInfo.add(plotFormulaField, "plotFormulaString", true);

		plotSpecifiedFormula.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The checkbox reports "T" when checked, so any other value disables the formula
				// field.
				boolean isEnabled = plotSpecifiedFormula.getValue().equals("T");
				plotFormulaField.setEnabled(isEnabled);

			}
		});

		bottomBox.add(new SplusBoxFiller());

		SplusGroupPanel groupPlotOptions = new SplusGroupPanel("General Options");
		rightBox.add(groupPlotOptions);

		// Lists columns of the data set chosen in dataSet.
		plotGroupColumn = new SplusDataColumnComboBox("Group Variable", 'G', dataSet);
		plotGroupColumn.setValue("");
		groupPlotOptions.add(plotGroupColumn);
		fctInfo.add(plotGroupColumn, "plotGroupVars", true, true);

		SplusCheckBox plotGrid = new SplusCheckBox("Include Grid", 'I');
		groupPlotOptions.add(plotGrid);
		fctInfo.add(plotGrid, "plotGrid.p");

		SplusGroupPanel groupAugPredOptions = new SplusGroupPanel("Augmented Predictions Options");
		rightBox.add(groupAugPredOptions);

		plotAugPredColumn = new SplusDataColumnComboBox("Primary Covariate", 'C', dataSet);
		plotAugPredColumn.setValue("");
		// Disabled with the other augmented-prediction plot fields until plotAugPred is checked.
		plotAugPredColumn.setEnabled(false);
		groupAugPredOptions.add(plotAugPredColumn);
		fctInfo.add(plotAugPredColumn, "plotAugPrimary", true);

		plotAugPredMin = new SplusTextField("Minimum", 'M');
		plotAugPredMin.setEnabled(false);
		groupAugPredOptions.add(plotAugPredMin);
		fctInfo.add(plotAugPredMin, "plotAugMin");

		plotAugPredMax = new SplusTextField("Maximum", 'X');
		plotAugPredMax.setEnabled(false);
		groupAugPredOptions.add(plotAugPredMax);
		fctInfo.add(plotAugPredMax, "plotAugMax");

		plotAugPredLength = new SplusTextField("Number of Values", 'N');
		plotAugPredLength.setEnabled(false);
		groupAugPredOptions.add(plotAugPredLength);
		fctInfo.add(plotAugPredLength, "plotAugLength");

		plotAugPred.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// One flag drives all four augmented-plot fields, so they are always enabled or
				// disabled together.
				boolean isEnabled = plotAugPred.getValue()
						.equals("T");
				plotAugPredColumn.setEnabled(isEnabled);
				plotAugPredMin.setEnabled(isEnabled);
				plotAugPredMax.setEnabled(isEnabled);
				plotAugPredLength.setEnabled(isEnabled);

			}
		});

		SplusGroupPanel groupVariogramOptions = new SplusGroupPanel( "Variogram Options");
		rightBox.add(groupVariogramOptions);

		plotVariogramFormula = new SplusTextField("Formula", 'O');
		// Starts disabled because plotVariogram starts unchecked.
		plotVariogramFormula.setEnabled(false);
		groupVariogramOptions.add(plotVariogramFormula);
		fctInfo.add(plotVariogramFormula, "plotVariogramFormula");

		plotVariogram.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Unchecking the variogram plot disables its formula field again.
				boolean isEnabled = plotVariogram.getValue().equals("T");
				plotVariogramFormula.setEnabled(isEnabled);
			}
		});

		rightBox.add(new SplusBoxFiller());
		
		//  PREDICTIONS PANEL ======================================================
		
		JPanel predictPane = new JPanel();
		tabPane.addTab("Predict", predictPane);

		Box predictRightBox = new Box(BoxLayout.Y_AXIS);
		Box predictLeftBox = new Box(BoxLayout.Y_AXIS);
		predictPane.setLayout(new BoxLayout(predictPane, BoxLayout.X_AXIS));
		predictPane.add(predictLeftBox);
		predictPane.add(predictRightBox);

		// Standard predictions
		SplusGroupPanel predictionGroup = new SplusGroupPanel("Standard Predictions");
		predictLeftBox.add(predictionGroup);
		predictSavePredictions = new SplusCheckBox("Save Predictions", 'P');
		predictionGroup.add(predictSavePredictions);
		fctInfo.add(predictSavePredictions, "predict.p");

		predictSaveIn = new SplusDataSetComboBox("Save In", 'I');
		predictSaveIn.setValue("");
		// Both standard-prediction targets start disabled until predictSavePredictions is checked.
		predictSaveIn.setEnabled(false);
		predictionGroup.add(predictSaveIn);
		fctInfo.add(predictSaveIn, "predName", true );

		predictNewData = new SplusDataSetComboBox("New Data", 'N');
		predictNewData.setValue("");
		predictNewData.setEnabled(false);
		predictionGroup.add(predictNewData);
		fctInfo.add(predictNewData, "predNewdata");

		predictSavePredictions.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Save In and New Data follow the Save Predictions checkbox together.
					boolean usePredict = predictSavePredictions.getValue().equals("T");
					predictSaveIn.setEnabled(usePredict);
					predictNewData.setEnabled(usePredict);
				}
			});

		predictLeftBox.add(new SplusBoxFiller());

		// Augmented predictions
		
		SplusGroupPanel augPredictionGroup = new SplusGroupPanel("Augmented Predictions");
		predictRightBox.add(augPredictionGroup);
		predictAugSavePredictions = new SplusCheckBox("Save Augmented Predictions", 'A');
		augPredictionGroup.add(predictAugSavePredictions);
		fctInfo.add(predictAugSavePredictions, "augPred.p");

		predictAugSaveIn = new SplusDataSetComboBox("Save In", 'E');
		predictAugSaveIn.setValue("");
		predictAugSaveIn.setEnabled(false);
		augPredictionGroup.add(predictAugSaveIn);
		fctInfo.add(predictAugSaveIn, "augPredName", true );
		
		predictAugColumn = new SplusDataColumnComboBox("Primary Covariate", 'C', dataSet);
		predictAugColumn.setValue("");
		// The augmented predictions covariate lists columns from dataSet, separately from the plot
		// tab's plotAugPredColumn.
		predictAugColumn.setEnabled(false);
		augPredictionGroup.add(predictAugColumn);
		fctInfo.add(predictAugColumn, "augPredPrimary", true );

		predictAugMin = new SplusTextField("Minimum", 'M');
		predictAugMin.setEnabled(false);
		augPredictionGroup.add(predictAugMin);
		fctInfo.add(predictAugMin, "augPredMin");

		predictAugMax = new SplusTextField("Maximum", 'X');
		predictAugMax.setEnabled(false);
		augPredictionGroup.add(predictAugMax);
		fctInfo.add(predictAugMax, "augPredMax");

		predictAugLength = new SplusTextField("Number of Values", 'U');
		predictAugLength.setEnabled(false);
		augPredictionGroup.add(predictAugLength);
		fctInfo.add(predictAugLength, "augPredLength");

		predictAugSavePredictions.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Five fields follow this checkbox: target data set, covariate, minimum,
					// maximum and number of values.
					boolean usePredict = predictAugSavePredictions.getValue().equals("T");
					predictAugSaveIn.setEnabled(usePredict);
					predictAugColumn.setEnabled(usePredict);
					predictAugMin.setEnabled(usePredict);
					predictAugMax.setEnabled(usePredict);
					predictAugLength.setEnabled(usePredict);
				}
			});

		predictRightBox.add(new SplusBoxFiller());

		// Called after all five tabs are filled, so the dialog shows the complete tab pane.
		setCenterPanel(tabPane);
	}

	/**
	 * Only the data set is checked here; formula, parameters and enabled sub-fields are not
	 * required by this method.
	 */
	public boolean isComplete() {
		return warnIfEmpty(dataSet); 
	}

}
