package com.dorvilix.splus.eclipse.server.util;

import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.graph.DefaultDialog;
import com.dorvilix.splus.eclipse.server.UiProperties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog class for all of the dialogs that handle interactions with the S-PLUS® Server.
 *
 */
public abstract class SplusDialog extends Dialog implements SplusErrorWarningHandler {
    
    private Shell m_shell             = null;
    private String[] m_libraryList    = null;

    /**
     * Shared listener handed to subclasses by setupDialogView; every event it receives reruns
     * updateDialogState, so control enablement follows the fields.
     */
    private Listener m_stateChangeListener = new Listener() {

        public void handleEvent(Event event) {
            updateDialogState();
        }
        
    };

    /**
     * Constructs a new dialog.
     * @param shell The parent shell.
     * @param title The dialog title.
     * @param libraryList the list of libraries required by this dialog.
     */
    public SplusDialog(Shell shell, String title, String[] libraryList) {
        // Application modal blocks input to the application's other windows while open; SHELL_TRIM
        // adds a title bar, a close box and resizing.
        super(shell, SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);
        this.setText(title);
        // Kept as passed. initializeLibraryList reads its length whenever the connection is a
        // DefaultConnection, so it must be non-null then. An empty array loads nothing and counts
        // as success.
        m_libraryList = libraryList;
    }

    /**
     * Gets the initial width for this dialog.
     * @return The initial width in pixels.
     */
    protected int getInitialWidth() {
        return 400;
    }

    /**
     * Gets the initial height for this dialog.
     * @return The initial height in pixels.
     */
    protected int getInitialHeight() {
        return 450;
    }

    /**
     * Notification that the dialog should check for a control with focus.
     * @return True if a control currently has focus; false otherwise.
     */
    protected boolean hasFocus() {
        // The base returns false, so doDialogOpen pulls focus back to the shell at every idle
        // wakeup. Subclasses return true when one of their own controls already has focus.
        return false;
    }

    /**
     * Creates the contents of the dialog.
     * @param shell The shell of the dialog to fill with data.
     */
    protected abstract void createContents(final Shell shell);

    /**
     * Creates the buttons of the dialog.
     * @param shell The shell of the dialog to add the buttons to.
     */
    protected abstract void createButtons(final Shell shell);

    /**
     * Initializes anything that was postponed until the user is done examining the library
     * list and ready to begin working with the dialog.
     */
    protected abstract void initializeContents();

    /**
     * Initializes the library list and loads any necessary S-PLUS® libraries.
     * @return True if all of the libraries were initialized; false otherwise.
     */
    protected boolean initializeLibraryList() {
        // Libraries load only over a DefaultConnection. Any other connection skips loading, and
        // the method returns true.
        NoConnection connection = SplusEditorPlugin.getDefault().getConnection();
        boolean allOk = true;

        if (connection instanceof DefaultConnection) {
            // Get the connection object to use.
            DefaultConnection dataConnection
                = (DefaultConnection) connection;

            // Load each library the dialog requires.
            for (int i = 0; allOk && i < m_libraryList.length; i++) {
                // Each query is the library-call prefix, the library name and the suffix joined
                // together. Only an error clears allOk, and the loop condition then stops before
                // the next library. A warning shows a dialog but loading goes on.
                SplusDataResult result 
                    = dataConnection.processDataQuery(UiProperties.getString(
                            "SplusDialog.SplusFunction_Library_Call")
                            + m_libraryList[i]
                            + UiProperties.getString(
                            "SplusDialog.SplusFunction_Library_Suffix"));
                if (handleSplusDataResultIssues(
                        result, 
                        UiProperties.getString(
                        "SplusDialog.SplusLibraryErrorWarningPrefix"))) {
                    allOk = false;
                }
            }
        }

        return allOk;
    }

    /**
     * Part of the SplusErrorWarningHandler interface.  
     * 
     * @see com.dorvilix.splus.eclipse.server.util.SplusErrorWarningHandler#handleSplusError(com.dorvilix.splus.SplusDataResult)
     */
    public void handleSplusError(SplusDataResult result) {
        // Errors and warnings share one handler and one prefix. handleSplusDataResultIssues picks
        // the dialog from the result itself, so a result with both shows only the error.
        handleSplusDataResultIssues(
            result, 
            UiProperties.getString(
                    "SplusDialog.SplusGeneralErrorWarningPrefix"));
    }

    /**
     * Part of the SplusErrorWarningHandler interface.  
     * 
     * @see com.dorvilix.splus.eclipse.server.util.SplusErrorWarningHandler#handleSplusWarnings(com.dorvilix.splus.SplusDataResult)
     */
    public void handleSplusWarnings(SplusDataResult result) {
        // Same path as handleSplusError; the returned error flag is dropped here.
        handleSplusDataResultIssues(
            result, 
            UiProperties.getString(
                    "SplusDialog.SplusGeneralErrorWarningPrefix"));        
    }

    /**
     * Handles a particular category of S-PLUS® issues.
     * @param result the result to handle.
     * @param errorWarningPrefix the error or warning prefix string to use.
     * 
     * @return true if there was an error, false otherwise.
     */
    protected boolean handleSplusDataResultIssues(
            final SplusDataResult result, 
            final String errorWarningPrefix) {

        // An error wins: when hasError is true, warnings are not shown. Only an error makes the
        // return value true, and callers use that to abort.
        boolean hadError = false;
        
        // If there's an error, pop up an error dialog.
        if (result.hasError()) {
            // Message boxes are parented to the shell given to the constructor, not to this
            // dialog's own shell.
            MessageDialog.openError(
                this.getParent(),
                errorWarningPrefix
                + UiProperties.getString(
                        "SplusDialog.ErrorSuffix"),
                result.getError());
            hadError = true;
        // Otherwise, if there's a warning, pop up warning dialog.
        } else if (result.hasWarning()) {
             // Warnings are joined by newlines with no trailing one: {"a", "b"} gives "a\nb". An
             // empty warning array gives an empty message.
             StringBuffer buffer = new StringBuffer();
             
             String[] warnings = result.getWarning();
             for (int i = 0; i < warnings.length; i++) {
                 if (i != 0) {
                     buffer.append("\n");
                 }
                 buffer.append(warnings[i]);
             }
             MessageDialog.openWarning(
                     this.getParent(),
                     errorWarningPrefix
                     + UiProperties.getString(
                         "SplusDialog.WarningSuffix"),
                     buffer.toString());
        }
        
        return hadError;
    }

    /**
     * Handles an exception thrown by the system.
     * @param exception The throwable exception.
     * @param exceptionPrefix The prefix to add to the exception dialog message pane.
     * @param printStackTrace True to print the contents of the stack trace; false otherwise.
     */
    protected void handleException(
        final Exception exception,
        final String exceptionPrefix,
        final boolean printStackTrace) {
        MessageDialog.openError(
                this.getParent(),
                exceptionPrefix,
                exception.getMessage());
        if (printStackTrace) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets up the dialog view.
     */
    protected void setupDialogView() {
        Shell parent = this.getParent();
        // Built with the style fixed in the constructor. This method must run before doDialogOpen,
        // which uses m_shell.
        m_shell = new Shell(parent, this.getStyle());
        m_shell.setText(getText());

        Image image = parent.getImage();
        if (image != null) {
            m_shell.setImage(image);
        }
        // The parent's single image and the image list from DefaultDialog are each copied only
        // when non-null.
        Image images[] = DefaultDialog.getImages(parent);
        if (images != null) {
            m_shell.setImages(images);
        }

        // Controls are stacked vertically.
        m_shell.setLayout(new GridLayout(1, true));

        // Create the contents of the dialog.
        createContents(m_shell);

        // Create the buttons at the bottom of the dialog.  This code will keep 
        // the ok/cancel buttons separate from the contents.
        createButtons(m_shell);

        // Registered last because subclasses attach the listener to controls made in
        // createContents and createButtons.
        addDialogStateListener(m_stateChangeListener);
    }

    /**
     * Opens the dialog and sets up the state change event loop.
     */
    protected void doDialogOpen() {
        // pack computes preferred sizes, then setSize replaces them with the initial size, 400 by
        // 450 unless overridden.
        m_shell.pack();
        m_shell.setSize(getInitialWidth(), getInitialHeight());
        m_shell.open();

        Display display = this.getParent().getDisplay();
        // Local event loop: this call returns only once the shell is disposed, so open blocks
        // until the dialog closes.
        while (!m_shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
                if (!hasFocus()) {
                    m_shell.setFocus();
                }
            }
        }
    }

    /**
     * Opens the dialog and performs associated tasks.
     */
    public void doVoidOpen() {
        // The view is built before the libraries load. If loading fails, initializeContents is
        // skipped and the dialog is never opened.
        setupDialogView();
        if (initializeLibraryList()) {
            initializeContents();
            doDialogOpen();
        } else {
            m_shell.dispose();
        }
    }

    /**
     * Adds a call back to the dialog that can update the state when
     * any of the fields have been updated.
     * @param stateListener the listener.
     */
    protected void addDialogStateListener(Listener stateListener) {
        // Do nothing here.  Subclasses should fill this in.
    }

    /**
     * Updates the dialog whenever its underlying state is updated.
     */
    protected void updateDialogState() {
        // Do nothing here.  Subclasses should fill this in.
    }
    
}
