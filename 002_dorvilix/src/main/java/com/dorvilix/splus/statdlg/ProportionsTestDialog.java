/*
 * Builds a one-page, two-column dialog for the "menuProp" function. The left column holds the data
 * set, the success and trials columns, the proportions column and the alternative; the right
 * column holds options and results. Each input is registered on one SplusFunctionInfo under its
 * argument name (x, n, p, alternative, conf.level, correct, print.p), and Save As is the result
 * control. isComplete requires the data set and the success and trials columns; the proportions
 * column is optional.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The Test for Proportions  dialog class implements a dialog box for a
 * Test for Proportions.
 */

public class ProportionsTestDialog extends SplusDialog {
    /**
     * The three column combos all take dataSet as their column source; isComplete reads
     * dataColumn1 and dataColumn2.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dataColumn1;
    SplusDataColumnComboBox dataColumn2;
    SplusDataColumnComboBox dataColumn3;

    /**
     * Constructs the Test for Proportions dialog box.
     */
    public ProportionsTestDialog() {
        super("Proportions Test");

        // Construct content panes
        JPanel centerPanel = new JPanel();
        Box leftBox = new Box(BoxLayout.Y_AXIS);
        Box rightBox = new Box(BoxLayout.Y_AXIS);
        // Left and right boxes sit side by side, and each ends in a filler that keeps its groups
        // at the top.
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        centerPanel.add(leftBox);
        centerPanel.add(rightBox);
        SplusFunctionInfo propFunctionInfo = new SplusFunctionInfo("menuProp");
        setFunctionInfo(propFunctionInfo);

        // Construct Data Panel
        SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
        leftBox.add(dataPanel);
        dataSet = new SplusDataSetComboBox();
        dataPanel.add(dataSet);
        propFunctionInfo.add(dataSet, "data");
        dataColumn1 = new SplusDataColumnComboBox("Success Variable", 'V',
                dataSet);
        dataPanel.add(dataColumn1);
        propFunctionInfo.add(dataColumn1, "x");
        dataColumn2 = new SplusDataColumnComboBox("Trials Variable", 'T',
                dataSet);
        dataPanel.add(dataColumn2);
        propFunctionInfo.add(dataColumn2, "n");

        // Construct Hypotheses Panel
        SplusGroupPanel hypothesesPanel = new SplusGroupPanel("Hypotheses");
        leftBox.add(hypothesesPanel);
        // The proportions column sits under Hypotheses as the "p" argument and is not checked by
        // isComplete, so it may be left empty.
        dataColumn3 = new SplusDataColumnComboBox("Proportions Variable", 'P',
                dataSet);
        hypothesesPanel.add(dataColumn3);
        propFunctionInfo.add(dataColumn3, "p");
        // Three alternatives are offered with "two.sided" preselected; non-editable, so only these
        // strings can be sent.
        SplusComboBox alternative = new SplusComboBox("Alternative Hypothesis",
                'T', new String [] { "two.sided", "greater", "less" });
        alternative.setValue("two.sided");
        alternative.setEditable(false);
        hypothesesPanel.add(alternative);
        propFunctionInfo.add(alternative, "alternative", true);

        // Fill space in the vertical
        leftBox.add(new SplusBoxFiller());

        // Construct Options Panel
        SplusGroupPanel optionsPanel = new SplusGroupPanel("Options");
        rightBox.add(optionsPanel);
        SplusTextField confidenceLevel = new SplusTextField(
                "Confidence Level", 'L');
        // The 0.95 default is sent as text under "conf.level".
        confidenceLevel.setValue("0.95");
        optionsPanel.add(confidenceLevel);
        propFunctionInfo.add(confidenceLevel, "conf.level");
        SplusCheckBox applyYates = new SplusCheckBox(
                "Apply Yates' Continuity Correction", 'Y');
        // Yates' correction starts on ("T"), as does Print Results below.
        applyYates.setValue("T");
        optionsPanel.add(applyYates);
        propFunctionInfo.add(applyYates, "correct");

        // Construct Results Panel
        SplusGroupPanel resultsPanel = new SplusGroupPanel("Results");
        rightBox.add(resultsPanel);
        SplusTextField saveAs = new SplusTextField("Save As", 'S');
        resultsPanel.add(saveAs);
        propFunctionInfo.setResultControl(saveAs);
        SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
        printResults.setValue("T");
        resultsPanel.add(printResults);
        propFunctionInfo.add(printResults, "print.p");

        // Fill space in the vertical
        rightBox.add(new SplusBoxFiller());

        setCenterPanel(centerPanel);
    }

    /**
     * Checks if the required information has been provided by
     * the user.
     * @return  True if all required information is present; false otherwise.
     */
    @Override
    public boolean isComplete() {
        // Short-circuit order: the trials column is checked only if the data set and the success
        // column pass.
        return warnIfEmpty(dataSet) && warnIfEmpty(dataColumn1) &&
                warnIfEmpty(dataColumn2);
    }
}
