package com.dorvilix.splus.eclipse.graph;

import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.client.ServerFile;
import com.dorvilix.splus.graph.CanvasTabbedPane;
import com.dorvilix.splus.graph.ExportGraphCommand;

import java.awt.Frame;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SWTExportGraphCommand extends ExportGraphCommand 
{
	public SWTExportGraphCommand(Frame parent, CanvasTabbedPane tabbedPane, Shell shell)
	{
		super(parent, tabbedPane);
		
		m_shell = shell;
	}

	Shell m_shell = null;

  SWTExportGraphDialog m_dlg = null;
  
	protected boolean showExportGraphDialog()
	{
		return doExportGraphDialog();
  }
	
	protected boolean confirmSaveAs(String imageFilename)
	{
    return SWTFileUtilities.confirmSaveAs(m_shell, imageFilename);
	}
	
  protected void handleError(String strTitle, String strMessage)
	{
		MessageDialog.openError(m_shell, strTitle, strMessage);
	}

	/**
	 * Shows the Export Graph dialog and prompts the user for the filename and type.
	 * Returns true if successful
	 */
  private boolean doExportGraphDialog()
  {
  	boolean completed = false;
  	String defaultFilename = null;
    int previousImageIndex = -1;
    
    // Each pass reopens the file dialog with the last path and filter. It ends when the options
    // dialog is confirmed or the file dialog is cancelled.
    while(!completed)
    {
      FileDialog dlg = new FileDialog(m_shell, SWT.SAVE);
  		// One filter per image type, from the first to the last. The type of the filter the user
  		// picks is passed to OptionsDialog.
  		int numFilters = getLastImageType() - getFirstImageType() + 1;
      String[] filters = new String[numFilters];
      String[] names = new String[numFilters];     
      for(int i = getFirstImageType(); i <= getLastImageType(); ++i)
      {
        filters[i - getFirstImageType()] = "*." + ExportGraphCommand.getImageTypeString(i).toLowerCase();
        names[i - getFirstImageType()] = ExportGraphCommand.getImageTypeDescription(i);
      }  
      dlg.setFilterExtensions(filters);
      dlg.setFilterNames(names);
      
      // restore the default file path and image type
      if (defaultFilename != null)
      	dlg.setFileName(defaultFilename);
      
      if (previousImageIndex != -1)
      	dlg.setFilterIndex(previousImageIndex);
      
      defaultFilename = dlg.open();
      previousImageIndex = dlg.getFilterIndex();
      
      // The user hit the Cancel button in the first filedialog.
      if (defaultFilename == null)
      {
      	completed = false;
      	break;
      }
      
      // The filename and working directory are stored before the options dialog opens. They stay
      // set even if that dialog is cancelled.
      String imageFilename = ServerFile.convertServerFilePath(defaultFilename);
      setImageFilename(imageFilename);
    	SplusSystem.setCwd(defaultFilename); 

      
      SWTExportGraphDialog.OptionsDialog optionsDlg
    	= new SWTExportGraphDialog.OptionsDialog(m_shell, this, getFirstImageType() + dlg.getFilterIndex());
      optionsDlg.open();

      // Exit the loop if the options dialog wasn't cancelled, otherwise let the user
      // re-select the filepath and get this dialog again.
      if (!optionsDlg.wasCancelled())
        completed = true;
    }
      
    // False only when the file dialog was cancelled.
    return completed;
  }
}
