/*
 * Builds the dialog for a normal-mean power or sample-size calculation. Every control sits on a
 * single Model tab and is registered with a SplusFunctionInfo under the argument name it fills in
 * the menuNormalPower call. One listener on the Compute and Sample Type controls switches model
 * fields on and off. isComplete then asks for values only in the fields that are enabled, taking
 * them in requiredList order.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMethods;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog that builds a normal-mean power or sample-size call ("menuNormalPower"), the counterpart
 * of BinomialPowerDialog. Which model fields can be edited depends on the Compute choice and the
 * Sample Type; only the editable ones are required.
 */
public class NormalPowerDialog extends SplusDialog
{
    /**
     * These fields are package-private so the anonymous listener built in the constructor can read
     * and toggle them; alpha, testType, saveName and printResults stay local because nothing
     * changes them later.
     */
    SplusRadioButtonGroup computeWhat;
    SplusComboBox sampleType;
    SplusComboBox power;
    SplusTextField n1;
    SplusTextField n2;
    SplusTextField ratio;
    SplusTextField nullMean1;
    SplusTextField nullMean2;
    SplusTextField altMean1;
    SplusTextField altMean2;
    SplusTextField sd1;
    SplusTextField sd2;

    /** The controls checked by isComplete, in the order they are reported. */
    private SplusControlMethods[] requiredList;

    /**
     * Controls must all exist before the listener is created and run at the end, since it
     * dereferences every field it enables or disables.
     */
    public NormalPowerDialog()
    {
        super("Normal Power and Sample Size");

        JTabbedPane tabbedPane = new JTabbedPane();

        // As SplusFunctionInfoTest shows, an add with a third argument of true sends the value as
        // a quoted string, so Compute, Sample Type and Test Type reach the call quoted.
        SplusFunctionInfo info = new SplusFunctionInfo("menuNormalPower");
        setFunctionInfo(info);

        JPanel panel = new JPanel();
        tabbedPane.addTab("Model", panel);
        Box leftBox = new Box(BoxLayout.Y_AXIS);
        Box rightBox = new Box(BoxLayout.Y_AXIS);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(leftBox);
        panel.add(rightBox);

        SplusGroupPanel selectPanel = new SplusGroupPanel("Select");
        leftBox.add(selectPanel);

        computeWhat = new SplusRadioButtonGroup("Compute", 'C',
                                                new String[] {"Sample Size", "Power", "Min. Difference"});
        // The starting choice Sample Size, together with One Sample, leaves n1 and n2 disabled
        // once the listener runs at the end of the constructor.
        computeWhat.setValue("Sample Size");
        selectPanel.add(computeWhat);
        info.add(computeWhat, "compute.what", true);

        sampleType = new SplusComboBox("Sample Type", 'T', new String[] {"One Sample", "Two Sample"});
        sampleType.setValue("One Sample");
        sampleType.setEditable(false);
        selectPanel.add(sampleType);
        info.add(sampleType, "sample.type", true);

        SplusGroupPanel probabilitiesPanel = new SplusGroupPanel("Probabilities");
        leftBox.add(probabilitiesPanel);

        SplusComboBox alpha = new SplusComboBox("Alpha", 'A',
                                                new String[] {"0.1", "0.05", "0.025", "0.01", "0.005"});
        alpha.setValue("0.05");
        probabilitiesPanel.add(alpha);
        // Alpha is never disabled and is not in requiredList, so isComplete does not check it.
        info.add(alpha, "alpha", false, true);

        power = new SplusComboBox("Power", 'O',
                                  new String[] {"0.7", "0.75", "0.8", "0.85", "0.9", "0.95", "0.975",
                                                "0.99", "0.995"});
        power.setValue("0.8");
        probabilitiesPanel.add(power);
        info.add(power, "power", false, true);

        SplusGroupPanel sampleSizesPanel = new SplusGroupPanel("Sample Sizes");
        leftBox.add(sampleSizesPanel);

        n1 = new SplusTextField("N1", '1');
        sampleSizesPanel.add(n1);
        info.add(n1, "n1", false, true);

        n2 = new SplusTextField("N2", '2');
        sampleSizesPanel.add(n2);
        info.add(n2, "n2", false, true);

        // The ratio field fills prop.n2 and is enabled only for Two Sample, whatever Compute says.
        ratio = new SplusTextField("N2/N1", '/');
        sampleSizesPanel.add(ratio);
        info.add(ratio, "prop.n2", false, true);

        leftBox.add(new SplusBoxFiller());

        SplusGroupPanel nullPanel = new SplusGroupPanel("Null Hypothesis");
        rightBox.add(nullPanel);

        // Only used in One Sample mode; nullMean2 takes over for Two Sample, so exactly one
        // null-mean field is enabled at a time.
        nullMean1 = new SplusTextField("Mean", 'M');
        nullMean1.setValue("0");
        nullPanel.add(nullMean1);
        info.add(nullMean1, "mean1.null", false, true);

        nullMean2 = new SplusTextField("Group 1 Mean", 'G');
        nullMean2.setValue("0");
        nullPanel.add(nullMean2);
        info.add(nullMean2, "mean2.null", false, true);

        // The listener never touches sd1, so it is required in every mode; its default of 1 keeps
        // that from blocking the dialog.
        sd1 = new SplusTextField("Sigma", 'I');
        sd1.setValue("1");
        nullPanel.add(sd1);
        info.add(sd1, "sd1", false, true);

        sd2 = new SplusTextField("Group 2 Sigma", 'R');
        sd2.setValue("1");
        nullPanel.add(sd2);
        info.add(sd2, "sd2", false, true);

        SplusGroupPanel altPanel = new SplusGroupPanel("Alternative Hypothesis");
        rightBox.add(altPanel);

        // Unlike the other model fields, the alternative means start empty, so with the initial
        // Sample Size and One Sample view isComplete fails on altMean1 until the user fills it in.
        altMean1 = new SplusTextField("Alt Mean", 'L');
        altPanel.add(altMean1);
        info.add(altMean1, "mean1.alt", false, true);

        altMean2 = new SplusTextField("Group 2 Mean", 'U');
        altPanel.add(altMean2);
        info.add(altMean2, "mean2.alt", false, true);

        SplusComboBox testType = new SplusComboBox("Test Type", 'Y',
                                                   new String[] {"two.sided", "greater", "less"});
        testType.setValue("two.sided");
        testType.setEditable(false);
        altPanel.add(testType);
        info.add(testType, "test.type", true);

        SplusGroupPanel resultsPanel = new SplusGroupPanel("Results");
        rightBox.add(resultsPanel);

        SplusTextField saveName = new SplusTextField("Save As", 'S');
        resultsPanel.add(saveName);
        // The result control's value becomes the assignment target; in SplusFunctionInfoTest a
        // value of fit yields a call starting with "fit <- ".
        info.setResultControl(saveName);

        SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
        printResults.setValue("T");
        resultsPanel.add(printResults);
        info.add(printResults, "print.results");

        rightBox.add(new SplusBoxFiller());

        // Order matters: isComplete stops at the first enabled empty control here, so power is
        // reported before the sample sizes, and so on.
        requiredList = new SplusControlMethods[] {power, n1, n2, ratio, nullMean1, nullMean2, altMean1,
                                                  altMean2, sd1, sd2};

        // One listener serves both controls; it is run once here to set the first view.
        ActionListener enabler = new ActionListener() {
            // The event argument is ignored, which is why the constructor can call this with null.
            // Example: Compute Power with Two Sample disables power and nullMean1 and altMean1,
            // and enables n1, n2, ratio, nullMean2, altMean2 and sd2.
            public void actionPerformed(ActionEvent e) {
                // Both values are trimmed before the exact string comparisons below, so the text
                // must otherwise match the option labels given at construction.
                String what = computeWhat.getValue().trim();
                boolean two = sampleType.getValue().trim().equals("Two Sample");
                boolean minDiff = what.equals("Min. Difference");
                power.setEnabled(!what.equals("Power"));
                n1.setEnabled(!what.equals("Sample Size"));
                n2.setEnabled(two && !what.equals("Sample Size"));
                ratio.setEnabled(two);
                nullMean1.setEnabled(!two);
                nullMean2.setEnabled(two);
                // Min. Difference disables both alternative means, since those are the fields left
                // for the computation to fill.
                altMean1.setEnabled(!two && !minDiff);
                altMean2.setEnabled(two && !minDiff);
                sd2.setEnabled(two);
            }
        };
        computeWhat.addActionListener(enabler);
        sampleType.addActionListener(enabler);
        // Running the listener once sets the first view (One Sample, Sample Size): power,
        // nullMean1, altMean1 and sd1 are on, and n1, n2, ratio, nullMean2, altMean2 and sd2 are
        // off.
        enabler.actionPerformed(null);

        setCenterPanel(tabbedPane);
    }

    /** Only enabled fields are required; the first empty one is reported. */
    public boolean isComplete()
    {
        // Disabled controls are skipped entirely, and the loop returns false on the first enabled
        // control for which warnIfEmpty returns false, so at most one empty field is reported per
        // call.
        for (int i = 0; i < requiredList.length; i++)
            if (requiredList[i].isEnabled() && !warnIfEmpty(requiredList[i]))
                return false;
        return true;
    }
}
