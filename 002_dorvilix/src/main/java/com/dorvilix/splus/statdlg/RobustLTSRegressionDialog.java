/*
 * Builds the dialog for a robust least-trimmed-squares linear regression, with Model, Options,
 * Results and Plot tabs. Each control is registered with one SplusFunctionInfo under the argument
 * name it fills, and the Save As field is set as the result control. Choosing the dependent column
 * or independent columns pushes those values into the formula field through listeners. Create
 * Formula opens RegressionFormulaDialog on that same field in linear-model mode. isComplete
 * requires a data set and a formula.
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

public class RobustLTSRegressionDialog extends SplusDialog {

    /**
     * These controls are fields because listeners and isComplete use them after the constructor
     * returns; the other controls are reached only through info.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dependentColumn;
    SplusDataColumnComboBox weightsColumn;
    SplusDataColumnListBox independentColumnList;
    SplusWideFormulaField formulaField;
    SplusButton formulaButton;

    public RobustLTSRegressionDialog() {

        super("Robust LTS Linear Regression");

        JTabbedPane tabbedPane = new JTabbedPane();
        // Collects the controls and their argument names for the function named "menuLtsreg";
        // every info.add below adds one mapping.
        SplusFunctionInfo info = new SplusFunctionInfo("menuLtsreg");
        setFunctionInfo(info);

        JPanel modelPanel = new JPanel();
        tabbedPane.addTab("Model", modelPanel);
        Box modelBox = new Box(BoxLayout.X_AXIS);
        Box variablesBox = new Box(BoxLayout.X_AXIS);
        Box dataColumnBox = new Box(BoxLayout.Y_AXIS);
        Box saveBox = new Box(BoxLayout.Y_AXIS);

        modelBox.add(dataColumnBox);
        modelBox.add(saveBox);
        modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.Y_AXIS));
        modelPanel.add(modelBox);
        modelPanel.add(variablesBox);

        SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
        dataColumnBox.add(dataPanel);
        dataSet = new SplusDataSetComboBox();
        dataPanel.add(dataSet);
        info.add(dataSet, "data");
        // Column choices come from the data set picked in dataSet; the weights control starts
        // empty and disabled, so it cannot be edited here.
        weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
        weightsColumn.setValue("");
        weightsColumn.setEnabled(false);
        dataPanel.add(weightsColumn);
        info.add(weightsColumn, "weights");
        SplusSubsetField subsetField = new SplusSubsetField();
        dataPanel.add(subsetField);
        info.add(subsetField, "subset");


        SplusCheckBox naOmitCheckBox = new SplusCheckBox("Omit Rows with Missing Values", 'M');
        // The check box starts with the value "T", so rows with missing values are omitted unless
        // the user clears it.
        naOmitCheckBox.setValue("T");
        dataPanel.add(naOmitCheckBox);
        info.add(naOmitCheckBox, "na.omit.p");

        /* Start Save Model Object */
        saveBox.add(new SplusBoxFiller(3));
        SplusGroupPanel savePanel = new SplusGroupPanel("Save Model Object");
        saveBox.add(savePanel);
        SplusTextField saveAsField = new SplusTextField("Save As", 'S');
        savePanel.add(saveAsField);
        // Save As is registered as the result control, not as a named argument like the other
        // fields.
        info.setResultControl(saveAsField);

        /* Start Variables Box */
        SplusGroupPanel variablesPanel = new SplusGroupPanel("Variables");
        variablesBox.add(variablesPanel);
        dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
        dependentColumn.setValue("");
        variablesPanel.add(dependentColumn);
        // The dependent and independent controls are registered with empty argument names; their
        // selections reach the call through the listeners below, which copy them into the formula
        // field registered as "formula".
        info.add(dependentColumn, "");
        independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
        // Puts an "<ALL>" entry ahead of the data set's column names in the independent list.
        independentColumnList.setPrepend(new String[]{"<ALL>"});
        variablesPanel.add(independentColumnList);
        info.add(independentColumnList, "");


        formulaField = new SplusWideFormulaField();
        variablesPanel.add(formulaField);
        info.add(formulaField, "formula");
        // Each change of the dependent column sets the formula's dependent part, and each change
        // in the independent selection sets its independent part, so the formula tracks the picks.
        dependentColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                formulaField.setDependentValue(dependentColumn.getValue());
            }
        });
        independentColumnList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                formulaField.setIndependentValue(independentColumnList.getValue());
            }
        });
        formulaButton = new SplusButton("Create Formula", 'C');
        formulaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes formulaField itself, so the builder starts from the current formula and
                // its sendCommand writes straight back into it; TYPE_LM disables the spline, loess
                // and offset buttons, and the builder will not open while no data set is named.
                new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_LM).show();
            }
        });
        Box formulaButtonRow = new Box(BoxLayout.X_AXIS);
        formulaButtonRow.add(Box.createHorizontalStrut(5));
        formulaButtonRow.add(formulaButton);
        formulaButtonRow.add(Box.createHorizontalGlue());
        variablesPanel.add(Box.createVerticalStrut(5));
        variablesPanel.add(formulaButtonRow);
        variablesPanel.add(Box.createVerticalStrut(5));

        modelPanel.add(new SplusWideBoxFiller());



        /* START OPTIONS PANEL */
        JPanel optionsPanel = new JPanel();
        tabbedPane.addTab("Options", optionsPanel);
        Box optionsLeftBox = new Box(BoxLayout.Y_AXIS);
        Box optionsRightBox = new Box(BoxLayout.Y_AXIS);

        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
        optionsPanel.add(optionsLeftBox);
        optionsPanel.add(optionsRightBox);

        /* quan field */
        SplusGroupPanel quanPanel = new SplusGroupPanel("");
        optionsLeftBox.add(quanPanel);
        // Starts blank; it fills the "quan" argument, the residual count used in the trimmed sum
        // of squares.
        SplusTextField quanField = new SplusTextField("Number of Residuals in SS to Minimize", 'N');
        quanPanel.add(quanField);
        info.add(quanField, "quan");

        optionsLeftBox.add(new SplusBoxFiller());

        optionsRightBox.add(new SplusBoxFiller());

        // END OPTIONS PANEL


        // START RESULTS PANEL

        JPanel resultsPanel = new JPanel();
        tabbedPane.addTab("Results", resultsPanel);
        Box printedBox = new Box(BoxLayout.Y_AXIS);
        Box savedBox = new Box(BoxLayout.Y_AXIS);
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));

        resultsPanel.add(printedBox);
        resultsPanel.add(savedBox);

        SplusGroupPanel printedResultsPanel = new SplusGroupPanel("Printed Results");
        printedBox.add(printedResultsPanel);
        SplusCheckBox shortOutputCheckBox = new SplusCheckBox("Short Output", 'S');
        printedResultsPanel.add(shortOutputCheckBox);
        info.add(shortOutputCheckBox, "print.short.p");
        SplusCheckBox longOutputCheckBox = new SplusCheckBox("Long Output", 'L');
        // Long output starts checked and short output unchecked.
        longOutputCheckBox.setValue("T");
        printedResultsPanel.add(longOutputCheckBox);
        info.add(longOutputCheckBox, "print.long.p");


        printedBox.add(new SplusBoxFiller());

        SplusGroupPanel savedResultsPanel = new SplusGroupPanel("Saved Results");
        savedBox.add(savedResultsPanel);

        SplusDataSetComboBox saveInComboBox = new SplusDataSetComboBox("Save In", 'I');
        saveInComboBox.setValue("");
        savedResultsPanel.add(saveInComboBox);
        // Starts empty and, unlike the other controls, is added with an extra flag set to true.
        info.add(saveInComboBox, "save.name", true);
        SplusCheckBox fittedValuesCheckBox = new SplusCheckBox("Fitted Values", 'F');
        savedResultsPanel.add(fittedValuesCheckBox);
        info.add(fittedValuesCheckBox, "save.fit.p");
        SplusCheckBox residualsCheckBox = new SplusCheckBox("Residuals", 'R');
        savedResultsPanel.add(residualsCheckBox);
        info.add(residualsCheckBox, "save.resid.p");
        // The saved weights are the LTS 0/1 weights, not the case weights from the Data group.
        SplusCheckBox weightsCheckBox = new SplusCheckBox("LTS Weights (0's, 1's)", 'W');
        savedResultsPanel.add(weightsCheckBox);
        info.add(weightsCheckBox, "save.weights.p");
        savedBox.add(new SplusBoxFiller());

        /* START PLOT PANEL */
        JPanel plotPanel = new JPanel();
        tabbedPane.addTab("Plot", plotPanel);
        Box plotsBox = new Box(BoxLayout.Y_AXIS);
        Box plotOptionsBox = new Box(BoxLayout.Y_AXIS);

        plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));
        plotPanel.add(plotsBox);
        plotPanel.add(plotOptionsBox);

        SplusGroupPanel plotsPanel = new SplusGroupPanel("Plots");
        plotsBox.add(plotsPanel);
        SplusCheckBox residVsFitCheckBox = new SplusCheckBox("Residuals vs Fit", 'R');
        plotsPanel.add(residVsFitCheckBox);
        info.add(residVsFitCheckBox, "plotResidVsFit.p");
        SplusCheckBox residVsIndexCheckBox = new SplusCheckBox("Residuals vs Index", 'I');
        plotsPanel.add(residVsIndexCheckBox);
        info.add(residVsIndexCheckBox, "plotResidVsIndex.p");
        SplusCheckBox qqCheckBox = new SplusCheckBox("Residuals Normal QQ", 'Q');
        plotsPanel.add(qqCheckBox);
        info.add(qqCheckBox, "plotQQ.p");
        SplusCheckBox residVsDistCheckBox = new SplusCheckBox("Residuals vs Robust Distance", 'B');
        plotsPanel.add(residVsDistCheckBox);
        info.add(residVsDistCheckBox, "plotResidVsDist.p");


        plotsBox.add(new SplusBoxFiller());

        SplusGroupPanel plotOptionsPanel = new SplusGroupPanel("Options");
        plotOptionsBox.add(plotOptionsPanel);
        SplusTextField extremePointsField = new SplusTextField("Number of Extreme Points to Identify:", 'X');
        // The extreme point count for the plots starts at "3" and fills the "id.n" argument.
        extremePointsField.setValue("3");
        plotOptionsPanel.add(extremePointsField);
        info.add(extremePointsField, "id.n");

        plotOptionsBox.add(new SplusBoxFiller());

        // The four-tab pane becomes the dialog body; its tabs appear in the order they were added.
        setCenterPanel(tabbedPane);
    }

    /**
     * Because of &&, the formula field is checked only after the data set check passes, and the
     * dialog counts as complete only when both pass.
     */
    public boolean isComplete() {
        return warnIfEmpty(dataSet) &&
                warnIfEmpty(formulaField);
    }


}
