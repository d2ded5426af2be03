/*
 * Builds the dialog for a two-sample Wilcoxon test by laying out two vertical columns of grouped
 * controls side by side. Each input control is registered with one SplusFunctionInfo under a key
 * such as "x", "y" or "mu". The info object is created first so that each control can be
 * registered as soon as it is built. A listener on the grouping check box switches the test-type
 * choice on and off. isComplete reports whether the data set, both variables and the
 * null-hypothesis value are filled in.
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

public class TwoSampleWilcoxonTestDialog extends SplusDialog
{
    /**
     * These controls are fields because isComplete and the check box listener read them after
     * construction; the other controls stay local to the constructor.
     */
    SplusDataSetComboBox      dataSet;
    SplusDataColumnComboBox   dataColumn1;
    SplusDataColumnComboBox   dataColumn2;
    SplusRadioButtonGroup     testType;
    SplusCheckBox             groupFlag;
    SplusTextField            nullHyp;

    public TwoSampleWilcoxonTestDialog()
    {
        super("Two-sample Wilcoxon Test");

        JPanel  pane = new JPanel();
        Box     col1 = new Box( BoxLayout.Y_AXIS );
        Box     col2 = new Box( BoxLayout.Y_AXIS );

        // X_AXIS places col1 to the left of col2, and each column stacks its groups vertically.
        pane.setLayout( new BoxLayout( pane, BoxLayout.X_AXIS ) );
        pane.add( col1 );
        pane.add( col2 );

        // Created before any control and attached to the dialog, so every later info.add call
        // registers on the object the dialog holds.
        SplusFunctionInfo info = new SplusFunctionInfo( "menuWilcoxTest2" );
        setFunctionInfo( info );

        //
        // Column 1.
        //

        SplusGroupPanel data = new SplusGroupPanel( "Data" );
        col1.add( data );

        dataSet = new SplusDataSetComboBox();
        data.add( dataSet );
        info.add( dataSet, "data" );

        // Both column boxes receive the same dataSet box, so each variable is chosen relative to
        // that one data set selection.
        dataColumn1 = new SplusDataColumnComboBox( "Variable 1", 'V', dataSet );
        data.add( dataColumn1 );
        info.add( dataColumn1, "x" );

        dataColumn2 = new SplusDataColumnComboBox( "Variable 2", 'A', dataSet );
        data.add( dataColumn2 );
        info.add( dataColumn2, "y" );

        groupFlag = new SplusCheckBox( "Variable 2 is a Grouping Variable", 'G' );
        data.add( groupFlag );
        info.add( groupFlag, "groups.p" );

        SplusGroupPanel test = new SplusGroupPanel( "Test" );
        col1.add( test );

        testType = new SplusRadioButtonGroup( "Type of Test", 'T', new String[] { "Rank Sum", "Signed Rank" } );
        // Rank Sum starts selected, so the "w.paired" key has a value even if the user never
        // touches the group.
        testType.setValue( "Rank Sum" );
        test.add( testType );
        info.add( testType, "w.paired", true );

        groupFlag.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // The group is enabled only while the check box value is exactly "F"; any other
                // value, such as "T", disables it. This runs only on check box actions, so the
                // group keeps its initial enabled state until the box is first toggled.
                boolean groupFlagChecked = groupFlag.getValue().equals( "F" );
                testType.setEnabled( groupFlagChecked );
            }
        });

        // Added after the Data and Test groups so it sits below them at the bottom of the first
        // column.
        col1.add( new SplusBoxFiller() );

        //
        // Column 2.
        //

        SplusGroupPanel hypotheses = new SplusGroupPanel( "Hypotheses" );
        col2.add( hypotheses );

        nullHyp = new SplusTextField( "Mean Under Null Hypothesis", 'N' );
        // Defaults to "0", so the empty-field check in isComplete passes unless the user clears
        // this field.
        nullHyp.setValue( "0" );
        hypotheses.add( nullHyp );
        info.add( nullHyp, "mu" );
        
        SplusComboBox altHyp = new SplusComboBox( "Alternative Hypothesis", 'T', new String[] { "two.sided", "greater", "less" } );
        altHyp.setValue( "two.sided" );
        altHyp.setEditable( false );
        hypotheses.add( altHyp );
        info.add( altHyp, "alternative", true );

        SplusGroupPanel options = new SplusGroupPanel( "Options" );
        col2.add( options );

        SplusCheckBox useExactDist = new SplusCheckBox( "Use Exact Distribution", 'E' );
        useExactDist.setValue( "T" );
        options.add( useExactDist );
        info.add( useExactDist, "exact" );

        SplusCheckBox continuityCorrection = new SplusCheckBox( "Continuity Correction", 'C' );
        continuityCorrection.setValue( "T" );
        options.add( continuityCorrection );
        info.add( continuityCorrection, "correct" );

        SplusGroupPanel results = new SplusGroupPanel( "Results" );
        col2.add( results );

        SplusTextField saveAs = new SplusTextField( "Save As", 'S' );
        results.add( saveAs );
        // Save As is registered as the result control rather than under an argument key, and
        // isComplete does not check it, so it may be left empty.
        info.setResultControl( saveAs );

        SplusCheckBox printResults = new SplusCheckBox( "Print Results", 'P' );
        printResults.setValue( "T" );
        results.add( printResults );
        info.add( printResults, "print.object.p" );

        col2.add( new SplusBoxFiller() );

        setCenterPanel( pane );
    }

    public boolean isComplete()
    {
        // The && chain stops at the first warnIfEmpty that returns false, so at most one empty
        // control is reported per call, checked in order: data set, variable 1, variable 2, null
        // hypothesis.
        return ( warnIfEmpty( dataSet ) &&
                 warnIfEmpty( dataColumn1 ) &&
                 warnIfEmpty( dataColumn2 ) &&
                 warnIfEmpty( nullHyp ) );
    }
}
