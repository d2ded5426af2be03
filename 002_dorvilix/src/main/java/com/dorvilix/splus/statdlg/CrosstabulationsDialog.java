package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusInvisibleControl;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog for "menuCrosstabs". The formula is not typed by the user. It is rebuilt from the column
 * list and the counts variable each time the command is sent.
 */
public class CrosstabulationsDialog extends SplusDialog
{
    SplusDataSetComboBox    dataSet;
    SplusDataColumnListBox  dataColumnList;
    SplusDataColumnComboBox countsVariable;
    /**
     * Held as a field because buildFormula rewrites its value before every send.
     */
    SplusInvisibleControl   formula;

    public CrosstabulationsDialog()
    {
        super("Crosstabulations");

        // Top level tab group
        JTabbedPane tppnlMain = new JTabbedPane();

        // Create function info object for filling dialog fields
        SplusFunctionInfo funcInfo = new SplusFunctionInfo("menuCrosstabs");
        setFunctionInfo(funcInfo);

        JPanel pg1 = new JPanel();                                  // 'Model' panel
        tppnlMain.addTab("Model", pg1);                             // Add panel to tab group
        Box panel1Box1 = new Box( BoxLayout.Y_AXIS );               // left vertical panel box
        Box panel1Box2 = new Box( BoxLayout.Y_AXIS );               // right vertical panel box

        pg1.setLayout( new BoxLayout( pg1, BoxLayout.X_AXIS ) );    // Add X-Axis box layout to pnl
        pg1.add( panel1Box1 );                                      // Add left Y axis panel to pnl
        pg1.add( panel1Box2 );                                      // Add right Y axis panel to pnl

        // First group box on the Model tab
        SplusGroupPanel pnlDataInfo = new SplusGroupPanel("Data");        // Our dark line border with title
        panel1Box1.add( pnlDataInfo );                              // Add groupbox to Y-Axis panel box

        dataSet = new SplusDataSetComboBox();                       // New Data Set control
        pnlDataInfo.add(dataSet);                                   // Add this control to groupbox
        funcInfo.add(dataSet, "data");                              // map a funcInfo object to this control

        // Invisible formula field
        formula = new SplusInvisibleControl( "" );
        // Starts empty. "formula" gets its real value only in buildFormula.
        funcInfo.add( formula, "formula" );

        // Column selection list box
        dataColumnList = new SplusDataColumnListBox(dataSet);
        // "<ALL>" is an extra first entry and the default selection. buildFormula turns it into
        // "." on the right-hand side.
        dataColumnList.setPrepend( new String[]{ "<ALL>" } );
        dataColumnList.setValue("<ALL>");
        pnlDataInfo.add(dataColumnList);
        // Registered with an empty argument name. The selected columns reach the command through
        // the formula built in buildFormula.
        funcInfo.add(dataColumnList, "");

        // Counts variable combo box
        countsVariable = new SplusDataColumnComboBox("Counts Variable", 'C', dataSet);
        countsVariable.setValue("");
        pnlDataInfo.add(countsVariable);
        // Same as the column list. The counts variable is used only as the left side of the built
        // formula.
        funcInfo.add(countsVariable, "");

        SplusSubsetField subset = new SplusSubsetField();
        pnlDataInfo.add(subset);
        funcInfo.add(subset, "subset");

        // How to handle NA's combo box
        String[] naStrings = { "Fail", "Include", "Omit" };
        // Not editable, so "na.action" is always "Fail", "Include" or "Omit". It starts at "Fail".
        SplusComboBox nacombo = new SplusComboBox("Method to Handle Missing Values", 'M', naStrings);
        nacombo.setValue("Fail");
        nacombo.setEditable(false);
        pnlDataInfo.add(nacombo);
        funcInfo.add(nacombo, "na.action", true);

        panel1Box1.add( new SplusBoxFiller() );  // filler to keep everything at top

        // Panel box on the right side column
        SplusGroupPanel pnlResultInfo = new SplusGroupPanel("Results");       // Our dark line border with title
        panel1Box2.add( pnlResultInfo );                            // Add groupbox to YAxis panel

        // Save model object text box
        SplusTextField saveAsText = new SplusTextField("Save As", 'S');
        pnlResultInfo.add(saveAsText);
        // Registered as the result control, not under an argument name like the other controls.
        funcInfo.setResultControl(saveAsText);

        // Print results checkbox
        SplusCheckBox printObjChkBox = new SplusCheckBox("Print Results", 'P');
        printObjChkBox.setValue("T");
        pnlResultInfo.add(printObjChkBox);
        funcInfo.add(printObjChkBox, "print.object.p");

        panel1Box2.add( new SplusBoxFiller() );  // filler to keep everything just at top

        // Display options panel
        JPanel pg2 = new JPanel();
        tppnlMain.addTab("Options", pg2 );
        Box panel2Box1 = new Box( BoxLayout.Y_AXIS );
        Box panel2Box2 = new Box( BoxLayout.Y_AXIS );

        pg2.setLayout( new BoxLayout( pg2, BoxLayout.X_AXIS ) );
        pg2.add( panel2Box1 );
        pg2.add( panel2Box2 );

        // Display Options panel box
        SplusGroupPanel pnlDisplayOptions = new SplusGroupPanel("");
        panel2Box1.add( pnlDisplayOptions );                        // Add groupbox to YAxis panel

        // Drop unused levels
        SplusCheckBox dropLevelsChkBox = new SplusCheckBox("Drop Unused Levels", 'U');
        dropLevelsChkBox.setValue("T");
        pnlDisplayOptions.add(dropLevelsChkBox);
        funcInfo.add(dropLevelsChkBox, "drop.unused.levels");

        // Cell proportions
        SplusCheckBox cellProportionsChkBox = new SplusCheckBox("Show Cell Proportions", 'P');
        cellProportionsChkBox.setValue("T");
        pnlDisplayOptions.add(cellProportionsChkBox);
        funcInfo.add(cellProportionsChkBox, "margin.p");

        // Marginal totals
        SplusCheckBox marginalTotalsChkBox = new SplusCheckBox("Show Marginal Totals", 'T');
        marginalTotalsChkBox.setValue("T");
        pnlDisplayOptions.add(marginalTotalsChkBox);
        funcInfo.add(marginalTotalsChkBox, "marginal.totals");

        panel2Box1.add( new SplusBoxFiller() );

        // Test panel box
        SplusGroupPanel pnlTests = new SplusGroupPanel("");
        panel2Box2.add( pnlTests );                                 // Add groupbox to YAxis panel

        // Chi-Square Test
        SplusCheckBox chiSquareTestChkBox = new SplusCheckBox("Run Chi-Square Test", 'C');
        chiSquareTestChkBox.setValue("T");
        pnlTests.add(chiSquareTestChkBox);
        funcInfo.add(chiSquareTestChkBox, "chi2.test");

        // Sent as "digits". It defaults to "2".
        SplusTextField decimalsText = new SplusTextField("Decimal Places", 'D');
        decimalsText.setValue("2");
        pnlTests.add(decimalsText);
        funcInfo.add(decimalsText, "digits");

        panel2Box2.add( new SplusBoxFiller() );


        // finally put tabbed panel in dialog
        setCenterPanel(tppnlMain);
    }

    /**
     * buildFormula must run before sendCommand, or the formula control would still hold an empty
     * or stale value. The dialog closes afterwards.
     */
    public void performOk()
    {
        buildFormula();
        sendCommand();
        dispose();
    }

    /**
     * Same order as performOk, but the dialog stays open.
     */
    public void performApply()
    {
        buildFormula();
        sendCommand();
    }

    /**
     * Writes "counts ~ rhs" into the invisible formula control. For example, counts "Freq" with
     * columns "a,b" gives "Freq ~ a+b". If "<ALL>" is anywhere in the selection, the result is
     * "Freq ~ .". With no counts variable, the left side is empty, as in " ~ a+b".
     */
    public void buildFormula()
    {
        // Trimmed so surrounding blanks do not enter the formula.
        String countsName = countsVariable.getValue().trim();
        String rhsText = ".";       // default if <ALL> is selected

        String dataColumns = dataColumnList.getValue();
        // Checks for the substring, so "<ALL>" counts even when other columns are selected too.
        if( dataColumns.indexOf( "<ALL>" ) < 0 )
        {
            // The selection arrives comma-separated. Each comma becomes "+", so "a,b,c" turns into
            // "a+b+c".
            rhsText = dataColumns.replace(',', '+');
        }

        formula.setValue( countsName + " ~ " + rhsText );
    }

    /**
     * Only the data set is required. The counts variable may stay blank, as buildFormula allows.
     */
    public boolean isComplete()
    {
        return( warnIfEmpty(dataSet) );

    }
}
