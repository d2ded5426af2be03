/*
 * Builds a five-tab dialog (Model, Options, Results, Plot, Predict) for fitting a linear mixed
 * effects model. Each input control is registered with a SplusFunctionInfo created for "menuLme",
 * under an argument name, and the tab pane becomes the dialog's center panel. Choosing a data set
 * asks the engine for default fixed and random formulas. The group and random-term pickers rebuild
 * the random formula through buildRandomFormula, and the dependent and independent pickers feed
 * the fixed formula field. Check-box listeners enable or disable their option controls by testing
 * whether the box's value equals "T".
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
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.SplusWideFormulaField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog whose fields are the controls that listeners or buildRandomFormula read or change after
 * construction; controls used only at setup stay local to the constructor.
 */
public class LinearMixedEffectsDialog extends SplusDialog {

    /**
     * Chosen data set; every column picker is constructed with it, the formula sub-dialogs receive
     * it, and isComplete checks it.
     */
    SplusDataSetComboBox dataSet;
    SplusDataSetComboBox predictSaveIn;
    SplusDataSetComboBox predictAugSaveIn;
    SplusDataSetComboBox predictNewData;
    SplusDataSetComboBox predictAugNewData;
    /**
     * Column pickers whose selections are written into formulaField or randomFormula by listeners,
     * or passed as plot and prediction arguments.
     */
    SplusDataColumnComboBox dependentColumn;
    SplusDataColumnComboBox groupVariables;
    SplusDataColumnComboBox randomTerms;
    SplusDataColumnComboBox plotGroupColumn;
    SplusDataColumnComboBox plotAugPredColumn;
    SplusDataColumnComboBox predictAugColumn;
    SplusDataColumnListBox independentColumnList;
    /**
     * Fixed-effects formula, registered as "fixed" and written by the data set listener, the
     * dependent and independent listeners, and the Create Formula dialog.
     */
    SplusWideFormulaField formulaField;
    /**
     * Random-effects formula, registered as "random" and written by the data set listener,
     * buildRandomFormula and the Advanced dialog.
     */
    SplusWideTextField randomFormula;
    SplusWideTextField plotFormulaField;
    SplusButton formulaButton;
    SplusButton advancedButton;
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
     * Option groups that register their own controls with the function info when the Options tab
     * is built.
     */
    MixedEffectsVarianceGroup varGroup;
    MixedEffectsCorrelationGroup corGroup;
    /**
     * One listener instance shared by the three random-effects plot check boxes, so
     * plotRandomLevels follows all three together.
     */
    PlotRandomActionListener randomListener;


    /**
     * Builds the tabs in a fixed order and calls setCenterPanel only at the end. Listeners created
     * early read fields assigned later in this body, which works because they dereference those
     * fields only when an event arrives.
     */
    public LinearMixedEffectsDialog() {
        super("Linear Mixed Effects Models");
        JTabbedPane mainPane = new JTabbedPane();

        // Created before any control so each later info.add call can attach a control to it; the
        // default values set below are each control's starting state.
        SplusFunctionInfo info = new SplusFunctionInfo("menuLme");
        Component filler;
        setFunctionInfo(info);

        //****************************
        // Model
        //****************************
        Box box1, box2A, box2B, box3;
        JPanel modelPane = new JPanel();
        mainPane.addTab("Model", modelPane);
        box1 = new Box(BoxLayout.X_AXIS);
        box2A = new Box(BoxLayout.Y_AXIS);
        box2B = new Box(BoxLayout.Y_AXIS);
        box3 = new Box(BoxLayout.Y_AXIS);

        box1.add(box2A);
        box1.add(box2B);

        // Vertical stack: box1 holds the Data and Save Model Object groups side by side, and box3
        // below holds Random Effects and Fixed Effects.
        modelPane.setLayout(new BoxLayout(modelPane, BoxLayout.Y_AXIS));
        modelPane.add(box1);
        modelPane.add(box3);

        SplusGroupPanel panel = new SplusGroupPanel("Data");
        box2A.add(panel);

        dataSet = new SplusDataSetComboBox();
        panel.add(dataSet);
        info.add(dataSet, "data");
        // When the data set changes, the trimmed name is placed inside an engine query; for " df "
        // the expression becomes javaGuiLmeFormula("df"). Element 0 of the returned strings goes
        // to the fixed formula and element 1 to the random formula.
        dataSet.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String dfName = dataSet.getValue().trim();
                String formulaExpression = "javaGuiLmeFormula(\"" + dfName + "\")";

                String[] values;
                try {
                    values = SplusSystem.getEngineQueryHandler().processDataQuery(formulaExpression).getStringData();
                } catch (Exception ex) {
                    // Any exception from the engine query clears both formula fields instead of
                    // leaving the previous data set's formulas in place.
                    values = new String[]{"", ""};
                }

                formulaField.setValue(values[0]);
                randomFormula.setValue(values[1]);

            }
        });

        SplusSubsetField tf = new SplusSubsetField();
        panel.add(tf);
        info.add(tf, "subset");

        SplusCheckBox cbNa = new SplusCheckBox("Omit Rows with Missing Values", 'M');
        // Checked by default; check boxes here report "T" when selected, which is the value every
        // enable listener compares against.
        cbNa.setValue("T");
        panel.add(cbNa);
        info.add(cbNa, "na.omit.p");

        //********
        // Save To (Name)
        //********
        box2B.add(new SplusBoxFiller(8));
        SplusGroupPanel panelSaveTo = new SplusGroupPanel("Save Model Object");
        box2B.add(panelSaveTo);
        SplusTextField saveToField = new SplusTextField("Save As", 'S');
        panelSaveTo.add(saveToField);
        // The Save As field is made the result control rather than being added under an argument
        // name.
        info.setResultControl(saveToField);

        //********
        // Random Effects
        //********
        SplusGroupPanel panelRandomForm = new SplusGroupPanel("Random Effects");
        box3.add(panelRandomForm);

        Box boxRandom = new Box(BoxLayout.X_AXIS);
        panelRandomForm.add(boxRandom);

        Box b1 = new Box(BoxLayout.Y_AXIS);
        Box b2 = new Box(BoxLayout.Y_AXIS);
        boxRandom.add(b1);
        boxRandom.add(b2);

        // Registered under an empty argument name; its selection reaches the model only through
        // randomFormula, which buildRandomFormula fills.
        groupVariables = new SplusDataColumnComboBox("Group Variable", 'G', dataSet);
        groupVariables.setValue("");
        b1.add(groupVariables);
        info.add(groupVariables, "");
        groupVariables.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The rebuild runs only for a non-empty choice, so clearing this picker leaves the
                // current random formula untouched.
                if (groupVariables.getValue().trim().length() > 0) {
                    buildRandomFormula();
                }
            }
        });

        randomTerms = new SplusDataColumnComboBox("Random Term", 'T', dataSet);
        randomTerms.setValue("");
        b1.add(randomTerms);
        info.add(randomTerms, "");
        randomTerms.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same guard as the group picker: an empty random term never triggers a rebuild
                // from here.
                if (randomTerms.getValue().trim().length() > 0) {
                    buildRandomFormula();
                }
            }
        });

        // Stays editable by hand, but any later data set change, picker change or Advanced dialog
        // can overwrite what was typed.
        randomFormula = new SplusWideTextField("Random Formula", 'O');
        panelRandomForm.add(randomFormula);
        info.add(randomFormula, "random");

        advancedButton = new SplusButton("Advanced", 'N');
        advancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The sub-dialog is handed the randomFormula field itself and the data set, giving
                // it direct access to the field.
                RandomEffectsFormulaDialog dlg = new RandomEffectsFormulaDialog(randomFormula, dataSet);
                dlg.show();
            }
        });

        // Horizontal strut, button, then glue, so the button sits at the left edge with a small
        // indent.
        Box boxab = new Box(BoxLayout.X_AXIS);
        boxab.add(Box.createHorizontalStrut(5));
        boxab.add(advancedButton);
        boxab.add(Box.createHorizontalGlue());
        b2.add(Box.createVerticalStrut(5));
        b2.add(boxab);
        b2.add(Box.createVerticalStrut(5));

        //********
        // Fixed Effects
        //********
        panel = new SplusGroupPanel("Fixed Effects");
        box3.add(panel);

        // Helper picker under an empty argument name; its value goes into formulaField through the
        // listener below.
        dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
        dependentColumn.setValue("");
        panel.add(dependentColumn);
        info.add(dependentColumn, "");

        independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
        // Adds an "<ALL>" entry ahead of the data set's columns in the independent list.
        independentColumnList.setPrepend(new String[]{"<ALL>"});
        panel.add(independentColumnList);
        info.add(independentColumnList, "");

        formulaField = new SplusWideFormulaField();
        panel.add(formulaField);
        info.add(formulaField, "fixed");


        //************
        // Event handlers to construct Fixed Effects Formula
        //************

        dependentColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String dependentVariable = dependentColumn.getValue().trim();

                // An empty or blank selection is ignored, so the dependent side of the formula is
                // only ever replaced, never cleared, from here.
                if (dependentVariable.length() > 0)
                    formulaField.setDependentValue(dependentVariable);
            }
        });

        independentColumnList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                // The list's current selection, as one trimmed string, becomes the independent
                // side of the fixed formula; an empty selection leaves the formula alone.
                String independentColumns = independentColumnList.getValue().trim();

                if (independentColumns.length() > 0)
                    formulaField.setIndependentValue(independentColumns);
            }
        });

        formulaButton = new SplusButton("Create Formula", 'C');
        formulaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the formula builder on formulaField with the TYPE_LM type constant,
                // letting it edit the same field the pickers write.
                RegressionFormulaDialog dlg = new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_LM);
                dlg.show();
            }
        });

        Box boxa = new Box(BoxLayout.X_AXIS);
        boxa.add(Box.createHorizontalStrut(5));
        boxa.add(formulaButton);
        boxa.add(Box.createHorizontalGlue());

        panel.add(Box.createVerticalStrut(5));
        panel.add(boxa);
        panel.add(Box.createVerticalStrut(5));


        //-------------
        // Add a filler to the bottom of the model panel
        //-------------
        filler = new SplusWideBoxFiller();
        modelPane.add(filler);


        //****************************
        // Options
        //****************************
        //Boxes to hold each option
        Box varianceBox, correlationBox;

        //Panel to hold the variance and correlation options
        JPanel otherPane = new JPanel();
        mainPane.addTab("Options", otherPane);

        //Initialize the boxes
        varianceBox = new Box(BoxLayout.Y_AXIS);
        correlationBox = new Box(BoxLayout.Y_AXIS);

        //Set up the layout for the options panel
        otherPane.setLayout(new BoxLayout(otherPane, BoxLayout.X_AXIS));
        otherPane.add(varianceBox);
        otherPane.add(correlationBox);

        //Create the variance group
        varGroup = new MixedEffectsVarianceGroup("Within-Group Variance", dataSet);
        varianceBox.add(varGroup);
        // The group adds its own controls to info, so their argument names are set inside
        // MixedEffectsVarianceGroup, not here.
        varGroup.registerControls(info);

        //Create the optimization group
        panel = new SplusGroupPanel("Optimization Options");
        varianceBox.add(panel);

        // Not editable, so the value is always one of the two listed methods, starting at REML.
        SplusComboBox cbMethod = new SplusComboBox("Method", 'M', new String[]{"REML", "ML"});
        cbMethod.setValue("REML");
        cbMethod.setEditable(false);
        panel.add(cbMethod);
        info.add(cbMethod, "method", true);

        SplusTextField tfControl = new SplusTextField("Control", 'N');
        panel.add(tfControl);
        info.add(tfControl, "control", false, true);

        //Add filler
        filler = new SplusBoxFiller();
        varianceBox.add(filler);

        //Create the correlation group
        corGroup = new MixedEffectsCorrelationGroup("Within-Group Correlation", dataSet);
        correlationBox.add(corGroup);
        // As with the variance group, the correlation controls register themselves with info.
        corGroup.registerControls(info);

        //Add filler
        filler = new SplusBoxFiller();
        correlationBox.add(filler);


        //****************************
        // Results
        //****************************
        //Container panels
        JPanel resultsContainer = new JPanel();
        mainPane.addTab("Results", resultsContainer);

        //Content panels
        Box printedResults = new Box(BoxLayout.Y_AXIS);
        Box savedResults = new Box(BoxLayout.Y_AXIS);

        //Set up the container panel
        resultsContainer.setLayout(new BoxLayout(resultsContainer, BoxLayout.X_AXIS));
        resultsContainer.add(printedResults);
        resultsContainer.add(savedResults);

        //Printed Results group
        panel = new SplusGroupPanel("Printed Results");
        printedResults.add(panel);

        SplusCheckBox cbShortOutput = new SplusCheckBox("Short Output", 'S');
        panel.add(cbShortOutput);
        info.add(cbShortOutput, "print.short.p");

        SplusCheckBox cbLongOutput = new SplusCheckBox("Long Output", 'L');
        // Long output is the only printed result checked by default; the other three start
        // unchecked.
        cbLongOutput.setValue("T");
        panel.add(cbLongOutput);
        info.add(cbLongOutput, "print.long.p");

        SplusCheckBox cbANOVA = new SplusCheckBox("ANOVA Table", 'A');
        panel.add(cbANOVA);
        info.add(cbANOVA, "print.anova.p");

        SplusCheckBox cbCI = new SplusCheckBox("Confidence Intervals", 'C');
        panel.add(cbCI);
        info.add(cbCI, "print.intervals.p");

        //Add filler
        filler = new SplusBoxFiller();
        printedResults.add(filler);

        //Saved Results
        panel = new SplusGroupPanel("Saved Results");
        savedResults.add(panel);

        SplusDataSetComboBox cbSave = new SplusDataSetComboBox("Save In", 'I');
        cbSave.setValue("");
        panel.add(cbSave);
        info.add(cbSave, "save.name", true);

        // Levels offered are "0" through "5", with an empty starting value meaning no level has
        // been chosen.
        SplusComboBox cbRLevels = new SplusComboBox("Levels", 'V', new String[]{"0", "1", "2", "3", "4", "5"});
        cbRLevels.setValue("");
        panel.add(cbRLevels);
        info.add(cbRLevels, "save.level", false, true);

        SplusCheckBox cbFitted = new SplusCheckBox("Fitted Values", 'F');
        panel.add(cbFitted);
        info.add(cbFitted, "save.fit.p");

        SplusCheckBox cbPearson = new SplusCheckBox("Pearson Residuals", 'P');
        panel.add(cbPearson);
        info.add(cbPearson, "save.pearson.p");

        SplusCheckBox cbNormalized = new SplusCheckBox("Normalized Residuals", 'N');
        panel.add(cbNormalized);
        info.add(cbNormalized, "save.normalized.p");

        SplusCheckBox cbResponse = new SplusCheckBox("Response Residuals", 'R');
        panel.add(cbResponse);
        info.add(cbResponse, "save.response.p");

        //Add filler
        filler = new SplusBoxFiller();
        savedResults.add(filler);


        //****************************
        // Plot
        //****************************

        //Content panels
        JPanel plotContainer = new JPanel();
        mainPane.addTab("Plot", plotContainer);
        Box plotContents = new Box(BoxLayout.X_AXIS);
        Box plotGraphs = new Box(BoxLayout.Y_AXIS);
        Box plotFormula = new Box(BoxLayout.Y_AXIS);
        Box plotOptions = new Box(BoxLayout.Y_AXIS);

        //Set up the container panel
        plotContents.add(plotGraphs);
        plotContents.add(plotOptions);

        plotContainer.setLayout(new BoxLayout(plotContainer, BoxLayout.Y_AXIS));
        plotContainer.add(plotContents);
        plotContainer.add(plotFormula);

        //Plot Options
        panel = new SplusGroupPanel("Plots");
        plotGraphs.add(panel);

        // Each plot check box is registered under its own argument name and has no listener unless
        // it controls further options.
        SplusCheckBox cbResidualsVsFit = new SplusCheckBox("Residuals vs Fit", 'R');
        panel.add(cbResidualsVsFit);
        info.add(cbResidualsVsFit, "plotResidVsFit.p");

        SplusCheckBox cbSqrtResiduals = new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');
        panel.add(cbSqrtResiduals);
        info.add(cbSqrtResiduals, "plotSqrtAbsResid.p");

        SplusCheckBox cbResponseVsFit = new SplusCheckBox("Response vs Fit", 'P');
        panel.add(cbResponseVsFit);
        info.add(cbResponseVsFit, "plotResponseVsFit.p");

        SplusCheckBox cbQQ = new SplusCheckBox("Residuals Normal QQ", 'Q');
        panel.add(cbQQ);
        info.add(cbQQ, "plotQQ.p");

        // Its listener further down enables the five Augmented Predictions Options controls.
        plotAugPred = new SplusCheckBox("Augmented Predictions", 'Q');
        panel.add(plotAugPred);
        info.add(plotAugPred, "plotAugPred.p");

        SplusCheckBox cbACF = new SplusCheckBox("Autocorrelation of Residuals", 'U');
        panel.add(cbACF);
        info.add(cbACF, "plotAcf.p");

        // Its listener further down enables the variogram formula field.
        plotVariogram = new SplusCheckBox("Variogram of Residuals", 'O');
        panel.add(plotVariogram);
        info.add(plotVariogram, "plotVariogram.p");

        // The three random-effects plot boxes share randomListener, which enables
        // plotRandomLevels.
        plotRandomDot = new SplusCheckBox("Random Effects Dot", 'D');
        panel.add(plotRandomDot);
        info.add(plotRandomDot, "plotRandomEffectsDot.p");

        plotRandomScatter = new SplusCheckBox("Random Effects Scatter", 'E');
        panel.add(plotRandomScatter);
        info.add(plotRandomScatter, "plotRandomEffectsScatter.p");

        plotRandomQQ = new SplusCheckBox("Random Effects Normal QQ", 'T');
        panel.add(plotRandomQQ);
        info.add(plotRandomQQ, "plotRandomEffectsQQ.p");

        plotSpecifiedFormula = new SplusCheckBox("Specified Formula", 'E');
        panel.add(plotSpecifiedFormula);
        info.add(plotSpecifiedFormula, "plotFormula.p");

        panel = new SplusGroupPanel("Specified Formula Options");
        plotFormula.add(panel);

        plotFormulaField = new SplusWideTextField("Plot Formula", 'F');
        // Starts disabled to match the unchecked plotSpecifiedFormula box; the listener below
        // keeps the two in step.
        plotFormulaField.setEnabled(false);
        panel.add(plotFormulaField);
        info.add(plotFormulaField, "plotFormulaString", true);

        //Add event listener on plotSpecifiedFormula check box
        plotSpecifiedFormula.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Enabled exactly when the box's value is "T", so unchecking disables the field
                // again without clearing its text.
                boolean selected = plotSpecifiedFormula.getValue().equals("T");
                plotFormulaField.setEnabled(selected);
            }
        });

        //Add filler
        plotFormula.add(new SplusBoxFiller());

        //General Plot Options
        panel = new SplusGroupPanel("General Options");
        plotOptions.add(panel);

        // Column picker tied to dataSet; its value is passed as the plot grouping argument.
        plotGroupColumn = new SplusDataColumnComboBox("Group Variable", 'G', dataSet);
        plotGroupColumn.setValue("");
        panel.add(plotGroupColumn);
        info.add(plotGroupColumn, "plotGroupVars", true, true);

        SplusCheckBox cbGrid = new SplusCheckBox("Include Grid", 'I');
        panel.add(cbGrid);
        info.add(cbGrid, "plotGrid.p");

        //Aug Pred Options
        panel = new SplusGroupPanel("Augmented Predictions Options");
        plotOptions.add(panel);

        // This control and the four after it start disabled and are switched on together by the
        // plotAugPred listener.
        plotAugPredLevels = new SplusComboBox("Levels", 'V', new String[]{"0", "1", "2", "3", "4", "5"});
        plotAugPredLevels.setValue("");
        plotAugPredLevels.setEnabled(false);
        panel.add(plotAugPredLevels);
        info.add(plotAugPredLevels, "plotAugLevel", false, true);

        plotAugPredColumn = new SplusDataColumnComboBox("Primary Covariate", 'C', dataSet);
        plotAugPredColumn.setValue("");
        plotAugPredColumn.setEnabled(false);
        panel.add(plotAugPredColumn);
        info.add(plotAugPredColumn, "plotAugPrimary", true);

        plotAugPredMin = new SplusTextField("Minimum", 'M');
        plotAugPredMin.setEnabled(false);
        panel.add(plotAugPredMin);
        info.add(plotAugPredMin, "plotAugMin");

        plotAugPredMax = new SplusTextField("Maximum", 'X');
        plotAugPredMax.setEnabled(false);
        panel.add(plotAugPredMax);
        info.add(plotAugPredMax, "plotAugMax");

        plotAugPredLength = new SplusTextField("Number of Values", 'N');
        plotAugPredLength.setEnabled(false);
        panel.add(plotAugPredLength);
        info.add(plotAugPredLength, "plotAugLength");

        plotAugPred.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A single flag drives all five controls, so they are always all enabled or all
                // disabled together.
                boolean selected = plotAugPred.getValue().equals("T");

                plotAugPredColumn.setEnabled(selected);
                plotAugPredLevels.setEnabled(selected);
                plotAugPredMin.setEnabled(selected);
                plotAugPredMax.setEnabled(selected);
                plotAugPredLength.setEnabled(selected);
            }
        });

        //Variogram Options
        panel = new SplusGroupPanel("Variogram Options");
        plotOptions.add(panel);

        // Disabled until plotVariogram is checked.
        plotVariogramFormula = new SplusTextField("Formula", 'O');
        plotVariogramFormula.setEnabled(false);
        panel.add(plotVariogramFormula);
        info.add(plotVariogramFormula, "plotVariogramFormula");

        plotVariogram.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean selected = plotVariogram.getValue().equals("T");

                plotVariogramFormula.setEnabled(selected);
            }
        });

        //Plot Random Options
        panel = new SplusGroupPanel("Random Effects Options");
        plotOptions.add(panel);

        // Disabled until at least one random-effects plot is checked; see
        // PlotRandomActionListener.
        plotRandomLevels = new SplusComboBox("Levels", 'V', new String[]{"0", "1", "2", "3", "4", "5"});
        plotRandomLevels.setValue("");
        plotRandomLevels.setEnabled(false);
        panel.add(plotRandomLevels);
        info.add(plotRandomLevels, "plotRandomEffectsLevel", false, true);

        // The same instance is added to each of the three boxes, and it rechecks all of them on
        // every click.
        randomListener = new PlotRandomActionListener();
        plotRandomDot.addActionListener(randomListener);
        plotRandomScatter.addActionListener(randomListener);
        plotRandomQQ.addActionListener(randomListener);


        //-------------
        // Add a filler to the bottom of the Plot panel
        //-------------
        filler = new SplusBoxFiller();
        plotOptions.add(filler);
        //-------------

        //****************************
        // Predict
        //****************************

        //Content panels
        JPanel predictContainer = new JPanel();
        mainPane.addTab("Predict", predictContainer);
        Box predictSimple = new Box(BoxLayout.Y_AXIS);
        Box predictAug = new Box(BoxLayout.Y_AXIS);

        //Set up the container panel
        predictContainer.setLayout(new BoxLayout(predictContainer, BoxLayout.X_AXIS));
        predictContainer.add(predictSimple);
        predictContainer.add(predictAug);

        //Predict options
        panel = new SplusGroupPanel("Standard Predictions");
        predictSimple.add(panel);

        // Enables the Save In, Levels and New Data controls below through its listener; all three
        // start disabled.
        predictSavePredictions = new SplusCheckBox("Save Predictions", 'P');
        panel.add(predictSavePredictions);
        info.add(predictSavePredictions, "predict.p");

        predictSaveIn = new SplusDataSetComboBox("Save In", 'I');
        predictSaveIn.setValue("");
        predictSaveIn.setEnabled(false);
        panel.add(predictSaveIn);
        info.add(predictSaveIn, "predName", true);

        predictLevels = new SplusComboBox("Levels", 'V', new String[]{"0", "1", "2", "3", "4", "5"});
        predictLevels.setValue("");
        predictLevels.setEnabled(false);
        panel.add(predictLevels);
        info.add(predictLevels, "predLevel", false, true);

        predictNewData = new SplusDataSetComboBox("New Data", 'N');
        predictNewData.setValue("");
        predictNewData.setEnabled(false);
        panel.add(predictNewData);
        info.add(predictNewData, "predNewdata");

        predictSavePredictions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same enable pattern as the plot options: all three controls follow the check box
                // value together.
                boolean selected = predictSavePredictions.getValue().equals("T");

                predictSaveIn.setEnabled(selected);
                predictLevels.setEnabled(selected);
                predictNewData.setEnabled(selected);
            }
        });

        //Add filler
        predictSimple.add(new SplusBoxFiller());

        //Aug predict options
        panel = new SplusGroupPanel("Augmented Predictions");
        predictAug.add(panel);

        // Enables the six augmented prediction controls below through its listener; all six start
        // disabled.
        predictAugSavePredictions = new SplusCheckBox("Save Augmented Predictions", 'A');
        panel.add(predictAugSavePredictions);
        info.add(predictAugSavePredictions, "augPred.p");

        predictAugSaveIn = new SplusDataSetComboBox("Save In", 'E');
        predictAugSaveIn.setValue("");
        predictAugSaveIn.setEnabled(false);
        panel.add(predictAugSaveIn);
        info.add(predictAugSaveIn, "augPredName", true);

        predictAugLevels = new SplusComboBox("Levels", 'V', new String[]{"0", "1", "2", "3", "4", "5"});
        predictAugLevels.setValue("");
        predictAugLevels.setEnabled(false);
        panel.add(predictAugLevels);
        info.add(predictAugLevels, "augPredLevel", false, true);

        predictAugColumn = new SplusDataColumnComboBox("Primary Covariate", 'C', dataSet);
        predictAugColumn.setValue("");
        predictAugColumn.setEnabled(false);
        panel.add(predictAugColumn);
        info.add(predictAugColumn, "augPredPrimary", true);

        predictAugMin = new SplusTextField("Minimum", 'M');
        predictAugMin.setEnabled(false);
        panel.add(predictAugMin);
        info.add(predictAugMin, "augPredMin");

        predictAugMax = new SplusTextField("Maximum", 'X');
        predictAugMax.setEnabled(false);
        panel.add(predictAugMax);
        info.add(predictAugMax, "augPredMax");

        predictAugLength = new SplusTextField("Number of Values", 'U');
        predictAugLength.setEnabled(false);
        panel.add(predictAugLength);
        info.add(predictAugLength, "augPredLength");

        //Add event listener on predictAug check box
        predictAugSavePredictions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unchecking disables the six controls but keeps their values in place.
                boolean selected = predictAugSavePredictions.getValue().equals("T");

                predictAugSaveIn.setEnabled(selected);
                predictAugColumn.setEnabled(selected);
                predictAugLevels.setEnabled(selected);
                predictAugMin.setEnabled(selected);
                predictAugMax.setEnabled(selected);
                predictAugLength.setEnabled(selected);
            }
        });

        //Add filler
        predictAug.add(new SplusBoxFiller());


        //------------------------------------------------
        // Set up the GUI form
        //------------------------------------------------
        setCenterPanel(mainPane);

    }

    /**
     * Enables the levels control when any one of the three random-effects plots is checked. For
     * example, with Dot checked it is enabled; unchecking Dot with Scatter and QQ still unchecked
     * makes all three tests false and disables it.
     */
    private class PlotRandomActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
			boolean selected;
			selected = plotRandomDot.getValue().equals("T")
					|| plotRandomScatter.getValue().equals("T")
					|| plotRandomQQ.getValue().equals("T");
            plotRandomLevels.setEnabled(selected);
        }
    }

    /**
     * Combines the trimmed group and random-term choices into a random formula and writes it to
     * randomFormula. With group "Subject" and term "age" the result is "~ age| Subject". With
     * group only, the term defaults to 1, giving "~ 1| Subject". With term only, the result is "~
     * age". With both empty it is the empty string, a case the two picker listeners do not reach
     * because each calls here only for a non-empty choice.
     */
    private void buildRandomFormula() {
		String groupVarValue = groupVariables.getValue().trim();
		String randomVarValue = randomTerms.getValue().trim();
		String formula;

        if (groupVarValue.length() == 0) {
            if (randomVarValue.length() == 0) {
                formula = "";
            } else {
				formula = "~ " + randomVarValue;
            }
        } else {
            if (randomVarValue.length() == 0) {
                // A grouped formula needs a term before the bar, so an empty term becomes the
                // intercept-only "1".
                randomVarValue = "1";
            }

			formula = "~ " + randomVarValue + "| " + groupVarValue;
        }

		randomFormula.setValue(formula);
	}

    @Override
    public boolean isComplete() {
        // Completeness depends only on the data set; the result of warnIfEmpty on that control is
        // returned unchanged.
        return warnIfEmpty(dataSet);
    }

}
