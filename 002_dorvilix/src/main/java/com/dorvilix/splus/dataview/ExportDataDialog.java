/*
 * Builds a three-tab dialog (Data, Filter and Format) that gathers the settings for an export call
 * named "menuExportData". Each input control is registered with the function info under an
 * argument name. The "type" argument comes from a hidden control that a listener on the format
 * combo box fills whenever the selection changes, and that same listener turns the delimiter and
 * format-string fields on or off. The Browse button lazily creates one file chooser with a filter
 * for each known format. It shows the chooser in a modal dialog that is built once and reused,
 * then copies the chosen path, and the format when a specific filter was used, back into the form.
 * isComplete checks the filled-in values before the call is made.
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
import com.dorvilix.splus.SplusDataSetComboBox;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

public class ExportDataDialog extends SplusDialog {
	/**
	 * Displays a dialog for exporting data.
	 * 
	 * */

	SplusFunctionInfo funcInfo; // the generated function call

	SplusDataSetComboBox dataSet;

	SplusWideTextField fileName;

	SplusWideTextField keepCols, dropCols; // Filter tab

	SplusWideTextField filterRows; // Filter tab

	ExportFileTypeControl fileTypeControl; // Format tab

	SplusInvisibleControl fileTypeCode; // Format tab

	SplusButton fileButton;

	JFileChooser fileChooser = null;

	SplusTextField textDelimiter, textFormat;

	SplusCheckBox saveColNames, saveRowNames, quoteStrings;

	int fileChooserReturnValue = JFileChooser.CANCEL_OPTION;

	JDialog fileChooserDialog = null;

	/**
	 * The control tree is built as tab panel, then boxes, then group panels, then controls;
	 * groupPanel, leftBox and rightBox are reassigned for each section.
	 */
	public ExportDataDialog() { // constructor
		super("Export Data");
		JTabbedPane controlTabs = new JTabbedPane();
		// Controls are registered with this local object, and it is the one passed to
		// setFunctionInfo.
		SplusFunctionInfo funcInfo = new SplusFunctionInfo("menuExportData");
		setFunctionInfo(funcInfo);
		JPanel tabPanel = null;
		Box leftBox = null;
		Box rightBox = null;
		Box content = null;
		Box bottomBox = null;
		JComponent groupPanel = null;

		tabPanel = new JPanel();
		controlTabs.addTab("Data", tabPanel);
		content = new Box(BoxLayout.X_AXIS);
		bottomBox = new Box(BoxLayout.X_AXIS);
		leftBox = new Box(BoxLayout.Y_AXIS);
		rightBox = new Box(BoxLayout.Y_AXIS);
		content.add(leftBox);
		content.add(rightBox);
		tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.Y_AXIS));
		tabPanel.add(content);
		tabPanel.add(bottomBox);

		// data set
		groupPanel = new SplusGroupPanel("Data Set Name");
		leftBox.add(groupPanel);
		dataSet = new SplusDataSetComboBox();
		groupPanel.add(dataSet);
		funcInfo.add(dataSet, "data");
		rightBox.add(new SplusBoxFiller(1));

		// File
		groupPanel = new SplusGroupPanel("File");
		bottomBox.add(groupPanel);
		fileName = new SplusWideTextField("File Name", 'N');
		groupPanel.add(fileName);
		funcInfo.add(fileName, "file", true); // required
		fileButton = new SplusButton("Browse", 'B');
		fileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is created on the first click only; later clicks reuse it, so its
				// directory and selected filter carry over between opens.
				if (fileChooser == null) {
					fileChooser = new JFileChooser(SplusSystem.getCwd(),
							SplusSystem.getServerFileHandler()
									.getServerFileSystemView());
					fileChooser.setDialogTitle("Select File");
					// Starts at 1 so the "Unspecified" entry, whose single extension "" would
					// accept every file, never becomes a filter; entries 1 to 24 each get one.
					for (int i = 1; i < extensionList.length; i++)
						fileChooser
								.addChoosableFileFilter(new LocalExtensionFileFilter(
										extensionList[i], typeDescriptionList[i]));
					// disable the default file filter (otherwise the
					// first element we added becomes the default)
					fileChooser.setFileFilter(fileChooser
							.getAcceptAllFileFilter());
				}
				// showFileChooserDialog needs fileChooser to be non-null, which the block above
				// makes sure of before this call.
				if (showFileChooserDialog() == JFileChooser.APPROVE_OPTION) {
					// The local absolute path is turned into the server's path form before it is
					// stored as the "file" argument.
					fileName
							.setValue(ServerFile
									.convertServerFilePath(fileChooser
											.getSelectedFile().getAbsolutePath()));
					// For a filter built from the tables below, the description is one of the
					// combo box's own entries, so the chosen filter can select the matching
					// format.
					String typeDesc = fileChooser.getFileFilter()
							.getDescription();
					if (!typeDesc.startsWith("All")) { // might be a
														// user-specified
														// extension
						fileTypeControl.setValue(typeDesc);
					}
					// Stores the directory the user browsed to, so it becomes the new working
					// directory.
					SplusSystem.setCwd(fileChooser.getCurrentDirectory());
				}
			}
		});

		Box buttonLine = new Box(BoxLayout.X_AXIS);
		buttonLine.add(Box.createHorizontalGlue());
		buttonLine.add(fileButton);
		buttonLine.add(Box.createHorizontalStrut(10));
		groupPanel.add(Box.createVerticalStrut(5));
		groupPanel.add(buttonLine);
		groupPanel.add(Box.createVerticalStrut(5));
		groupPanel.add(Box
				.createVerticalStrut(SplusControlMetrics.getFullDimension().height));

		fileTypeControl = new ExportFileTypeControl();
		groupPanel.add(fileTypeControl);
		// This visible combo box is registered with an empty name; the value checked and sent as
		// "type" is held by fileTypeCode, which the format listener fills.
		funcInfo.add(fileTypeControl, "");

		// Starts empty because the combo starts at "Unspecified file format" (code ""), so
		// isComplete rejects the form until a real format is picked.
		fileTypeCode = new SplusInvisibleControl("");
		groupPanel.add(fileTypeCode);
		funcInfo.add(fileTypeCode, "type", true); // required
		tabPanel.add(new SplusWideBoxFiller());

		tabPanel = new JPanel();
		controlTabs.addTab("Filter", tabPanel);
		tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.Y_AXIS));

		// Filter tab, Keep and Drop Columns box
		groupPanel = new SplusGroupPanel("Select Columns");
		tabPanel.add(groupPanel);
		keepCols = new SplusWideTextField("Keep Columns", 'K');
		groupPanel.add(keepCols);
		funcInfo.add(keepCols, "keep", true, true);
		dropCols = new SplusWideTextField("Drop Columns", 'D');
		groupPanel.add(dropCols);
		funcInfo.add(dropCols, "drop", true, true);

		// Filter tab, Select Rows box
		groupPanel = new SplusGroupPanel("Select Rows");
		tabPanel.add(groupPanel);
		filterRows = new SplusWideTextField("Filter Rows", 'F');
		groupPanel.add(filterRows);
		funcInfo.add(filterRows, "filter", true);
		tabPanel.add(new SplusWideBoxFiller());

		// Format tab
		tabPanel = new JPanel();
		controlTabs.addTab("Format", tabPanel);

		leftBox = new Box(BoxLayout.Y_AXIS);
		rightBox = new Box(BoxLayout.Y_AXIS);
		tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.X_AXIS));
		tabPanel.add(leftBox);
		tabPanel.add(rightBox);

		// Format tab, export names box
		groupPanel = new SplusGroupPanel("Export Names");
		leftBox.add(groupPanel);
		saveColNames = new SplusCheckBox("Export Column Names", 'C');
		// Column names and string quoting start checked ("T"); row names start unchecked.
		saveColNames.setValue("T");
		groupPanel.add(saveColNames);
		funcInfo.add(saveColNames, "colNames");
		saveRowNames = new SplusCheckBox("Export Row Names", 'R');
		groupPanel.add(saveRowNames);
		funcInfo.add(saveRowNames, "rowNames");

		// Format tab, Factor Columns box
		groupPanel = new SplusGroupPanel("Factor Columns");
		leftBox.add(groupPanel);
		quoteStrings = new SplusCheckBox("Quote Character Strings", 'Q');
		quoteStrings.setValue("T");
		groupPanel.add(quoteStrings);
		funcInfo.add(quoteStrings, "quote");
		leftBox.add(new SplusBoxFiller());

		// Format tab, Text Files box
		groupPanel = new SplusGroupPanel("Text Files");
		rightBox.add(groupPanel);
		textDelimiter = new SplusTextField("Column Delimiter", 'D');
		// Both text-file fields start disabled, matching the unspecified format; the format
		// listener enables the delimiter only for the user-defined delimiter and the format string
		// only for fixed-format files.
		textDelimiter.setEnabled(false);
		groupPanel.add(textDelimiter);
		funcInfo.add(textDelimiter, "delimiter", true);
		textFormat = new SplusTextField("Format String", 'F');
		textFormat.setEnabled(false);
		groupPanel.add(textFormat);
		funcInfo.add(textFormat, "format", true);
		rightBox.add(new SplusBoxFiller());

		setCenterPanel(controlTabs);
	}

	/**
	 * Each check runs only while complete is still true, so the user sees at most one warning per
	 * attempt. The file name is tested first, and because && short-circuits, the dataset is tested
	 * only when the file name passes.
	 */
	public boolean isComplete() {
		boolean complete = warnIfEmpty(fileName) && warnIfEmpty(dataSet);
		if (complete && fileTypeCode.getValue().equals("")) {
			JOptionPane.showMessageDialog(this,
					"File format must be specified.",
					"File Format Not Specified", JOptionPane.WARNING_MESSAGE);
			complete = false;
		}
		// Fails only when both Keep and Drop are non-empty; one or neither may be filled.
		if (complete
				&& !(keepCols.getValue().equals("") || dropCols.getValue()
						.equals(""))) {
			JOptionPane.showMessageDialog(this,
					"Only one of Keep and Drop may be specified.",
					"Inconsistent Field Values", JOptionPane.WARNING_MESSAGE);
			complete = false;
		}
		return complete;
	}

	/*
	 * The following fields, classes and methods handle file type selection via
	 * a list box and the Browse button (which opens a nice file dialog box).
	 */
	private static String[] typeCodeList = { "", "ASCII", // filetype for
															// SPACE-delimited
															// ASCII
			"ASCII", // filetype for TAB-delimited ASCII
			"ASCII", // filetype for COMMA-delimited ASCII
			"ASCII", // filetype for user-defined delimiter
			"DBASE", // for dBASE files
			"EXCEL", // for Excel files
			"EXCELX", // for Excel 2007 files
			"FASCII", // for fixed-format ASCII files
			"GAUSS", // for Gauss DOS files
			"GAUSS96", // for Gauss Unix files
			"HTML", // for HTML files
			"LOTUS", // for Lotus 1-2-3 files
			"MATLAB", // for Matlab matrixies
			"MINITAB", // for Minitab workbooks
			"QUATTRO", // for Quaptro Pro worksheets
			"SAS7", // for SAS Data Sets, Version 7/8/9
			"SAS", // for SAS Data Sets, Windows/OS2
			"SAS1", // for SAS Data Sets, HP IBM & SUN Unix
			"SAS4", // for SAS Data Sets, Dec Unix
			"SAS_TPT", // for SAS Transport files (tpt or xpt)
			"SPSS", // for SPSS Windows raw data of .sav files
			"SPSSP", // for SPSS Portable files
			"STATA", // for STATA data files
			"SYSTAT" // for SYSTAT data files
	};

	/**
	 * typeCodeList, typeDescriptionList and extensionList are parallel arrays of 25 entries each,
	 * indexed by the combo box position; reordering one of them without the others breaks the code
	 * lookup and the filters.
	 */
	private static String[] typeDescriptionList = {
			"Unspecified file format",
			"ASCII file - space delimited (*.asc;*.dat;*.txt;*.prn)",
			"ASCII file - tab delimited (*.asc;*.dat;*.txt;*.prn)",
			"ASCII file - comma delimited (*.csv)",
			"ASCII file - user-defined delimiter (*.asc;*.dat;*.txt;*.prn)",
			"dBASE file (*.dbf)", "Excel Worksheet (*.xls)",
			"Excel 2007 Worksheet (*.xlsx)",
			"Fixed Format ASCII File (*.fix;*.fsc)",
			"Gauss Data File (*.dat)",
			"Gauss Data File - Unix (*.dat)",
			"HTML File (*.htm; *.html)",
			"Lotus 1-2-3 Worksheet (*.wks;*.wk1;*.wk3;*.wk4;*.wrk)",
			"Matlab Matrix (*.mat)", "Mintab Workbook (*.mtw)",
			"Quattro Pro Worksheet (*.wq1;*.wb2;*.wb3)",
			"SAS Version 7/8/9 (*.sas7bdat)", "SAS - Windows/OS2 (*.sd2)",
			"SAS - HP IBM & SUN Unix (*.ssd01)", "SAS - Dec Unix (*.ssd04)",
			"SAS Transport File (*.tpt;*.xpt)", "SPSS Data File (*.sav)",
			"SPSS Portable Data File (*.por)", "Stata Data File (*.dta)",
			"Systat File (*.syd, *.sys)" };

	private static String[][] extensionList = { { "" },
			{ ".asc", ".dat", ".txt", ".prn" }, // space-delimited
			{ ".asc", ".dat", ".txt", ".prn" }, // tab-delimited
			{ ".csv" },
			{ ".asc", ".dat", ".txt", ".prn" }, { ".dbf" }, { ".xls" },
			{ ".xlsx" }, { ".fix", ".fsc" }, { ".dat" }, { ".dat" },
			{ ".htm", ".html" }, { ".wks", ".wk1", ".wk3", ".wk4", ".wrk" },
			{ ".mat" }, { ".mtw" }, { ".wq1", ".wb2", ".wb3" },
			{ ".sas7bdat" }, { ".sd2" }, { ".ssd01" }, { ".ssd04" },
			{ ".tpt", ".xpt" }, { ".sav" }, { ".por" }, { ".dta" },
			{ ".syd", ".sys" } };

	/**
	 * The entries come straight from typeDescriptionList, which keeps getSelectedIndex aligned
	 * with typeCodeList.
	 */
	private class ExportFileTypeControl extends SplusWideComboBox {

		// this is just a combo box with an extra ActionListener
		ExportFileTypeControl() {
			super("File Format", 'F', typeDescriptionList);
			setValue("Unspecified file format");
			setEditable(false);
			addActionListener(new ExportFileTypeListener());
		}
	}

	/**
	 * A single instance serves every event, and its fields are overwritten on each one.
	 */
	private class ExportFileTypeListener implements ActionListener {
		// set the value of the fileTypeCode SplusInvisible control, and
		// sets the enabled status of the textDelimiter and textFormat
		// controls
		int indexValue;

		String codeValue; // file code from S-PLUS

		String delimiterValue;

		boolean isAscii;

		boolean isUserDelimiter;

		boolean isFascii;

		ExportFileTypeListener() {
		}

		public void actionPerformed(ActionEvent e) {

			// Example: index 3 gives the code "ASCII" with delimiter ","; index 8 gives "FASCII",
			// which does not start with "ASCII", so the delimiter stays empty and disabled while
			// the format string is enabled.
			indexValue = fileTypeControl.getSelectedIndex();
			codeValue = typeCodeList[indexValue];
			fileTypeCode.setValue(codeValue);
			isAscii = codeValue.startsWith("ASCII");
			isFascii = codeValue.startsWith("FASCII");
			// Index 4 is the user-defined-delimiter entry: its delimiter field is enabled and
			// cleared for the user to fill in.
			isUserDelimiter = (indexValue == 4);
			textDelimiter.setEnabled(isUserDelimiter);
			// following statement can put a default value in the delimiter box
			delimiterValue = "";
			if (isAscii) {
				switch (indexValue) {
				case 1:
					delimiterValue = "<SPACE>";
					break;
				case 2:
					delimiterValue = "<TAB>";
					break;
				case 3:
					delimiterValue = ",";
					break;
				}
			}
			// The value is written even when it is empty, so a delimiter left over from a previous
			// choice is cleared for non-ASCII formats.
			textDelimiter.setValue(delimiterValue);
			textFormat.setEnabled(isFascii);
		}
	}

	/**
	 * Matching is case-insensitive only on the file name side, so the extensions must be stored in
	 * lower case.
	 */
	private class LocalExtensionFileFilter extends FileFilter {

		String[] extList;

		String description;

		public LocalExtensionFileFilter(String extension, String description) {
			this.extList = new String[] { extension };
			this.description = description;
		}

		public LocalExtensionFileFilter(String[] extList, String description) {
			this.extList = extList;
			this.description = description;
		}

		public boolean accept(File f) {
			// Directories always pass so the user can still navigate; a list whose first extension
			// is "" accepts every file.
			boolean isOK = f.isDirectory() || extList[0].equals("");
			if (!isOK) {
				String name = f.getName().toLowerCase();
				for (int i = 0; i < extList.length; i++)
					isOK = isOK || name.endsWith(extList[i]);
			}
			return isOK;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * Extra pixels added to this dialog's width when sizing the file-chooser dialog.
	 */
	private static int FCD_EXTRA_WIDTH = 50;

	/**
	 * Shows the chooser in a modal dialog owned by the default frame and returns APPROVE_OPTION,
	 * CANCEL_OPTION or ERROR_OPTION according to how the chooser was closed.
	 */
	private int showFileChooserDialog() {

		// The dialog and its listener are built once; making a new listener on each call would
		// stack several listeners on the shared chooser.
		if (fileChooserDialog == null) {
			fileChooser.setApproveButtonText("OK");
			fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
			String title = fileChooser.getDialogTitle();
			if (title == null)
				title = fileChooser.getUI().getDialogTitle(fileChooser);
			fileChooserDialog = new JDialog(SplusSystem.getDefaultFrame(),
					title, true);
			Container contentPane = fileChooserDialog.getContentPane();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(fileChooser, BorderLayout.CENTER);

			// The chooser fires APPROVE_SELECTION or CANCEL_SELECTION from its buttons; the
			// listener records the result and hides the dialog, which ends the modal show below.
			fileChooser.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String cmd = e.getActionCommand();
					if (cmd.equals(JFileChooser.APPROVE_SELECTION)) {
						fileChooserReturnValue = JFileChooser.APPROVE_OPTION;
					} else if (cmd.equals(JFileChooser.CANCEL_SELECTION)) {
						fileChooserReturnValue = JFileChooser.CANCEL_OPTION;
					} else {
						fileChooserReturnValue = JFileChooser.ERROR_OPTION;
					}
					if (fileChooserDialog != null)
						fileChooserDialog.setVisible(false);
				}
			});
		}

		// Rescans on each open so files created since the last open show up.
		fileChooser.rescanCurrentDirectory();
		// Reset before showing so that closing the window without using a chooser button returns
		// cancel, not the previous result.
		fileChooserReturnValue = JFileChooser.CANCEL_OPTION;
		// Example: if this dialog is 500 by 400, the chooser dialog becomes 550 by 400.
		fileChooserDialog.setSize(new Dimension(getSize().width
				+ FCD_EXTRA_WIDTH, getSize().height));
		fileChooserDialog.setLocationRelativeTo(SplusSystem
				.getDefaultFrame());
		// Blocks until the listener hides the modal dialog, so the value returned next is the one
		// the listener stored.
		fileChooserDialog.show();
		return fileChooserReturnValue;
	}
}
