/*
 * Builds a four-tab dialog (Data, Filter, Format, Range) that collects the settings for importing
 * a data file, registering each control with a function-info object under an argument name such as
 * "file", "type" or "keep". The File Format combo box drives the rest: its listener looks up the
 * selected index in three parallel static tables (type code, description, extensions), stores the
 * code in a hidden control, and turns on only the delimiter, format, century, range and label
 * controls that fit that format. The Browse button lazily builds a file chooser whose filters come
 * from the same tables, shows it in a modal dialog, and copies back the chosen path, filter
 * description and directory. isComplete checks the required fields and the keep/drop conflict
 * before the entries are accepted.
 */
package com.dorvilix.splus.dataview;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusControlMetrics;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusInvisibleControl;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.controls.SplusWideComboBox;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.client.ServerFile;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

public class ImportDataDialog extends SplusDialog {

    // 
    // Data members
    // 

    // Widgets
    SplusFunctionInfo funcInfo;

    /**
     * Filled by hand or by Browse with the server-converted path; isComplete requires it to be
     * non-empty.
     */
    SplusWideTextField fileName;
    /**
     * Keep and drop are mutually exclusive: isComplete rejects the dialog when both hold text.
     */
    SplusWideTextField keepCols;
    SplusWideTextField dropCols;
    SplusWideTextField filterRows;
    /**
     * Combo box of typeDescriptionList entries; its selected index is the key into all three
     * static tables.
     */
    ImportFileTypeControl fileTypeControl;
    /**
     * Hidden control carrying the format code passed as "type"; it stays empty until a format
     * other than index 0 is chosen, which isComplete treats as missing.
     */
    SplusInvisibleControl fileTypeCode;
    SplusButton fileButton;
    /**
     * Null until the first Browse click, then created once and reused, so later browses reopen in
     * its last directory with its last filter.
     */
    JFileChooser fileChooser;

    SplusTextField saveName;
    SplusTextField startCol;
    SplusTextField endCol;
    SplusTextField startRow;
    SplusTextField endRow;
    SplusTextField pageNumber;
    SplusTextField colNames;
    SplusTextField rowNames;
    SplusTextField textDelimiter;
    SplusTextField textFormat;
    SplusTextField centuryCutoff;
    SplusCheckBox stringsAsFactors;
    SplusCheckBox sortFactorLevels;
    SplusCheckBox valueLabelAsNumber;

    // Others

    int fileChooserReturnValue = JFileChooser.CANCEL_OPTION;
    /**
     * The modal wrapper for fileChooser, built on the first showFileChooserDialog call; the
     * chooser's action listener writes its outcome to fileChooserReturnValue before hiding it.
     */
    JDialog fileChooserDialog = null;

    
    // 
    // Methods
    // 

    public ImportDataDialog() {
        super("Import Data");
        SplusFunctionInfo funcInfo;
        JTabbedPane tabPane = new JTabbedPane();

        // Create function object
        funcInfo = new SplusFunctionInfo( "menuImportData" );

        // Do top-level stuff
        setFunctionInfo( funcInfo );
            
        // Create data tab
        JPanel dataTab = new JPanel();
        tabPane.addTab( "Data", dataTab );

        Box fileBox = new Box(BoxLayout.X_AXIS);
        Box packBox = new Box(BoxLayout.X_AXIS);
        // The two column boxes are reassigned to fresh boxes for the Format and Range tabs, so
        // each tab gets its own two-column layout.
        Box packBox1, packBox2;
        packBox1 = new Box(BoxLayout.Y_AXIS);
        packBox2 = new Box(BoxLayout.Y_AXIS);

        packBox.add(packBox1);
        packBox.add(packBox2);

        dataTab.setLayout(new BoxLayout(dataTab, BoxLayout.Y_AXIS));
        dataTab.add(fileBox);
        dataTab.add(packBox);

        SplusGroupPanel fileGroup = new SplusGroupPanel("File");
        fileBox.add(fileGroup);

        fileName = new SplusWideTextField("File Name", 'N');
        fileGroup.add(fileName);
        // Registered as the "file" argument; the trailing true flag recurs on the text arguments
        // such as type, save.name, delimiter and format.
        funcInfo.add(fileName, "file", true);
                     
        fileButton = new SplusButton("Browse", 'B');
        fileButton.addActionListener( new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        // First click only: build the chooser on the server file system view,
                        // starting in the current working directory.
                        if ( fileChooser == null ) {
                            // Initialize file chooser
                            fileChooser = new JFileChooser(SplusSystem.getCwd(), 
                                                           SplusSystem.getServerFileHandler().getServerFileSystemView());
                            fileChooser.setDialogTitle("Select File");
                            
                            // Starts at 1 so the "Unspecified" entry, whose extension list {""}
                            // would accept every file, gets no filter of its own; the chooser's
                            // accept-all filter covers that case.
                            for (int i=1; i<extensionList.length; i++){
                                fileChooser.addChoosableFileFilter( 
                                      new LocalExtensionFileFilter(extensionList[i], typeDescriptionList[i]) );
                            }
                            // Leaves the accept-all filter selected, so the chooser opens showing
                            // every file rather than the last added format.
                            fileChooser.setFileFilter(fileChooser.getAcceptAllFileFilter());
                        }

                        // Blocks until the modal dialog is hidden by the chooser's own OK or
                        // Cancel action.
                        if ( showFileChooserDialog() == JFileChooser.APPROVE_OPTION ) {
                            fileName.setValue( 
                                ServerFile.convertServerFilePath( 
                                    fileChooser.getSelectedFile().getAbsolutePath() ) );
                            // A format filter's description is exactly one of the combo's items,
                            // because the filters were built from typeDescriptionList; for example
                            // picking "Stata Data File (*.dta)" selects that format in the combo.
                            String desc = fileChooser.getFileFilter().getDescription();
                            // The accept-all filter's description starts with "All" and matches no
                            // combo item, so it leaves the chosen format unchanged.
                            if ( !desc.startsWith("All") ) {
                                fileTypeControl.setValue( desc );
                            }
                            // Saves the browsed directory as the session's working directory,
                            // which the next newly built chooser would start from.
                            SplusSystem.setCwd( fileChooser.getCurrentDirectory() );
                        }
                    }
                }
                                 );

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        // Horizontal glue pushes the Browse button to the right; the strut keeps it 10 pixels off
        // the edge.
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(fileButton);
        buttonBox.add(Box.createHorizontalStrut(10));

        fileGroup.add(Box.createVerticalStrut(5));
        fileGroup.add(buttonBox);
        fileGroup.add(Box.createVerticalStrut(5));
        // Blank space one full control-height tall above the format combo.
        fileGroup.add(Box.createVerticalStrut(
                         SplusControlMetrics.getFullDimension().height));

        fileTypeControl = new ImportFileTypeControl();
        fileGroup.add(fileTypeControl);
        // The combo is registered with an empty name; the "type" argument comes from fileTypeCode,
        // which holds the code rather than the human-readable description.
        funcInfo.add(fileTypeControl, "");

        fileTypeCode = new SplusInvisibleControl("");
        fileGroup.add(fileTypeCode);
        funcInfo.add(fileTypeCode, "type", true);

        SplusGroupPanel saveNameGroup = new SplusGroupPanel("Data Set Name");
        packBox1.add(saveNameGroup);

        saveName = new SplusTextField("Save As", 'S');
        saveNameGroup.add(saveName);
        funcInfo.add(saveName, "save.name", true);

        packBox1.add(new SplusBoxFiller());
        packBox2.add(new SplusBoxFiller());

        // Create filter tab
        
        JPanel filterTab = new JPanel();
        tabPane.addTab("Filter", filterTab);
        filterTab.setLayout( new BoxLayout(filterTab, BoxLayout.Y_AXIS) );
        
        SplusGroupPanel selectColsGroup = new SplusGroupPanel("Select Columns");
        filterTab.add(selectColsGroup);
        
        keepCols = new SplusWideTextField("Keep Columns", 'K');
        selectColsGroup.add(keepCols);
        funcInfo.add(keepCols, "keep", true, true);
        
        dropCols = new SplusWideTextField("Drop Columns", 'D');
        selectColsGroup.add(dropCols);
        funcInfo.add(dropCols, "drop", true, true);
        
        SplusGroupPanel selectRowsGroup = new SplusGroupPanel("Select Rows");
        filterTab.add(selectRowsGroup);
        
        filterRows = new SplusWideTextField("Filter Rows", 'F');
        selectRowsGroup.add(filterRows);
        funcInfo.add(filterRows, "filter", true);
        
        filterTab.add(new SplusWideBoxFiller());
        
        // Create format tab

        JPanel formatTab = new JPanel();
        tabPane.addTab("Format", formatTab);

        // packer objects
        packBox1 = new Box(BoxLayout.Y_AXIS);
        packBox2 = new Box(BoxLayout.Y_AXIS);

        formatTab.setLayout(new BoxLayout(formatTab, BoxLayout.X_AXIS));
        formatTab.add(packBox1);
        formatTab.add(packBox2);

        SplusGroupPanel factorColGroup = new SplusGroupPanel("Factor Columns");
        packBox1.add(factorColGroup);

        stringsAsFactors = new SplusCheckBox("Import Strings as Factors", 'I');
        // Both factor options start checked, with "T" as the checked value.
        stringsAsFactors.setValue("T");
        factorColGroup.add(stringsAsFactors);
        funcInfo.add(stringsAsFactors, "stringsAsFactors");

        sortFactorLevels = new SplusCheckBox("Sort Factor Levels", 'S');
        sortFactorLevels.setValue("T");
        factorColGroup.add(sortFactorLevels);
        funcInfo.add(sortFactorLevels, "sortFactorLevels");

        valueLabelAsNumber = new SplusCheckBox("Labeled Values as Numbers", 'L');
        // Disabled until a SAS or SPSS format is selected; the format listener enables it.
        valueLabelAsNumber.setEnabled(false);
        factorColGroup.add(valueLabelAsNumber);
        funcInfo.add(valueLabelAsNumber, "valueLabelAsNumber");

        packBox1.add(new SplusBoxFiller());

        SplusGroupPanel textFileGroup = new SplusGroupPanel("Text Files");
        packBox2.add(textFileGroup);

        textDelimiter = new SplusTextField("Column Delimiter", 'D');
        // Enabled only for the user-defined delimiter format; for the space, tab and comma formats
        // the listener fills it with a fixed value instead.
        textDelimiter.setEnabled(false);
        textFileGroup.add(textDelimiter);
        funcInfo.add(textDelimiter, "delimiter", true);

        textFormat = new SplusTextField("Format String", 'F');
        textFormat.setEnabled(false);
        textFileGroup.add(textFormat);
        funcInfo.add(textFormat, "format", true);

        centuryCutoff = new SplusTextField("Century Cutoff", 'C');
        centuryCutoff.setEnabled(false);
        // Defaults to 1930 and is editable only for plain or fixed-format ASCII files.
        centuryCutoff.setValue("1930");
        textFileGroup.add(centuryCutoff);
        funcInfo.add(centuryCutoff, "centuryCutoff");

        packBox2.add(new SplusBoxFiller());

        // Create range tab
        
        JPanel rangeTab = new JPanel();
        tabPane.addTab("Range", rangeTab);

        // packer objects
        packBox1 = new Box(BoxLayout.Y_AXIS);
        packBox2 = new Box(BoxLayout.Y_AXIS);

        rangeTab.setLayout(new BoxLayout(rangeTab, BoxLayout.X_AXIS));
        rangeTab.add(packBox1);
        rangeTab.add(packBox2);

        SplusGroupPanel colRangeGroup = new SplusGroupPanel("Column Range");
        packBox1.add(colRangeGroup);

        startCol = new SplusTextField("Start Column", 'S');
        // All six range, page and column-name controls start disabled and are enabled together
        // only for Excel, Lotus and Quattro formats.
        startCol.setEnabled(false);
        colRangeGroup.add(startCol);
        funcInfo.add(startCol, "startCol");

        endCol = new SplusTextField("End Column", 'E');
        endCol.setEnabled(false);
        colRangeGroup.add(endCol);
        funcInfo.add(endCol, "endCol");

        SplusGroupPanel rowRangeGroup = new SplusGroupPanel("Row Range");
        packBox1.add(rowRangeGroup);

        startRow = new SplusTextField("Start Row", 'T');
        startRow.setEnabled(false);
        rowRangeGroup.add(startRow);
        funcInfo.add(startRow, "startRow");

        endRow = new SplusTextField("End Row", 'D');
        endRow.setEnabled(false);
        rowRangeGroup.add(endRow);
        funcInfo.add(endRow, "endRow");

        packBox1.add(new SplusBoxFiller());

        SplusGroupPanel namesGroup = new SplusGroupPanel("Names");
        packBox2.add(namesGroup);

        rowNames = new SplusTextField("Col of Row Names", 'R');
        // Unlike the other range-tab controls, the row-names column is never disabled, for any
        // format.
        namesGroup.add(rowNames);
        funcInfo.add(rowNames, "rowNamesCol", true);

        colNames = new SplusTextField("Row of Col Names", 'C');
        colNames.setEnabled(false);
        namesGroup.add(colNames);
        funcInfo.add(colNames, "colNameRow", true);

        SplusGroupPanel pageNumGroup = new SplusGroupPanel("Page");
        packBox2.add(pageNumGroup);

        pageNumber = new SplusTextField("Page Number", 'P');
        pageNumber.setEnabled(false);
        pageNumGroup.add(pageNumber);
        funcInfo.add(pageNumber, "pageNumber");

        packBox2.add(new SplusBoxFiller());

        // Clean up
        setCenterPanel( tabPane );
    }
    
    /**
     * Checks run in order and each runs only if every earlier one passed, so at most one warning
     * is shown per call.
     */
    public boolean isComplete() {
        
        // warnIfEmpty is short-circuited: when the file name fails, the save name is not checked.
        boolean isDataComplete = warnIfEmpty(fileName) && warnIfEmpty(saveName);
        
        // An empty code means the combo still shows "Unspecified file format" (index 0 maps to
        // "").
        if ( isDataComplete && fileTypeCode.getValue().equals("") ) {
            // Display popup
            JOptionPane.showMessageDialog(
                this,
                "File format must be specified.",
                "File Format Not Specified",
                JOptionPane.WARNING_MESSAGE
            );
            isDataComplete = false;
        }

        if ( isDataComplete && 
             !keepCols.getValue().equals("") &&
             !dropCols.getValue().equals("") ) {
            // Display popup
            JOptionPane.showMessageDialog(
                this,
                "Only one of Keep and Drop may be specified.",
                "Inconsistent Field Values",
                JOptionPane.WARNING_MESSAGE
            );
            isDataComplete = false;
        }
            

        return isDataComplete;

    }

    /**
     * The three static tables are parallel and each has 25 entries: index i in typeCodeList,
     * typeDescriptionList and extensionList describes the same format, so inserting a format means
     * inserting at the same index in all three and rechecking the fixed indexes 2 to 5 in the
     * format listener.
     */
    private static String[] typeCodeList = {
        "",
        "ASCII",    // ASCII file - whitespace delimited
        "ASCII",    // ASCII file - space delimited
        "ASCII",    // ASCII file - tab delimited
        "ASCII",    // ASCII file - comma delimited
        "ASCII",    // ASCII file - user-defined delimiter
        "DBASE",    // dBASE file
        "EXCEL",    // Excel Worksheet
        "EXCELX",    // Excel2007 Worksheet
        "FASCII",   // Fixed format ASCII File
        "GAUSS",    // Gauss Data File
        "GAUSS96",  // Gauss Data File - Unix
        "LOTUS",    // Lotus 1-2-3 Worksheet
        "MATLAB",   // Matlab Matrix
        "MINITAB",  // Minitab Workbook
        "QUATTRO",  // Quattro Pro Worksheet
        "SAS7",   // SAS Version 7/8/9
        "SAS",    // SAS - Windows/OS2
        "SAS1",   // SAS - HP IBM & SUN Unix
        "SAS4",   // SAS - Dec Unix
        "SAS_TPT",   // SAS Transport File
        "SPSS",     // SPSS Data File
        "SPSSP",    // SPSS Portable Data File
        "STATA",    // Stata Data File
        "SYSTAT"    // Systat File
    };        

    /**
     * Shown as the combo's items and used as the chooser filter descriptions; Browse maps a filter
     * back to a format by matching this exact text.
     */
    private static String[] typeDescriptionList = {
        "Unspecified file format",
        "ASCII file - whitespace delimited (*.asc;*.dat;*.txt;*.prn)",
        "ASCII file - space delimited (*.asc;*.dat;*.txt;*.prn)",
        "ASCII file - tab delimited (*.asc;*.dat;*.txt;*.prn)",
        "ASCII file - comma delimited (*.csv)",
        "ASCII file - user-defined delimiter (*.asc;*.dat;*.txt;*.prn)",
        "dBASE file (*.dbf)",
        "Excel Worksheet (*.xls)",
        "Excel 2007 Worksheet (*.xlsx)",
        "Fixed Format ASCII File (*.fix;*.fsc)",
        "Gauss Data File (*.dat)",
        "Gauss Data File - Unix (*.dat)",
        "Lotus 1-2-3 Worksheet (*.wks;*.wk1;*.wk3;*.wk4;*.wrk)",
        "Matlab Matrix (*.mat)",
        "Mintab Workbook (*.mtw)",
        "Quattro Pro Worksheet (*.wq1;*.wb2;*.wb3)",
        "SAS Version 7/8/9 (*.sas7bdat)",
        "SAS - Windows/OS2 (*.sd2)",
        "SAS - HP IBM & SUN Unix (*.ssd01)",
        "SAS - Dec Unix (*.ssd04)",
        "SAS Transport File (*.tpt;*.xpt)",
        "SPSS Data File (*.sav)",
        "SPSS Portable Data File (*.por)",
        "Stata Data File (*.dta)",
        "Systat File (*.syd, *.sys)"
    };        

    /**
     * Extensions are lowercase with their leading dot, because LocalExtensionFileFilter compares
     * them against the lowercased file name with endsWith.
     */
    private static String[][] extensionList = {
        {""},    // None
        {".asc", ".dat", ".txt", ".prn"},    // ASCII file - whitespace delimited
        {".asc", ".dat", ".txt", ".prn"},    // ASCII file - space delimited
        {".asc", ".dat", ".txt", ".prn"},    // ASCII file - tab delimited
        {".csv"},    // ASCII file - comma delimited
        {".asc", ".dat", ".txt", ".prn"},    // ASCII file - user-defined delimiter
        {".dbf"},    // dBASE file
        {".xls"},    // Excel Worksheet
        {".xlsx"},    // Excel2007 Worksheet
        {".fix", ".fsc"},   // Fixed format ASCII File
        {".dat"},    // Gauss Data File
        {".dat"},  // Gauss Data File - Unix
        {".wks", ".wk1", ".wk3", ".wk4", ".wrk"},    // Lotus 1-2-3 Worksheet
        {".mat"},   // Matlab Matrix
        {".mtw"},  // Minitab Workbook
        {".wq1", ".wb2", ".wb3"},  // Quattro Pro Worksheet
        {".sas7bdat"},   // SAS Version 7/8/9
        {".sd2"},    // SAS - Windows/OS2
        {".ssd01"},  // SAS - HP IBM & SUN Unix
        {".ssd04"},  // SAS - Dec Unix
        {".tpt", ".xpt"},  // SAS Transport Files
        {".sav"},    // SPSS Data File
        {".por"},    // SPSS Portable Data File
        {".dta"},    // Stata Data File
        {".syd", ".sys"}    // Systat File
    };        

    private class ImportFileTypeControl extends SplusWideComboBox {

        ImportFileTypeControl() {
            super("File Format", 'F', typeDescriptionList);
            // Starts on "Unspecified file format"; non-editable so the selection always has a
            // valid index into the tables.
            setValue(typeDescriptionList[0]);
            setEditable(false);
            addActionListener(new ImportFileTypeListener());
        }

    }

    /**
     * Rebuilds every flag from scratch on each selection, so controls enabled for the previous
     * format are switched back off.
     */
    private class ImportFileTypeListener implements ActionListener {

        int indexValue;
        String codeValue;
        String delimiterValue;

        boolean isAscii;
        boolean isUserDelimiter;
        boolean isFascii;
        boolean isSpreadsheet;
        boolean isSasOrSpss;

        ImportFileTypeListener() {
        }

        public void actionPerformed(ActionEvent e) {
            // Classify type of file
            indexValue = fileTypeControl.getSelectedIndex();
            // Example: index 8 gives "EXCELX", which starts with "EXCEL", so the spreadsheet range
            // controls are enabled.
            codeValue = typeCodeList[indexValue];
            fileTypeCode.setValue(codeValue);

            // "FASCII" does not start with "ASCII", so fixed-format files are kept out of isAscii.
            isAscii = codeValue.startsWith("ASCII");
            isFascii = codeValue.startsWith("FASCII");
            isSpreadsheet = codeValue.startsWith("EXCEL") ||
                            codeValue.startsWith("LOTUS") ||
                            codeValue.startsWith("QUATTRO"); 
            // The "SAS" prefix covers SAS7, SAS, SAS1, SAS4 and SAS_TPT; "SPSS" covers SPSSP as
            // well.
            isSasOrSpss = codeValue.startsWith("SAS") ||
                          codeValue.startsWith("SPSS"); 
            // Index 5 is the user-defined delimiter entry in the parallel tables.
            isUserDelimiter = (indexValue == 5);

            // Set delimiter
            textDelimiter.setEnabled(isUserDelimiter);
            // Index 1 (whitespace) and 5 (user-defined) leave the delimiter empty; 2, 3 and 4
            // write fixed values, and any non-ASCII format clears the field.
            delimiterValue = "";
            if (isAscii) {
                switch (indexValue){
                    case 2: 
                        delimiterValue = "<SPACE>";
                        break;
                    case 3: 
                        delimiterValue = "<TAB>";
                        break;
                    case 4: 
                        delimiterValue = ",";
                        break;
                }
            }
            textDelimiter.setValue(delimiterValue);

            textFormat.setEnabled(isFascii);

            // The century cutoff applies to both delimited and fixed-format ASCII files.
            centuryCutoff.setEnabled(isAscii || isFascii);

            // Enable range controls
            startCol.setEnabled(isSpreadsheet);
            endCol.setEnabled(isSpreadsheet);
            startRow.setEnabled(isSpreadsheet);
            endRow.setEnabled(isSpreadsheet);
            pageNumber.setEnabled(isSpreadsheet);
            colNames.setEnabled(isSpreadsheet);

            // Enable valueLabelAsNumber control
            valueLabelAsNumber.setEnabled( isSasOrSpss );
        }

    }

    /**
     * Chooser filter that accepts files by lowercase extension, paired with a description that
     * Browse copies back into the format combo.
     */
    private class LocalExtensionFileFilter extends FileFilter {

        String[] extList;
        String description;

        // Constructors

        public LocalExtensionFileFilter(String ext, String desc){
            this.extList = new String[1];
            this.extList[0] = ext;
            this.description = desc;
        }
        public LocalExtensionFileFilter(String[] extList, String desc){
            this.extList = extList;
            this.description = desc;
        }

        // FileFilter class methods
        public boolean accept(File f){

            // Directories always pass so the user can still navigate; an empty first extension
            // makes the filter accept every file.
            boolean acceptExtension = f.isDirectory() || extList[0].equals("");

            if (!acceptExtension){
                // Lowercasing first makes the match case-insensitive: "DATA.CSV" becomes
                // "data.csv", which ends with ".csv".
                String lcName = f.getName().toLowerCase();
                for (int i=0; i<this.extList.length; i++){
                    acceptExtension = acceptExtension || (lcName.endsWith(extList[i]));
                }
            }
            return acceptExtension;
        }

        public String getDescription(){
            return this.description;
        }
        
    }

    /**
     * Pixels added to this dialog's width when sizing the chooser dialog.
     */
    private static int FCD_EXTRA_WIDTH = 50;

    /**
     * Requires fileChooser to be already built, which the Browse listener does before calling
     * here; returns APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION.
     */
    private int showFileChooserDialog() {

        // Create if necessary
        if ( fileChooserDialog==null ) {
            // A custom dialog type with an "OK" button; the chooser is embedded in its own JDialog
            // rather than shown through showOpenDialog.
            fileChooser.setApproveButtonText("OK");
            fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);

            String title = fileChooser.getDialogTitle();
            if ( title==null ) {
                // Without a title set, the chooser's look-and-feel supplies a default one.
                title = fileChooser.getUI().getDialogTitle(fileChooser);
            }
            // The third argument makes the dialog modal, so show() below blocks until it is
            // hidden.
            fileChooserDialog = new JDialog(SplusSystem.getDefaultFrame(), 
                                            title,
                                            true);
            Container cp = fileChooserDialog.getContentPane();
            cp.setLayout( new BorderLayout() );
            cp.add(fileChooser, BorderLayout.CENTER);

            // Added inside the one-time setup, so exactly one listener records the result and
            // hides the dialog.
            fileChooser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String cmd = e.getActionCommand();
                    if (cmd.equals(JFileChooser.APPROVE_SELECTION)) {
                        fileChooserReturnValue = JFileChooser.APPROVE_OPTION;
                    }
                    else if (cmd.equals(JFileChooser.CANCEL_SELECTION)) {
                        fileChooserReturnValue = JFileChooser.CANCEL_OPTION;
                    }
                    else {
                        fileChooserReturnValue = JFileChooser.ERROR_OPTION;
                    }
                    if ( fileChooserDialog != null ) {
                        fileChooserDialog.setVisible(false);
                    }
                }
            });

        }

        // Refreshes the listing to pick up files changed since the last browse; the return value
        // is then reset to cancel so closing the window without a button counts as cancel.
        fileChooser.rescanCurrentDirectory();

        // Show file chooser dialog
        fileChooserReturnValue = JFileChooser.CANCEL_OPTION;

        // Set size and position

        fileChooserDialog.setSize( new Dimension( 
                                   getSize().width + FCD_EXTRA_WIDTH,
                                   getSize().height                   ) );
        // Sized to this dialog's height and its width plus 50, and centred on the default frame
        // each time it is shown.
        fileChooserDialog.setLocationRelativeTo(SplusSystem.getDefaultFrame());
        // Modal show() returns only after the listener, or closing the window, hides the dialog.
        fileChooserDialog.show();

        // Return
        return fileChooserReturnValue;
    }
    
}
