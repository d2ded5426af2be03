/*
 * Builds the two-sample t test dialog, which assembles a menuTTest2 call. It collects a data set
 * with two columns, a grouping flag, the paired or two-sample choice, an equal-variance flag, the
 * null mean, the alternative, the confidence level and result options. Two listeners keep the test
 * type and the equal-variance controls consistent with the grouping flag and the chosen test type.
 * isComplete requires the data set, both variables and the null mean.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A Dialog for the T test on two x, y, or matched paired datasets
 *
 */
public class TwoSampleTTestDialog extends SplusDialog
{
    /**
     * Fields hold only the controls that listeners or isComplete need later; the remaining
     * controls are kept as locals once they are registered.
     */
    SplusDataSetComboBox       dataSet;
    SplusDataColumnComboBox    dataColumn1;
    SplusDataColumnComboBox    dataColumn2;
    SplusRadioButtonGroup      testType;
    SplusCheckBox              groupFlag;
    SplusCheckBox              equalVar;
    SplusTextField             nullHyp;

    public TwoSampleTTestDialog() 
    {
        super("Two-sample t Test");

        JPanel p=new JPanel();

        Box centerVb = new Box(BoxLayout.Y_AXIS);
        Box eastVb = new Box(BoxLayout.Y_AXIS);

        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(centerVb);
        p.add(eastVb);

        SplusFunctionInfo funcInfo = new SplusFunctionInfo("menuTTest2");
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

        // second major group - Type of Test
        SplusGroupPanel testPanel  =
             new SplusGroupPanel("Test");
        centerVb.add(testPanel);

        // The Paired t or Two-sample t choice is passed as t.paired. With Two-sample t as the
        // default, equalVar starts enabled.
        testType = 
            new SplusRadioButtonGroup("Type of t Test",'T',
                                      new String[]{"Paired t","Two-sample t"});
        testType.setValue("Two-sample t");
        testPanel.add(testType);
        funcInfo.add(testType,"t.paired",true);

        // the test type can only be chosen when no grouping variable is used
        groupFlag.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only the value "F" keeps the test type enabled; any other value disables it.
                    String useGroups = groupFlag.getValue();
                    boolean isGroup = useGroups.equals("F");
                    testType.setEnabled(isGroup);
                }
            });

        equalVar = new SplusCheckBox("Assume Equal Variances",'E');
        equalVar.setValue("F");
        testPanel.add(equalVar);
        funcInfo.add(equalVar,"var.equal");

        // equal variances only apply to the two-sample test
        testType.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The two listeners act separately. Disabling testType through the grouping
                    // flag leaves equalVar in whatever state the last testType event set.
                    String useType = testType.getValue();
                    boolean isTwoSample = useType.equals("Two-sample t");
                    equalVar.setEnabled(isTwoSample);
                }
            });

        centerVb.add(new SplusBoxFiller());
        
        // Third major group - Hypotheses
        SplusGroupPanel hypPanel  =
             new SplusGroupPanel("Hypotheses");
        eastVb.add(hypPanel);

        // With the defaults of 0, two.sided and 0.95, the test is two-sided against a null mean of
        // 0 at the 95 percent level.
        nullHyp = new SplusTextField("Mean Under Null Hypothesis",'N');
        nullHyp.setValue("0");
        hypPanel.add(nullHyp);
        funcInfo.add(nullHyp,"mu");
        
        SplusComboBox hypType =
            new SplusComboBox("Alternative Hypothesis",'T',
                              new String[]{"two.sided","greater","less"});
        hypType.setValue("two.sided");
        hypType.setEditable(false);
        hypPanel.add(hypType);
        funcInfo.add(hypType,"alternative",true);

        SplusGroupPanel cIntPanel  =
             new SplusGroupPanel("Confidence Interval");
        eastVb.add(cIntPanel);
        SplusTextField  cIntLevel = new SplusTextField("Confidence Level", 'L');
        cIntLevel.setValue("0.95");
        cIntPanel.add(cIntLevel);
        funcInfo.add(cIntLevel,"conf.level");
        
        // Fourth major group - Results panel.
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
     * The null mean must be filled as well as the data; the confidence level is not checked here.
     * && stops at the first empty control, so at most one warning appears.
     */
    public boolean isComplete()
    {
        return  warnIfEmpty(dataSet) &&
            warnIfEmpty(dataColumn1) &&
            warnIfEmpty(dataColumn2) &&
            warnIfEmpty(nullHyp);
    }
}
