/*
 * Reuses the PMML file-writing dialog as a shared output-directory dialog for C code generation,
 * changing only the label text, its hotkey and the browse action.
 */
package com.dorvilix.miner;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class GenerateCDialog extends WritePMMLFileDialog {
	
    public static GenerateCDialog getGenerateCDialog() {
        // Lazily creates the single instance that callers and the browse action both refer to.
        if (m_GenerateCDialog == null) {
            m_GenerateCDialog = new GenerateCDialog();
        }
        return m_GenerateCDialog;
    }

	private boolean checkOverwrite(String dirName)
    {
        String absDirName = MinerApp.getAbsolutePath(dirName);
        if ((new File(absDirName)).exists()) {
            String msg
                = MinerApp.getText("ReadOtherFileDialog_msg_fileAlreadyExists") + '\n'
                + absDirName + '\n'
                + '\n' + MinerApp.getText("ReadOtherFileDialog_msg_saveProperties");
            int val = AcceleratorOptionPane.showYesNoCancelDialog(this, msg, 
                					MinerApp.getText("ReadOtherFileDialog_msg_replaceFile"), 
                					JOptionPane.WARNING_MESSAGE);
			if (val != JOptionPane.YES_OPTION)
				return false; 
        }
		return true;
	}

    public void onOk() {
        super.onOk();
    }
    
    
    public void createActions() {
        super.createActions();
        
        // Assigned after super.createActions so it replaces the parent's browse action; it picks a
        // directory to write to and puts it into the file name field.
        m_browseAction = new AbstractAction(MinerApp.getText("ReadPMMLFileDialog_browse")) {
            public void actionPerformed(ActionEvent e) {
                ReadOtherFileDialog.browseWriteDirectory(m_GenerateCDialog, m_fileNameTextField);
            }
        };
    }
	
	protected String getFilenameLabelText() {
       return MinerApp.getText("GenerateCDialog_outputDir");
    }
    
    protected char getFilenameLabelHotkey() {
        // The hotkey is the first character of the localized text; an empty text would throw
        // StringIndexOutOfBoundsException.
        return MinerApp.getText("GenerateCDialog_outputDirHotkey").charAt(0);
    }

	private static GenerateCDialog m_GenerateCDialog = null; 
}
