/*
 * Builds the robust MM linear regression dialog as a five-tab form, and binds nearly every control
 * to a named argument of the "menuLmRobMM" function info. The chosen data set feeds the column
 * controls. Listeners copy the dependent and independent choices into the formula field. Other
 * listeners enable or disable option fields as the estimator, resampling algorithm and long-output
 * choices change. isComplete asks for both a data set and a formula.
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
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusWideFormulaField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Everything is wired up in the constructor; after that, the only behaviour left in the class is
 * in the listeners and isComplete.
 */
public class RobustMMRegressionDialog extends SplusDialog {

    /**
     * Most of these controls are read again after construction, by an anonymous listener or by
     * isComplete; controls that nothing touches after construction are kept as constructor locals
     * instead.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dependentColumn;
    SplusDataColumnComboBox weightsColumn;
    SplusDataColumnListBox independentColumnList;
    SplusWideFormulaField formulaField;
    SplusButton formulaButton;
    SplusComboBox estimator;
    SplusComboBox finalLoss;
    SplusComboBox resampAlg;
    SplusTextField efficiency;
    SplusTextField infConfLevel;
    SplusTextField popSize;
    SplusTextField ranSamp;
    SplusTextField maxObs;
    SplusTextField births;
    SplusTextField mutationProb;
    SplusTextField stocks;
    SplusTextField stockProb;
    SplusTextField subsamp;
    SplusTextField seed;
    SplusCheckBox longOutput;
    SplusCheckBox correlationMatrix;

    /**
     * Lays out the Model, Options, Results, Plot and Predict tabs in that order. Each control is
     * added to a titled group panel and then registered with functionInfo under the argument name
     * it supplies.
     */
    public RobustMMRegressionDialog() {
        super("Robust MM Linear Regression");

        JTabbedPane tabPar = new JTabbedPane();

        // The function info must be created and attached before any control is registered, because
        // every later functionInfo.add call targets this same object.
        SplusFunctionInfo functionInfo =
            new SplusFunctionInfo("menuLmRobMM");
        setFunctionInfo(functionInfo);

        JPanel modelPanel = new JPanel();
        tabPar.addTab("Model", modelPanel);

        // The Model tab stacks two rows: modelBox holds the Data group on the left and the Save
        // Model Object group on the right, and variables holds the Variables group below them.
        Box modelBox = new Box(BoxLayout.X_AXIS);
        Box variables = new Box(BoxLayout.X_AXIS);
        Box modelLeft = new Box(BoxLayout.Y_AXIS);
        Box file = new Box(BoxLayout.Y_AXIS);
        modelBox.add(modelLeft);
        modelBox.add(file);
        modelPanel.setLayout(
            new BoxLayout(modelPanel, BoxLayout.Y_AXIS));
        modelPanel.add(modelBox);
        modelPanel.add(variables);

        SplusGroupPanel modelPanel1 =
            new SplusGroupPanel("Data");
        modelLeft.add(modelPanel1);

        dataSet = new SplusDataSetComboBox();
        modelPanel1.add(dataSet);
        functionInfo.add(dataSet, "data");

        // Built with dataSet, like the dependent and independent column controls. The empty value
        // means the dialog opens with no weights column chosen.
        weightsColumn =
            new SplusDataColumnComboBox("Weights", 'W', dataSet);
        weightsColumn.setValue("");
        modelPanel1.add(weightsColumn);
        functionInfo.add(weightsColumn, "weights");

        SplusSubsetField ssf =
            new SplusSubsetField();
        modelPanel1.add(ssf);
        functionInfo.add(ssf, "subset");

        // Checkbox values are the strings "T" and others, not booleans, so "T" here starts the box
        // checked.
        SplusCheckBox omitMissing = new SplusCheckBox(
            "Omit Rows with Missing Values", 'M');
        omitMissing.setValue("T");
        modelPanel1.add(omitMissing);
        functionInfo.add(omitMissing, "na.omit.p");

        file.add(new SplusBoxFiller(3));

        SplusGroupPanel optionGroup = new SplusGroupPanel(
            "Save Model Object");
        file.add(optionGroup);

        SplusTextField save = new SplusTextField(
            "Save As", 'S');
        optionGroup.add(save);
        // The Save As field is made the result control instead of being added under an argument
        // name like the other controls.
        functionInfo.setResultControl(save);

        SplusGroupPanel variablesPanel =
            new SplusGroupPanel("Variables");
        variables.add(variablesPanel);

        dependentColumn = new SplusDataColumnComboBox(
            "Dependent", 'E',
            dataSet);
        dependentColumn.setValue("");
        variablesPanel.add(dependentColumn);
        // Registered under an empty argument name; what the user picks here reaches formulaField
        // through the action listener further down.
        functionInfo.add(dependentColumn, "");

        independentColumnList =
            new SplusDataColumnListBox("Independent", 'I', dataSet);
        independentColumnList.setPrepend(new String[] {"<ALL>"});
        variablesPanel.add(independentColumnList);
        // Also registered under an empty name; its selection is pushed into formulaField by the
        // list selection listener below.
        functionInfo.add(independentColumnList, "");

        formulaField = new SplusWideFormulaField();
        variablesPanel.add(formulaField);
        functionInfo.add(formulaField, "formula");

        // Both listeners write into the same formula field, so changing the dependent column or
        // the independent selection rewrites the formula that isComplete later checks.
        dependentColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                formulaField.setDependentValue(dependentColumn.getValue());
            }
        });
        independentColumnList.addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    formulaField.setIndependentValue(
                        independentColumnList.getValue());
                }
            }
        );

        formulaButton = new SplusButton("Create Formula", 'C');
        // Each click builds a fresh RegressionFormulaDialog around the shared formulaField and
        // dataSet, with the TYPE_LM mode.
        formulaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new RegressionFormulaDialog(formulaField, dataSet,
                    RegressionFormulaDialog.TYPE_LM).show();
            }
        });
        Box formulaBox = new Box(BoxLayout.X_AXIS);
        formulaBox.add(Box.createHorizontalStrut(5));
        formulaBox.add(formulaButton);
        formulaBox.add(Box.createHorizontalGlue());
        variablesPanel.add(Box.createVerticalStrut(5));
        variablesPanel.add(formulaBox);
        variablesPanel.add(Box.createVerticalStrut(5));

        modelPanel.add(new SplusWideBoxFiller());

        // The Options tab has two columns: estimation, loss, inference, optimization and
        // resampling settings on the left, and the genetic and random resampling parameters on the
        // right.
        JPanel optionsPanel = new JPanel();

        tabPar.addTab("Options", optionsPanel);
        Box optionsL = new Box(BoxLayout.Y_AXIS);
        Box optionsR = new Box(BoxLayout.Y_AXIS);
        optionsPanel.setLayout(
            new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
        optionsPanel.add(optionsL);
        optionsPanel.add(optionsR);

        SplusGroupPanel optionsPanel1 =
            new SplusGroupPanel("Estimation Method");
        optionsL.add(optionsPanel1);

        // Not editable, so the value is always one of the three labels; the listener below
        // compares against the exact label text, so renaming a label means changing that
        // comparison too.
        estimator = new SplusComboBox(
            "Estimator", 'E',
            new String[] {"Test Based", "Initial Robust", "Final Robust"});
        estimator.setValue("Test Based");
        estimator.setEditable(false);
        optionsPanel1.add(estimator);
        functionInfo.add(estimator, "estimates.p", true);

        optionsPanel1 = new SplusGroupPanel("Loss Functions");
        optionsL.add(optionsPanel1);
        SplusComboBox initialRobust = new SplusComboBox(
            "Initial Robust", 'I',
            new String[] {"Optimal", "Bisquare"});
        initialRobust.setValue("Optimal");
        initialRobust.setEditable(false);
        optionsPanel1.add(initialRobust);
        functionInfo.add(initialRobust, "weight1.p", true);
        // Kept as a field, unlike initialRobust, because the estimator listener enables and
        // disables it.
        finalLoss = new SplusComboBox(
            "Final Robust", 'I',
            new String[] {"Optimal", "Bisquare"});
        finalLoss.setValue("Optimal");
        finalLoss.setEditable(false);
        optionsPanel1.add(finalLoss);
        functionInfo.add(finalLoss, "weight2.p", true);
        optionsPanel1 = new SplusGroupPanel("Inference");
        optionsL.add(optionsPanel1);
        // Default "0.85" here and "0.10" for the confidence level are plain strings in text
        // fields; nothing here checks that they are numbers.
        efficiency = new SplusTextField("Efficiency", 'E');
        efficiency.setValue("0.85");
        optionsPanel1.add(efficiency);
        functionInfo.add(efficiency, "eff.p");
        infConfLevel =
            new SplusTextField("Confidence Level", 'L');
        infConfLevel.setValue("0.10");
        optionsPanel1.add(infConfLevel);
        functionInfo.add(infConfLevel, "level.p");
        // Only "Initial Robust" disables the three final-stage controls. For example, picking
        // "Final Robust" sets test to true and leaves efficiency, confidence level and final loss
        // enabled, while "Initial Robust" sets test to false and greys all three out.
        estimator.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean test =
                  !estimator.getValue().equals("Initial Robust");
                efficiency.setEnabled(test);
                infConfLevel.setEnabled(test);
                finalLoss.setEnabled(test);
            }
        });
        optionsPanel1 = new SplusGroupPanel("Optimization");
        optionsL.add(optionsPanel1);
        // Iterations and tolerance start as the text "Auto" rather than a number.
        SplusTextField iterations =
            new SplusTextField("Max. Iterations", 'I');
        iterations.setValue("Auto");
        optionsPanel1.add(iterations);
        functionInfo.add(iterations, "mxi.p", true);
        SplusTextField tolerance = new SplusTextField("Tolerance", 'T');
        tolerance.setValue("Auto");
        optionsPanel1.add(tolerance);
        functionInfo.add(tolerance, "tol.p", true);
        optionsPanel1 = new SplusGroupPanel("Resampling");
        optionsL.add(optionsPanel1);
        // Not editable; the listener further down enables parameter fields by matching "Genetic"
        // and "Random" exactly.
        resampAlg = new SplusComboBox(
            "Algorithm", 'A',
            new String[] {"Auto", "Exhaustive", "Genetic", "Random"});
        resampAlg.setValue("Auto");
        resampAlg.setEditable(false);
        optionsPanel1.add(resampAlg);
        functionInfo.add(resampAlg, "sampling.p", true);
        optionsL.add(new SplusBoxFiller());
        optionsPanel1 = new SplusGroupPanel("Genetic Algorithm");
        optionsR.add(optionsPanel1);
        // Every genetic parameter starts disabled, which matches what the resampAlg listener
        // produces for the default "Auto". The listener runs only when the choice changes, so
        // these initial setEnabled calls are what make the opening state consistent.
        popSize = new SplusTextField(
            "Population Size", 'Z');
        popSize.setValue("Auto");
        popSize.setEnabled(false);
        optionsPanel1.add(popSize);
        functionInfo.add(popSize, "popsize.p", true);
        ranSamp = new SplusTextField(
            "Random Samples", 'O');
        ranSamp.setValue("Auto");
        ranSamp.setEnabled(false);
        optionsPanel1.add(ranSamp);
        functionInfo.add(ranSamp, "randomn.p", true);
        maxObs =
            new SplusTextField("Max Observations", 'X');
        maxObs.setValue("Auto");
        maxObs.setEnabled(false);
        optionsPanel1.add(maxObs);
        functionInfo.add(maxObs, "maxslen.p", true);
        births =
            new SplusTextField("Genetic Births", 'B');
        births.setValue("Auto");
        births.setEnabled(false);
        optionsPanel1.add(births);
        functionInfo.add(births, "births.p", true);
        mutationProb =
            new SplusTextField("Mutation Prob.", 'P');
        mutationProb.setValue("Auto");
        mutationProb.setEnabled(false);
        optionsPanel1.add(mutationProb);
        functionInfo.add(mutationProb, "mprob.p", true);
        stocks =
            new SplusTextField("Stocks", 'K');
        stocks.setValue("Auto");
        stocks.setEnabled(false);
        optionsPanel1.add(stocks);
        functionInfo.add(stocks, "stock.p", true);
        stockProb =
            new SplusTextField("Stock Prob", 'T');
        stockProb.setValue("Auto");
        stockProb.setEnabled(false);
        optionsPanel1.add(stockProb);
        functionInfo.add(stockProb, "stockp.p", true);
        optionsPanel1 = new SplusGroupPanel("Random Resampling");
        optionsR.add(optionsPanel1);
        subsamp = new SplusTextField(
            "Subsamples", 'U');
        subsamp.setValue("Auto");
        subsamp.setEnabled(false);
        optionsPanel1.add(subsamp);
        functionInfo.add(subsamp, "nrep.p", true);
        // The seed gets a fixed default value and starts disabled like the other random-resampling
        // field.
        seed = new SplusTextField(
            "Random Seed", 'D');
        seed.setValue("1313");
        seed.setEnabled(false);
        optionsPanel1.add(seed);
        functionInfo.add(seed, "seed.p");
        // Genetic and Random each enable only their own group. For example, "Random" gives test
        // false and test1 true, which disables the seven genetic fields and enables subsamples and
        // seed; "Auto" or "Exhaustive" makes both flags false and disables all nine.
        resampAlg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String res = resampAlg.getValue();
                boolean test = res.equals("Genetic");
                boolean test1 = res.equals("Random");
                popSize.setEnabled(test);
                ranSamp.setEnabled(test);
                maxObs.setEnabled(test);
                births.setEnabled(test);
                mutationProb.setEnabled(test);
                stocks.setEnabled(test);
                stockProb.setEnabled(test);
                subsamp.setEnabled(test1);
                seed.setEnabled(test1);
            }
        });
        optionsR.add(new SplusBoxFiller());
        // The Results tab splits printed output settings on the left from saved output settings on
        // the right.
        JPanel resultsPanel = new JPanel();
        tabPar.addTab("Results", resultsPanel);
        Box resultsL = new Box(BoxLayout.Y_AXIS);
        Box resultsR = new Box(BoxLayout.Y_AXIS);
        resultsPanel.setLayout(
            new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
        resultsPanel.add(resultsL);
        resultsPanel.add(resultsR);

        SplusGroupPanel resultsPanel1 =
            new SplusGroupPanel("Printed Results");
        resultsL.add(resultsPanel1);

        // Short output starts unchecked, while long output is checked just below.
        SplusCheckBox shortOutput =
            new SplusCheckBox("Short Output", 'S');
        resultsPanel1.add(shortOutput);
        functionInfo.add(shortOutput, "print.short.p");
        longOutput =
            new SplusCheckBox("Long Output", 'L');
        longOutput.setValue("T");
        resultsPanel1.add(longOutput);
        functionInfo.add(longOutput, "print.long.p");
        SplusCheckBox anovaTable =
            new SplusCheckBox("ANOVA Table", 'A');
        resultsPanel1.add(anovaTable);
        functionInfo.add(anovaTable, "print.anova.p");
        correlationMatrix = new SplusCheckBox(
            "Correlation Matrix of Estimates", 'C');
        resultsPanel1.add(correlationMatrix);
        functionInfo.add(correlationMatrix, "print.correlation.p");
        // The correlation matrix box is enabled only while long output is "T". It starts enabled,
        // which agrees with the checked long-output default, because this listener fires only on a
        // change.
        longOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                correlationMatrix.setEnabled(longOutput.getValue().equals("T"));
             }
        });
        SplusCheckBox outputComparison =
            new SplusCheckBox("Comparison with LS Fit", 'F');
        resultsPanel1.add(outputComparison);
        functionInfo.add(outputComparison, "print.cmpr.p");

        resultsL.add(new SplusBoxFiller());

        SplusGroupPanel resultsPanel2 =
            new SplusGroupPanel("Saved Results");
        resultsR.add(resultsPanel2);
        // Starts empty and is registered as "save.name"; the fitted values and residuals
        // checkboxes below go with it in the Saved Results group.
        SplusDataSetComboBox saveName =
            new SplusDataSetComboBox("Save In", 'I');
        saveName.setValue("");
        resultsPanel2.add(saveName);
        functionInfo.add(saveName, "save.name", true);
        SplusCheckBox fittedValues =
            new SplusCheckBox("Fitted Values", 'F');
        resultsPanel2.add(fittedValues);
        functionInfo.add(fittedValues, "save.fit.p");
        SplusCheckBox residuals =
            new SplusCheckBox("Residuals", 'R');
        resultsPanel2.add(residuals);
        functionInfo.add(residuals, "save.resid.p");

        resultsR.add(new SplusBoxFiller());

        // The Plot tab has the diagnostic plot choices on the left, and plot options plus the
        // comparisons with the LS fit on the right.
        JPanel plotPanel = new JPanel();
        tabPar.addTab("Plot", plotPanel);
        Box plotL = new Box(BoxLayout.Y_AXIS);
        Box plotR = new Box(BoxLayout.Y_AXIS);
        plotPanel.setLayout(
            new BoxLayout(plotPanel, BoxLayout.X_AXIS));
        plotPanel.add(plotL);
        plotPanel.add(plotR);

        SplusGroupPanel plotPanel1 =
            new SplusGroupPanel("Plots");
        plotL.add(plotPanel1);

        SplusCheckBox residVsFit =
            new SplusCheckBox("Residuals vs Fit", 'R');
        plotPanel1.add(residVsFit);
        functionInfo.add(residVsFit, "plotResidVsFit.p");
        SplusCheckBox sqrtAbsResid =
            new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');
        plotPanel1.add(sqrtAbsResid);
        functionInfo.add(sqrtAbsResid, "plotSqrtAbsResid.p");
        SplusCheckBox responseVsFit =
            new SplusCheckBox("Response vs Fit", 'P');
        plotPanel1.add(responseVsFit);
        functionInfo.add(responseVsFit, "plotResponseVsFit.p");
        SplusCheckBox qqCheck =
            new SplusCheckBox("Residuals Normal QQ", 'Q');
        plotPanel1.add(qqCheck);
        functionInfo.add(qqCheck, "plotQQ.p");
        SplusCheckBox rfSpread =
            new SplusCheckBox("Residual-Fit Spread", 'S');
        plotPanel1.add(rfSpread);
        functionInfo.add(rfSpread, "plotRFSpread.p");

        plotL.add(new SplusBoxFiller());

        SplusGroupPanel plotPanel2 =
            new SplusGroupPanel("Options");
        plotR.add(plotPanel2);
        SplusCheckBox includeSmooth =
            new SplusCheckBox("Include Smooth", 'M');
        includeSmooth.setValue("T");
        plotPanel2.add(includeSmooth);
        functionInfo.add(includeSmooth, "smooths.p");
        SplusCheckBox includeRugplot =
            new SplusCheckBox("Include Rugplot", 'G');
        plotPanel2.add(includeRugplot);
        functionInfo.add(includeRugplot, "rugplot.p");
        // Starts at "3" and is passed as "id.n".
        SplusTextField nIdentify = new SplusTextField(
            "Number of Extreme Points to Identify:", 'X');
        nIdentify.setValue("3");
        plotPanel2.add(nIdentify);
        functionInfo.add(nIdentify, "id.n");
        SplusGroupPanel plotPanel3 =
            new SplusGroupPanel("Comparison Plots with LS Fit");
        plotR.add(plotPanel3);
        SplusCheckBox compRQQ =
            new SplusCheckBox("Residuals Normal QQ", 'E');
        plotPanel3.add(compRQQ);
        functionInfo.add(compRQQ, "plotRQQ.p");
        SplusCheckBox compRDensity =
            new SplusCheckBox("Compare Residual Densities", 'D');
        plotPanel3.add(compRDensity);
        functionInfo.add(compRDensity, "plotRDensity.p");
        SplusCheckBox compRResid =
            new SplusCheckBox("Residuals vs Fit", 'I');
        plotPanel3.add(compRResid);
        functionInfo.add(compRResid, "plotRResid.p");
        SplusCheckBox compRResp =
            new SplusCheckBox("Response vs Fit", 'F');
        plotPanel3.add(compRResp);
        functionInfo.add(compRResp, "plotRResp.p");

        plotR.add(new SplusBoxFiller());

        // The Predict tab has the new data and save choices on the left and the prediction
        // confidence level on the right.
        JPanel predictPanel = new JPanel();
        tabPar.addTab("Predict", predictPanel);
        Box predictL = new Box(BoxLayout.Y_AXIS);
        Box predictR = new Box(BoxLayout.Y_AXIS);
        predictPanel.setLayout(new BoxLayout(predictPanel, BoxLayout.X_AXIS));
        predictPanel.add(predictL);
        predictPanel.add(predictR);

        // This group panel has an empty title.
        SplusGroupPanel predictPanel1 = new SplusGroupPanel("");
        predictL.add(predictPanel1);

        SplusDataSetComboBox newData = new SplusDataSetComboBox("New Data", 'N');
        newData.setValue("");
        predictPanel1.add(newData);
        functionInfo.add(newData, "newdata");

        SplusGroupPanel predictPanel2 = new SplusGroupPanel("Save");
        predictL.add(predictPanel2);
        // A separate "Save In" control from the Results tab one, registered as "predobj.name"
        // instead of "save.name".
        SplusDataSetComboBox saveIn = new SplusDataSetComboBox("Save In", 'I');
        saveIn.setValue("");
        predictPanel2.add(saveIn);
        functionInfo.add(saveIn, "predobj.name", true);
        SplusCheckBox predicted = new SplusCheckBox("Predictions", 'P');
        predictPanel2.add(predicted);
        functionInfo.add(predicted, "predict.p");
        SplusCheckBox conf = new SplusCheckBox("Confidence Intervals", 'C');
        predictPanel2.add(conf);
        functionInfo.add(conf, "ci.p");
        SplusCheckBox stdErr = new SplusCheckBox("Standard Errors", 'S');
        predictPanel2.add(stdErr);
        functionInfo.add(stdErr, "se.p");

        predictL.add(new SplusBoxFiller());

        SplusGroupPanel predictPanel3 =
            new SplusGroupPanel("Options");
        predictR.add(predictPanel3);
        // This prediction confidence level ("conf.level", default "0.95") is independent of the
        // inference confidence level on the Options tab ("level.p", default "0.10").
        SplusTextField level =
            new SplusTextField("Confidence Level", 'L');
        level.setValue("0.95");
        predictPanel3.add(level);
        functionInfo.add(level, "conf.level");

        predictR.add(new SplusBoxFiller());


        // The tabbed pane is set as the centre panel only after all five tabs are filled.
        setCenterPanel(tabPar);
    }

    /**
     * Both a data set and a formula must pass warnIfEmpty. Because && short-circuits, the formula
     * is not checked when the data set check fails, so the user sees at most one warning per call.
     */
    public boolean isComplete() {
        return (warnIfEmpty(dataSet) &&
            warnIfEmpty(formulaField));
    }
}
