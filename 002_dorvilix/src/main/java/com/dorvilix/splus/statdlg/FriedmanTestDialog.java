/*
 * Builds a Swing dialog for a Friedman rank sum test: a data set, three column pickers for the
 * response, grouping and blocking variables, and a save name with a print option. Each input
 * control is registered with a SplusFunctionInfo named "menuFriedman" under a string key, and the
 * save name is set as its result control instead. Two vertical boxes sit side by side, and
 * isComplete requires all four data controls to be non-empty.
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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class FriedmanTestDialog extends SplusDialog {

    /**
     * These are kept as fields rather than locals so that isComplete can check them after
     * construction.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dataColumn1;
    SplusDataColumnComboBox dataColumn2;
    SplusDataColumnComboBox dataColumn3;

    public FriedmanTestDialog() {
        super("Friedman Rank Sum Test");

        JPanel panel = new JPanel();
        Box leftColumn = new Box(BoxLayout.Y_AXIS);
        Box rightColumn = new Box(BoxLayout.Y_AXIS);

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        panel.add(leftColumn);
        panel.add(rightColumn);

        SplusFunctionInfo info = new SplusFunctionInfo("menuFriedman");
        setFunctionInfo(info);

        SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
        leftColumn.add(dataPanel);

        dataSet = new SplusDataSetComboBox();
        dataPanel.add(dataSet);
        info.add(dataSet, "data");

        // Each column box is given the data set combo box, which ties its column choices to that
        // selection.
        dataColumn1 = new SplusDataColumnComboBox("Variable", 'V', dataSet);
        dataPanel.add(dataColumn1);
        info.add(dataColumn1, "y");

        dataColumn2 = new SplusDataColumnComboBox("Grouping Variable", 'G', dataSet);
        dataPanel.add(dataColumn2);
        info.add(dataColumn2, "groups");

        dataColumn3 = new SplusDataColumnComboBox("Blocking Variable", 'B', dataSet);
        dataPanel.add(dataColumn3);
        info.add(dataColumn3, "blocks");

        leftColumn.add(new SplusBoxFiller());


        SplusGroupPanel resultsPanel = new SplusGroupPanel("Results");
        rightColumn.add(resultsPanel);

        SplusTextField resultName = new SplusTextField("Save As", 'S');
        resultsPanel.add(resultName);
        // This is registered as the result control rather than with add, so it gets no argument
        // key of its own.
        info.setResultControl(resultName);

        SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
        printResults.setValue("T");
        resultsPanel.add(printResults);
        info.add(printResults, "print.p");

        rightColumn.add(new SplusBoxFiller());

        setCenterPanel(panel);
    }

    public boolean isComplete() {
        // The && chain stops at the first empty control, so once one fails the controls after it
        // are not checked.
        return warnIfEmpty(dataSet) &&
                warnIfEmpty(dataColumn1) &&
                warnIfEmpty(dataColumn2) &&
                warnIfEmpty(dataColumn3);
    }
}
