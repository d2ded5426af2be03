/*
 * Builds the Cox proportional hazards dialog as five tabs: Model, Options, Results, Plot and
 * Predict. Almost every control is registered with one SplusFunctionInfo named "menuCoxph" under
 * an argument name such as "data", "formula", "eps" or "conf.type", and the Save As field becomes
 * its result control instead. The Create Formula button opens a SurvivalFormulaDialog that is
 * handed the same formula field and data-set control used here. isComplete requires only the data
 * set and the formula, so every other control can be left at its default.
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
 * Only four controls are kept as fields, since the button listener and isComplete reach them after
 * the constructor returns; all other controls live only in constructor locals and in funcInfo.
 */
public class CoxProportionalHazardsDialog extends SplusDialog
{
    /**
     * Shared data-set control: the weights combo is built with it, the formula dialog receives it,
     * and isComplete requires it to be non-empty.
     */
    SplusDataSetComboBox        dataSet;
    SplusDataColumnComboBox     weightsColumn;
    /**
     * May be typed into directly or handed to SurvivalFormulaDialog; either way isComplete checks
     * it after dataSet.
     */
    SplusWideFormulaField       formulaField;
    SplusButton                 formulaButton;

    /**
     * Builds every tab in order, registering each control with funcInfo as it goes, and installs
     * the tabbed pane as the center panel only after the last tab exists.
     */
    public CoxProportionalHazardsDialog()
    {
        super("Cox Proportional Hazards");

        // Outermost Panel for Dialog
        JTabbedPane dlgPanel = new JTabbedPane();

        // Create function info object for filling dialog fields
        SplusFunctionInfo funcInfo = new SplusFunctionInfo("menuCoxph");
        // The same funcInfo object is filled by every add and setResultControl call below, so
        // controls created later are still registered with the dialog's function info.
        setFunctionInfo(funcInfo);

        // =====================================================================
        // Model panel and layout
        // =====================================================================
        JPanel modelPanel = new JPanel();
        dlgPanel.addTab("Model", modelPanel);

        // modelPanelBox is a horizontal row holding the Data column (Box1) and the Save Model
        // Object column (Box3); Box2 is a second row placed under it for the formula, so the
        // numbering does not follow screen order.
        Box modelPanelBox = new Box(BoxLayout.X_AXIS);
        Box modelPanelBox1 = new Box(BoxLayout.Y_AXIS);
        Box modelPanelBox3 = new Box(BoxLayout.Y_AXIS);

        Box modelPanelBox2 = new Box(BoxLayout.X_AXIS);

        modelPanelBox.add(modelPanelBox1);
        modelPanelBox.add(modelPanelBox3);

        // Stacking vertically puts the Data/Save row above the Formula row.
        modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.Y_AXIS));
        modelPanel.add(modelPanelBox);
        modelPanel.add(modelPanelBox2);

        // =====================================================================
        // Data information box
        // =====================================================================
        SplusGroupPanel dataInfoGroup = new SplusGroupPanel("Data");
        modelPanelBox1.add(dataInfoGroup);

        dataSet = new SplusDataSetComboBox();
        dataInfoGroup.add(dataSet);
        funcInfo.add(dataSet, "data");

        // Built with dataSet, the same data-set control the formula dialog receives.
        weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
        // Starts empty so no weights column is preselected.
        weightsColumn.setValue("");
        dataInfoGroup.add(weightsColumn);
        funcInfo.add(weightsColumn, "weights");

        SplusSubsetField subsetField = new SplusSubsetField();
        dataInfoGroup.add(subsetField);
        funcInfo.add(subsetField, "subset");

        SplusCheckBox omitRowsMissingChkBox = new SplusCheckBox("Omit Rows with Missing Values", 'M');
        // Checkbox values are set as the string "T"; this box starts checked, while boxes given no
        // value, such as Robust Variance Estimate, keep their default.
        omitRowsMissingChkBox.setValue("T");
        dataInfoGroup.add(omitRowsMissingChkBox);
        funcInfo.add(omitRowsMissingChkBox, "na.omit.p");

        //======================================================================
        // Save Model Object box
        //======================================================================
        modelPanelBox3.add(new SplusBoxFiller(4));
        SplusGroupPanel saveModelObjectGroup = new SplusGroupPanel("Save Model Object");
        modelPanelBox3.add(saveModelObjectGroup);

        SplusTextField saveModelObjectText = new SplusTextField("Save As", 'S');
        saveModelObjectGroup.add(saveModelObjectText);
        // The Save As text is registered as the result control rather than under an argument name
        // like the other controls.
        funcInfo.setResultControl(saveModelObjectText);

        // =====================================================================
        // Formula groupbox and layout
        // =====================================================================
        SplusGroupPanel formulaGroup = new SplusGroupPanel("Formula");
        modelPanelBox2.add(formulaGroup);

        formulaField = new SplusWideFormulaField();
        formulaGroup.add(formulaField);
        funcInfo.add(formulaField, "formula");

        formulaButton = new SplusButton("Create Formula", 'C');
        // Each click builds a new SurvivalFormulaDialog, passing the live formulaField and dataSet
        // and the TYPE_COXPH constant.
        formulaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SplusDialog sdlg = new SurvivalFormulaDialog(formulaField, dataSet, SurvivalFormulaDialog.TYPE_COXPH);
                sdlg.show();
            }
        });

        // The 5-pixel strut indents the button and the trailing glue takes the remaining width,
        // keeping the button at the left of the bar.
        Box buttonBarBox = new Box(BoxLayout.X_AXIS);
        buttonBarBox.add(Box.createHorizontalStrut(5));
        buttonBarBox.add(formulaButton);
        buttonBarBox.add(Box.createHorizontalGlue());

        // 5-pixel struts above and below give the button bar vertical space inside the Formula
        // group.
        formulaGroup.add(Box.createVerticalStrut(5));
        formulaGroup.add(buttonBarBox);
        formulaGroup.add(Box.createVerticalStrut(5));

        // Added last on the Model tab, below both rows.
        modelPanel.add(new SplusWideBoxFiller());

        // =====================================================================
        // Options panel and layout
        // =====================================================================
        JPanel optionsPanel = new JPanel();
        dlgPanel.addTab("Options", optionsPanel);

        Box optionsPanelBox1 = new Box(BoxLayout.Y_AXIS);
        Box optionsPanelBox2 = new Box(BoxLayout.Y_AXIS);

        // The Options tab lays its two columns side by side: optimization parameters on the left,
        // model options on the right.
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
        optionsPanel.add(optionsPanelBox1);
        optionsPanel.add(optionsPanelBox2);

        // =====================================================================
        // Optimization parameters box
        // =====================================================================
        SplusGroupPanel optimParametersGroup = new SplusGroupPanel("Optimization Parameters");
        optionsPanelBox1.add(optimParametersGroup);

        SplusTextField convergenceTolText = new SplusTextField("Convergence Tolerance", 'T');
        // Defaults are set as strings: "0.0001" for eps here and "10" for iter below.
        convergenceTolText.setValue("0.0001");
        optimParametersGroup.add(convergenceTolText);
        funcInfo.add(convergenceTolText, "eps");

        SplusTextField initialValsText = new SplusTextField("Initial Parameter Values", 'P');
        optimParametersGroup.add(initialValsText);
        // Left with no preset value, so init starts empty.
        funcInfo.add(initialValsText, "init");

        SplusTextField maxIterText = new SplusTextField("Max Iterations", 'I');
        maxIterText.setValue("10");
        optimParametersGroup.add(maxIterText);
        funcInfo.add(maxIterText, "iter");

        SplusCheckBox allowCollinearityChkBox = new SplusCheckBox("Allow Collinearity", 'C');
        allowCollinearityChkBox.setValue("T");
        optimParametersGroup.add(allowCollinearityChkBox);
        funcInfo.add(allowCollinearityChkBox, "singular.ok");

        // Each column ends with a filler after its groups, keeping the groups at the top of the
        // column.
        optionsPanelBox1.add(new SplusBoxFiller());

        // =====================================================================
        // Model options box
        // =====================================================================
        SplusGroupPanel modelOptionsGroup = new SplusGroupPanel("Model Options");
        optionsPanelBox2.add(modelOptionsGroup);

        // The fixed list of tie-handling choices; setEditable(false) below limits the value to
        // these three strings, with "efron" preselected.
        String[] methodStrings = { "efron", "breslow", "exact" };
        SplusComboBox methodList = new SplusComboBox("Method for Ties", 'M', methodStrings);
        methodList.setValue("efron");
        methodList.setEditable(false);
        modelOptionsGroup.add(methodList);
        // This add passes an extra true flag, like the other fixed-choice combos and the xlab,
        // ylab and save.name fields.
        funcInfo.add(methodList, "method", true);

        SplusCheckBox robustVarianceChkBox = new SplusCheckBox("Robust Variance Estimate", 'R');
        modelOptionsGroup.add(robustVarianceChkBox);
        funcInfo.add(robustVarianceChkBox, "robust");

        optionsPanelBox2.add(new SplusBoxFiller());

        // =====================================================================
        // Results panel and layout
        // =====================================================================
        JPanel resultsPanel = new JPanel();
        // The Results tab has two columns but only the left one holds a group.
        dlgPanel.addTab("Results", resultsPanel);

        Box resultsPanelBox1 = new Box(BoxLayout.Y_AXIS);
        Box resultsPanelBox2 = new Box(BoxLayout.Y_AXIS);
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
        resultsPanel.add(resultsPanelBox1);
        resultsPanel.add(resultsPanelBox2);

        // =====================================================================
        // Printed Results
        // =====================================================================
        SplusGroupPanel printedResultsGroup = new SplusGroupPanel("Printed Results");
        resultsPanelBox1.add(printedResultsGroup);

        // Short Output starts unchecked, while Long Output below is preset to "T".
        SplusCheckBox shortChkBox = new SplusCheckBox("Short Output", 'S');
        printedResultsGroup.add(shortChkBox);
        funcInfo.add(shortChkBox, "print.short");

        SplusCheckBox longChkBox = new SplusCheckBox("Long Output", 'L');
        longChkBox.setValue("T");
        printedResultsGroup.add(longChkBox);
        funcInfo.add(longChkBox, "print.long");

        resultsPanelBox1.add(new SplusBoxFiller());

        resultsPanelBox2.add(new SplusBoxFiller());

        // =====================================================================
        // Plot Panel Information
        // =====================================================================
        JPanel plotPanel = new JPanel();
        // The Plot tab's left column stacks Plots, New Data and Confidence Intervals; the right
        // column stacks Curve Options and Axis Options.
        dlgPanel.addTab("Plot", plotPanel);

        Box plotPanelBox1 = new Box(BoxLayout.Y_AXIS);
        Box plotPanelBox2 = new Box(BoxLayout.Y_AXIS);
        plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));
        plotPanel.add(plotPanelBox1);
        plotPanel.add(plotPanelBox2);

        // Create a group box for the plots
        SplusGroupPanel plotsGroup = new SplusGroupPanel("Plots");
        plotPanelBox1.add(plotsGroup);

        // Check box for plotting the survival curves
        SplusCheckBox plotSurvCurveChkBox = new SplusCheckBox("Survival Curves", 'S');
        plotsGroup.add(plotSurvCurveChkBox);
        funcInfo.add(plotSurvCurveChkBox, "plot.fit");

        // Combo box for the plot curve type
        String[] curveTypeStrings = { "aalen", "kaplan-meier" };
        // Curve Type is limited to the two listed strings and starts at "aalen".
        SplusComboBox curveTypeCombo = new SplusComboBox("Curve Type", 'U', curveTypeStrings);
        curveTypeCombo.setValue("aalen");
        curveTypeCombo.setEditable(false);
        plotsGroup.add(curveTypeCombo);
        funcInfo.add(curveTypeCombo, "curve.type", true);

        // Create a new data set group
        SplusGroupPanel newDataGroup = new SplusGroupPanel("New Data");
        plotPanelBox1.add(newDataGroup);

        // Data set combo box
        SplusDataSetComboBox newDataCombo = new SplusDataSetComboBox("Data Set", 'D');
        // Empty by default, so no new data set is preselected for plotting.
        newDataCombo.setValue("");
        newDataGroup.add(newDataCombo);
        funcInfo.add(newDataCombo, "newdata2");

        // Check box to choose an individual
        SplusCheckBox oneIndividualChkBox = new SplusCheckBox("Only One Individual", 'O');
        newDataGroup.add(oneIndividualChkBox);
        funcInfo.add(oneIndividualChkBox, "individual");

        SplusGroupPanel confIntGroup = new SplusGroupPanel("Confidence Intervals");
        plotPanelBox1.add(confIntGroup);

        SplusCheckBox plotConfIntChkBox = new SplusCheckBox("Show Confidence Intervals", 'I');
        // Intervals are shown by default, at level "0.95" with type "log".
        plotConfIntChkBox.setValue("T");
        confIntGroup.add(plotConfIntChkBox);
        funcInfo.add(plotConfIntChkBox, "plot.conf.int");

        SplusTextField confIntLevelText = new SplusTextField("Confidence Interval Level", 'L');
        confIntLevelText.setValue("0.95");
        confIntGroup.add(confIntLevelText);
        funcInfo.add(confIntLevelText, "conf.int");

        // Confidence Interval Type is fixed to these four strings.
        String[] confIntTypeStrings = { "none", "plain", "log", "log-log" };
        SplusComboBox confIntTypeCombo = new SplusComboBox("Confidence Interval Type", 'I', confIntTypeStrings);
        confIntTypeCombo.setValue("log");
        confIntTypeCombo.setEditable(false);
        confIntGroup.add(confIntTypeCombo);
        funcInfo.add(confIntTypeCombo, "conf.type", true);

        plotPanelBox1.add(new SplusBoxFiller());

        // =====================================================================
        // Curve Options Information
        // =====================================================================
        SplusGroupPanel curveOptionsGroup = new SplusGroupPanel("Curve Options");
        plotPanelBox2.add(curveOptionsGroup);

        // Line color, type and width each default to "1".
        SplusTextField colorsText = new SplusTextField("Line Colors", 'O');
        colorsText.setValue("1");
        curveOptionsGroup.add(colorsText);
        // col, lty and lwd are the only controls added with the extra arguments false and true.
        funcInfo.add(colorsText, "col", false, true);

        SplusTextField linetypeText = new SplusTextField("Line Types", 'P');
        linetypeText.setValue("1");
        curveOptionsGroup.add(linetypeText);
        funcInfo.add(linetypeText, "lty", false, true);

        SplusTextField linewidthsText = new SplusTextField("Line Widths", 'W');
        linewidthsText.setValue("1");
        curveOptionsGroup.add(linewidthsText);
        funcInfo.add(linewidthsText, "lwd", false, true);

        // =====================================================================
        // Axis Options Information
        // =====================================================================
        SplusGroupPanel axisOptionsGroup = new SplusGroupPanel("Axis Options");
        plotPanelBox2.add(axisOptionsGroup);

        // Log plot for y axis
        SplusCheckBox logLogChkBox = new SplusCheckBox("Log Axis for Y", 'G');
        // Starts unchecked, so the log argument keeps the checkbox default.
        axisOptionsGroup.add(logLogChkBox);
        funcInfo.add(logLogChkBox, "log");

        // xaxs style
        String[] xaxsStrings = {"standard", "tight", "extended"};
        SplusComboBox xaxsType = new SplusComboBox("X-Axis Style", 'S', xaxsStrings);
        xaxsType.setValue("standard");
        xaxsType.setEditable(false);
        axisOptionsGroup.add(xaxsType);
        funcInfo.add(xaxsType, "xaxs", true);

        // Scale factor for x axis tick labels
        SplusTextField atxParamText = new SplusTextField("Scale Factor for X-Axis Tick Labels", 'A');
        // Both tick-label scale factors default to "1".
        atxParamText.setValue("1");
        axisOptionsGroup.add(atxParamText);
        funcInfo.add(atxParamText, "xscale");

        // Scale factor for y axis tick labels
        SplusTextField atyParamText = new SplusTextField("Scale Factor for Y-Axis Tick Labels", 'F');
        atyParamText.setValue("1");
        axisOptionsGroup.add(atyParamText);
        funcInfo.add(atyParamText, "yscale");

        // x-axis label text
        SplusTextField xTitleParam = new SplusTextField("X-Axis Label", 'X');
        // Axis labels start empty and are added with the extra true flag.
        axisOptionsGroup.add(xTitleParam);
        funcInfo.add(xTitleParam, "xlab", true);

        // y-axis label text
        SplusTextField yTitleParam = new SplusTextField("Y-Axis Label", 'Y');
        axisOptionsGroup.add(yTitleParam);
        funcInfo.add(yTitleParam, "ylab", true);

        plotPanelBox2.add(new SplusBoxFiller());

        // =====================================================================
        // Predict Panel Information
        // =====================================================================
        JPanel predictPanel = new JPanel();
        // The Predict tab's left column holds New Data and Save groups; the right column holds the
        // Type group.
        dlgPanel.addTab("Predict", predictPanel);

        Box predPanelBox1 = new Box(BoxLayout.Y_AXIS);
        Box predPanelBox2 = new Box(BoxLayout.Y_AXIS);
        predictPanel.setLayout(new BoxLayout(predictPanel, BoxLayout.X_AXIS));
        predictPanel.add(predPanelBox1);
        predictPanel.add(predPanelBox2);

        // Group panels given an empty title, like this one and typeGroup below, show no heading.
        SplusGroupPanel newDataGroup1 = new SplusGroupPanel("");
        predPanelBox1.add(newDataGroup1);

        // Data set combo box
        SplusDataSetComboBox newDataCombo1 = new SplusDataSetComboBox("New Data", 'N');
        // Registered as "newdata", separate from the Plot tab's "newdata2".
        newDataCombo1.setValue("");
        newDataGroup1.add(newDataCombo1);
        funcInfo.add(newDataCombo1, "newdata");

        SplusGroupPanel saveGroup = new SplusGroupPanel("Save");
        predPanelBox1.add(saveGroup);

        SplusDataSetComboBox saveDataCombo = new SplusDataSetComboBox("Save In", 'I');
        saveDataCombo.setValue("");
        saveGroup.add(saveDataCombo);
        // The Save In combo is empty by default and is added with the extra true flag.
        funcInfo.add(saveDataCombo, "save.name", true);

        // Predictions and Standard Errors both start unchecked.
        SplusCheckBox chkBoxPredict = new SplusCheckBox("Predictions", 'P');
        saveGroup.add(chkBoxPredict);
        funcInfo.add(chkBoxPredict, "predict.p");

        SplusCheckBox chkBoxStdErr = new SplusCheckBox("Standard Errors", 'S');
        saveGroup.add(chkBoxStdErr);
        funcInfo.add(chkBoxStdErr, "se.fit");

        predPanelBox1.add(new SplusBoxFiller());

        SplusGroupPanel typeGroup = new SplusGroupPanel("");
        predPanelBox2.add(typeGroup);

        // Prediction type is fixed to these four strings and starts at "lp".
        String[] typeStrings = {"lp", "risk", "expected", "terms"};
        SplusComboBox typeCombo = new SplusComboBox("Type", 'T', typeStrings);
        typeCombo.setValue("lp");
        typeCombo.setEditable(false);
        typeGroup.add(typeCombo);
        funcInfo.add(typeCombo, "type", true);

        // No default, so collapse starts empty.
        SplusTextField collapseText = new SplusTextField("Variable Over Which to Collapse", 'V');
        typeGroup.add(collapseText);
        funcInfo.add(collapseText, "collapse");

        predPanelBox2.add(new SplusBoxFiller());

        // Installed only after all five tabs are added, so the dialog shows the full tabbed pane.
        setCenterPanel(dlgPanel);
    }

    /**
     * Because && short-circuits, formulaField is checked only when dataSet passes warnIfEmpty; for
     * example, with no data set chosen the result is false and the formula is never examined. All
     * other controls are optional.
     */
    public boolean isComplete()
    {
        return (warnIfEmpty(dataSet)
                && warnIfEmpty(formulaField));
    }
}
