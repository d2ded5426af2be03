package com.dorvilix.splus.eclipse.server.util.dialogs;

import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.server.UiProperties;
import com.dorvilix.splus.eclipse.server.util.RemoteUtils;
import com.dorvilix.splus.eclipse.server.util.SplusDialog;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This defines the dialog that transfers files from a remote server.
 */
class TransferFilesDialog extends SplusDialog
{
  /**
   * Static, so the title is looked up once when the class is initialized, not once per dialog.
   */
  private static String TRANSFER_DIALOG_TITLE =
    UiProperties.getString("TransferFilesDialog.DialogTitle");
  
  /**
   * Key for the remembered download directory. The OK handler writes it and initializeContents
   * reads it back.
   */
  private static String DOWNLOAD_DIR =
    "com.dorvilix.splus.eclipse.server.download.dir";
  
  /** This is the server location. */
  private String m_server = null;

  /** This is the user name. */
  private String m_username = null;

  /** This is the password. */
  private String m_password = null;

  /** This is the directory containing the results. */
  private String m_resultsDir = null;

  /** This is the "OK" button. */
  private Button m_ok = null;

  /** This is the "Cancel" button. */
  private Button m_cancel = null;

  /** This is the "Browse" button. */
  private Button m_browse = null;

  /** This is the "Clear All" button. */
  private Button m_clearAll = null;

  /** This is the "Select All" button. */
  private Button m_selectAll = null;

  /** This is the user-identified directory. */
  private Text m_downloadDirectory = null;

  /** This is the list of files. */
  private Table m_fileList = null;
  
  /** This indicates whether or not this dialog was cancelled. */
  private boolean m_didCancel;

  /**
   * This creates a new dialog.
   *
   * @param shell      the parent shell.
   * @param server     the location of the SplusserverDaemon.
   * @param username   the SplusserverDaemon user name.
   * @param password   the password to the SplusserverDaemon.
   * @param resultsDir the directory whose files we want to transfer.
   */
  public TransferFilesDialog(Shell shell, String server, String username,
                             String password, String resultsDir)
  {
    super(shell, TRANSFER_DIALOG_TITLE, new String[]{
                         UiProperties.getString("TransferFilesDialog.SplusServerLibrary")
                        });

    // Remember the server settings and the results directory...
    m_server      = server;
    m_username    = username;
    m_password    = password;
    // The results directory is a remote path; file paths are built by appending '/' and a file
    // name to it.
    m_resultsDir  = resultsDir;
    // This starts as true, so Cancel or closing the window reports a cancel. Only a successful OK,
    // or an empty file list in doDialogOpen, clears it.
    m_didCancel   = true;
  }

  /**
   * This method opens the current dialog box.
   */
  public void open()
  {
    doVoidOpen();
  }
  
  /**
   * This method returns the initial width of the window.
   * 
   * @return the initial width of the dialog.
   */
  @Override
  protected int getInitialWidth()
  {
    return(400);
  }
  
  /**
   * This method returns the initial height of the window.
   * 
   * @return the initial height of the dialog.
   */
  @Override
  protected int getInitialHeight()
  {
    return(250);
  }

  /**
   * This method is used to determine which control has the last focus.
   *
   * @return true if any of the dialog's controls has focus.
   */
  @Override
  protected boolean hasFocus()
  {
    // If any of these controls have the focus, just return true...
    return(m_ok.isFocusControl() || m_cancel.isFocusControl() ||
           m_browse.isFocusControl() ||
           m_downloadDirectory.isFocusControl() ||
           m_fileList.isFocusControl() ||
           m_clearAll.isFocusControl() || m_selectAll.isFocusControl());
  }

  /**
   * This method defines the buttons of the dialog box.
   *
   * @param parent the parent to use to create the buttons.
   */
  @Override
  protected void createButtons(Shell parent)
  {
    // Define the button bar's look and feel...
    Composite buttonBar = new Composite(parent, SWT.NONE);
    buttonBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    FillLayout buttonBarLayout = new FillLayout(SWT.HORIZONTAL);
    buttonBar.setLayout(buttonBarLayout);
    // FillLayout reads these fields when it lays out, so setting them after setLayout still takes
    // effect.
    buttonBarLayout.marginWidth  = 2;
    buttonBarLayout.marginHeight = 5;
    buttonBarLayout.spacing      = 5;

    // The "OK" button...
    m_ok = new Button(buttonBar, SWT.NONE);
    m_ok.setText(UiProperties.getString("TransferFilesDialog.OK"));

    // The "Cancel" button...
    m_cancel = new Button(buttonBar, SWT.NONE);
    m_cancel.setText(UiProperties.getString("TransferFilesDialog.Cacncel"));

    // Cache the shell...
    final Shell shell = parent;

    // Add behavior to the "OK" button...
    m_ok.addListener(SWT.Selection, new Listener()
    {
      // The directory is remembered before the transfer, so it is kept even if the transfer fails.
      // On failure the handler returns early, the dialog stays open and the cancel flag stays
      // true.
      public void handleEvent(Event e)
      {
        // Store the setting for future use...
        RemoteUtils.setDialogSetting(DOWNLOAD_DIR,
                                     m_downloadDirectory.getText());

        // Transfer the selected files...
        if (!transferSelectedFiles())
          // Cannot transfer, so cancel...
          return;

        // Read in an SPJ file (if possible)...
        File[] files = getLocalTempSpjFiles();

        // Open the file(s)...
        for (int i = 0; files != null && i < files.length; i++)
          SplusEditorPlugin.getDefault().displaySWTCanvas(files[i]);

        // Make sure we don't cancel...
        m_didCancel = false;

        // Close the current dialog...
        shell.close();        
      }
    });

    // Add behavior to the "Cancel" button...
    m_cancel.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event e)
      {
        // Close the current dialog...
        shell.close();
      }
    });
  }

  /**
   * This method defines the contents of the dialog box.
   *
   * @param parent the parent to use to create the contents.
   */
  @Override
  protected void createContents(Shell parent)
  {
    // Create our main component...
    Composite main = new Composite(parent, SWT.NONE);
    main.setLayoutData(new GridData(GridData.FILL_BOTH));
    // Four columns. First row: label, filler, Select All, Clear All. Then the table spans all
    // four. Last row: label, a text box spanning two columns, and Browse.
    main.setLayout(new GridLayout(4, false));

    // Add the label...
    Label serverFilesLabel = new Label(main, SWT.NONE);
    serverFilesLabel.setText(
      UiProperties.getString("TransferFilesDialog.ServerFiles"));

    // Throw in a space...
    new Label(main, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Define the "Select All" button...
    m_selectAll = new Button(main, SWT.NONE);
    m_selectAll.setText(
      UiProperties.getString("TransferFilesDialog.SelectAll"));

    // Define the "Clear All" button...
    m_clearAll = new Button(main, SWT.NONE);
    m_clearAll.setText(UiProperties.getString("TransferFilesDialog.ClearAll"));

    // Add behavior to the buttons...
    m_selectAll.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event e)
      {
        // Universally check all of the files...
        universallyCheckFiles(true);
      }
    });
    m_clearAll.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event e)
      {
        // Universally uncheck all of the files...
        universallyCheckFiles(false);
      }
    });

    // Create the list of files...
    m_fileList = new Table(main, SWT.BORDER | SWT.CHECK | SWT.MULTI);
    GridData listData = new GridData(GridData.FILL_BOTH);
    // Spanning all four columns gives the table the full width.
    listData.horizontalSpan = 4;
    m_fileList.setLayoutData(listData);

    // Define the "Download Directory:" line...
    Label directoryLabel = new Label(main, SWT.NONE);
    directoryLabel.setText(
      UiProperties.getString("TransferFilesDialog.DownloadDirectory"));

    // Create the text box...
    m_downloadDirectory = new Text(main, SWT.BORDER);
    GridData gridText = new GridData(GridData.FILL_HORIZONTAL);
    // Label (1) + text box (2) + Browse (1) fills the four columns.
    gridText.horizontalSpan = 2;
    m_downloadDirectory.setLayoutData(gridText);

    // Create the "Browse" button...
    m_browse = new Button(main, SWT.NONE);
    m_browse.setText(UiProperties.getString("TransferFilesDialog.Browse"));

    // Add behavior to the "Browse" button...
    m_browse.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event e)
      {
        // Open a file selection dialog...
        DirectoryDialog d = new DirectoryDialog(m_browse.getShell());
        // The directory dialog returns null when the user cancels, and the current text is then
        // kept.
        String filename = d.open();

        // Did we get a file name back...
        if (filename != null)
          // Yes, so cache it in our text box...
          m_downloadDirectory.setText(filename);
      }
    });
  }

  /**
   * We add listeners to all editable controls in the dialog.
   *
   * @param listener the listener to add.
   */
  @Override
  protected void addDialogStateListener(Listener listener)
  {
    // Add a listener to each object...
    m_fileList.addListener(SWT.Modify, listener);
    m_downloadDirectory.addListener(SWT.Modify, listener);
  }

  /**
   * This method looks at the contents of the UI and determines
   * whether or not enough information has been entered to enable
   * the "OK" button.
   */
  @Override
  protected void updateDialogState()
  {
    // Disable the "OK" button only if the user has selected at least one
    // file but entered no download directory...
    boolean oneSelected = (m_fileList.getSelectionCount() != 0);
    // This tests highlighted rows, not checkboxes. With no row highlighted, OK stays enabled even
    // when the directory is empty; with one or more highlighted, a directory is required.
    boolean hasDirectory = (m_downloadDirectory.getText().length() != 0);

    // Set the "OK" button's state accordingly...
    m_ok.setEnabled((oneSelected && hasDirectory) || !oneSelected);
  }

  /**
   * This method retrieves previously saved settings.
   */
  @Override
  protected void initializeContents()
  {
    // Fill in the download directory... 
    String download = RemoteUtils.getDialogSetting(DOWNLOAD_DIR);

    // Default to the empty string if we have no download directory...
    if (download == null)
      download = "";

    // Fill in the download directory widget...
    m_downloadDirectory.setText(download);

    // If listing the remote folder throws, the table stays empty, and doDialogOpen then skips
    // showing the dialog.
    try
    {
      // Get the normal files in the directory...
      String[] files = RemoteUtils.getFolderContents(m_server, m_username,
                                                     m_password, m_resultsDir,
                                                     this);

      // Put them in the list...
      for (int i = 0; i < files.length; i++)
      {
        // Create the item...
        TableItem item = new TableItem(m_fileList, SWT.CHECK);
        // Every file starts checked, so pressing OK straight away downloads all of them.
        item.setText(files[i]);

        // Mark it as checked...
        item.setChecked(true);
      }
    }
    catch (SplusBadDataException ex)
    {
      // Indicate the exception...
      handleException(ex,
         UiProperties.getString("TransferFilesDialog.SplusError"), true);
    }
  }
  
  /**
   * This method performs additional steps before it can open a dialog.  We
   * first check to see if there are any files available to transfer.  If not,
   * this method doesn't bother to open the dialog.
   */
  @Override
  protected void doDialogOpen()
  {
    // Is there anything to select...
    if (m_fileList.getItemCount() != 0)
      // Yes, so continue...
      super.doDialogOpen();
    else
      // No, so don't open the dialog and don't report a cancel...
      m_didCancel = false;
  }

  /**
   * This method checks and unchecks all of the files.
   *
   * @param value true means we should check all files, false means uncheck.
   */
  private void universallyCheckFiles(boolean value)
  {
    // Check or uncheck all of the files...
    for (int i = 0; i < m_fileList.getItemCount(); i++)
    {
      // Retrieve the current item...
      TableItem item = m_fileList.getItem(i);

      // Update the checkbox...
      item.setChecked(value);
    }
  }

  /**
   * This indicates whether or not this dialog cancelled the current
   * operation.
   *
   * @return true if this dialog cancelled, false otherwise.
   */
  public boolean getCancel()
  {
    // Return whether or not this dialog cancelled...
    return(m_didCancel);
  }

  /**
   * This method transfers the selected files from the remote directory
   * to the local directory specified by the user.
   *
   * @return true means the selected files were processed, false means
   *              the download directory could not be resolved.
   */
  public boolean transferSelectedFiles()
  {
    // Assume the transfer fails...
    boolean allTransferred = false;

    // Only an IOException, such as an unresolvable download directory, makes this return false.
    // Per-file refusals and download failures are reported, and the method still returns true.
    try
    {
      // Get the local directory...
      File localDirectory = new File(m_downloadDirectory.getText());
      // The canonical path resolves "." and ".." segments, so every local target below is built
      // from the same absolute base.
      String local = localDirectory.getCanonicalPath();

      // Transfer all of the selected files...
      for (int i = 0; i < m_fileList.getItemCount(); i++)
      {
        // Retreive the current item...
        TableItem item = m_fileList.getItem(i);

        // Is this item selected...
        if (item.getChecked())
        {
           // Yes, so get the file...
           String file = item.getText();

           // Create the remote file... 
           String remote = m_resultsDir + '/' + file;

           // Create the local file... 
           String localFile = local + '/' + file;

           // The local file has to stay within the download directory...
           if (!isWithinDirectory(local, file))
           {
             // A name that would resolve outside the download directory is reported with the same
             // message as a failed download and is not fetched.
             MessageDialog.openError(getParent(), 
               UiProperties.getString("TransferFilesDialog.TransferError"),
               UiProperties.getString("TransferFilesDialog.UnableToDownload") + 
               remote + 
               UiProperties.getString("TransferFilesDialog.To") + 
               localFile + 
               UiProperties.getString("TransferFilesDialog.Period"));
             // Only that file is skipped; the remaining checked files are still processed.
             continue;
           }

           // Try transferring the file...
           try
           {
             // Try to download the file...
             boolean succeeded =
               RemoteUtils.downloadFile(m_server, m_username, m_password,
                                        remote, localFile, this);
  
             // Did we succeeed...
             if (!succeeded)
               MessageDialog.openError(getParent(), 
                 UiProperties.getString("TransferFilesDialog.TransferError"),
                 UiProperties.getString("TransferFilesDialog.UnableToDownload") + 
                 remote + 
                 UiProperties.getString("TransferFilesDialog.To") + 
                 localFile + 
                 UiProperties.getString("TransferFilesDialog.Period"));
           }
           catch (SplusBadDataException ex)
           {
             // Indicate the exception...
             handleException(ex,
                UiProperties.getString("TransferFilesDialog.SplusError"),
                true);
           }
        }
      }

      // All selected files were processed...
      allTransferred = true;
    }
    catch (IOException ex)
    {
      // Handle the exception...
      handleException(ex,
         UiProperties.getString("TransferFilesDialog.BadDownloadDirectory"),
         true);
    }
    
    // Return whether or not we transferred the files...
    return(allTransferred);
  }

  /**
   * This method gets the local temporary SPJ file(s).
   *
   * @return the files containing the canvases.  Null is returned if an I/O
   *         error occurs before the files could be allocated.
   */
  public File[] getLocalTempSpjFiles()
  {
    // Assume we don't have the file...
    File[] localSpjFiles = null;
    // An IOException thrown before allocation returns null. Thrown after allocation, it returns
    // the array as filled so far, and any later slots stay null.
    try
    {
      // Count how many files we have...
      int numFiles = 0;
      // The first pass only counts, to size the array; it must use the same test as the second
      // pass so the index never exceeds the size. Example: three names with two matching give
      // length 2, filled at indices 0 and 1.
      for (int i = 0; i < m_fileList.getItemCount(); i++)
      {
        // Get the item's name...
        String file = m_fileList.getItem(i).getText();
  
        // Is it an SPJ file...
        if (file.toLowerCase().endsWith(
          UiProperties.getString("TransferFilesDialog.SpjFileExtension")))
          // Yes...
          numFiles++;
      }

      // Allocate enough space for all of the sub-file...
      localSpjFiles = new File[numFiles];

      // Create an index into the return array...
      int index = 0;

      // Iterate all of the remote files...
      for (int i = 0; i < m_fileList.getItemCount(); i++)
      {
        // Get the current item...
        TableItem item = m_fileList.getItem(i);

        // Get the item's name...
        String file = item.getText();

        // Is it an SPJ file...
        if (file.toLowerCase().endsWith(
          UiProperties.getString("TransferFilesDialog.SpjFileExtension")))
        {
          // Assume we don't have a local copy of this file...
          boolean download = true;

          // Does it exist on the local system...
          if (item.getChecked() &&
              isWithinDirectory(m_downloadDirectory.getText(), file))
          {
            // Yes, so it doesn't have to be downloaded...  However, we do
            // have to build a reference to the local file...
            download = false;
  
            // Retrieve the local canonical path...
            File localDirectory = new File(m_downloadDirectory.getText());
            // A checked file that passes the containment check was already downloaded by
            // transferSelectedFiles, so the existing local copy is referenced. Unchecked or
            // rejected files are fetched into a temporary file instead.
            String local = localDirectory.getCanonicalPath();
            
            // Create a file pointing to it...
            localSpjFiles[index] = new File(local + '/' + file);
          }
          else
          {
            // Otherwise, we have to download the file to a temporary place so
            // we can read it in...

            // Create the canvas file...
            localSpjFiles[index] = File.createTempFile(
              UiProperties.getString("TransferFilesDialog.TempSpjFilePrefix"),
              UiProperties.getString("TransferFilesDialog.SpjFileEnding"));

            // Make sure it gets cleaned up...
            localSpjFiles[index].deleteOnExit();
          }

          // Do we download the SPJ file...
          if (download)
          {
            // Yes, so create the local file...
            String localFile = localSpjFiles[index].getCanonicalPath();
  
            // Create the remote file...
            String remoteFile = m_resultsDir + '/' + file;

            // A failed download still leaves the temporary File in its slot, so the array length
            // always equals the count from the first pass.
            try
            {
              // Try to download the file...
              boolean succeeded = 
                RemoteUtils.downloadFile(m_server, m_username,
                                         m_password, remoteFile, localFile,
                                         this);

              // Did we succeeed...
              if (!succeeded)
                MessageDialog.openError(getParent(),
                  UiProperties.getString("TransferFilesDialog.TransferError"),
                  UiProperties.getString("TransferFilesDialog.UnableToDownload") +
                  remoteFile +
                  UiProperties.getString("TransferFilesDialog.To") +
                  localFile +
                  UiProperties.getString("TransferFilesDialog.Period"));
            }
            catch (SplusBadDataException ex)
            {
              // Indicate the exception...
              handleException(ex,
                 UiProperties.getString("TransferFilesDialog.SplusError"), true);
            } 
          }

          // Increment our temporary index...
          index++;
        }
      }
    }
    catch (IOException ex)
    {
      // Handle the exception...
      handleException(ex, 
         UiProperties.getString("TransferFilesDialog.BadDownloadDirectory"),
         true);      
    }

    // Return the files...
    return(localSpjFiles);
  }

  /**
   * This method determines whether a file name resolves to a location
   * inside the given directory.
   *
   * @param directory the local directory.
   * @param file      the file name relative to the directory.
   * @return true if the file lies within the directory.
   */
  private static boolean isWithinDirectory(String directory, String file)
    throws IOException
  {
    // Canonicalizing both paths resolves ".." and "." segments before comparing. For example, base
    // /d with the name ../x gives /x, which is outside /d.
    String base = new File(directory).getCanonicalPath();
    String path = new File(base, file).getCanonicalPath();
    // The trailing separator stops a sibling that shares the prefix from matching: /d/ does not
    // prefix /dx/f. If the base already ends with a separator, as a root directory does, no second
    // one is added.
    String prefix = base.endsWith(File.separator) ? base
                                                   : base + File.separator;
    // When the name resolves to the directory itself, such as ".", the result is false, because
    // the path lacks the trailing separator.
    return(path.startsWith(prefix));
  }
}
