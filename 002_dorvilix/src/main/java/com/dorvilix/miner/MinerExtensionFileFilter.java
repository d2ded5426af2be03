package com.dorvilix.miner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A convenience implementation of FileFilter that filters out
 * all files except for those type extensions that it knows about.
 *
 * Directories are always accepted, and an empty first extension
 * accepts every file. File names are lower-cased before matching.
 *
 * Example - create a new filter that filters out all files
 * but gif and jpg image files:
 *
 *     JFileChooser chooser = new JFileChooser();
 *     FileFilter filter = new MinerExtensionFileFilter(
 *                   new String[] { "gif", "jpg", "tiff" },
 *                                   "JPEG and GIF Images");
 *     chooser.addChoosableFileFilter(filter);
 *     chooser.showOpenDialog(this);
 *
 */
public class MinerExtensionFileFilter extends FileFilter {

    String[] extList;
    String description;

    public MinerExtensionFileFilter(String ext, String descr) {
	extList = new String[] {ext};
	description = descr;
    }
    public MinerExtensionFileFilter(String[] ext, String descr) {
	extList = ext;
	description = descr;
    }

    public boolean accept(File file) {
	boolean status = true;

	// Directories always pass so the chooser can still browse into them. An empty first entry
	// accepts every file; an empty array throws here.
	status = ((file.isDirectory()) || (extList[0].equals("")));

	if (!status) {
	    // Only the file name is lowercased, so extensions must be given in lower case. Matching is
	    // a plain suffix test with no dot, so "gif" also accepts "xgif".
	    String fileName = file.getName().toLowerCase();
	    for (int i = 0; i < extList.length; i++) {
		status = status || (fileName.endsWith(extList[i]));
	    }
	}
	return status;
    }

    public String getDescription() {
	return description;
    }
    /**
     * Shows the given file chooser in a modal dialog of the
     * given width (i.e., make it wide or make it skinny).
     */
    private static int fileChooserReturnValue = JFileChooser.CANCEL_OPTION;

    /**
     * The result comes from a static field shared by all calls. Closing the window without a
     * chooser button returns CANCEL_OPTION.
     */
    public static int showWideFileChooserDialog(JFileChooser fileChooser, int width)
    {
    	String title = fileChooser.getDialogTitle();
    	if (null == title)
    	{
    		title = "Select File";
    	}
    	
    	// Set APPROVE_BUTTON_TEXT
    	if (null == fileChooser.getApproveButtonText())
    	{
    		// This is set on the chooser itself, so it stays "OK" if the same chooser is shown
    		// again.
    		fileChooser.setApproveButtonText("OK");
    	}
    	
    	// The dialog is modal, so show() below blocks until the dialog is hidden and the field is
    	// read only afterwards.
    	final JDialog fileChooserDialog = new JDialog(MinerApp.getMainFrame(), title, true);
    	
    	Container contentPane = fileChooserDialog.getContentPane();
    	contentPane.setLayout(new BorderLayout());
    	contentPane.add(fileChooser, BorderLayout.CENTER);
    	
    	final ActionListener chooserListener = new ActionListener()
    	{
            public void actionPerformed(ActionEvent ae) 
            {
                String commandString = ae.getActionCommand();
                if  (commandString.equals(JFileChooser.APPROVE_SELECTION)) 
                {
                	fileChooserReturnValue = JFileChooser.APPROVE_OPTION;
                }
                else if (commandString.equals(JFileChooser.CANCEL_SELECTION)) 
                {
                	fileChooserReturnValue = JFileChooser.CANCEL_OPTION;
                }
                else
                {
                	fileChooserReturnValue = JFileChooser.ERROR_OPTION;
                }
            	
            	if (null != fileChooserDialog)
            	{
            		fileChooserDialog.setVisible(false);
            	}
            }
    	};
    	fileChooser.addActionListener(chooserListener);
    	
		// Rescan so files created since the chooser was last shown appear.
		fileChooser.rescanCurrentDirectory();
		fileChooserDialog.pack();
		// Pack first to get the preferred height, then override only the width.
		fileChooserDialog.setSize(new Dimension(width, fileChooserDialog.getSize().height));
		
		fileChooserDialog.setLocationRelativeTo(MinerApp.getMainFrame());
		fileChooserReturnValue = JFileChooser.CANCEL_OPTION;
		fileChooserDialog.show();
		fileChooser.removeActionListener(chooserListener);
		fileChooserDialog.dispose();
    	
    	return fileChooserReturnValue;
    }    
}
