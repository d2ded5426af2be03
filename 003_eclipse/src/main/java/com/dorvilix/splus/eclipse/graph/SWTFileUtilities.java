package com.dorvilix.splus.eclipse.graph;

import com.dorvilix.splus.SplusSystem;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class SWTFileUtilities 
{
	/**
	 * Prevent instantiation from outside of this class.
	 */
	private SWTFileUtilities() 
	{	
	}
	/**
	 * Returns true if the save may proceed. That is when no file object can be made, when the file
	 * does not exist, or when the user agrees to replace it. An existing file that cannot be
	 * written is refused after a notice.
	 */
	public static boolean confirmSaveAs(Shell shell, String filename)
	{
		boolean allowSaveOperation = true;
		
		boolean fileExists   = false;
		boolean userCanWrite = false;
	    
			
	    File file = SplusSystem.getServerFileHandler().getServerFileSystemView().createFileObject(filename);
	    if(file == null)
	    {
          return true;
	    }
			
	    fileExists = file.exists();
	    userCanWrite = file.canWrite();
			
	    // If a file with the specified name exists, warn the user to avoid accidentally
	    // overwriting something.
	    if(fileExists && userCanWrite)
		{
	       	MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO);
	       	messageBox.setMessage("File already exists:\n" + filename + "\n\nReplace existing file?");
	       	messageBox.setText("Replace File");
	       	int response = messageBox.open();
			allowSaveOperation = (response == SWT.YES);
	    }			
		// If the user can't write to the specified file, alert them and exit.
		else if(fileExists && !userCanWrite)
		{
	       	MessageBox messageBox = new MessageBox(shell, SWT.OK);
	       	messageBox.setMessage("File is not writable:\n" + filename);
	       	messageBox.setText("File Not Writable");
	       	messageBox.open();

	       	allowSaveOperation = false;
		}
		return allowSaveOperation;
	}
	
}
