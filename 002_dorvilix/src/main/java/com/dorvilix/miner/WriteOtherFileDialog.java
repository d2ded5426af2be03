/*
 * A singleton dialog that edits a write node's output settings and keeps them in the node's
 * XTProps under filePath, fileType and dbTable. restoreProperties and saveProperties add the write
 * fields to the base dialog's work through restoreWriteProperties and saveWriteProperties, which
 * subclasses override. The three static arrays are parallel, so one combo-box index picks a type
 * code, a description and an extension group together. createOptionsPanel wires in the actions
 * that createActions builds, so createActions has to run first, or the components get null
 * actions.
 */
package com.dorvilix.miner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WriteOtherFileDialog extends NodeDialog
{
	/**
	 * Returns the instance of this class that is displayed.
	 */
	public static WriteOtherFileDialog getInstance()
	{
		// The dialog is created on the first call, and later calls return the same object, so its
		// components and fields carry over between uses.
		if ( instance == null )
		{
			instance = new WriteOtherFileDialog();
		}
		return instance;
	}

	/**
	 * Uses 440 by 400 as both the starting size and the minimum size, so the user can enlarge the
	 * dialog but not shrink it below that.
	 */
	protected WriteOtherFileDialog()
	{
		setResizable( true );
		setSize( 440, 400 );
		setMinimumSize( new Dimension( 440, 400 ) );
	}

	public void onOk()
	{
		// The overwrite prompt appears only when the path differs from the saved filePath. If the
		// user declines, the method returns before super.onOk, so the dialog stays open and
		// nothing is saved.
		if ( hasFilenameChanged( fileNameTextField, getNodeModel().getXTProps() ) == true )
		{
			if ( ReadOtherFileDialog.checkOverWriteFile( this, fileNameTextField.getText() ) == false )
			{
				return;
			}
		}

		super.onOk();
	}

	public void restoreProperties()
	{
		super.restoreProperties();
		XTProps props = getNodeModel().getXTProps();

		restoreWriteProperties( props );
	}

	void restoreWriteProperties( XTProps props )
	{
		// Falls back to ACCESS97 when fileType is missing. A stored code of ACCESS is mapped to
		// ACCESS97 so that it matches an entry in typeCodeList.
		String type = props.getValue( "fileType", "ACCESS97" );
		if ( type.equals("ACCESS"))
		{
			type = "ACCESS97";
		}
		ReadOtherFileDialog.setComboBoxFromTypeString( type, typeCodeList, typeComboBox );
		// Has to follow the combo-box update, because it reads the selected index that was just
		// set.
		setAccessLabelEnabled();
		fileNameTextField.setText( props.getValue( "filePath", "" ) );
		m_accessTableTextField.setText( props.getValue( "dbTable", "" ));
	}

	private void setAccessLabelEnabled()
	{
		int selectedIndex = typeComboBox.getSelectedIndex();
		// The bounds check handles an index of -1 when nothing is selected. Both Access entries,
		// at indices 5 and 6, start with .mdb, so either one enables the table field.
		boolean isMDB = ( selectedIndex >= 0 && selectedIndex < m_extensionList.length &&
				m_extensionList[selectedIndex][0].equals(".mdb"));
		m_accessTableTextField.setEnabled( isMDB );
		accessLabel.setEnabled( isMDB );
	}

	public void saveProperties() throws DialogException
	{
		super.saveProperties();
		XTProps props = getNodeModel().getXTProps();

		saveWriteProperties( props );
	}

	void saveWriteProperties( XTProps props ) throws DialogException
	{
		String path = fileNameTextField.getText();
		// Re-saving an unchanged path skips the directory prompt.
		if ( hasFilenameChanged( fileNameTextField, getNodeModel().getXTProps() ) == true )
		{
			// Check if the directory needs to be created.
			directoryCreationCheck( tabbedPane, path );
		}

		int sel = typeComboBox.getSelectedIndex();
		// Throws before any property is written, so the props keep their earlier values, though a
		// directory created above stays in place.
		if ( sel < 0 )
		{
			throw new DialogException( "Unrecognized file type.  Please select file type." );
		}

		props.set( "filePath", path );
		// Example: selecting "Microsoft Access 97 (*.mdb)", at index 5, stores the code ACCESS97.
		props.set( "fileType", typeCodeList[sel] );
		props.set( "dbTable", m_accessTableTextField.getText() );
	}

	public void createActions()
	{
		super.createActions();

		fileNameTextFieldAction = new AbstractAction()
				{
			public void actionPerformed( ActionEvent evt )
			{
				// On Enter, the file name is checked against the extension group of the selected
				// type.
				ReadOtherFileDialog.checkWriteFileName( fileNameTextField, m_extensionList, typeComboBox );
			}
				};

				typeComboBoxAction = new AbstractAction()
				{
					public void actionPerformed( ActionEvent evt )
					{
						// When the type changes, the file name is checked again against the new
						// type's extensions.
						ReadOtherFileDialog.checkFileNameOnComboBoxAction( fileNameTextField, m_extensionList, typeComboBox );
					}
				};

				saveAsAction = new AbstractAction( MinerApp.getText( "WriteTextFileDialog_browse" ) )
				{
					public void actionPerformed( ActionEvent evt )
					{
						// Passes the singleton as the parent of the save-as browser. The
						// typeComboBox argument lets the browse result work with the selected
						// type.
						ReadOtherFileDialog.browseWriteFileName( instance, fileNameTextField, m_extensionList, m_typeDescriptionList, typeComboBox );
					}
				};
	}

	public JPanel createOptionsPanel()
	{
		JPanel optionsPanel = new JPanel( new BorderLayout() );
		optionsPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		//
		JPanel saveFilePanel = new JPanel( new GridBagLayout() );
		//
		fileNameTextField = new JTextField( 30 );
		// Stays null unless createActions ran earlier.
		fileNameTextField.setAction( fileNameTextFieldAction );
		//
		fileNameTextField.addFocusListener( new FocusAdapter()
		{
			public void focusLost( FocusEvent evt )
			{
				// Skips temporary focus loss, for example a switch to another window, and skips
				// unchanged names, so leaving the field without editing it does not run the check.
				if ( evt.isTemporary() == false &&
						hasFilenameChanged( fileNameTextField, getNodeModel().getXTProps() ) == true )
				{
					ReadOtherFileDialog.checkWriteFileName( fileNameTextField, m_extensionList, typeComboBox );
				}
			}
		});
		//
		JLabel fileNameLabel = new JLabel( MinerApp.getText( "WriteTextFileDialog_filename" ) );
		fileNameLabel.setDisplayedMnemonic( 'F' );

		JButton browseButton = new JButton( saveAsAction );
		browseButton.setMnemonic( 'b' );
		// Called after setDisplayedMnemonic so that pressing the F mnemonic moves focus to the
		// text field.
		fileNameLabel.setLabelFor( fileNameTextField );

		//
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets( 5, 5, 5, 5 );
		constraints.gridwidth = 2;
		constraints.weightx = 0.0;
		saveFilePanel.add( fileNameLabel, constraints );
		//
		constraints.gridwidth = 6;
		constraints.gridx = 2;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		saveFilePanel.add( fileNameTextField, constraints );
		//
		constraints.gridx = 8;
		constraints.weightx = 0.0;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.NONE;
		saveFilePanel.add( browseButton, constraints );
		//-----------------------------------------------------------------------------------------
		// Optional GUI section
		//-----------------------------------------------------------------------------------------
		JPanel moreOptionsPanel = new JPanel( new GridBagLayout() );
		moreOptionsPanel.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder( MinerApp.getText( "ReadTextFileDialog_options" ) ),
				BorderFactory.createEmptyBorder( 5, 5, 5, 5) ) );
		//
		JLabel typeLabel = new JLabel( MinerApp.getText( "WriteOtherFileDialog_type" ) );
		typeLabel.setDisplayedMnemonic( 'T' );
		//
		typeComboBox = new JComboBox( m_typeDescriptionList );
		// The combo box has two handlers: the action checks the file name, and the listener below
		// turns the Access table field on or off.
		typeComboBox.setAction( typeComboBoxAction );
		typeComboBox.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				setAccessLabelEnabled();
			}
		});
		//
		typeLabel.setLabelFor( typeComboBox );
		//
		accessLabel = new JLabel( MinerApp.getText( "ReadOtherFileDialog_accessTable" ));
		m_accessTableTextField = new JTextField( 25 );
		// Gives the combo box the text field's preferred size so both controls line up in the same
		// column.
		typeComboBox.setPreferredSize( m_accessTableTextField.getPreferredSize() );
		accessLabel.setDisplayedMnemonic( 'a' );
		accessLabel.setLabelFor( m_accessTableTextField );
		//
		GridBagConstraints optionsConstraints = new GridBagConstraints();
		optionsConstraints.anchor = GridBagConstraints.NORTHWEST;
		moreOptionsPanel.add( typeLabel, optionsConstraints );
		//
		optionsConstraints.gridx = 1;
		optionsConstraints.weightx = 1.0;
		optionsConstraints.insets = new Insets( 0, 15, 0, 0 );
		moreOptionsPanel.add( typeComboBox, optionsConstraints );

		// Row 1 stays empty, and an empty GridBagLayout row takes no height.
		optionsConstraints.gridy = 2;
		optionsConstraints.gridx = 0;
		optionsConstraints.weightx = 0.0;
		optionsConstraints.insets = new Insets( 0, 0, 0, 0 );
		moreOptionsPanel.add( accessLabel, optionsConstraints);

		optionsConstraints.gridx = 1;
		optionsConstraints.weightx = 1.0;
		// weighty on the last row takes up the extra height, so the rows stay together at the
		// top-left.
		optionsConstraints.weighty = 1.0;
		optionsConstraints.insets = new Insets( 0, 15, 0, 0 );
		moreOptionsPanel.add( m_accessTableTextField, optionsConstraints );
		//
		optionsPanel.add( saveFilePanel, BorderLayout.NORTH );
		optionsPanel.add( moreOptionsPanel, BorderLayout.CENTER );

		return optionsPanel;
	}

	/**
	 * Uses an exact, case-sensitive comparison. A missing filePath counts as "", so an empty field
	 * counts as unchanged.
	 */
	public static boolean hasFilenameChanged( JTextField tf, XTProps props )
	{
		String current = tf.getText();
		String original = props.getValue( "filePath", "" );

		return !( current.equals( original ) );
	}

	/**
	 * Asks the user whether to create the parent directory when it does not exist. Answering No
	 * goes on without creating it. Answering Cancel throws an exception with an empty message.
	 */
	public static void directoryCreationCheck( JComponent comp, String fullPath ) throws DialogException
	{
		// Check if neccesary directories need to be created before saving the 'filePath' to the XTProps
		File file = new File( fullPath );
		String fileName = file.getName();
		// A bare name such as out.dbf has no directory part, so there is nothing to check.
		if ( fullPath.equals( fileName ) )
		{
			// Don't do anything, this filename does not contain a path.
			return;
		}

		// Doesn't matter if the file exists, we still need to check the path.
		String onlyPath = fullPath.substring( 0, fullPath.length() - fileName.length() );

		// Example: for /tmp/new/out.sav, getName is out.sav and onlyPath is /tmp/new/.
		File path = new File( onlyPath );
		if ( ! path.exists() )
		{
			// Path does not exist, prompt the user to create this path.
			String msg = MinerApp.getText( "WriteOtherFileDialog_msg_directory" ) +  " (" + onlyPath + ") " +
					MinerApp.getText( "WriteOtherFileDialog_msg_doesnotExist" ) + "\n" +
					MinerApp.getText( "WriteOtherFileDialog_msg_doYouWantCreateDir" );

			int result = AcceleratorOptionPane.showYesNoCancelDialog(
					comp,
					msg,
					MinerApp.getText( "WriteOtherFileDialog_msg_createDirectory" ),
					3 );

			if ( result == JOptionPane.YES_OPTION )
			{
				// User has selected to create the path, attempt to create it:
				if ( path.mkdirs() == false )
				{
					// mkdirs returns false when it fails to create the directories, and that
					// failure aborts the save with the path shown.
					String str = MinerApp.getText( "WriteOtherFileDialog_msg_couldnotCreateDir" ) +  " (" + onlyPath + ").";
					throw new DialogException( str );
				}
			}
			else if ( result == JOptionPane.CANCEL_OPTION )
			{
				// The user wants to leave this dialog, so throw an exception so that the user is
				// not warned again
				throw new DialogException( "" );
			}
		}
	}

	//    ── Data ────────────────────────────────────────────────────────────────────────
	private static String[] typeCodeList	= 	{"DBASE", "GAUSS",		"GAUSS96",	"LOTUS",										"MATLAB",	"ACCESS97",					"ACCESS2K",					"MINITAB",	"QUATTRO",						"SPSS",	"SPSSP",				"STATA",	"SYSTAT"};
	/**
	 * All three arrays have 13 entries in the same order. The combo box shows these descriptions,
	 * so its index selects the matching code and extension group.
	 */
	private static String[] m_typeDescriptionList =	{"dBASE File (*.dbf)","Gauss Data File (*.dat)","Gauss Data File - Unix (*.dat)","Lotus 1-2-3 (*.wks;*.wk1;*.wk3;*.wk4;*.wrk)","Matlab Matrix (*.mat)","Microsoft Access 97 (*.mdb)","Microsoft Access 2000 (*.mdb)","Mintab Workbook (*.mtw)","Quattro Pro Worksheet (*.wq1;*.wb2;*.wb3)", "SPSS Data File (*.sav)", "SPSS Portable Data File (*.por)", "Stata Data File (*.dta)", "Systat File (*.syd, *.sys)"};
	/**
	 * The first extension of each group is the one compared when deciding whether the type is an
	 * Access .mdb file.
	 */
	private static String[][] m_extensionList = 	{{".dbf"},{".dat"},		{".dat"},		{".wks",".wk1",".wk3",".wk4",".wrk"},			{".mat"},	{".mdb"},					{".mdb"},					{".mtw"},	{".wq1",".wb2",".wb3"},			{".sav"},{".por"},{".dta"},{".syd", ".sys"} };

	/**
	 * Holds the descriptions, and its selected index is an index into all three arrays.
	 */
	private JComboBox typeComboBox;
	/**
	 * Protected so subclasses can read and set the path through the same field.
	 */
	protected JTextField fileNameTextField;
	private JTextField m_accessTableTextField;
	private JLabel accessLabel;

	/**
	 * These actions are assigned in createActions and read when the panel is built.
	 */
	private AbstractAction fileNameTextFieldAction;
	private AbstractAction typeComboBoxAction;
	private AbstractAction saveAsAction;

	//
	// singleton instance of the dialog class
	//
	private static WriteOtherFileDialog instance = null;
}
