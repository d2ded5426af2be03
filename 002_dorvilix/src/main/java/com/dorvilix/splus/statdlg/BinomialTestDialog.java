/*
 * Builds a single-panel dialog for an exact binomial test: the success and trial counts sit on the
 * left, and the hypothesized proportion, the alternative and the result options sit on the right.
 * Each input is registered with the menuBinom function info under its argument name (x, n, p,
 * alternative, print.p), and the Save As field is set as the result control.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** Dialog for computing binomial test. */
public class BinomialTestDialog extends SplusDialog {

    SplusTextField numSuccess;
    SplusTextField numTrials;
    SplusTextField nullHyp;

    public BinomialTestDialog() {
        super("Exact Binomial Test");
        JPanel mainPanel = new JPanel();
        Box leftBox = new Box(BoxLayout.Y_AXIS);
        Box rightBox = new Box(BoxLayout.Y_AXIS);

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.add(leftBox);
        mainPanel.add(rightBox);

        SplusFunctionInfo info = new SplusFunctionInfo("menuBinom");
        setFunctionInfo(info);

        //Data panel

        SplusGroupPanel dataPanel = new SplusGroupPanel("Data");

        leftBox.add(dataPanel);

        numSuccess = new SplusTextField("No. of Successes", 'N');
        dataPanel.add(numSuccess);
        info.add(numSuccess, "x");

        numTrials = new SplusTextField("No. of Trials", 'T');
        dataPanel.add(numTrials);
        info.add(numTrials, "n");

        leftBox.add(new SplusBoxFiller());

        //Test Hypotheses


        SplusGroupPanel hypPanel = new SplusGroupPanel("Test Hypotheses");

        rightBox.add(hypPanel);

        nullHyp = new SplusTextField("Hypothesized Proportion", 'P');
        // Defaults to 0.5, so this field passes isComplete unless the user clears it.
        nullHyp.setValue("0.5");
        hypPanel.add(nullHyp);
        info.add(nullHyp, "p");

        SplusComboBox altHyp = new SplusComboBox("Alternative Hypothesis", 'T',
            new String[] {"two.sided", "greater", "less"});
        altHyp.setValue("two.sided");
        // Non-editable, so the alternative stays one of the three listed strings.
        altHyp.setEditable(false);
        hypPanel.add(altHyp);
        info.add(altHyp, "alternative", true);

        // Results panel

        SplusGroupPanel resultsPanel = new SplusGroupPanel("Results");
        rightBox.add(resultsPanel);
        SplusTextField saveName = new SplusTextField("Save As", 'S');
        resultsPanel.add(saveName);
        info.setResultControl(saveName);

        SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
        printResults.setValue("T");
        resultsPanel.add(printResults);
        info.add(printResults, "print.p");

        rightBox.add(new SplusBoxFiller());

        setCenterPanel(mainPanel);
    } //init

    public boolean isComplete() {
        // The three checks run in order and stop at the first one warnIfEmpty rejects; the
        // alternative, Save As and print controls are never checked.
        return (warnIfEmpty(numSuccess)
                && warnIfEmpty(numTrials)
                && warnIfEmpty(nullHyp));
    } //isComplete
}
