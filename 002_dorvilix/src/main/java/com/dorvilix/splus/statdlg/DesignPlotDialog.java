package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Single-page dialog for "menuPlotDesign". A Data and Variables column sits on the left, and an
 * Options column on the right.
 */
public class DesignPlotDialog extends SplusDialog
{
    SplusDataSetComboBox        dataSet;
    SplusDataColumnComboBox     dependentColumn;
    SplusDataColumnListBox      independentColumnList;

    public DesignPlotDialog()
    {
        super("Design Plot");

        // top level main panel
        JPanel pnl = new JPanel();

        // add two main boxes
        Box mainBox1 = new Box( BoxLayout.Y_AXIS );
        Box mainBox2 = new Box( BoxLayout.Y_AXIS );

        pnl.setLayout( new BoxLayout( pnl, BoxLayout.X_AXIS ) );
        pnl.add( mainBox1 );
        pnl.add( mainBox2 );

        SplusFunctionInfo funcInfo = new SplusFunctionInfo("menuPlotDesign");
        setFunctionInfo(funcInfo);

        //------ first column objects
        SplusGroupPanel pnlDataInfo = new SplusGroupPanel("Data");  // Our dark line border with title
        mainBox1.add( pnlDataInfo );                                // Add groupbox to Y-Axis panel box

        dataSet = new SplusDataSetComboBox();                       // New Data Set control
        pnlDataInfo.add(dataSet);                                   // Add this control to groupbox
        funcInfo.add(dataSet, "data");                              // map a funcInfo object to this control

        // The subset is a plain text field here, sent as "subset".
        SplusTextField subsetField = new SplusTextField( "Subset Rows with", 'R' );
        pnlDataInfo.add( subsetField );
        funcInfo.add( subsetField, "subset" );

        SplusCheckBox  dropMissingValsChkBox = new SplusCheckBox( "Omit Rows with Missing Values", 'M' );
        // Starts checked and is sent as "na.rm".
        dropMissingValsChkBox.setValue("T");
        pnlDataInfo.add( dropMissingValsChkBox );
        funcInfo.add( dropMissingValsChkBox, "na.rm" );

        //------ variables panel below the data panel in the first column
        SplusGroupPanel pnlEarthInfo = new SplusGroupPanel("Variables");
        mainBox1.add( pnlEarthInfo );

        // Selection of dependent and independent columns
        // from the list of columns
        dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
        dependentColumn.setValue("");
        pnlEarthInfo.add(dependentColumn);
        funcInfo.add(dependentColumn, "dependent", true);

        independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
        pnlEarthInfo.add(independentColumnList);
        // The only control here registered with the fourth flag set to true.
        funcInfo.add(independentColumnList, "independent", true, true);

        // add filler to position everything just at the top
        mainBox1.add( new SplusBoxFiller() );

        //------ Options column
        SplusGroupPanel pnlIntPltOps = new SplusGroupPanel("Options");
        mainBox2.add( pnlIntPltOps );

        SplusTextField funcCmdText = new SplusTextField("Function", 'F');
        // "fun" defaults to "mean". Whatever text is typed is sent as the "fun" argument.
        funcCmdText.setValue("mean");
        pnlIntPltOps.add(funcCmdText);
        funcInfo.add(funcCmdText, "fun");

        mainBox2.add( new SplusBoxFiller() );

        setCenterPanel( pnl );
    }

    /**
     * All three of data set, dependent column and independent columns must be filled. && stops at
     * the first empty one, so only that one warns.
     */
    public boolean isComplete()
    {
        return ( warnIfEmpty(dataSet)
                    && warnIfEmpty(dependentColumn)
                    && warnIfEmpty(independentColumnList) );
    }
}
