/*
 * Builds a five-tab dialog (Model, Options, Results, Plot, Predict) for the "menuProbitGlm"
 * function. Almost every input control is registered on one SplusFunctionInfo under an argument
 * name; the Save As field is set as the result control instead. The fields are the controls that
 * the listeners and isComplete read after construction. Listeners copy column picks into the
 * formula field and switch dependent check boxes on or off when their parent box changes.
 * isComplete accepts the dialog only when a data set and a formula are present.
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
 * The Probit Regression Dialog class implements a
 * dialog box for running a Probit regression.
 *
 * Formulae entered by the user are of the form "y ~  ".  The separator
 * between the dependent variable and the independent variables is the
 * tilde (~) character.
 */

public class ProbitRegressionDialog extends SplusDialog {
    /**
     * The shared data source: both column combo boxes, the independent column list and the formula
     * builder dialog all receive this same instance.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dependentColumn;
    SplusDataColumnComboBox weightsColumn;
    SplusDataColumnListBox independentColumnList;
    /**
     * Read by the column listeners and the Create Formula button, and checked by isComplete, so it
     * is kept as a field rather than a local.
     */
    SplusWideFormulaField formulaField;
    SplusButton formulaButton;
    /**
     * longOutput drives whether correlationMatrix is enabled; see the listener added after the
     * Printed Results group.
     */
    SplusCheckBox longOutput;
    SplusCheckBox correlationMatrix;
    /**
     * plotPartialResid controls the enabled state of the three partial-residual option boxes that
     * follow it.
     */
    SplusCheckBox plotPartialResid;
    SplusCheckBox includeFitPartialResid;
    SplusCheckBox rugplotPartialResid;
    SplusCheckBox scalePartialResid;

    /**
     * Constructs a Probit Regression dialog containing
     * model, options, results, plot and predict tabs.
     */
    public ProbitRegressionDialog() {
        super("Probit Regression");

        // Construct tabbed pane
        JTabbedPane tabbedPane = new JTabbedPane();

        // Set up function info
        SplusFunctionInfo probitRegressionFunctionInfo = new
                SplusFunctionInfo("menuProbitGlm");
        // The info object is attached here and then filled by the add calls below; its name is
        // what the dialog runs.
        setFunctionInfo(probitRegressionFunctionInfo);

        // Construct model tab
        JPanel modelPanel = new JPanel();
        tabbedPane.addTab("Model", modelPanel);
        // The top box holds the left column (Data) and the right column (Model, Save). The bottom
        // box holds the Variables group, so the model tab reads as two columns above one
        // full-width row.
        Box modelTopBox = new Box(BoxLayout.X_AXIS);
        Box modelBottomBox = new Box(BoxLayout.X_AXIS);
        Box modelLeftBox = new Box(BoxLayout.Y_AXIS);
        Box modelRightBox = new Box(BoxLayout.Y_AXIS);
        modelTopBox.add(modelLeftBox);
        modelTopBox.add(modelRightBox);
        modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.Y_AXIS));
        modelPanel.add(modelTopBox);
        modelPanel.add(modelBottomBox);

        // Construct data panel
        SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
        modelLeftBox.add(dataPanel);
        dataSet = new SplusDataSetComboBox();
        dataPanel.add(dataSet);
        probitRegressionFunctionInfo.add(dataSet, "data");
        // Weights is tied to dataSet as its column source and starts empty, so no weights column
        // is chosen unless the user picks one.
        weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
        weightsColumn.setValue("");
        dataPanel.add(weightsColumn);
        probitRegressionFunctionInfo.add(weightsColumn, "weights");
        SplusSubsetField subsetField = new SplusSubsetField();
        dataPanel.add(subsetField);
        probitRegressionFunctionInfo.add(subsetField, "subset");
        SplusCheckBox omitRows = new
                SplusCheckBox("Omit Rows with Missing Values", 'M');
        // Check boxes take the string "T" for checked, the same value the listeners below compare
        // against.
        omitRows.setValue("T");
        dataPanel.add(omitRows);
        probitRegressionFunctionInfo.add(omitRows, "na.omit.p");

        // Pads the top of the right column before the Model group.
        modelRightBox.add(new SplusBoxFiller(2));

        // Construct model panel
        SplusGroupPanel optimizePanel = new SplusGroupPanel("Model");
        modelRightBox.add(optimizePanel);
        // Offers three links with probit preselected; making it non-editable limits the value to
        // these three strings.
        SplusComboBox link = new SplusComboBox("Link", 'L', new String [] {
            "logit", "probit", "cloglog" });
        link.setValue("probit");
        link.setEditable(false);
        optimizePanel.add(link);
        probitRegressionFunctionInfo.add(link, "link");

        // Construct save panel
        SplusGroupPanel savePanel = new SplusGroupPanel("Save Model Object");
        modelRightBox.add(savePanel);
        SplusTextField saveAs = new SplusTextField("Save As", 'S');
        savePanel.add(saveAs);
        // Save As is not an argument; it is the control that names where the result is stored.
        probitRegressionFunctionInfo.setResultControl(saveAs);

        // Construct formula panel
        SplusGroupPanel variablesPanel = new SplusGroupPanel("Variables");
        modelBottomBox.add(variablesPanel);
        dependentColumn = new SplusDataColumnComboBox("Dependent", 'E',
                dataSet);
        dependentColumn.setValue("");
        variablesPanel.add(dependentColumn);
        // The dependent column is registered with an empty argument name; its choice reaches the
        // model through the listener below, which writes it into the formula's left side.
        probitRegressionFunctionInfo.add(dependentColumn, "");
        independentColumnList = new SplusDataColumnListBox("Independent",
                'I', dataSet);
        // "<ALL>" is placed ahead of the data set's columns as the first list entry.
        independentColumnList.setPrepend(new String [] { "<ALL>" });
        variablesPanel.add(independentColumnList);
        probitRegressionFunctionInfo.add(independentColumnList, "");
        formulaField = new SplusWideFormulaField();
        variablesPanel.add(formulaField);
        // This is the "formula" argument, and the field that isComplete requires to be non-empty.
        probitRegressionFunctionInfo.add(formulaField, "formula");

        // Connect controls
        dependentColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                formulaField.setDependentValue(dependentColumn.getValue());
            }
        });
        // Each selection change in the list passes the list's current value to the formula as its
        // independent side.
        independentColumnList.addListSelectionListener(new
                ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                formulaField.setIndependentValue(independentColumnList.
                        getValue());
            }
        });

        // Construct model builder button
        formulaButton = new SplusButton("Create Formula", 'C');
        // Each click opens a new RegressionFormulaDialog of GLM type that edits formulaField
        // directly, using the same dataSet for its columns.
        formulaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_GLM).
                        show();
            }
        });
        // A 5-pixel strut, the button, then glue left-aligns the button with a small indent; the
        // vertical struts space it from the formula field and the group border.
        Box formulaButtonBox = new Box(BoxLayout.X_AXIS);
        formulaButtonBox.add(Box.createHorizontalStrut(5));
        formulaButtonBox.add(formulaButton);
        formulaButtonBox.add(Box.createHorizontalGlue());
        variablesPanel.add(Box.createVerticalStrut(5));
        variablesPanel.add(formulaButtonBox);
        variablesPanel.add(Box.createVerticalStrut(5));

        // Add fill component
        modelPanel.add(new SplusBoxFiller());

        // Construct Options tab
        JPanel optionsPanel = new JPanel();
        tabbedPane.addTab("Options", optionsPanel);
        Box optionsLeftBox = new Box(BoxLayout.Y_AXIS);
        Box optionsRightBox = new Box(BoxLayout.Y_AXIS);
        // The Options tab uses the same two-column layout as the other tabs; the right column
        // holds only a filler.
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
        optionsPanel.add(optionsLeftBox);
        optionsPanel.add(optionsRightBox);

        // Construct optimization panel
        SplusGroupPanel optimizationPanel = new SplusGroupPanel(
                "Optimization Parameters");
        optionsLeftBox.add(optimizationPanel);
        SplusTextField maxIterations = new SplusTextField("Max Iterations",
                'I');
        // Defaults are strings: 50 iterations for "maxit" and 0.0001 for "epsilon".
        maxIterations.setValue("50");
        optimizationPanel.add(maxIterations);
        probitRegressionFunctionInfo.add(maxIterations, "maxit");
        SplusTextField tolerance = new
                SplusTextField("Convergence Tolerance", 'T');
        tolerance.setValue("0.0001");
        optimizationPanel.add(tolerance);
        probitRegressionFunctionInfo.add(tolerance, "epsilon");
        SplusCheckBox printIterTrace = new SplusCheckBox(
                "Print Iteration Trace", 'P');
        // No value is set, so the trace box keeps its default state.
        optimizationPanel.add(printIterTrace);
        probitRegressionFunctionInfo.add(printIterTrace, "trace");

        // Add fill component
        optionsLeftBox.add(new SplusBoxFiller());
        optionsRightBox.add(new SplusBoxFiller());

        // Construct Results tab
        JPanel resultsPanel = new JPanel();
        tabbedPane.addTab("Results", resultsPanel);
        Box resultsLeftBox = new Box(BoxLayout.Y_AXIS);
        Box resultsRightBox = new Box(BoxLayout.Y_AXIS);
        // The Results tab puts Printed Results on the left and Saved Results on the right.
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
        resultsPanel.add(resultsLeftBox);
        resultsPanel.add(resultsRightBox);

        // Construct printed results panel
        SplusGroupPanel printedResultsPanel = new SplusGroupPanel(
                "Printed Results");
        resultsLeftBox.add(printedResultsPanel);
        SplusCheckBox shortOutput = new SplusCheckBox("Short Output", 'S');
        printedResultsPanel.add(shortOutput);
        probitRegressionFunctionInfo.add(shortOutput, "print.short.p");
        longOutput = new SplusCheckBox("Long Output", 'L');
        // Long output starts checked and short output does not, so the default printout is the
        // long form.
        longOutput.setValue("T");
        printedResultsPanel.add(longOutput);
        probitRegressionFunctionInfo.add(longOutput, "print.long.p");
        SplusCheckBox anovaTable = new SplusCheckBox("ANOVA Table", 'A');
        printedResultsPanel.add(anovaTable);
        probitRegressionFunctionInfo.add(anovaTable, "print.anova.p");
        correlationMatrix = new SplusCheckBox("Correlation Matrix of Estimates",
                'C');
        printedResultsPanel.add(correlationMatrix);
        probitRegressionFunctionInfo.add(correlationMatrix, "print.correlation.p");

        // Connect controls
        longOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                correlationMatrix.setEnabled(
                        longOutput.getValue().equals("T"));
            }
        });

        // Add fill component
        resultsLeftBox.add(new SplusBoxFiller());

        // Construct saved results panel
        SplusGroupPanel savedResultsPanel = new SplusGroupPanel(
                "Saved Results");
        resultsRightBox.add(savedResultsPanel);
        SplusDataSetComboBox saveDataTo = new SplusDataSetComboBox(
                "Save In", 'I');
        // The save target starts empty, so no data set is chosen for saved results until the user
        // picks one.
        saveDataTo.setValue("");
        savedResultsPanel.add(saveDataTo);
        probitRegressionFunctionInfo.add(saveDataTo, "save.name", true);
        SplusCheckBox fittedValues = new SplusCheckBox("Fitted Values", 'F');
        savedResultsPanel.add(fittedValues);
        probitRegressionFunctionInfo.add(fittedValues, "save.fit.p");
        // Each residual kind has its own check box and its own argument, so any combination can be
        // saved.
        SplusCheckBox workingResiduals = new SplusCheckBox(
                "Working Residuals", 'W');
        savedResultsPanel.add(workingResiduals);
        probitRegressionFunctionInfo.add(workingResiduals, "save.resid.working.p");
        SplusCheckBox pearsonResiduals = new SplusCheckBox(
                "Pearson Residuals", 'P');
        savedResultsPanel.add(pearsonResiduals);
        probitRegressionFunctionInfo.add(pearsonResiduals, "save.resid.pearson.p");
        SplusCheckBox devianceResiduals = new SplusCheckBox(
                "Deviance Residuals", 'D');
        savedResultsPanel.add(devianceResiduals);
        probitRegressionFunctionInfo.add(devianceResiduals, "save.resid.deviance.p");
        SplusCheckBox responseResiduals = new SplusCheckBox(
                "Response Residuals", 'R');
        savedResultsPanel.add(responseResiduals);
        probitRegressionFunctionInfo.add(responseResiduals, "save.resid.response.p");

        // Add fill component
        resultsRightBox.add(new SplusBoxFiller());

        // Construct Plot Tab
        JPanel plotPanel = new JPanel();
        tabbedPane.addTab("Plot", plotPanel);
        Box plotLeftBox = new Box(BoxLayout.Y_AXIS);
        Box plotRightBox = new Box(BoxLayout.Y_AXIS);
        // The Plot tab lists the plot choices on the left and their options on the right.
        plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));
        plotPanel.add(plotLeftBox);
        plotPanel.add(plotRightBox);

        // Construct plots panel
        SplusGroupPanel plotsPanel = new SplusGroupPanel("Plots");
        plotLeftBox.add(plotsPanel);
        SplusCheckBox residualsVsFit = new SplusCheckBox("Residuals vs Fit",
                'R');
        plotsPanel.add(residualsVsFit);
        probitRegressionFunctionInfo.add(residualsVsFit, "plotResidVsFit.p");
        SplusCheckBox sqrtAbsResidualsVsFit = new SplusCheckBox(
                "Sqrt Abs Residuals vs Fit", 'Q');
        plotsPanel.add(sqrtAbsResidualsVsFit);
        probitRegressionFunctionInfo.add(sqrtAbsResidualsVsFit, "plotSqrtAbsResid.p");
        SplusCheckBox responseVsFit = new SplusCheckBox("Response vs Fit", 'P');
        plotsPanel.add(responseVsFit);
        probitRegressionFunctionInfo.add(responseVsFit, "plotResponseVsFit.p");
        SplusCheckBox qq = new SplusCheckBox("Residuals Normal QQ", 'Q');
        plotsPanel.add(qq);
        probitRegressionFunctionInfo.add(qq, "plotQQ.p");
        // Kept as a field because the listener below reads its value to enable the
        // partial-residual options.
        plotPartialResid =
                new SplusCheckBox("Partial Residuals", 'P');
        plotsPanel.add(plotPartialResid);
        probitRegressionFunctionInfo.add(plotPartialResid,
                "plotPartialResid.p");

        // Add fill component
        plotLeftBox.add(new SplusBoxFiller());

        // Construct options panel
        SplusGroupPanel plotOptionsPanel = new SplusGroupPanel("Options");
        plotRightBox.add(plotOptionsPanel);
        SplusCheckBox smooths = new SplusCheckBox("Include Smooth", 'M');
        // Smooths start on; the rugplot box keeps its default state.
        smooths.setValue("T");
        plotOptionsPanel.add(smooths);
        probitRegressionFunctionInfo.add(smooths, "smooths.p");
        SplusCheckBox rugplot = new SplusCheckBox("Include Rugplot", 'G');
        plotOptionsPanel.add(rugplot);
        probitRegressionFunctionInfo.add(rugplot, "rugplot.p");
        SplusTextField extremePoints = new SplusTextField(
                "Number of Extreme Points to Identify:", 'X');
        // Three extreme points are labelled by default; the value goes as text to "id.n".
        extremePoints.setValue("3");
        plotOptionsPanel.add(extremePoints);
        probitRegressionFunctionInfo.add(extremePoints, "id.n");

        // Construct partial residual panel
        SplusGroupPanel partialResidPanel = new SplusGroupPanel(
                "Partial Residual Plot Options");
        plotRightBox.add(partialResidPanel);
        includeFitPartialResid =
                new SplusCheckBox("Include Partial Fit", 'F');
        // The three partial-residual options start disabled, matching plotPartialResid, which is
        // not set to "T" here; they become usable only after it is checked.
        includeFitPartialResid.setEnabled(false);
        partialResidPanel.add(includeFitPartialResid);
        probitRegressionFunctionInfo.add(includeFitPartialResid,
                "plotPartialFit.p");
        rugplotPartialResid =
                new SplusCheckBox("Include Rugplot", 'T');
        rugplotPartialResid.setEnabled(false);
        partialResidPanel.add(rugplotPartialResid);
        probitRegressionFunctionInfo.add(rugplotPartialResid,
                "rugplotPartialResid.p");
        scalePartialResid =
                new SplusCheckBox("Common Y-axis Scale");
        scalePartialResid.setValue("T");
        scalePartialResid.setEnabled(false);
        partialResidPanel.add(scalePartialResid);
        probitRegressionFunctionInfo.add(scalePartialResid,
                "scalePartialResid.p");

        // Connect controls
        plotPartialResid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean enabled = plotPartialResid.getValue().equals("T");
                includeFitPartialResid.setEnabled(enabled);
                rugplotPartialResid.setEnabled(enabled);
                scalePartialResid.setEnabled(enabled);
            }
        });

        // Add fill component
        plotRightBox.add(new SplusBoxFiller());

        // Construct Predict Tab
        JPanel predictPanel = new JPanel();
        tabbedPane.addTab("Predict", predictPanel);
        Box predictLeftBox = new Box(BoxLayout.Y_AXIS);
        Box predictRightBox = new Box(BoxLayout.Y_AXIS);
        predictPanel.setLayout(new BoxLayout(predictPanel, BoxLayout.X_AXIS));
        predictPanel.add(predictLeftBox);
        predictPanel.add(predictRightBox);

        // Construct new data panel
        SplusGroupPanel newDataPanel = new SplusGroupPanel("");
        predictLeftBox.add(newDataPanel);
        SplusDataSetComboBox newDataSet = new SplusDataSetComboBox(
                "New Data", 'N');
        newDataSet.setValue("");
        newDataPanel.add(newDataSet);
        probitRegressionFunctionInfo.add(newDataSet, "newdata");

        // Construct save panel
        SplusGroupPanel saveToPanel = new SplusGroupPanel("Save");
        predictLeftBox.add(saveToPanel);
        // The predictions target starts empty, like the saved-results target.
        SplusDataSetComboBox savePredictionObjectTo =
                new SplusDataSetComboBox("Save In", 'I');
        savePredictionObjectTo.setValue("");
        saveToPanel.add(savePredictionObjectTo);
        probitRegressionFunctionInfo.add(savePredictionObjectTo,
                "predobj.name", true);
        SplusCheckBox predictions = new SplusCheckBox("Predictions", 'P');
        saveToPanel.add(predictions);
        probitRegressionFunctionInfo.add(predictions, "predict.p");
        SplusCheckBox standardErrors = new SplusCheckBox("Standard Errors", 'S');
        saveToPanel.add(standardErrors);
        probitRegressionFunctionInfo.add(standardErrors, "se.p");

        // Add fill component
        predictLeftBox.add(new SplusBoxFiller());

        // Construct options panel
        SplusGroupPanel predictOptionsPanel = new SplusGroupPanel("Options");
        predictRightBox.add(predictOptionsPanel);
        // Three prediction types are offered with "link" preselected; non-editable, so only these
        // values can be chosen.
        SplusComboBox predictionType =
                new SplusComboBox("Prediction Type", 'T', new String [] {
            "link", "response", "terms" });
        predictionType.setValue("link");
        predictionType.setEditable(false);
        predictOptionsPanel.add(predictionType);
        probitRegressionFunctionInfo.add(predictionType, "predict.type",
                true);

        // Add fill component
        predictRightBox.add(new SplusBoxFiller());

        // The tabbed pane becomes the dialog's central content.
        setCenterPanel(tabbedPane);
    }

    /**
     * Checks if the required values have been provided.
     * @return  true, if the required information is present; false otherwise
     */
    @Override
    public boolean isComplete() {
        // Because && short-circuits, formulaField is checked only when dataSet passes, and the
        // first failed check makes the result false.
        return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
    }
}
