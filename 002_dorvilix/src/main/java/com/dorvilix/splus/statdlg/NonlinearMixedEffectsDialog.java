/*
 * Builds a five-tab dialog (Model, Options, Results, Plot and Predict) that collects the arguments
 * for the function named "menuNlme". Each input control is registered with one SplusFunctionInfo
 * under an argument name such as "data", "fixed" or "model", so that object ties control values to
 * call arguments. Controls are built in tab order, and every tab's boxes are filled before
 * setCenterPanel installs the tabbed pane. Checkbox listeners switch dependent option controls on
 * or off; those controls start disabled. isComplete returns the result of warnIfEmpty on the data
 * set box.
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

/**
 * Only controls that a listener or isComplete reads after construction are kept in fields; the
 * rest stay locals once they are registered with the function info.
 */
public class NonlinearMixedEffectsDialog extends SplusDialog {
    SplusDataSetComboBox dataSet;
    SplusDataSetComboBox predictSaveIn;
    SplusDataSetComboBox predictAugSaveIn;
    SplusDataSetComboBox predictNewData;
    SplusDataSetComboBox predictAugNewData;
    SplusDataColumnComboBox dependentColumn;
    SplusDataColumnComboBox plotGroupColumn;
    SplusDataColumnComboBox plotAugPredColumn;
    SplusDataColumnComboBox predictAugColumn;
    SplusDataColumnListBox independentColumnList;
    SplusWideTextField fixedFormula;
    SplusWideTextField randomFormula;
    SplusWideTextField plotFormulaField;
    SplusWideTextField formulaField;
    SplusWideTextField parametersField;
    SplusButton formulaButton;
    SplusCheckBox plotAugPred;
    SplusCheckBox plotVariogram;
    SplusCheckBox plotRandomDot;
    SplusCheckBox plotRandomScatter;
    SplusCheckBox plotRandomQQ;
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
    SplusComboBox plotAugPredLevels;
    SplusComboBox plotRandomLevels;
    SplusComboBox predictAugLevels;
    SplusComboBox predictLevels;
    /**
     * One shared instance serves all three random-effects checkboxes, so plotRandomLevels follows
     * their combined state rather than the last box clicked.
     */
    PlotRandomActionListener randomListener;
    /**
     * Both groups receive dataSet at construction and register their own controls, so their
     * arguments reach the same function info as the rest of the dialog.
     */
    MixedEffectsVarianceGroup varGroup;
    MixedEffectsCorrelationGroup corGroup;

    public NonlinearMixedEffectsDialog() {
	super("Nonlinear Mixed Effects Models");

        JTabbedPane tabs = new JTabbedPane();

	// The function info is created and attached first because every control built below is
	// registered with it under an argument name.
	SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuNlme");
	setFunctionInfo(functionInfo);

        JPanel modelPanel = new JPanel();

        tabs.addTab("Model", modelPanel);

        // mainBox lays middleBox and rightBox side by side, and modelPanel stacks leftBox below
        // mainBox, so the Effects and Model groups appear under the Data and Save groups.
        Box mainBox = new Box(BoxLayout.X_AXIS);
        Box leftBox = new Box(BoxLayout.Y_AXIS);
        Box middleBox = new Box(BoxLayout.Y_AXIS);
        Box rightBox = new Box(BoxLayout.Y_AXIS);

        mainBox.add(middleBox);
        mainBox.add(rightBox);

        modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.Y_AXIS));
        modelPanel.add(mainBox);
        modelPanel.add(leftBox);

        // Data Panel
	SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
	middleBox.add(dataPanel);

        // dataSet is built before any column box or option group because plotGroupColumn,
        // plotAugPredColumn, predictAugColumn, varGroup and corGroup all take it as their source.
        dataSet = new SplusDataSetComboBox();
        dataPanel.add(dataSet);
        functionInfo.add(dataSet, "data");

        SplusSubsetField subset = new SplusSubsetField();
        dataPanel.add(subset);
        functionInfo.add(subset, "subset");

	SplusCheckBox naOmitP =
	    new SplusCheckBox("Omit Rows with Missing Values", 'M');
	// "T" is the checked value, the same string every listener below tests for, so missing-value
	// rows are omitted unless the user clears this box.
	naOmitP.setValue("T");
	dataPanel.add(naOmitP);
        functionInfo.add(naOmitP, "na.omit.p");

        // Save Model Panel
        rightBox.add(new SplusBoxFiller(2));
	SplusGroupPanel saveModelPanel = new SplusGroupPanel("Save Model Object");
	rightBox.add(saveModelPanel);

	SplusTextField resultControl = new SplusTextField("Save As", 'S');
	saveModelPanel.add(resultControl);
	// The Save As field is set as the result control instead of being added under an argument name
	// like the other controls.
	functionInfo.setResultControl(resultControl);

        // Effects Panel
	SplusGroupPanel effPanel = new SplusGroupPanel("Effects");
	leftBox.add(effPanel);

	fixedFormula = new SplusWideTextField("Fixed", 'X');
	effPanel.add(fixedFormula);
	functionInfo.add(fixedFormula, "fixed");

	randomFormula = new SplusWideTextField("Random", 'N');
	effPanel.add(randomFormula);
	functionInfo.add(randomFormula, "random");

        // Model Information Panel
	SplusGroupPanel infoPanel = new SplusGroupPanel("Model");
	leftBox.add(infoPanel);

	formulaField = new SplusWideTextField("Formula", 'F');
	infoPanel.add(formulaField);
	functionInfo.add(formulaField, "model");

	parametersField = new SplusWideTextField("Parameters (name = value)", 'P');
	infoPanel.add(parametersField);
	functionInfo.add(parametersField, "start", false, true);

        modelPanel.add(new SplusWideBoxFiller());

        JPanel optionsPanel = new JPanel();
        tabs.addTab("Options", optionsPanel);

        // These variables are reassigned for the Options tab. The Model tab's boxes are already
        // added to modelPanel, so they stay in place; the same reuse happens again for the Results
        // and Predict tabs.
        leftBox = new Box(BoxLayout.Y_AXIS);
        middleBox = new Box(BoxLayout.Y_AXIS);
        
	optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
        optionsPanel.add(leftBox);
        optionsPanel.add(middleBox);

        // The group is added to the layout and then registers its own controls with functionInfo,
        // so its arguments are collected along with the others.
        varGroup = new MixedEffectsVarianceGroup("Within-Group Variance", dataSet);
        leftBox.add(varGroup);
        varGroup.registerControls(functionInfo);

	SplusGroupPanel optionsGroup = new SplusGroupPanel("Optimization Options");
	leftBox.add(optionsGroup);

	final SplusComboBox methodComboBox = new SplusComboBox(
                "Method", 'M', new String[] {"REML", "ML"});
	// The method defaults to ML, and because the box is not editable, only REML or ML can be
	// chosen.
	methodComboBox.setValue("ML");
	methodComboBox.setEditable(false);
	optionsGroup.add(methodComboBox);
        functionInfo.add(methodComboBox, "method", true);

	SplusTextField controlField = new SplusTextField("Control", 'N');
	optionsGroup.add(controlField);
        functionInfo.add(controlField, "control", false, true);

        leftBox.add(new SplusBoxFiller());

        corGroup = new MixedEffectsCorrelationGroup("Within-Group Correlation", dataSet);
        middleBox.add(corGroup);
        corGroup.registerControls(functionInfo);

        middleBox.add(new SplusBoxFiller());

        JPanel resPanel = new JPanel();
        tabs.addTab("Results", resPanel);

        leftBox = new Box(BoxLayout.Y_AXIS);
        middleBox = new Box(BoxLayout.Y_AXIS);

	resPanel.setLayout(new BoxLayout(resPanel, BoxLayout.X_AXIS));
        resPanel.add(leftBox);
        resPanel.add(middleBox);

	SplusGroupPanel prPanel = new SplusGroupPanel("Printed Results");
	leftBox.add(prPanel);

	// Short output starts unchecked and long output starts at "T", so long printed output is the
	// default.
	SplusCheckBox psp = new SplusCheckBox("Short Output", 'S');
	prPanel.add(psp);
        functionInfo.add(psp, "print.short.p");

	SplusCheckBox plp = new SplusCheckBox("Long Output", 'L');
	plp.setValue("T");
	prPanel.add(plp);
        functionInfo.add(plp, "print.long.p");

	SplusCheckBox pap = new SplusCheckBox("ANOVA Table", 'A');
	prPanel.add(pap);
        functionInfo.add(pap, "print.anova.p");

	SplusCheckBox pip = new SplusCheckBox("Confidence Intervals", 'C');
	prPanel.add(pip);
        functionInfo.add(pip, "print.intervals.p");

        leftBox.add(new SplusBoxFiller());

	SplusGroupPanel srPanel = new SplusGroupPanel("Saved Results");
	middleBox.add(srPanel);

        SplusDataSetComboBox saveName =
            new SplusDataSetComboBox("Save In", 'I');
	// Starting with an empty name means no data set is preselected for the saved results.
	saveName.setValue("");
	srPanel.add(saveName);
        functionInfo.add(saveName, "save.name", true);

	final SplusComboBox levelComboBox = new SplusComboBox(
                "Levels", 'V', new String[] {"0", "1", "2", "3", "4", "5"});
		// Although the list offers levels 0 to 5, the value starts empty, so no level is chosen
		// until the user picks one.
		levelComboBox.setValue("");
	srPanel.add(levelComboBox);
        functionInfo.add(levelComboBox, "save.level", false, true);

	SplusCheckBox sfp = new SplusCheckBox("Fitted Values", 'F');
	srPanel.add(sfp);
        functionInfo.add(sfp, "save.fit.p");

	SplusCheckBox spp = new SplusCheckBox("Pearson Residuals", 'P');
	srPanel.add(spp);
        functionInfo.add(spp, "save.pearson.p");

	SplusCheckBox snp = new SplusCheckBox("Normalized Residuals", 'N');
	srPanel.add(snp);
        functionInfo.add(snp, "save.normalized.p");

	SplusCheckBox srp = new SplusCheckBox("Response Residuals", 'R');
	srPanel.add(srp);
        functionInfo.add(srp, "save.response.p");

        middleBox.add(new SplusBoxFiller());

        JPanel plotPanel = new JPanel();
        tabs.addTab("Plot", plotPanel);

        Box plotMainBox = new Box(BoxLayout.X_AXIS);
        Box plotBottomBox = new Box(BoxLayout.Y_AXIS);
        Box plotLeftBox = new Box(BoxLayout.Y_AXIS);
        Box plotRightBox = new Box(BoxLayout.Y_AXIS);

        plotMainBox.add(plotLeftBox);
        plotMainBox.add(plotRightBox);

        plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.Y_AXIS));
        plotPanel.add(plotMainBox);
        plotPanel.add(plotBottomBox);

	SplusGroupPanel plotGroup = new SplusGroupPanel("Plots");
	plotLeftBox.add(plotGroup);

	SplusCheckBox plotResidVsFit = new SplusCheckBox("Residuals vs Fit", 'R');
	plotGroup.add(plotResidVsFit);
	functionInfo.add(plotResidVsFit, "plotResidVsFit.p");

	SplusCheckBox plotSqrtAbsResid =
            new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');
	plotGroup.add(plotSqrtAbsResid);
	functionInfo.add(plotSqrtAbsResid, "plotSqrtAbsResid.p");

	SplusCheckBox plotResponseVsFit = new SplusCheckBox("Response vs Fit", 'P');
	plotGroup.add(plotResponseVsFit);
	functionInfo.add(plotResponseVsFit, "plotResponseVsFit.p");

	SplusCheckBox plotQQ = new SplusCheckBox("Residuals Normal QQ", 'Q');
	plotGroup.add(plotQQ);
	functionInfo.add(plotQQ, "plotQQ.p");

	// This checkbox is kept as a field because its listener below enables the Augmented
	// Predictions Options controls.
	plotAugPred = new SplusCheckBox("Augmented Predictions", 'Q');
	plotGroup.add(plotAugPred);
	functionInfo.add(plotAugPred, "plotAugPred.p");

	SplusCheckBox plotAcf = new SplusCheckBox("Autocorrelation of Residuals", 'U');
	plotGroup.add(plotAcf);
	functionInfo.add(plotAcf, "plotAcf.p");

	plotVariogram = new SplusCheckBox("Variogram of Residuals", 'O');
	plotGroup.add(plotVariogram);
	functionInfo.add(plotVariogram, "plotVariogram.p");

	plotRandomDot = new SplusCheckBox("Random Effects Dot", 'D');
	plotGroup.add(plotRandomDot);
	functionInfo.add(plotRandomDot, "plotRandomEffectsDot.p");

	plotRandomScatter = new SplusCheckBox("Random Effects Scatter", 'E');
	plotGroup.add(plotRandomScatter);
	functionInfo.add(plotRandomScatter, "plotRandomEffectsScatter.p");

	plotRandomQQ = new SplusCheckBox("Random Effects Normal QQ", 'T');
	plotGroup.add(plotRandomQQ);
	functionInfo.add(plotRandomQQ, "plotRandomEffectsQQ.p");

	plotSpecifiedFormula = new SplusCheckBox("Specified Formula", 'E');
	plotGroup.add(plotSpecifiedFormula);
	functionInfo.add(plotSpecifiedFormula, "plotFormula.p");

	SplusGroupPanel plotFormulaGroup = new SplusGroupPanel(
	        "Specified Formula Options");
        plotBottomBox.add(plotFormulaGroup);

	plotFormulaField = new SplusWideTextField("Plot Formula", 'F');
	// The formula field starts disabled because plotSpecifiedFormula is not set to "T" here; the
	// listener below keeps the two in step afterwards.
	plotFormulaField.setEnabled(false);
	plotFormulaGroup.add(plotFormulaField);
	functionInfo.add(plotFormulaField, "plotFormulaString", true);

	// On each action the listener rereads the checkbox value instead of toggling, so the field's
	// state always matches the box: a value of "T" enables it, and any other value disables it.
	plotSpecifiedFormula.addActionListener (
	    new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    boolean temp = plotSpecifiedFormula.getValue().equals("T");
		    plotFormulaField.setEnabled(temp);
		}
	    }
	    );

        plotBottomBox.add(new SplusBoxFiller());

	SplusGroupPanel plotOptionsGroup = new SplusGroupPanel("General Options");
	plotRightBox.add(plotOptionsGroup);

        // The column list is drawn from dataSet, and the empty value leaves the group variable
        // unset by default.
        plotGroupColumn = new SplusDataColumnComboBox(
                "Group Variable", 'G', dataSet);
	plotGroupColumn.setValue("");
	plotOptionsGroup.add(plotGroupColumn);
	functionInfo.add(plotGroupColumn, "plotGroupVars", true, true);

	SplusCheckBox plotGrid = new SplusCheckBox("Include Grid", 'I');
	plotOptionsGroup.add(plotGrid);
	functionInfo.add(plotGrid, "plotGrid.p");

	SplusGroupPanel augPredGroup = new SplusGroupPanel(
	        "Augmented Predictions Options");
        plotRightBox.add(augPredGroup);

	plotAugPredLevels = new SplusComboBox(
                "Levels", 'V', new String[] {"0", "1", "2", "3", "4", "5"});
	// Like the other augmented-prediction options, this box starts disabled until plotAugPred is
	// checked.
	plotAugPredLevels.setValue("");
	plotAugPredLevels.setEnabled(false);
	augPredGroup.add(plotAugPredLevels);
	functionInfo.add(plotAugPredLevels, "plotAugLevel", false, true);

        plotAugPredColumn = new SplusDataColumnComboBox(
                "Primary Covariate", 'C', dataSet);
	plotAugPredColumn.setValue("");
	plotAugPredColumn.setEnabled(false);
	augPredGroup.add(plotAugPredColumn);
        functionInfo.add(plotAugPredColumn, "plotAugPrimary", true);

	plotAugPredMin = new SplusTextField("Minimum", 'M');
	plotAugPredMin.setEnabled(false);
	augPredGroup.add(plotAugPredMin);
	functionInfo.add(plotAugPredMin, "plotAugMin");

	plotAugPredMax = new SplusTextField("Maximum", 'X');
	plotAugPredMax.setEnabled(false);
	augPredGroup.add(plotAugPredMax);
	functionInfo.add(plotAugPredMax, "plotAugMax");

	plotAugPredLength = new SplusTextField("Number of Values", 'N');
	plotAugPredLength.setEnabled(false);
	augPredGroup.add(plotAugPredLength);
	functionInfo.add(plotAugPredLength, "plotAugLength");

	// All five augmented-prediction options are switched together from one reread of the checkbox,
	// so none can be left enabled while plotAugPred is unchecked.
	plotAugPred.addActionListener (
	    new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    boolean test = plotAugPred.getValue().equals("T");
		    plotAugPredColumn.setEnabled(test);
		    plotAugPredLevels.setEnabled(test);
		    plotAugPredMin.setEnabled(test);
		    plotAugPredMax.setEnabled(test);
		    plotAugPredLength.setEnabled(test);
		}
	    }
	    );

	SplusGroupPanel variogramGroup = new SplusGroupPanel("Variogram Options");
        plotRightBox.add(variogramGroup);

	// The variogram formula field starts disabled and is enabled only while plotVariogram reads
	// "T".
	plotVariogramFormula = new SplusTextField("Formula", 'O');
	plotVariogramFormula.setEnabled(false);
	variogramGroup.add(plotVariogramFormula);
	functionInfo.add(plotVariogramFormula, "plotVariogramFormula");

	plotVariogram.addActionListener (
	    new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    boolean test = plotVariogram.getValue().equals("T");
		    plotVariogramFormula.setEnabled(test);
		}
	    }
	    );

	SplusGroupPanel plotRandomGroup = new SplusGroupPanel(
                "Random Effects Options");
        plotRightBox.add(plotRandomGroup);

	// One levels box serves all three random-effects plots. It is enabled by
	// PlotRandomActionListener rather than by any single checkbox.
	plotRandomLevels = new SplusComboBox(
                "Levels", 'V', new String[] {"0", "1", "2", "3", "4", "5"});
	plotRandomLevels.setValue("");
	plotRandomLevels.setEnabled(false);
	plotRandomGroup.add(plotRandomLevels);

	functionInfo.add(plotRandomLevels, "plotRandomEffectsLevel", false, true);

	// The same listener object is attached to the Dot, Scatter and QQ checkboxes below, so any of
	// them triggers a full recount.
	randomListener = new PlotRandomActionListener();

	plotRandomDot.addActionListener(randomListener);
	plotRandomScatter.addActionListener(randomListener);
	plotRandomQQ.addActionListener(randomListener);

        plotRightBox.add(new SplusBoxFiller());

        JPanel predictPanel = new JPanel();
        tabs.addTab("Predict", predictPanel);

        leftBox = new Box(BoxLayout.Y_AXIS);
        middleBox = new Box(BoxLayout.Y_AXIS);

	predictPanel.setLayout(new BoxLayout(predictPanel, BoxLayout.X_AXIS));
        predictPanel.add(leftBox);
        predictPanel.add(middleBox);

	SplusGroupPanel predPanel = new SplusGroupPanel("Standard Predictions");
	leftBox.add(predPanel);

	// Checking Save Predictions enables the Save In, Levels and New Data controls, which all start
	// disabled with empty values.
	predictSavePredictions = new SplusCheckBox("Save Predictions", 'P');
	predPanel.add(predictSavePredictions);
	functionInfo.add(predictSavePredictions, "predict.p");

	predictSaveIn = new SplusDataSetComboBox("Save In", 'I');
	predictSaveIn.setValue("");
	predictSaveIn.setEnabled(false);
	predPanel.add(predictSaveIn);
	functionInfo.add(predictSaveIn, "predName", true);

	predictLevels = new SplusComboBox(
                "Levels", 'V', new String[] {"0", "1", "2", "3", "4", "5"});
	predictLevels.setValue("");
	predictLevels.setEnabled(false);
	predPanel.add(predictLevels);
	functionInfo.add(predictLevels, "predLevel", false, true);

	predictNewData = new SplusDataSetComboBox("New Data", 'N');
	predictNewData.setValue("");
	predictNewData.setEnabled(false);
	predPanel.add(predictNewData);
	functionInfo.add(predictNewData, "predNewdata");

	// The listener rereads the checkbox on every action and sets all three dependent controls to
	// that one state.
	predictSavePredictions.addActionListener (
	    new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    boolean test = predictSavePredictions.getValue().equals("T");
		    predictSaveIn.setEnabled(test);
		    predictLevels.setEnabled(test);
		    predictNewData.setEnabled(test);
		}
	    }
	    );

        leftBox.add(new SplusBoxFiller());

	SplusGroupPanel augPredPanel = new SplusGroupPanel("Augmented Predictions");
	middleBox.add(augPredPanel);

	predictAugSavePredictions =
            new SplusCheckBox("Save Augmented Predictions", 'A');
	augPredPanel.add(predictAugSavePredictions);
	functionInfo.add(predictAugSavePredictions, "augPred.p");

	predictAugSaveIn = new SplusDataSetComboBox("Save In", 'E');
	predictAugSaveIn.setValue("");
	predictAugSaveIn.setEnabled(false);
	augPredPanel.add(predictAugSaveIn);
	functionInfo.add(predictAugSaveIn, "augPredName", true);

	predictAugLevels = new SplusComboBox("Levels", 'V',
            new String[] {"0", "1", "2", "3", "4", "5"});
	predictAugLevels.setValue("");
	predictAugLevels.setEnabled(false);
	augPredPanel.add(predictAugLevels);
	functionInfo.add(predictAugLevels, "augPredLevel", false, true);
		
	// The primary covariate list comes from dataSet, the same source the plot tab's covariate box
	// uses.
	predictAugColumn =
	    new SplusDataColumnComboBox("Primary Covariate", 'C', dataSet);
	predictAugColumn.setValue("");
	predictAugColumn.setEnabled(false);
	augPredPanel.add(predictAugColumn);
	functionInfo.add(predictAugColumn, "augPredPrimary", true);

	predictAugMin = new SplusTextField("Minimum", 'M');
	predictAugMin.setEnabled(false);
	augPredPanel.add(predictAugMin);
	functionInfo.add(predictAugMin, "augPredMin");

	predictAugMax = new SplusTextField("Maximum", 'X');
	predictAugMax.setEnabled(false);
	augPredPanel.add(predictAugMax);
	functionInfo.add(predictAugMax, "augPredMax");

	// Like the other augmented options, this field stays disabled until predictAugSavePredictions
	// is checked.
	predictAugLength = new SplusTextField("Number of Values", 'U');
	predictAugLength.setEnabled(false);
	augPredPanel.add(predictAugLength);
	functionInfo.add(predictAugLength, "augPredLength");

	// Six controls follow this checkbox. Each is enabled only while its value is "T", and all of
	// them return to disabled when it is cleared.
	predictAugSavePredictions.addActionListener (
	    new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    boolean test = predictAugSavePredictions.getValue().equals("T");
		    predictAugSaveIn.setEnabled(test);
		    predictAugColumn.setEnabled(test);
		    predictAugLevels.setEnabled(test);
		    predictAugMin.setEnabled(test);
		    predictAugMax.setEnabled(test);
		    predictAugLength.setEnabled(test);
		}
	    }
	    );

        middleBox.add(new SplusBoxFiller());

        // The tabbed pane is installed last, after all five tabs have been filled.
        setCenterPanel(tabs);
    }

    /**
     * Enables plotRandomLevels whenever at least one of the three random-effects checkboxes reads
     * "T". For example, with Dot and QQ checked, unchecking Dot still leaves QQ at "T", so the box
     * stays enabled; it is disabled only when none of the three read "T".
     */
    private class PlotRandomActionListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    boolean t = plotRandomDot.getValue().equals("T") ||
		plotRandomScatter.getValue().equals("T") ||
		plotRandomQQ.getValue().equals("T");
	    plotRandomLevels.setEnabled(t);
	}
    }

    /**
     * The dialog counts as complete by the result of warnIfEmpty on dataSet alone; no other field
     * is checked here.
     */
    @Override
    public boolean isComplete() {
	return warnIfEmpty(dataSet);
    }

}
