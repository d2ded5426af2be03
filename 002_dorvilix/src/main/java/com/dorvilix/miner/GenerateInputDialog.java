/*
 * Reuses the PMML file-reading dialog as a shared dialog for choosing a text file, with its own
 * label, hotkey and browse action.
 */
package com.dorvilix.miner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GenerateInputDialog extends ReadPMMLFileDialog {
	
    public static GenerateInputDialog getGenerateInputDialog() {
        if (m_GenerateInputDialog == null) {
            m_GenerateInputDialog = new GenerateInputDialog();
        }
        return m_GenerateInputDialog;
    }

	public GenerateInputDialog () {
	}
	
    protected String getFilenameLabelText() {
       return MinerApp.getText("GenerateInputDialog_outputDir");
    }
    
    protected char getFilenameLabelHotkey() {
        // The hotkey is the first character of the localized text, so an empty text would throw.
        return MinerApp.getText("GenerateInputDialog_outputDirHotkey").charAt(0);
    }

    public void createActions() {
        super.createActions();
        // Replaces the parent's browse action after super.createActions; the chooser fills the
        // shared instance's file name field and offers only the ".txt" filter from the static
        // lists.
        m_browseAction = new AbstractAction(MinerApp.getText("ReadPMMLFileDialog_browse")) {
            public void actionPerformed(ActionEvent e) {
	            ReadOtherFileDialog.browseReadFileName(m_GenerateInputDialog,
	            							m_fileNameTextField,
	            							m_extensionList, 
				    						m_typeDescriptionList,
	            							null); 
            }
        };
    }

    protected static String[] m_typeDescriptionList = {"Text files (*.txt)"};
    protected static String[][] m_extensionList
    	= {{".txt"}};
	private static GenerateInputDialog m_GenerateInputDialog = null; 
}
