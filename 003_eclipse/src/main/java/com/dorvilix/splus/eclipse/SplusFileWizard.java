package com.dorvilix.splus.eclipse;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * Wizard for creating a new S-PLUS code file.
 * Extends the basic new file wizard to append ".ssc" to the user specified file name if no extension was given.
 */
public class SplusFileWizard extends BasicNewFileResourceWizard {

  @Override
  public boolean performFinish(){
    IWizardPage pages[] = getPages();
    // Only the first page is inspected, and only when it is the standard new-file page.
    if( pages != null && pages.length != 0 && pages[0] instanceof WizardNewFileCreationPage ){
      WizardNewFileCreationPage page = (WizardNewFileCreationPage) pages[0];
      String fileName = page.getFileName();

      // Any dot counts as an extension, so "a.b" is kept as is; "plot" becomes "plot.ssc".
      if( fileName.indexOf(".") == -1 ){
        page.setFileName(fileName + ".ssc");
      }
    }
    return super.performFinish();
  }
}
