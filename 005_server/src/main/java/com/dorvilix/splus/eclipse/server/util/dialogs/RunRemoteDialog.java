package com.dorvilix.splus.eclipse.server.util.dialogs;

import com.dorvilix.splus.eclipse.server.UiProperties;
import com.dorvilix.splus.eclipse.server.util.RemoteResults;
import com.dorvilix.splus.eclipse.server.util.RemoteUtils;
import com.dorvilix.splus.eclipse.server.util.SplusDialog;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This defines the dialog that runs S-PLUS on a remote machine.
 */
public class RunRemoteDialog extends SplusDialog
{
  /** This is the current workbench. */
  private IWorkbenchWindow m_window;

  /** This is the currently selected text. */
  private ISelection m_selection;

  /** This is the server location. */
  private Combo m_ip = null;

  /** This is the user name. */
  private Text m_userName = null;

  /** This is the password. */
  private Text m_password = null;

  /** This is the script to run (if explicitely provided). */
  private Text m_script = null;

  /** This is used to get the script to run (an active editor). */
  private Button m_useEditor = null;

  /** This is used to get the script to run (the active selection). */
  private Button m_useSelection = null;

  /** This is used to get the script to run (the user's input). */
  private Button m_useScript = null;

  /** This is the "Run" button. */
  private Button m_run = null;

  /** This is the "Cancel" button. */
  private Button m_cancel = null;

  /**
   * This creates a new dialog.
   *
   * @param parent    the vehicle for obtaining a Workbench shell.
   * @param window    used later to retrieve the active editor.
   * @param selection used later to retrieve the active selection.
   */
  public RunRemoteDialog(Shell parent, IWorkbenchWindow window,
    ISelection selection)
  {
    // The title and the single library name are both looked up from UiProperties keys when the
    // dialog is constructed.
    super(parent, UiProperties.getString("RunRemoteDialog.DialogTitle"),
          new String[]{
            UiProperties.getString("RunRemoteDialog.SplusServerLibrary")
          });

    // Remember the windows and selection to use...
    m_window    = window;
    // Both values are read only later: initializeContents uses them to decide which script sources
    // to offer, and getScript uses them when Run is pressed.
    m_selection = selection;
  }

  /**
   * This retrieves the IP address of the SplusserverDaemon.
   */
  public String getIP()
  {
    // An SWT.NONE combo is editable, so this may be a location the user typed rather than one from
    // the saved list.
    return(m_ip.getText());
  }

  /**
   * This retrieves the user name.
   */
  public String getUserName()
  {
    return(m_userName.getText());
  }

  /**
   * This retrieves the password.
   */
  public String getPassword()
  {
    // The password is read only from the widget; storeSettings saves the location and user name
    // but never the password.
    return(m_password.getText());
  }

  /**
   * This retrieves the script text.
   */
  public String getScript()
  {
    // This defines the script text we need...
    String result = null;

    // Check to see if the text comes from an editor...
    if (m_useEditor.getSelection())
    {
      // Yes we should get the script from an active editor...
      IEditorPart editor = m_window.getActivePage().getActiveEditor();
      // If the active editor is any other kind of editor, the result stays null.
      if (editor instanceof ITextEditor)
      {
        // Fine, this editor is a text editor...
        ITextEditor text = (ITextEditor)editor;

        // Get the document provider...
        IDocumentProvider provider = text.getDocumentProvider();

        // Get the document...
        IDocument document = provider.getDocument(editor.getEditorInput());

        // Get the input...
        result = document.get();
      }
    }
    // ...otherwise maybe the active selection...
    else if (m_useSelection.getSelection())
    {
      // Yes we should get the script from an active selection...
      if (m_selection != null && m_selection instanceof ITextSelection)
      {
        // Get the selection...
        ITextSelection selection = (ITextSelection)m_selection;

        // Get the text...
        result = selection.getText();
      }
    }

    // ...otherwise just use what the user entered...
    else
      // Get the user-entered script text...
      result = m_script.getText();

    // Return the text...
    return(result);
  }

  /**
   * This retrieves the asynchronous setting.
   */
  public boolean getAsync()
  {
    // This implementation always runs asynchronously...
    return(true);
  }

  /**
   * This method defines the contents of the dialog box.
   *
   * @param parent the parent to use to create the contents.
   */
  @Override
  protected void createContents(Shell parent)
  {
    // Define the grid data for our top widgets...
    GridData gridTop = new GridData(GridData.FILL_HORIZONTAL);

    // Define the grid data for our bottom widgets...
    GridData gridBottom = new GridData(GridData.FILL_HORIZONTAL);

    // Define the grid data for our bottom widgets...
    GridData gridBottomList = new GridData(GridData.FILL_BOTH);

    // Define our top controls...
    Composite top = new Composite(parent, SWT.NONE);
    top.setLayoutData(gridTop);
    // Two columns, so each label and its field share one row.
    top.setLayout(new GridLayout(2, false));

    // The IP address...
    (new Label(top, SWT.NONE)).setText(
      UiProperties.getString("RunRemoteDialog.ServerLocation"));
    // The list part is filled from the saved locations in initializeContents and saved again by
    // storeSettings when Run is pressed.
    m_ip                 = new Combo(top, SWT.NONE);
    m_ip.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // The user name...
    (new Label(top, SWT.NONE)).setText(
      UiProperties.getString("RunRemoteDialog.UserName"));
    m_userName           = new Text(top, SWT.BORDER);
    m_userName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // The password...
    (new Label(top, SWT.NONE)).setText(
      UiProperties.getString("RunRemoteDialog.Password"));
    // SWT.PASSWORD masks the typed characters.
    m_password           = new Text(top, SWT.BORDER | SWT.PASSWORD);
    m_password.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Define our bottom controls...
    Composite bottom = new Composite(parent, SWT.NONE);
    bottom.setLayoutData(gridBottomList);
    // One column, so the radio buttons and the script box stack vertically.
    bottom.setLayout(new GridLayout(1, false));

    // Use the active script...
    m_useEditor = new Button(bottom, SWT.RADIO);
    // The three radio buttons share the bottom composite, so SWT lets at most one of them be
    // selected at a time.
    m_useEditor.setText(UiProperties.getString("RunRemoteDialog.ActiveScript"));
    m_useEditor.setLayoutData(gridBottom);

    // Use the active selection...
    m_useSelection = new Button(bottom, SWT.RADIO);
    m_useSelection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    m_useSelection.setText(
      UiProperties.getString("RunRemoteDialog.SelectedText"));

    // Explicitely provide a script...
    m_useScript = new Button(bottom, SWT.RADIO);
    m_useScript.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    m_useScript.setText(UiProperties.getString("RunRemoteDialog.Script"));
    // The script box follows the "Script" radio in the same column and is enabled only while that
    // radio is selected.
    m_script = new Text(bottom, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL |
                                SWT.H_SCROLL);

    // Indent and grab all available space for the script section...
    GridData scriptSection = new GridData(GridData.FILL_BOTH);
    // The 20-pixel indent places the script box visually under the radio button it belongs to.
    scriptSection.horizontalIndent = 20;
    m_script.setLayoutData(scriptSection);

    // Add state listener to the radio buttons...
    Listener buttonListener = new Listener()
    {
      public void handleEvent(Event event)
      {
        // Any radio change recomputes whether the script box and the Run button are enabled.
        updateDialogState();
      }
    };
    m_useEditor.addListener(SWT.Selection, buttonListener);
    m_useSelection.addListener(SWT.Selection, buttonListener);
    m_useScript.addListener(SWT.Selection, buttonListener);
  }

  /**
   * This method defines the buttons in the dialog box.
   *
   * @param parent the parent to use to create the buttons.
   */
  @Override
  protected void createButtons(Shell parent)
  {
    // Define the button bar's look and feel...
    Composite buttonBar = new Composite(parent, SWT.NONE);
    // HORIZONTAL_ALIGN_END keeps the button bar at the right edge instead of stretching it across
    // the dialog.
    buttonBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    FillLayout buttonBarLayout = new FillLayout(SWT.HORIZONTAL);
    buttonBar.setLayout(buttonBarLayout);
    // FillLayout reads these fields when it lays out, so setting them after setLayout still takes
    // effect.
    buttonBarLayout.marginWidth  = 2;
    buttonBarLayout.marginHeight = 5;
    buttonBarLayout.spacing      = 5;

    // The "Run" button...
    m_run = new Button(buttonBar, SWT.NONE);
    m_run.setText(UiProperties.getString("RunRemoteDialog.Run"));

    // The "Cancel" button...
    m_cancel = new Button(buttonBar, SWT.NONE);
    m_cancel.setText(UiProperties.getString("RunRemoteDialog.Cancel"));

    // Cache the parent...
    final Shell dialog = parent;

    // Add behavior to the "Run" button...
    m_run.addListener(SWT.Selection, new Listener()
    {
      // The settings and the script are read from the widgets before close(), because the widgets
      // are disposed once the shell closes.
      public void handleEvent(Event e)
      {
        // Store the settings for future use...
        storeSettings();

        // Run the remote script...
        runRemotely(getIP(), getUserName(), getPassword(), getScript(),
                    getAsync());

        // Close the current dialog...
        dialog.close();
      }
    });

    // Add behavior to the "Cancel" button...
    m_cancel.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event e)
      {
        // Close the current dialog...
        dialog.close();
      }
    });
  }

  /**
   * This runs the S-PLUS command.
   *
   * @param server   the location of the SplusserverDaemon.
   * @param username the user on the server.
   * @param password the password to use on the server.
   * @param code     the S-PLUS code to run.
   * @param async    indicates whether or not the job is asynchronous.
   */
  private void runRemotely(String server, String username, String password,
                           String code,   boolean async)
  {
    // Define the S-PLUS generated code we wrap around the user's code...
    String wrappedCode = UiProperties.getString("RunRemoteDialog.AutoGeneratedCode_Line1") +
                         UiProperties.getString("RunRemoteDialog.AutoGeneratedCode_Line2") +
                         UiProperties.getString("RunRemoteDialog.AutoGeneratedCode_Line3") +
                         UiProperties.getString("RunRemoteDialog.AutoGeneratedCode_Line4") +
                         UiProperties.getString("RunRemoteDialog.AutoGeneratedCode_Line5") +
                         UiProperties.getString("RunRemoteDialog.AutoGeneratedCode_Line6") +
                         UiProperties.getString("RunRemoteDialog.AutoGeneratedCode_Line7") +
                         UiProperties.getString("RunRemoteDialog.AutoGeneratedCode_LastLine") +
                         code;

    // Run the code...
    RemoteResults result =
      RemoteUtils.runRemotely(server, username, password, wrappedCode, async, this);

    // No job: the error was already shown by this dialog's handler...
    if (result == null)
      return;

    // Just print the output...
    String content = null;

    // Is the job asynchronous...
    if (async)
      // Yes, just report it...
      content = result.constructInput(wrappedCode);
    else
    {
      // Otherwise, just report the output...
      content = result.constructOutput();
    }

    // Send the output to the S-PLUS Output window...
    RemoteUtils.sendOutputToWorkbench(content);
  }

  /**
   * This method stores the current settings for future use.
   */
  private void storeSettings()
  {
    // Save the server locations...
    RemoteUtils.saveServerLocations(m_ip);

    // Save the user id (not the password)...
    RemoteUtils.saveUserName(m_userName);
  }

  /**
   * This method retrieves previously saved settings.
   */
  @Override
  protected void initializeContents()
  {
    // Restore the server locations...
    RemoteUtils.loadServerLocations(m_ip);

    // Restore the user ID...
    RemoteUtils.loadUserName(m_userName);

    // Assume the user made no active selection...
    boolean selection = false;

    // Is there a selection...
    if (m_selection != null)
      // Yes...
      if (m_selection instanceof ITextSelection)
      {
        // A text selection counts only when its text is non-null and non-empty; any other kind of
        // selection leaves the option disabled.
        String sel = ((ITextSelection) m_selection).getText();
        selection = (sel != null && sel.length() != 0);
      }
      else
        // No...
        selection = false;


    // Assume the user has no active text editors open...
    boolean editor = false;

    // Is there an active editor...
    if (m_window != null)
    {
      // Yes, so check its contents...
      IWorkbenchPage[] pages = m_window.getPages();
      // The loop stops at the first page that has an active text editor; a null page array counts
      // as no editor.
      for (int i = 0; !editor && pages != null && i < pages.length; i++)
        if (pages[i].getActiveEditor() instanceof ITextEditor)
          editor = true;
    }

    // Enable the buttons accordingly...
    m_useEditor.setEnabled(editor);
    // A disabled source cannot be chosen. The default below prefers the editor, then the
    // selection, and otherwise the typed script, which is always enabled.
    m_useSelection.setEnabled(selection);

    // Make a default selection...
    if (editor)
      m_useEditor.setSelection(true);
    else if (selection)
      m_useSelection.setSelection(true);
    else
      m_useScript.setSelection(true);

    // Update the dialog's state...
    updateDialogState();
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
    m_ip.addListener(SWT.Modify, listener);
    m_userName.addListener(SWT.Modify, listener);
    m_password.addListener(SWT.Modify, listener);
    m_script.addListener(SWT.Modify, listener);
    // Radio buttons report changes through Selection rather than Modify, so both event types are
    // needed to recompute the state.
    m_useEditor.addListener(SWT.Selection, listener);
    m_useSelection.addListener(SWT.Selection, listener);
    m_useScript.addListener(SWT.Selection, listener);
  }

  /**
   * This method looks at the contents of the UI and determines
   * whether or not enough information has been entered to enable
   * the "Run" button.
   */
  @Override
  protected void updateDialogState()
  {
    // Is the user going to use what's in the text box...
    boolean useText = m_useScript.getSelection();

    // Enable/disable the text box accordingly...
    m_script.setEnabled(useText);

    // If the input contains text, enable the "Run" button...
    boolean enable = true;
    // Run requires a non-empty server location.
    enable = enable && (m_ip.getText().length() != 0);
    enable = enable && (true);
    enable = enable && (true);
    // Text is required only when the typed-script source is chosen. The editor and selection
    // sources were checked for content when the dialog was initialized.
    enable = enable && (!useText || m_script.getText().length() != 0);

    // Set the "Run" button's state accordingly...
    m_run.setEnabled(enable);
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
    return(m_ip.isFocusControl()      ||
           m_userName.isFocusControl() ||
           m_password.isFocusControl() ||
           m_script.isFocusControl()  ||
           m_useEditor.isFocusControl() ||
           m_useSelection.isFocusControl() ||
           m_useScript.isFocusControl() ||
           m_run.isFocusControl() ||
           m_cancel.isFocusControl());
  }

  /**
   * This method opens a dialog window and gets the user input.
   */
  public void open()
  {
    // Nothing is returned here; the Run handler itself starts the remote job and closes the
    // dialog.
    doVoidOpen();
  }
}
