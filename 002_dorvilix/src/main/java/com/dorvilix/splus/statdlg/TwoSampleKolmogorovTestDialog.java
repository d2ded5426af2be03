/*
 * Builds the dialog for a two-sample Kolmogorov-Smirnov goodness-of-fit test, which assembles a
 * menuKsGof2 call. It collects a data set, two columns taken from that data set, a flag marking
 * the second column as a grouping variable, a result name and a print option. isComplete blocks
 * submission until the data set and both variables are filled.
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

/**
 * A two-sample Kolmogorov-Smirnov Goodness-of-Fit Test
 * 
 */
public class TwoSampleKolmogorovTestDialog extends SplusDialog
{
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dataColumn1;
    SplusDataColumnComboBox dataColumn2;
    SplusCheckBox groupFlag;

    public TwoSampleKolmogorovTestDialog() 
    {
        super("Two-sample Kolmogorov-Smirnov Goodness-of-Fit Test");

        JPanel p=new JPanel();

        Box centerVb = new Box(BoxLayout.Y_AXIS);
        Box eastVb = new Box(BoxLayout.Y_AXIS);

        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(centerVb);
        p.add(eastVb);

        SplusFunctionInfo funcInfo = new SplusFunctionInfo("menuKsGof2");
        setFunctionInfo(funcInfo);

        // Create the Data selection panel.
        SplusGroupPanel dataSelect  =
            new SplusGroupPanel("Data");
        centerVb.add(dataSelect);

        /*
         * Add the dataSet box and associated box panel.
         */
        dataSet = new SplusDataSetComboBox();
        dataSelect.add(dataSet);
        funcInfo.add(dataSet,"data");

        /*
         * Add the Variable box and associated box panel.
         */
        dataColumn1 = new SplusDataColumnComboBox("Variable 1",'V',dataSet);
        dataSelect.add(dataColumn1);
        funcInfo.add(dataColumn1,"x");

        dataColumn2 = new SplusDataColumnComboBox("Variable 2",'A',dataSet);
        dataSelect.add(dataColumn2);
        funcInfo.add(dataColumn2,"y");

        groupFlag =
          new SplusCheckBox("Variable 2 is a Grouping Variable",'G');
        dataSelect.add(groupFlag);
        funcInfo.add(groupFlag,"groups.p");

        // Results panel.
        centerVb.add(new SplusBoxFiller());
        SplusGroupPanel  resultsPanel = new SplusGroupPanel("Results");
        eastVb.add(resultsPanel);

        SplusTextField rv = new SplusTextField("Save As",'S');
        resultsPanel.add(rv);
        // The Save As name is set as the result control rather than added as a named argument.
        funcInfo.setResultControl(rv);

        SplusCheckBox  printCB = new SplusCheckBox("Print Results",'P');
        printCB.setValue("T");
        resultsPanel.add(printCB);
        funcInfo.add(printCB,"print.object.p");

        eastVb.add(new SplusBoxFiller());

        setCenterPanel(p);
    }

    /**
     * && stops at the first empty control, so only that control is warned about. The grouping flag
     * and the print box need no check.
     */
    public boolean isComplete()
    {
        return  warnIfEmpty(dataSet) &&
            warnIfEmpty(dataColumn1) &&
            warnIfEmpty(dataColumn2);
    }
}
