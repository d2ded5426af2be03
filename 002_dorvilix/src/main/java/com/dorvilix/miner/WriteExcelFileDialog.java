package com.dorvilix.miner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WriteExcelFileDialog extends WriteOtherFileDialog 
{	
	//-------------------------------------------------------------------------
	// STATIC
	//-------------------------------------------------------------------------
	public static WriteExcelFileDialog getWriteExcelFileDialog()
	{
		// Created on first call and then reused. The browse action in createOptionsPanel passes
		// this field as the parent window.
		if ( m_WriteExcelFileDialog == null )
		{
			m_WriteExcelFileDialog = new WriteExcelFileDialog();
		}
		return m_WriteExcelFileDialog;
	}

	/**
	 * Constructor
	 */
	protected WriteExcelFileDialog()
	{
		// Adjust our size
		//
		Dimension min = new Dimension( 525, 525 );
		//
		setMinimumSize( min );
		// Runs after the base constructor, so 525 x 525 replaces the base size of 440 x 400.
		setSize( min );
	}

	/**
	 * Restores the component to the properties set in the given XTProps.
	 */
	public void restoreWriteProperties( XTProps props )
	{
		// worksheet
		//
		String worksheet = props.getValue( "worksheet" );
		// Unlike the base version, no default is passed here. Only worksheet and filePath are
		// restored.
		m_worksheetTextField.setText( worksheet );
		//
		// filePath
		//
		String currentPath = props.getValue( "filePath" );
		fileNameTextField.setText( currentPath );
	}

	/**
	 * Saves the values of the component into the given XTProps.
	 */
	public void saveWriteProperties( XTProps props ) throws NodeDialog.DialogException
	{
		// filePath
		//
		String path = fileNameTextField.getText();
		// Unlike the base class, this checks the directory on every save, not only when the path
		// has changed. Cancelling or a failed mkdirs throws before any property is set.
		directoryCreationCheck( tabbedPane, path );
		props.set( "filePath", path );
		//
		// worksheet
		//
		String worksheet = m_worksheetTextField.getText();
		props.set( "worksheet", worksheet );
		//
		// fileType
		//
		props.set( "fileType", path.toLowerCase().endsWith( m_extensionList[1][0] ) ? m_typeCodeList[1] : m_typeCodeList[0] );
	}
	
	/**
	 * Pops a worksheet selection dialog if possible to get nodedialog's worksheet properties details
	 * when write is at datasource
	 */
	public void browseExcelPages()
	{
		// Any failure, including a DialogException from saveWriteProperties, is only printed, so
		// the browse does nothing visible.
		try
		{
            ActivityNodeModel dataNodeModel = getNodeModel();
			// Pop-up the page selection dialog
			//
			// Make sure that the model is ready to do work
			//
			XTProps currentProps = new XTProps();
			// Builds a private property set from the current fields, so the node's own properties
			// are not touched by this query.
			saveWriteProperties( currentProps );
			//
			// Remove the worksheet entry
			//
			currentProps.removeProperty( new String[]{"worksheet"} );
			//
			// Save the current settings
			//
			getNodeModel().saveGuiNetworkToEngine();
			//
			// Get the list of excel pages
			//
			if ( getNodeModel().getDocument().isDummyEngineConnection() )
				return;
			String[] pageList;
			pageList = (String[]) 
					(String[]) dataNodeModel.sendMessageToEngine( "getExcelPageList", new Object[] {currentProps} );
			//
			// Check to see if an error was returned (via dataSourceError)
			//
			XTProps dataInfo = (XTProps) 
					            dataNodeModel.sendMessageToEngine( "getNodeCacheXTProps",
					            		new Object[] {"datasourceInfo"} );
			// Engine-reported data-source errors are checked before any selection dialog appears.
			ReadOtherFileDialog.checkForErrorInDataSourceProps( this, dataInfo, "", false );   
			//
			// Get selection
			//
			if ( pageList != null && pageList.length > 0 )
			{
				// The selection dialog is given the worksheet field as its target.
				ReadExcelFileDialog.WorksheetSelectionDialog dlg = 
						new ReadExcelFileDialog.WorksheetSelectionDialog( this, pageList, m_worksheetTextField );
				dlg.show();
			}
        }
        catch ( Exception e )
        {
        	e.printStackTrace();
        }
	}
	
	public JPanel createOptionsPanel()
	{	
		JPanel saveFilePanel = new JPanel( new GridBagLayout() );
		//
        // create fileNameTextField.
        // - on <Enter> action, append default extension if missing.
        // - on focus lost, check/warn on overwriting existing file, append default extension if missing.
        //		
		fileNameTextField = new JTextField( 25 );
		fileNameTextField.setAction( new AbstractAction()
		{
			public void actionPerformed( ActionEvent evt )
			{
				// Null is passed for the combo box because this dialog has only one file type
				// selector.
				ReadOtherFileDialog.checkWriteFileName( fileNameTextField, m_extensionList, null );
			}
		});
		fileNameTextField.addFocusListener( new FocusAdapter()
		{
			public void focusLost( FocusEvent evt )
			{
				// Temporary focus loss, such as switching windows, does not trigger the check.
				if ( !evt.isTemporary() )
				{
					ReadOtherFileDialog.checkWriteFileName( fileNameTextField, m_extensionList, null );					
				}
			}
		});		
		//
		// fileNameLabel is also used to set the mnemonic for the file name JTextField
		//		
        JLabel fileNameLabel = new JLabel( MinerApp.getText( "ReadTextFileDialog_filename" ) );
        fileNameLabel.setDisplayedMnemonic( 'F' );
        //
        // browse button
        //
		JButton browseButton = new JButton ( new AbstractAction( MinerApp.getText( "ReadTextFileDialog_browse" ) )
		{
			public void actionPerformed( ActionEvent evt )
			{
				ReadOtherFileDialog.browseWriteFileName	( m_WriteExcelFileDialog, fileNameTextField, m_extensionList, m_typeDescriptionList, null );
			}
		});
		browseButton.setMnemonic( 'B' );
        //
        // guarantee the mnemonic for the filenameTextField
        //
		fileNameLabel.setLabelFor( fileNameTextField ); // statement order has to follow fileNameLabel.setDisplayedMnemonic, label will overwrite
		//
		// Construct the saveFilePanel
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
		// Optional GUI section (for now Excel worksheet)
		//-----------------------------------------------------------------------------------------
		JPanel moreOptionsPanel = new JPanel( new GridBagLayout() );
		moreOptionsPanel.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder( MinerApp.getText( "ReadTextFileDialog_options" ) ),
				BorderFactory.createEmptyBorder( 5, 5, 5, 5) ) );
		//
		// worksheet
		//
		JLabel worksheetLabel = new JLabel( MinerApp.getText( "ReadOtherFileDialog_worksheet" ) );
		// Uses the first character of the localized hotkey text. An empty text would throw
		// StringIndexOutOfBoundsException.
		worksheetLabel.setDisplayedMnemonic( MinerApp.getText( "ReadOtherFileDialog_worksheetHotkey" ).charAt( 0 ) );
        //
		m_worksheetTextField = new JTextField( 25 );
		worksheetLabel.setLabelFor( m_worksheetTextField );
        //
		// worksheet browse
		//
		JButton wrkshtBrowse = new JButton ( new AbstractAction( MinerApp.getText( "ReadExcelFileDialog_browse" ) )
		{
			public void actionPerformed( ActionEvent evt )
			{
				browseExcelPages();
			}
		});
		wrkshtBrowse.setMnemonic( MinerApp.getText( "ReadExcelFileDialog_browseHotkey" ).charAt( 0 ) );
        //
		// insets
		//
		Insets noIndent = new Insets( 0, 0, 0, 8 );
		Insets indent = new Insets( 0, 5, 0, 8 );
		//
		GridBagConstraints optionsConstraints = new GridBagConstraints();
		optionsConstraints.anchor = GridBagConstraints.NORTHWEST;
		optionsConstraints.fill = GridBagConstraints.NONE;
		moreOptionsPanel.add( worksheetLabel, optionsConstraints );
		//
		optionsConstraints.gridx = 1;
		optionsConstraints.weightx = 1.0;
		optionsConstraints.insets = indent;
		optionsConstraints.fill = GridBagConstraints.HORIZONTAL;
		moreOptionsPanel.add( m_worksheetTextField, optionsConstraints );
		//
		optionsConstraints.gridx = 2;
		optionsConstraints.weightx = 0.0;
		optionsConstraints.weighty = 1.0;
		optionsConstraints.insets = noIndent;
		moreOptionsPanel.add( wrkshtBrowse, optionsConstraints );
		//-----------------------------------------------------------------------------------------
		// Top panel
		//-----------------------------------------------------------------------------------------	
		JPanel topPanel = new JPanel( new BorderLayout() );
		topPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		//
		topPanel.add( saveFilePanel, BorderLayout.NORTH );
		topPanel.add( moreOptionsPanel, BorderLayout.CENTER );
		
        //
        //  Return the panel
        //        	
	    return topPanel;
	}
		
	//    ── Data ────────────────────────────────────────────────────────────────────────
    private static String[] m_typeCodeList =        {"EXCEL", "EXCELX"};
    private static String[] m_typeDescriptionList = {"Microsoft Excel (*.xls)", "Microsoft Excel 2007 (*.xlsx)"};
    private static String[][] m_extensionList =   	{{".xls"},{".xlsx"} };
     //
    // singleton instance of the dialog class
    //
    private static WriteExcelFileDialog m_WriteExcelFileDialog = null;
    //
    // Internal GUI components
    //
    private JTextField m_worksheetTextField;
    //
}
