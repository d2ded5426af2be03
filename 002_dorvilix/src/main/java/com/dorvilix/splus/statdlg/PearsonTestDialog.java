/*
 * Builds a single-panel dialog for the "menuChisq" function. It registers the data set, two
 * variable columns, a contingency-table flag, Yates' correction and a print option with one
 * SplusFunctionInfo. A listener on the table checkbox disables both column pickers when the data
 * set is itself a contingency table. isComplete follows the same rule, asking only for the data
 * set in that case.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class PearsonTestDialog extends SplusDialog
{
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dataColumn1;
    SplusDataColumnComboBox dataColumn2;
    SplusCheckBox tableFlag;

    public PearsonTestDialog()
    {
        super("Pearson's Chi-Square Test");

        JPanel mainPanel = new JPanel();
        Box leftSide = new Box(BoxLayout.Y_AXIS);
        Box rightSide = new Box(BoxLayout.Y_AXIS);

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.add(leftSide);
        mainPanel.add(rightSide);

        // Associate the dialog with the function
        SplusFunctionInfo info = new SplusFunctionInfo("menuChisq");

        setFunctionInfo(info);

        // The first group deals with data selection
        SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
        leftSide.add(dataGroup);

        dataSet = new SplusDataSetComboBox();
        dataGroup.add(dataSet);
        info.add(dataSet, "data");

        // Both column boxes are given dataSet, so the columns they offer come from whichever data
        // set is selected.
        dataColumn1 = new SplusDataColumnComboBox("Variable 1",'V',dataSet);
        dataGroup.add(dataColumn1);
        info.add(dataColumn1, "x");

        dataColumn2 = new SplusDataColumnComboBox("Variable 2", 'A', dataSet);
        dataGroup.add(dataColumn2);
        info.add(dataColumn2, "y");

        tableFlag = new SplusCheckBox("Data Set is a Contingency Table",'I');
        dataGroup.add(tableFlag);
        info.add(tableFlag, "is.table");

        // The value is compared with "F", so the pickers stay enabled only while the box is
        // unchecked. Example: checking the box gives "T", enabledFlag becomes false, and both
        // columns are disabled.
        tableFlag.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    boolean enabledFlag = tableFlag.getValue().equals("F");

                    dataColumn1.setEnabled(enabledFlag);
                    dataColumn2.setEnabled(enabledFlag);
                }
            });

        leftSide.add(new SplusBoxFiller());

        // The options group holds the test options
        SplusGroupPanel simulationGroup = new SplusGroupPanel("Options");
        rightSide.add(simulationGroup);

        SplusCheckBox yates = new SplusCheckBox("Apply Yates' Continuity Correction",'Y');
        // Yates' continuity correction is applied by default.
        yates.setValue("T");
        simulationGroup.add(yates);
        info.add(yates, "correct");

        SplusGroupPanel resultsPanel = new SplusGroupPanel("Results");
        rightSide.add(resultsPanel);

        SplusTextField saveAsField = new SplusTextField("Save As", 'S');
        resultsPanel.add(saveAsField);
        // Save As is the result control rather than a named argument.
        info.setResultControl(saveAsField);

        SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
        printResults.setValue("T");
        resultsPanel.add(printResults);
        info.add(printResults, "print.p");

        rightSide.add(new SplusBoxFiller());

        setCenterPanel(mainPanel);
    }

   /**
    * In the else branch the && short-circuits. Once one control fails, warnIfEmpty is not called
    * on the controls after it, so they are skipped in the order data set, then Variable 1, then
    * Variable 2.
    */
   public boolean isComplete()
    {
        if(tableFlag.getValue().equals("T"))
            return warnIfEmpty(dataSet);
        else
            return warnIfEmpty(dataSet) && warnIfEmpty(dataColumn1) && warnIfEmpty(dataColumn2);
    }
}
