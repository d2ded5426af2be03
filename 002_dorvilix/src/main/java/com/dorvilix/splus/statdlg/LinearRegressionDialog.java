/*
 * Builds the whole dialog in its constructor: a Model tab with the Data, Save Model Object and
 * Variables groups, and a Results tab with the Printed Results check boxes. Each control that
 * supplies an argument is registered with the SplusFunctionInfo under that argument's name.
 * Listeners tie the controls together: the dependent column and the independent list write into
 * the formula field, Create Formula opens a RegressionFormulaDialog on the same formula field and
 * data set, and Long Output enables or disables the correlation check box. The column controls
 * take dataSet when they are made, so dataSet is created first.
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

/**
 * Dialog for least-squares linear regression over the function "menuLm", on two tabs: Model and
 * Results. Every control read from a listener or from isComplete is kept as a field.
 */
public class LinearRegressionDialog extends SplusDialog {

    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dependentColumn;
    SplusDataColumnListBox independentColumnList;
    SplusWideFormulaField formulaField;
    SplusCheckBox longOutput;
    SplusCheckBox correlationMatrix;

    public LinearRegressionDialog() {
        super("Linear Regression");

        JTabbedPane tabPar = new JTabbedPane();

        // Every control below is registered on this object, which names the function the dialog
        // calls; setFunctionInfo attaches it to the dialog.
        SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuLm");
        setFunctionInfo(functionInfo);

        JPanel modelPanel = new JPanel();
        tabPar.addTab("Model", modelPanel);

        // The Data and Save Model Object groups sit side by side on top, the Variables group below.
        Box modelBox = new Box(BoxLayout.X_AXIS);
        Box variables = new Box(BoxLayout.X_AXIS);
        Box modelLeft = new Box(BoxLayout.Y_AXIS);
        Box file = new Box(BoxLayout.Y_AXIS);
        modelBox.add(modelLeft);
        modelBox.add(file);
        modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.Y_AXIS));
        modelPanel.add(modelBox);
        modelPanel.add(variables);

        SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
        modelLeft.add(dataGroup);

        dataSet = new SplusDataSetComboBox();
        dataGroup.add(dataSet);
        // The second argument is the argument name the control's value is given under.
        functionInfo.add(dataSet, "data");

        SplusDataColumnComboBox weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
        // Weights start empty, as does the dependent column below.
        weightsColumn.setValue("");
        dataGroup.add(weightsColumn);
        functionInfo.add(weightsColumn, "weights");

        SplusSubsetField subsetField = new SplusSubsetField();
        dataGroup.add(subsetField);
        functionInfo.add(subsetField, "subset");

        SplusCheckBox omitMissing = new SplusCheckBox("Omit Rows with Missing Values", 'M');
        // Check box values are the strings "T" and "F"-style flags; this one starts checked.
        omitMissing.setValue("T");
        dataGroup.add(omitMissing);
        functionInfo.add(omitMissing, "na.omit.p");

        file.add(new SplusBoxFiller(3));

        SplusGroupPanel saveGroup = new SplusGroupPanel("Save Model Object");
        file.add(saveGroup);

        SplusTextField save = new SplusTextField("Save As", 'S');
        saveGroup.add(save);
        // The Save As name is registered as the result control, not under an argument name.
        functionInfo.setResultControl(save);

        SplusGroupPanel variablesGroup = new SplusGroupPanel("Variables");
        variables.add(variablesGroup);

        // The column controls only feed the formula field (listeners below); the formula is what
        // is sent.
        dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
        dependentColumn.setValue("");
        variablesGroup.add(dependentColumn);
        // An empty argument name here, as for the independent list: these controls are registered
        // but name no argument of their own.
        functionInfo.add(dependentColumn, "");

        independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
        // "<ALL>" is placed before the data set's column names in the list.
        independentColumnList.setPrepend(new String[] {"<ALL>"});
        variablesGroup.add(independentColumnList);
        functionInfo.add(independentColumnList, "");

        formulaField = new SplusWideFormulaField();
        variablesGroup.add(formulaField);
        functionInfo.add(formulaField, "formula");

        // Each change to the dependent column or to the independent selection is written straight
        // into the formula field, so a formula typed by hand is overwritten by the next such
        // change.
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

        SplusButton formulaButton = new SplusButton("Create Formula", 'C');
        formulaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The formula dialog gets the same formula field and data set, so what it builds
                // lands in this dialog's formula field.
                new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_LM).show();
            }
        });
        Box formulaBox = new Box(BoxLayout.X_AXIS);
        formulaBox.add(Box.createHorizontalStrut(5));
        formulaBox.add(formulaButton);
        formulaBox.add(Box.createHorizontalGlue());
        variablesGroup.add(Box.createVerticalStrut(5));
        variablesGroup.add(formulaBox);
        variablesGroup.add(Box.createVerticalStrut(5));

        modelPanel.add(new SplusWideBoxFiller());

        JPanel resultsPanel = new JPanel();
        tabPar.addTab("Results", resultsPanel);
        Box resultsL = new Box(BoxLayout.Y_AXIS);
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
        resultsPanel.add(resultsL);

        SplusGroupPanel printedGroup = new SplusGroupPanel("Printed Results");
        resultsL.add(printedGroup);

        SplusCheckBox shortOutput = new SplusCheckBox("Short Output", 'S');
        printedGroup.add(shortOutput);
        functionInfo.add(shortOutput, "print.short.p");
        longOutput = new SplusCheckBox("Long Output", 'L');
        // Long Output starts checked, so the correlation box, enabled by default, matches it from
        // the start.
        longOutput.setValue("T");
        printedGroup.add(longOutput);
        functionInfo.add(longOutput, "print.long.p");
        SplusCheckBox anovaTable = new SplusCheckBox("ANOVA Table", 'A');
        printedGroup.add(anovaTable);
        functionInfo.add(anovaTable, "print.anova.p");
        correlationMatrix = new SplusCheckBox("Correlation Matrix of Estimates", 'C');
        printedGroup.add(correlationMatrix);
        functionInfo.add(correlationMatrix, "print.correlation.p");
        // The correlation matrix is part of the long output.
        longOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs only on a user action, not at construction; unchecking Long Output disables
                // the correlation box without changing its value.
                correlationMatrix.setEnabled(longOutput.getValue().equals("T"));
            }
        });

        resultsL.add(new SplusBoxFiller());

        // The tabbed pane becomes the dialog's central content.
        setCenterPanel(tabPar);
    }

    /** A data set and a formula are required; the first empty one is reported. */
    public boolean isComplete() {
        // && stops at the first failed check: with no data set, the formula is not checked, and
        // only one warning is shown.
        return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
    }
}
