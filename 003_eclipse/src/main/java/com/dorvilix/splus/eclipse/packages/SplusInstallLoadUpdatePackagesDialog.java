package com.dorvilix.splus.eclipse.packages;

import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusEngineBusyException;
import com.dorvilix.splus.SplusIncompleteExpressionException;
import com.dorvilix.splus.SplusStringDataResult;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.graph.DefaultDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.wizards.datatransfer.TarEntry;
import org.eclipse.ui.internal.wizards.datatransfer.TarException;
import org.eclipse.ui.internal.wizards.datatransfer.TarFile;

/**
 * Extends the plain SWT Dialog rather than a JFace dialog, so it builds its own Shell and runs its
 * own event loop in open(); the boolean that open() returns comes from m_result.
 */
public class SplusInstallLoadUpdatePackagesDialog
    extends Dialog
{
    // dialog properties
    private static final String PACKAGE_DIALOG_SETTINGS = "packageDialogSettings";

    /**
     * Keys below name entries inside the settings section; REPOSITORY_LIST, LOCAL_PACKAGE_LIST and
     * DEST_DIR hold string arrays used as most-recent-first combo histories.
     */
    private static final String REPOSITORY_LIST = "com.dorvilix.splus.eclipse.packages.repository";

    private static final String LOCAL_PACKAGE_LIST = "com.dorvilix.splus.eclipse.packages.local";

    private static final String INSTALL_OPTIONS = "com.dorvilix.splus.eclipse.packages.install.options";

    private static final String DO_LOCAL = "com.dorvilix.splus.eclipse.packages.do.local";

    private static final String GET_SOURCE = "com.dorvilix.splus.eclipse.packages.source";

    private static final String DEST_DIR = "com.dorvilix.splus.eclipse.packages.destdir";

    /**
     * INSTALL, LOAD and SOURCE are appended without separators into the INSTALL_OPTIONS value and
     * found again by substring search, so none of them may contain another.
     */
    private static final String INSTALL = "install";

    private static final String LOAD = "load";

    private static final String SOURCE = "source";

    private static final String WARNING_WINDOW_TITLE = "Warning";

    private static final String ERROR_WINDOW_TITLE = "Error";

    /**
     * Cache shared by every instance and by the static helpers; it is filled lazily by
     * getDialogSettings and uses the same section name that the constructor looks up for
     * m_settings.
     */
    private static IDialogSettings g_settings = null;

    /**
     * Looks up the package section of the plugin's dialog settings on first use and creates it if
     * absent, so callers never receive null.
     */
    private static IDialogSettings getDialogSettings()
    {
        if (g_settings == null)
        {
            IDialogSettings workbenchSettings = SplusEditorPlugin.getDefault().getDialogSettings();

            g_settings = workbenchSettings.getSection(PACKAGE_DIALOG_SETTINGS);
            if (g_settings == null)
            {
                g_settings = workbenchSettings.addNewSection(PACKAGE_DIALOG_SETTINGS);
            }
        }

        return g_settings;
    }

    /**
     * Fills the repository combo from the stored history and, when that history is empty, seeds it
     * with a single entry so the dialog always opens with a repository to query.
     */
    public static void loadRepositoryList(Combo a_combo)
    {
        loadComboFromSettings(a_combo, getDialogSettings(),
                              REPOSITORY_LIST);
        String l_defaultUrl = "http://packages.example/repository";
        // Runs before the emptiness check, so the engine is asked for its repos option every time
        // this method runs, even when the stored history already supplies entries.
        String l_result = getSplusOption("repos", l_defaultUrl);
        // loadComboFromSettings appends rather than replacing, so the reload below is safe only
        // because the combo holds no items at this point.
        if (a_combo.getItemCount() == 0)
        {
            getDialogSettings().put(
                                REPOSITORY_LIST,
                                new String[] {l_result});
            loadComboFromSettings(a_combo, getDialogSettings(),
                                  REPOSITORY_LIST);
        }
    }

    /**
     * Moves the combo's current text, typed or picked, to the front of the stored repository
     * history; the combo's own item list is not read.
     */
    public static void saveRepositoryList(Combo a_combo)
    {
        saveComboFromSettings(a_combo, getDialogSettings(),
                              REPOSITORY_LIST);
    }

    /**
     * Restores the three radio buttons from the saved token string. A null value means the options
     * were never saved, and Source and Install are then both requested. Source is set first so
     * that Install or Load, set afterwards, clear it when all three share one radio group.
     */
    public static void loadInstallOptions(Button a_install, Button a_load,
                                          Button a_source)
    {
        String l_options = getDialogSettings().get(INSTALL_OPTIONS);

        // indexOf is a substring test: a saved value of "installsource" selects both Install and
        // Source here.
        if (l_options == null || (l_options.indexOf(SOURCE) != -1))
        {
            a_source.setSelection(true);
        }

        // Example: with a saved "installsource" on a non-Windows system all three radios share a
        // parent, so Source is cleared and only Install stays selected; on Windows Source sits in
        // its own composite and stays on.
        if (l_options == null || (l_options.indexOf(INSTALL) != -1))
        {
            a_install.setSelection(true);
            
            // buttons sharing one parent form one radio group
            if(a_source.getParent().equals(a_install.getParent()))
            {
                a_source.setSelection(false);
            }
        }

        // Load is only restored from an explicit saved token; a first run (null) never selects it.
        if (l_options != null && (l_options.indexOf(LOAD) != -1))
        {
            a_load.setSelection(true);
            
            // buttons sharing one parent form one radio group
            if(a_source.getParent().equals(a_load.getParent()))
            {
                a_source.setSelection(false);
            }
        }
    }

    /**
     * Writes one token per selected button, in the fixed order install, load, source; with nothing
     * selected an empty string is stored, which loadInstallOptions reads as "select nothing",
     * unlike null.
     */
    public static void saveInstallOptions(Button a_install, Button a_load,
                                          Button a_source)
    {
        StringBuffer l_options = new StringBuffer();

        if (a_install.getSelection())
        {
            l_options.append(INSTALL);
        }
        if (a_load.getSelection())
        {
            l_options.append(LOAD);
        }
        if (a_source.getSelection())
        {
            l_options.append(SOURCE);
        }

        // Stored as a plain string, so the next loadInstallOptions call sees exactly what was
        // selected when OK was last pressed.
        getDialogSettings().put(INSTALL_OPTIONS, l_options.toString());
    }

    /**
     * Evaluates options()$<name> in the engine and returns the first string of the result. The
     * default is kept when the call yields null (no connection or a failed call), when the result
     * carries an error, or when it is not string data.
     */
    private static String getSplusOption(String a_optionName, String a_default)
    {
        String l_result = a_default;

        // Example: for "repos" the expression sent is {options()$repos}.
        SplusDataResult l_optionsResult = splusCall("{options()$"
            + a_optionName + "}");

        if (l_optionsResult != null && l_optionsResult.hasError() == false)
        {
            try
            {
                l_result = l_optionsResult.getStringData()[0];
            }
            catch (SplusBadDataException e)
            {
                e.printStackTrace();
            }
        }

        return l_result;
    }

    /**
     * Editable combo whose text is both the URL used for listing and installing and the value
     * saved to the repository history.
     */
    private Combo m_repositoryCombo;

    /**
     * Local package file path; this widget and m_localPackageButton and m_localPackageBrowse are
     * created only when m_doUpdate is false and stay null otherwise.
     */
    private Combo m_localPackageLocation;

    /**
     * Destination directory for downloaded and unpacked source; its history always includes the
     * workspace root location.
     */
    private Combo m_installAsNewProjectLocation;

    /**
     * Multi-select list of package names filled asynchronously by getPackages; its selection
     * becomes the pkgs vector in engine commands.
     */
    private List m_packageList;

    private Button m_ok;

    private Button m_cancel;

    private Button m_localPackageButton;

    private Button m_installOnly;

    private Button m_installAndLoad;

    private Button m_localPackageBrowse;

    private Button m_src;

    private Button m_binary;

    private Button m_installAsNewProject;

    private Button m_installAsNewProjectBrowse;

    private Label m_projectLocationLabel;

    /**
     * Result handed back by open(): set true only after ok() succeeds; cancelling or closing the
     * window leaves it false.
     */
    private boolean m_result = false;

    /**
     * Chosen through setUpdate before open(); it changes which widgets createContents builds,
     * which listing command getPackages sends, and which branches updateDialogState runs.
     */
    private boolean m_doUpdate = false;

    private IDialogSettings m_settings;

    /**
     * One listener instance shared by every control whose change can affect enablement, so any of
     * them recomputes the whole dialog state.
     */
    private Listener m_stateChangeListener = new Listener()
    {
        public void handleEvent(Event a_event)
        {
            updateDialogState();
        }
    };

    /**
     * Called only after every widget exists, because updateDialogState dereferences all of them.
     * The local-package widgets are skipped in update mode since they are never created then.
     */
    private void addDialogStateListener()
    {
        m_repositoryCombo.addListener(SWT.Modify, m_stateChangeListener);

        m_packageList.addListener(SWT.Selection, m_stateChangeListener);

        m_src.addListener(SWT.Selection, m_stateChangeListener);
        m_binary.addListener(SWT.Selection, m_stateChangeListener);

        m_installOnly.addListener(SWT.Selection, m_stateChangeListener);
        m_installAndLoad.addListener(SWT.Selection, m_stateChangeListener);
        m_installAsNewProject.addListener(SWT.Selection,
                                          m_stateChangeListener);

        m_installAsNewProjectLocation.addListener(SWT.Modify,
                                                  m_stateChangeListener);

        if (m_doUpdate == false)
        {
            m_localPackageLocation.addListener(SWT.Modify,
                                               m_stateChangeListener);

            m_localPackageButton.addListener(SWT.Selection,
                                             m_stateChangeListener);
        }
    }

    /**
     * The style SHELL_TRIM with APPLICATION_MODAL is stored by the Dialog superclass and read back
     * by open() through getStyle() when it creates the real shell.
     */
    public SplusInstallLoadUpdatePackagesDialog(Shell a_parent)
    {
        super(a_parent, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);

        IDialogSettings l_workbenchSettings = SplusEditorPlugin.getDefault()
                    .getDialogSettings();

        // Same lookup as getDialogSettings, kept in an instance field; a missing section is
        // created so later put and get calls have a target.
        m_settings = l_workbenchSettings.getSection(PACKAGE_DIALOG_SETTINGS);
        if (m_settings == null)
        {
            m_settings = l_workbenchSettings.addNewSection(PACKAGE_DIALOG_SETTINGS);
        }
    }

    /**
     * Must run before open(): createContents reads m_doUpdate while it builds the widgets, so a
     * later change has no effect on the layout.
     */
    public void setUpdate(boolean a_doUpdate)
    {
        m_doUpdate = a_doUpdate;
    }

    /**
     * Builds the widget tree top to bottom: package type, repository, package list, optional local
     * package row, install options and buttons. Saved values are restored while building, and the
     * shared state listener is attached only at the end so no event reaches updateDialogState
     * before all widgets exist.
     */
    protected void createContents(final Shell a_shell)
    {
        a_shell.setLayout(new GridLayout(1, true));

        Group l_group = new Group(a_shell, SWT.NONE);
        l_group.setLayout(new GridLayout(1, true));
        l_group.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite l_typeComp = new Composite(l_group, SWT.NONE);
        l_typeComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        l_typeComp.setLayout(new GridLayout(3, false));

        Label l_typeLabel = new Label(l_typeComp, SWT.NONE);
        l_typeLabel.setText("Type:        ");

        m_src = new Button(l_typeComp, SWT.RADIO);
        m_src.setText("Source");

        m_binary = new Button(l_typeComp, SWT.RADIO);
        m_binary.setText("Binary");

        // Switching between Source and Binary changes the type argument from getPackageType, so
        // the package list is fetched again for the new type.
        m_binary.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event a_event)
            {
                doUpdatePackageList();
            }
        });
        m_src.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event a_event)
            {
                doUpdatePackageList();
            }
        });

        Composite l_packageLocationComp = new Composite(l_group, SWT.NONE);
        l_packageLocationComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        l_packageLocationComp.setLayout(new GridLayout(3, false));
        Label l_repositoryLabel = new Label(l_packageLocationComp, SWT.NONE);
        l_repositoryLabel.setText("Repository:");

        m_repositoryCombo = new Combo(l_packageLocationComp, SWT.NONE);
        m_repositoryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Filled before the state listener is attached, so adding items and selecting the first
        // one does not run updateDialogState too early.
        loadRepositoryList(m_repositoryCombo);
        // These direct listeners call updateDialogState; the setSelection calls just below do not
        // trigger them, because SWT does not send Selection events for programmatic changes.
        m_binary.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event a_event)
            {
                updateDialogState();
            }
        });
        m_src.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event a_event)
            {
                updateDialogState();
            }
        });

        // On Windows the else branch always runs; elsewhere the next block overrides whatever is
        // chosen here, so the dialog opens with Source selected either way.
        if (!m_settings.getBoolean(GET_SOURCE)
                    && !SplusEditorPlugin.g_isWindowsOS)
        {
            m_binary.setSelection(true);
        }
        else
        {
            m_src.setSelection(true);
        }

        // Outside Windows only source packages are offered: Binary is deselected and hidden, and
        // getPackageType then always yields "source".
        if (!SplusEditorPlugin.g_isWindowsOS)
        {
            m_binary.setSelection(false);
            m_binary.setVisible(false);
            m_src.setSelection(true);
        }

        // The Update button re-queries the repository for the current combo text and package type.
        Button l_updatePackageList = new Button(l_packageLocationComp,
                                                 SWT.NONE);
        l_updatePackageList.setText("Update");

        l_updatePackageList.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(final Event a_event)
            {
                doUpdatePackageList();
            }
        });

        Composite l_packageListComp = new Composite(l_group, SWT.NONE);
        l_packageListComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        l_packageListComp.setLayout(new GridLayout(2, false));

        Label l_packageLabel = new Label(l_packageListComp, SWT.NONE);
        l_packageLabel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        l_packageLabel.setText("Packages:  ");

        // SWT.MULTI lets several packages be chosen; they are all passed in one engine call as an
        // S character vector.
        m_packageList = new List(l_packageListComp, SWT.V_SCROLL
            | SWT.BORDER | SWT.MULTI);
        m_packageList.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The local-package row exists only for install dialogs; in update mode these fields stay
        // null, which is why later code tests m_doUpdate or null before using them.
        if (m_doUpdate == false)
        {
            Composite l_localPackageComp = new Composite(l_group, SWT.NONE);
            l_localPackageComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            l_localPackageComp.setLayout(new GridLayout(3, false));

            m_localPackageButton = new Button(l_localPackageComp, SWT.CHECK);
            m_localPackageButton.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event a_event)
                {
                    updateDialogState();
                }
            });

            m_localPackageButton.setText("Local Package");

            // Restores whether the local-package check box was ticked the last time OK was
            // pressed.
            if (m_settings.getBoolean(DO_LOCAL))
            {
                m_localPackageButton.setSelection(true);
            }

            m_localPackageLocation = new Combo(l_localPackageComp, SWT.NONE);
            m_localPackageLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // Shows the most recent local package path first; loadComboFromSettings selects index
            // 0.
            loadComboFromSettings(m_localPackageLocation, m_settings,
                                  LOCAL_PACKAGE_LIST);

            m_localPackageBrowse = new Button(l_localPackageComp, SWT.NONE);
            m_localPackageBrowse.setText("Browse...");

            // The file dialog returns null on cancel, and the combo then keeps its old text;
            // setText fires Modify, which re-checks the OK button.
            m_localPackageBrowse.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(final Event a_event)
                {
                    String l_fileString = chooseExternalFile(m_localPackageLocation.getShell( ));
                    if (l_fileString != null)
                    {
                        m_localPackageLocation.setText(l_fileString);
                    }
                }
            });
        }

        Group l_installOptions = new Group(l_group, SWT.NONE);
        l_installOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        l_installOptions.setLayout(new GridLayout(1, false));
        l_installOptions.setText("Install Options");

        Composite l_installOptionsComp = new Composite(l_installOptions,
                                                        SWT.NONE);
        l_installOptionsComp.setLayout(new GridLayout(3, false));
        l_installOptionsComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridData l_installOnlyData = new GridData();
        l_installOnlyData.horizontalSpan = 3;

        m_installOnly = new Button(l_installOptionsComp, SWT.RADIO);
        m_installOnly.setText("Install Binary");
        m_installOnly.setLayoutData(l_installOnlyData);

        m_installAndLoad = new Button(l_installOptionsComp, SWT.RADIO);
        m_installAndLoad.setLayoutData(l_installOnlyData);
        m_installAndLoad.setText("Install Binary + Load");

        // On Windows Copy Source goes into its own composite and so forms a radio group separate
        // from the two install radios; elsewhere it shares their composite and the three radios
        // are mutually exclusive.
        Composite l_sourceComp = null;
        if (SplusEditorPlugin.g_isWindowsOS)
        {
            l_sourceComp = new Composite(l_installOptions, SWT.NONE);
            l_sourceComp.setLayout(new GridLayout(3, false));
            l_sourceComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
        else
        {
            l_sourceComp = l_installOptionsComp;
        }

        // This radio is the source button passed to loadInstallOptions and saveInstallOptions;
        // when selected, OkThread.run takes the unpack-and-create-project branch.
        m_installAsNewProject = new Button(l_sourceComp, SWT.RADIO);
        m_installAsNewProject.setText("Copy Source To");

        GridData l_data = new GridData();
        l_data.horizontalSpan = 3;

        m_installAsNewProject.setLayoutData(l_data);

        m_projectLocationLabel = new Label(l_sourceComp, SWT.NONE);
        m_projectLocationLabel.setText("Project Directory:");

        GridData l_labelLayoutData = new GridData();
        l_labelLayoutData.horizontalIndent = 20;
        m_projectLocationLabel.setLayoutData(l_labelLayoutData);

        m_installAsNewProjectLocation = new Combo(l_sourceComp, SWT.BORDER);
        m_installAsNewProjectLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The workspace root location is added to the destination history if absent; it is
        // appended at the end, so the most recent stored directory stays first and selected.
        final String l_wsDir = ResourcesPlugin.getWorkspace().getRoot()
                    .getLocation().toOSString();
        String[] l_copyTargets = m_settings.getArray(DEST_DIR);
        m_settings.put(DEST_DIR, ensurePresentInHistory(l_copyTargets,
                                                        l_wsDir));

        loadComboFromSettings(m_installAsNewProjectLocation, m_settings,
                              DEST_DIR);

        m_installAsNewProjectBrowse = new Button(l_sourceComp, SWT.NONE);
        m_installAsNewProjectBrowse.setText("Browse...");
        m_installAsNewProjectBrowse.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(final Event a_event)
            {
                String l_fileString = chooseExternalDirectory(m_installAsNewProjectLocation.getShell( ));

                if (l_fileString != null)
                {
                    m_installAsNewProjectLocation.setText(l_fileString);
                }
            }
        });

        // Runs after all three radios exist, because loadInstallOptions compares their parents to
        // decide whether clearing Source is needed.
        loadInstallOptions(m_installOnly, m_installAndLoad,
                           m_installAsNewProject);

        Composite l_buttonComp = new Composite(a_shell, SWT.NONE);
        l_buttonComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        FillLayout l_buttonLayout = new FillLayout(SWT.HORIZONTAL);
        l_buttonComp.setLayout(l_buttonLayout);

        l_buttonLayout.marginWidth = 2;
        l_buttonLayout.marginHeight = 5;
        l_buttonLayout.spacing = 5;

        m_ok = new Button(l_buttonComp, SWT.NONE);
        m_ok.setText("&OK");

        m_cancel = new Button(l_buttonComp, SWT.NONE);
        m_cancel.setText("&Cancel");

        // Settings are saved before the work starts, so the user's choices persist even when ok()
        // fails and the dialog stays open. The save helpers return early on null widgets, which
        // covers the local-package combo in update mode.
        m_ok.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event a_event)
            {
                saveComboFromSettings(m_localPackageLocation, m_settings,
                                      LOCAL_PACKAGE_LIST);
                saveComboFromSettings(m_installAsNewProjectLocation,
                                      m_settings, DEST_DIR);
                saveRepositoryList(m_repositoryCombo);

                saveInstallOptions(m_installOnly, m_installAndLoad,
                                   m_installAsNewProject);

                // m_binary is always created, so this branch always runs and records whether
                // Source was selected.
                if (m_binary != null)
                {
                    m_settings.put(GET_SOURCE, m_src.getSelection());
                }

                if (m_localPackageButton != null)
                {
                    m_settings.put(DO_LOCAL, m_localPackageButton.getSelection());
                }

                try
                {
                    // ok() blocks until the work is done; the shell is closed and disposed only on
                    // success, which ends the event loop in open() with m_result true.
                    if (ok())
                    {
                        m_result = true;
                        a_shell.close();
                        a_shell.dispose();
                    }
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Cancel records false and disposes the shell so open() leaves its loop and returns.
        m_cancel.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event a_event)
            {
                m_result = false;
                a_shell.close();
                a_shell.dispose();
            }
        });

        // Attached last so that every widget read by updateDialogState exists; the direct call
        // after it sets the initial enablement, since no event has fired yet.
        addDialogStateListener();

        updateDialogState();

        // Starts fetching the package list right away; the list is filled later by an asyncExec
        // runnable, after createContents has returned.
        doUpdatePackageList();

        m_ok.forceFocus();
    }

    /**
     * Builds the shell, fills it, shows it and pumps events until the shell is disposed by OK,
     * Cancel or the window's close box, then returns m_result.
     */
    public boolean open()
    {
        Shell l_parent = getParent();
        Shell l_dialog = new Shell(l_parent, getStyle());
        l_dialog.setText(getText());
        Image l_image = l_parent.getImage();
        if (l_image != null)
        {
            l_dialog.setImage(l_image);
        }

        Image[] l_images = DefaultDialog.getImages(l_parent);
        if (l_images != null)
        {
            l_dialog.setImages(l_images);
        }

        // pack() computes the preferred size and setSize then forces the dialog to 400 by 450
        // pixels, so the final size does not depend on content.
        createContents(l_dialog);
        l_dialog.pack();
        l_dialog.setSize(400, 450);
        l_dialog.open();
        Display l_display = getParent().getDisplay();
        // Local event loop: readAndDispatch returns false when no event is waiting, and sleep then
        // blocks until one arrives, so the caller of open() is held here until the dialog goes
        // away.
        while (l_dialog.isDisposed( ) == false)
        {
            if (l_display.readAndDispatch() == false)
            {
                l_display.sleep();
            }
        }

        return m_result;
    }

    /**
     * Gives the type argument for engine package commands: "win.binary" only on Windows with
     * Binary selected, "source" in every other case.
     */
    private String getPackageType()
    {
        if (SplusEditorPlugin.g_isWindowsOS && m_binary.getSelection())
        {
            return "win.binary";
        }
        else
        {
            return "source";
        }
    }

    /**
     * Static helpers that unpack package archives and read a package's name, either in Java or by
     * running tar through the engine.
     */
    private static class DecompressUtility
    {
        /**
         * Copies in 1024-byte chunks until read reports end of stream with -1; both streams are
         * closed in the finally block even when a read or write fails, so callers must not reuse
         * them.
         */
        private static void copyInputStream(InputStream in, OutputStream out)
            throws IOException
        {
            byte[] l_buf = new byte[1024];
            int len = 0;
            try
            {
                while ((len = in.read(l_buf)) >= 0)
                {
                    out.write(l_buf, 0, len);
                }
            }
            finally
            {
                in.close();
                out.close();
            }
        }

        /**
         * Maps an archive entry name to a file under the destination and rejects any entry whose
         * canonical path lands outside it.
         */
        private static File resolveEntry(String a_destinationDir, String a_name)
            throws IOException
        {
            File l_base = new File(a_destinationDir + "/").getCanonicalFile();
            File l_target = new File(a_destinationDir + "/" + a_name).getCanonicalFile();

            String l_basePath = l_base.getPath();
            // The separator is added to the prefix so a sibling with a longer name is not
            // accepted: with base /tmp/d the prefix is /tmp/d/, and /tmp/dd/x fails the test.
            String l_prefix = l_basePath.endsWith(File.separator) ? l_basePath
                : l_basePath + File.separator;
            String l_targetPath = l_target.getPath();
            // Example: destination /tmp/d with entry ../x resolves to /tmp/x, which neither equals
            // /tmp/d nor starts with /tmp/d/, so an IOException is thrown and nothing is written
            // for that entry.
            if (!l_targetPath.equals(l_basePath)
                && !l_targetPath.startsWith(l_prefix))
            {
                throw new IOException("Archive entry is outside of the destination directory: "
                    + a_name);
            }
            return l_target;
        }

        /**
         * Extracts every zip entry below the destination and returns the archive's root directory
         * name, keeping the caller's root when one was given. Directories are made with mkdir,
         * which creates only one level, so each directory entry must come before the entries
         * inside it.
         */
        private static String unzip(ZipFile a_zipFile, String a_destinationDir,
                                    String a_root)
            throws IOException
        {
            String l_root = a_root;

            for (Enumeration l_it = a_zipFile.entries(); l_it
                .hasMoreElements();)
            {
                ZipEntry l_zipEntry = (ZipEntry) l_it.nextElement();
                String l_name = l_zipEntry.getName();

                // Resolved before the type check, so a directory entry that escapes the
                // destination aborts the whole unzip too.
                File l_outputFile = resolveEntry(a_destinationDir, l_name);
                if (l_zipEntry.isDirectory())
                {
                    if (l_root == null)
                    {
                        // Only a top-level directory becomes the root: "pkg/" has its first slash
                        // at index 3, which equals length minus 1, giving root "pkg"; "pkg/R/" has
                        // its first slash at 3, not 5, so it is skipped.
                        if (l_name.indexOf('/') == l_name.length() - 1)
                        {
                            l_root = l_name.substring(0, l_name.length() - 1);
                        }
                    }
                    l_outputFile.mkdir();
                }
                else
                {
                    // An existing file is deleted first, so re-importing the same package
                    // overwrites what was unpacked earlier.
                    if (l_outputFile.exists())
                    {
                        l_outputFile.delete();
                    }

                    OutputStream l_os = new BufferedOutputStream(
                                new FileOutputStream(l_outputFile));
                    try
                    {
                        InputStream l_is = a_zipFile.getInputStream(l_zipEntry);

                        copyInputStream(l_is, l_os);
                    }
                    finally
                    {
                        l_os.close();
                    }
                }

            }
            // The zip is closed only after every entry has been copied; each entry's input stream
            // is already closed by copyInputStream.
            a_zipFile.close();
            return l_root;
        }

        /**
         * Tar version of unzip, with the same root detection, path check and overwrite rules,
         * using the entry's file type to recognise directories.
         */
        private static String untar(TarFile a_tarFile,
                                    String a_destinationDir, String a_root)
            throws TarException, IOException
        {
            String l_root = a_root;

            for (Enumeration l_it = a_tarFile.entries(); l_it.hasMoreElements();)
            {
                TarEntry l_tarEntry = (TarEntry) l_it.nextElement();
                String l_name = l_tarEntry.getName();

                File l_outputFile = resolveEntry(a_destinationDir, l_name);
                if (l_tarEntry.getFileType() == TarEntry.DIRECTORY)
                {
                    if (l_root == null)
                    {
                        if (l_name.indexOf('/') == l_name.length() - 1)
                        {
                            l_root = l_name.substring(0, l_name.length() - 1);
                        }
                    }
                    l_outputFile.mkdir();
                }
                else
                {
                    if (l_outputFile.exists())
                    {
                        l_outputFile.delete();
                    }

                    OutputStream l_os = new BufferedOutputStream(
                                new FileOutputStream(l_outputFile));
                    try
                    {
                        InputStream l_is = a_tarFile.getInputStream(l_tarEntry);

                        copyInputStream(l_is, l_os);
                    }
                    finally
                    {
                        l_os.close();
                    }
                }

            }
            a_tarFile.close();
            return l_root;
        }

        /**
         * Returns the text after "Package: " on the first line of a DESCRIPTION entry in a zip
         * file. The result is null when no such entry starts with that prefix or when the file
         * cannot be opened; the latter is printed, not thrown.
         */
        private static String getPackageNameFromZip(String a_zipFile)
            throws IOException
        {
            ZipInputStream is = null;
            try
            {
                is = new ZipInputStream(new FileInputStream(
                                                           a_zipFile));

                ZipEntry entry = null;
                while ((entry = is.getNextEntry()) != null)
                {

                    String l_entryName = entry.getName();
                    String l_tag = "DESCRIPTION";

                    // Any entry whose name ends in DESCRIPTION qualifies, at any depth, and the
                    // first one starting with "Package: " wins.
                    if (l_entryName.endsWith(l_tag))
                    {
                        StringBuffer l_desc = new StringBuffer();
                        byte l_data[] = new byte[1024];
                        int l_len;
                        // Reads the rest of the current entry; ZipInputStream reports end of entry
                        // at its boundary, so only this entry's bytes are collected, decoded with
                        // the platform default charset.
                        while ((l_len = is.read(l_data)) > 0)
                        {
                            l_desc.append(new String(l_data, 0, l_len));
                        }

                        String l_descText = l_desc.toString();

                        String l_pre = "Package: ";
                        if (l_descText.startsWith(l_pre))
                        {
                            int l_endOfLineN = l_descText.indexOf('\n');
                            int l_endOfLineR = l_descText.indexOf('\r');

                            // one of the line ends may be missing
                            int l_idx;
                            // Example: "Package: foo\r\nVersion" has \r at 12 and \n at 13; both
                            // exist, so the smaller, 12, ends the name. With only \n present, \r
                            // is -1 and the maximum picks the \n index.
                            if (l_endOfLineR == -1 || l_endOfLineN == -1)
                            {
                                l_idx = Math.max(l_endOfLineR, l_endOfLineN);
                            }
                            else
                            {
                                l_idx = Math.min(l_endOfLineR, l_endOfLineN);
                            }

                            // substring starts after the nine-character prefix, so the example
                            // above yields "foo".
                            return l_descText.substring(l_pre.length(), l_idx);
                        }
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (is != null)
                {
                    is.close();
                }
            }
            // Reached when no DESCRIPTION entry starts with "Package: " or the file was not found.
            return null;
        }

        /**
         * Finds the package name of a tarball by unpacking it into a fresh temporary directory and
         * taking the name of the first thing created there; the directory is then removed through
         * the engine. Any IOException is held until cleanup has run and then rethrown.
         */
        private static String getPackageNameFromTarball(String a_tarball)
            throws IOException
        {
            String l_packageName = null;

            // createTempFile reserves a unique name; the file is deleted and the same path is
            // reused as a directory, so each call unpacks into its own place.
            File l_tmpFile = File.createTempFile("tmp.tar", "dir");
            l_tmpFile.delete();

            String l_tmpDir = l_tmpFile.getCanonicalPath();
            File l_dir = new File(l_tmpDir);
            l_dir.mkdirs();

            IOException l_possibleException = null;

            try
            {
                // This is the File overload, which runs tar inside the engine, not the TarFile
                // overload that extracts in Java.
                untar(new File(a_tarball), l_tmpDir, null);

                // A source tarball is expected to hold one top-level directory named after the
                // package, so the first listed entry is taken; an empty or unreadable directory
                // leaves the name null.
                String[] l_entries = l_dir.list();
                if (l_entries != null)
                {
                    // should be only one
                    if (l_entries.length != 0)
                    {
                        l_packageName = l_entries[0];
                    }
                }
            }
            catch (IOException e)
            {
                l_possibleException = e;
            }
            finally
            {
                // Cleanup runs through the engine's unix() call with rm -rf, so it needs the same
                // engine connection that the extraction used.
                if (l_dir.exists())
                {
                    StringBuffer l_commandBuf = new StringBuffer();
                    l_commandBuf.append("unix(\"");
                    l_commandBuf.append("rm -rf '");
                    l_commandBuf.append(l_tmpDir);
                    l_commandBuf.append("'\")");
                    String l_command = l_commandBuf.toString();

                    splusCall(l_command);
                }
            }
            // Rethrown only after cleanup, so a failed extraction does not leave the temporary
            // directory behind.
            if (l_possibleException != null)
            {
                throw l_possibleException;
            }

            return l_packageName;
        }

        /**
         * Unpacks a gzipped tarball by sending unix("tar xfz '<archive>' -C '<dest>'") to the
         * engine; the engine's result is not checked, and the root is returned unchanged.
         */
        private static String untar(File a_tarball, String a_destinationDir,
                                    String a_root)
            throws IOException
        {
            // The paths sit in single quotes inside the double-quoted S string, so the shell
            // receives each one as a single argument even if it contains spaces.
            StringBuffer l_commandBuf = new StringBuffer();
            l_commandBuf.append("unix(\"");
            l_commandBuf.append("tar xfz '");
            l_commandBuf.append(a_tarball.getCanonicalPath());
            l_commandBuf.append("' -C '");
            l_commandBuf.append(a_destinationDir);
            l_commandBuf.append("'\")");
            String l_command = l_commandBuf.toString();

            splusCall(l_command);

            return a_root;
        }

        /**
         * Windows packages are read as zip files in Java; elsewhere the package is a tarball and
         * tar is run through the engine.
         */
        public static String getPackageName(String a_packageFile)
            throws IOException
        {
            if (SplusEditorPlugin.g_isWindowsOS)
            {
                return getPackageNameFromZip(a_packageFile);
            }
            else
            {
                return getPackageNameFromTarball(a_packageFile);
            }
        }

        /**
         * Chooses the extractor from the lower-cased file name and returns the root directory
         * found, or the caller's root when one was given or nothing was unpacked.
         */
        public static String decompress(File a_packageFile,
                                        String a_destinationDir, String a_root)
            throws IOException, TarException
        {
            String l_root = a_root;

            // only zip and tar.gz files are unpacked
            String l_filename = a_packageFile.getName().toLowerCase();
            // Matches any name ending in "zip", so foo.zip and FOO.ZIP both qualify; names with
            // neither suffix are left untouched and the root passes through unchanged.
            if (l_filename.endsWith("zip"))
            {
                l_root = unzip(new ZipFile(a_packageFile), a_destinationDir,
                                      l_root);
            }
            else if (l_filename.endsWith("tar.gz"))
            {
                l_root = untar(new TarFile(a_packageFile), a_destinationDir,
                                      l_root);
            }
            return l_root;
        }
    }

    /**
     * For each archive path, unpacks it into the destination, then creates a workspace project at
     * destination/root with this plugin's nature and two builders, or reuses one already there,
     * and finally opens and refreshes it. a_roots, when given, runs parallel to a_packages and
     * supplies each root; with null the root comes from the archive. Unpack errors are shown and
     * the loop moves on, while a CoreException stops the remaining packages.
     */
    private void importAsPackages(String[] a_packages, String[] a_roots,
                                  String a_destinationDir)
        throws CoreException
    {
        for (int i = 0; i < a_packages.length; i++ )
        {
            String l_file = a_packages[i];
            String l_packagePath = new File(l_file).getAbsolutePath();

            // Remote downloads pass the package names as roots; the local-package path passes
            // null, so the root is taken from the archive's first top-level directory.
            String l_root = a_roots == null ? null : a_roots[i];

            try
            {
                // unpack the file
                l_root = DecompressUtility.decompress(new File(l_packagePath),
                                                            a_destinationDir,
                                                            l_root);

                // a_destinationDir/package as the project location
                IPath l_locationPath = Path.fromOSString(new File(
                            a_destinationDir + "/" + l_root).getCanonicalPath());

                // The name search that follows starts from the root name and adds " (1)", " (2)"
                // and so on until it finds a free name.
                IWorkspace l_workspace = ResourcesPlugin.getWorkspace();

                // assign a root to the project to do the creation with
                String l_projectName = l_root;

                // find an unused name; a project at the same location may be reused
                String l_baseName = l_projectName;

                int suffixInt = 0;
                do
                {
                    // append the suffix
                    String l_suffixStr = (suffixInt == 0) ? ""
                        : (" (" + Integer.toString(suffixInt) + ")");

                    // Example: if a project "foo" exists elsewhere, the next try is "foo (1)"; if
                    // "foo (1)" already points at this location it is taken and reused.
                    l_projectName = l_root + l_suffixStr;

                    // check for existence
                    IProject l_existingProject = l_workspace.getRoot()
                                .getProject(l_projectName);

                    // A project with the same name that already points at this location ends the
                    // search, so importing the same package again reuses its project instead of
                    // making a copy.
                    if (l_existingProject.exists() == false
                        || l_existingProject.getLocation().equals(
                                                                  l_locationPath))
                    {
                        break;
                    }

                    ++suffixInt;
                }
                while (true);

                // When the loop ended on a reused name, this project already exists and the
                // creation block is skipped.
                IProject l_project = l_workspace.getRoot().getProject(
                                                                      l_projectName);
                if (l_project.exists() == false)
                {
                    IProjectDescription l_description = l_workspace.newProjectDescription(l_projectName);

                    // A location directly under the workspace root is left null, which means the
                    // default location, workspace root plus project name; any other location is
                    // set explicitly.
                    if (l_locationPath.removeLastSegments(1)
                                .equals(l_workspace.getRoot().getLocation()))
                    {
                        l_description.setLocation(null);
                    }
                    else
                    {
                        l_description.setLocation(l_locationPath);
                    }
                    // The project gets this plugin's nature and a build spec with the task-finder
                    // and parser builders, in that order.
                    l_description.setNatureIds(new String[] { "com.dorvilix.splus.eclipse.splusnature" });

                    ICommand[] l_builderSpec = new ICommand[] {
                                l_description.newCommand(),
                                l_description.newCommand() };

                    l_builderSpec[0].setBuilderName("com.dorvilix.splus.eclipse.taskfinder");
                    l_builderSpec[1].setBuilderName("com.dorvilix.splus.eclipse.parser");

                    l_description.setBuildSpec(l_builderSpec);
                    l_project.create(l_description, new NullProgressMonitor());
                }

                // Run for both new and reused projects; the refresh picks up files that were just
                // unpacked outside the workspace API.
                l_project.open(new NullProgressMonitor());
                l_project.refreshLocal(IResource.DEPTH_INFINITE, null);
            }
            catch (TarException e)
            {
                handleException(e, "Problem Unpacking Package",
                                m_ok.getShell());
                e.printStackTrace();
            }
            catch (IOException e)
            {
                handleException(e, "Problem Unpacking Package",
                                m_ok.getShell());
                e.printStackTrace();
            }
        }
    }

    /**
     * Static wrapper that shows an IOException in a message box over the given shell and returns
     * null, so callers receive either a name or null.
     */
    private static String getPackageName(String a_packageFile, Shell a_shell)
    {
        String l_result = null;
        try
        {
            l_result = DecompressUtility.getPackageName(a_packageFile);
        }
        catch (IOException e)
        {
            handleException(e, "Error Querying Package file.", a_shell);
        }
        return l_result;
    }

    /**
     * Holds the work done when OK is pressed. ok() passes it to Display.syncExec, so run()
     * executes on the UI thread and widgets can be read directly; the Thread itself is not
     * started.
     */
    private class OkThread
        extends Thread
    {
        /**
         * Outcome read by ok() after run() returns; set by makeCallAndHandleError, by the local
         * branch and by the error handlers.
         */
        private boolean m_success = false;

        public OkThread()
        {
            super("SplusInstallLoadUpdatePackagesDialog-ok");
        }

        public boolean getSuccess()
        {
            return m_success;
        }

        /**
         * Turns the list selection into an S character vector: selecting "a" and "b" gives c("a",
         * "b"), and an empty selection gives c().
         */
        private String getPackagesAsList()
        {
            final String[] l_packages = m_packageList.getSelection();
            StringBuffer l_pkgList = new StringBuffer("c(");

            for (int i = 0; i < l_packages.length; i++ )
            {
                if (i != 0)
                {
                    l_pkgList.append(", ");
                }
                l_pkgList.append('\"');
                l_pkgList.append(l_packages[i]);
                l_pkgList.append('\"');
            }
            l_pkgList.append(")");
            return l_pkgList.toString();
        }

        /**
         * Downloads the selected packages into the destination directory, or uses the local
         * package file, then imports each archive as a project through importAsPackages. m_success
         * must be true before importing; a failed or refused download returns early.
         */
        private void decompressAndCreateProject()
        {
            boolean l_doLocal = m_localPackageButton != null
                        && m_localPackageButton.getSelection();

            StringBuffer l_bufOne = new StringBuffer( );
            String l_destinationDir = m_installAsNewProjectLocation.getText( );
            
            String[] l_packageList = null;
            String[] l_packageNames = null;
            // The local path skips the engine entirely and sets success itself, with a null roots
            // array so each root is found inside the archive.
            if (l_doLocal)
            {
                String l_pkgListString = m_localPackageLocation.getText( );
                l_packageNames = new String[] { l_pkgListString };
                m_success = true;
            }
            else
            {
                l_bufOne.append("{\n");

                l_bufOne.append("library(pkgutils)\n");

                // Backslashes become forward slashes so the Windows path can sit inside an S
                // string literal; the directory is created first so the engine has a place to
                // write.
                String l_downloadDir = m_installAsNewProjectLocation.getText( ).replace('\\', '/');

                File l_destDir = new File(l_downloadDir);
                l_destDir.mkdirs();

                // Example: with packages a and b, type source and destination C:\d, the engine
                // receives download.packages(pkgs=c("a", "b"), repos="<repository>",
                // type="source", destdir="C:/d").
                l_bufOne.append("download.packages(" + "pkgs="
                            + getPackagesAsList() + ", repos=\""
                            + m_repositoryCombo.getText( )
                            + "\", type=\"" + getPackageType() + "\", destdir=\""
                            + l_downloadDir + "\")\n");

                l_bufOne.append("}\n");

                // Returns null only when the engine gave no result; an error or warning result
                // still comes back, and m_success then holds the user's answer from the warning
                // dialog.
                final SplusDataResult l_result = makeCallAndHandleError(l_bufOne.toString());
                if (l_result == null)
                {
                    return;
                }

                try
                {
                    // The code reads the result as a two-column string table stored column by
                    // column: the first half holds package names and the second half the
                    // downloaded file paths.
                    String[] data = l_result.getStringData();
                    // Example: {"a", "b", "/d/a.zip", "/d/b.zip"} has length 4, so 2 rows:
                    // l_packageList gets the names a and b, and l_packageNames gets the two file
                    // paths.
                    int l_dataLength = data.length / 2;
                    l_packageList = new String[l_dataLength];
                    l_packageNames = new String[l_dataLength];

                    for (int i = 0; i < l_dataLength; i++ )
                    {
                        l_packageList[i] = data[i];
                        l_packageNames[i] = data[i + l_dataLength];
                    }
                }
                catch (SplusBadDataException e)
                {
                    handleException(e, "S-PLUS Package Problem", m_ok.getShell());
                    m_success = false;
                }
            }

            // importAsPackages receives the file paths as the archives and the package names as
            // the roots, which is the reverse of what the local variable names suggest.
            if (m_success)
            {
                try
                {
                    importAsPackages(l_packageNames, l_packageList, l_destinationDir);
                }
                catch (CoreException e)
                {
                    handleException(e, "Project Creation Problem", m_ok.getShell());
                    m_success = false;
                }
            }
        }

        /**
         * Builds an install command for either the local file or the selected repository packages,
         * adds loading when "Install Binary + Load" is selected, and runs it; only the success
         * flag is kept from the result.
         */
        private void installAndPossiblyLoadPackage()
        {
            boolean l_doLoadAfter = m_installAndLoad.getSelection();

            String l_command = null;

            boolean l_doLocal = m_localPackageButton != null
                        && m_localPackageButton.getSelection();
            // The null check covers update mode, where the local-package check box is never
            // created.
            if (l_doLocal)
            {
                String l_location
                = m_localPackageLocation.getText().replace('\\', '/');

                l_command = buildLocalLoadCommand(l_location,
                                                       l_doLoadAfter,
                                                       m_localPackageLocation.getShell());
            }
            else
            {
                l_command = buildRemoteLoadCommand(l_doLoadAfter,
                                                        m_repositoryCombo.getText( ),
                                                        getPackagesAsList(),
                                                        getPackageType(), m_installAndLoad.getShell());
            }

            // The result itself is not used; makeCallAndHandleError sets m_success and shows any
            // errors or warnings.
            makeCallAndHandleError(l_command);
        }
        
        /**
         * Sends a command and sets m_success from the outcome. A missing result fails after an
         * error dialog. An error or any warning is gathered into one message and shown, and the
         * dialog's answer becomes the success flag. A clean result succeeds. The result is
         * returned in every case, possibly null.
         */
        private SplusDataResult makeCallAndHandleError(String a_command)
        {
            SplusDataResult l_result = splusCall(a_command);
            if (l_result == null)
            {
                handleError("", "No result was returned by the S-PLUS engine.");
                m_success = false;
            }
            else if (l_result.hasError( ) || l_result.hasWarning( ))
            {
                StringBuffer l_errorMessage = new StringBuffer( );
                if (l_result.hasError( ))
                {
                    l_errorMessage.append(l_result.getError( ));
                }
                if (l_result.hasWarning( ))
                {
                    String[] l_warnings = l_result.getWarning( );
                    for (int i = 0; i < l_warnings.length; i++ )
                    {
                        l_errorMessage.append(l_warnings[i]);
                        l_errorMessage.append('\n');
                    }
                }
    
                Display l_window = SplusEditorPlugin.getDefault( ).getWorkbench( ).getDisplay( );
    
                SplusErrorWarningDialog l_errorDialog = new SplusErrorWarningDialog(
                    l_window.getActiveShell( ),
                    l_result.getOutput( ),
                    l_errorMessage.toString( ));
    
                // The dialog is built on the current thread, which works because run() executes on
                // the UI thread through syncExec.
                m_success = l_errorDialog.open( );
            }  
            else
            {
                m_success = true;
            }

            return l_result;
        }

        @Override
        public void run()
        {
            Shell l_shell = m_binary.getShell();

            // Display.getCurrent() is non-null here only because syncExec runs this on the UI
            // thread; the wait cursor covers the blocking engine calls below.
            l_shell.setCursor(Display.getCurrent().getSystemCursor(
                                                                      SWT.CURSOR_WAIT));

            boolean l_doInstall = m_installOnly.getSelection();
            boolean l_doLoad = m_installAndLoad.getSelection();

            // Source on Windows always goes to download-and-project, even with an install radio
            // selected; otherwise a selected install radio installs. Outside Windows Binary is
            // never selected, so Install there installs from source, and only Copy Source leads to
            // project creation.
            boolean l_doSource = (m_binary.getSelection() == false);

            // if we are only installing or installing+loading, then just do that
            if ((l_doInstall || l_doLoad)
                        && (l_doSource && SplusEditorPlugin.g_isWindowsOS) == false)
            {
                // Install path: runs install.packages, plus library calls when loading is
                // selected.
                installAndPossiblyLoadPackage();
            }
            else
            // otherwise, we are going to install+project
            {
                // Project path: downloads or takes the local archive, unpacks it and creates or
                // reuses workspace projects.
                decompressAndCreateProject();
            }

            // show the output of the S-PLUS call in the console
            SplusEditorPlugin.getDefault( ).getConsoleDocument( ).pollForOutput( );

            // restore the cursor
            l_shell.setCursor(Display.getCurrent().getSystemCursor(
                                                                      SWT.CURSOR_ARROW));
        }
    }

    /**
     * Builds an S block that installs a package file with repos=NULL into the first library path
     * and, when asked, loads it by the name read from the archive. The name lookup can show an
     * error box over the given shell.
     */
    public static String buildLocalLoadCommand(String location,
                                               boolean doLoadAfter,
                                               Shell a_shell)
    {
        StringBuffer l_bufOne = new StringBuffer();

        l_bufOne.append("{\n");

        l_bufOne.append("library(pkgutils)\n");

        // Example: location C:/p/foo.zip gives install.packages(pkgs="C:/p/foo.zip", repos=NULL,
        // lib=.libPaths()[1]).
        l_bufOne.append("install.packages(" + "pkgs=\""
            + location + "\", repos=NULL, lib=.libPaths()[1])\n");

        if (doLoadAfter)
        {
            String l_packageName = getPackageName(location, a_shell);

            l_bufOne.append("library(" + l_packageName
                + ")\n");
        }
        l_bufOne.append("}\n");
        return l_bufOne.toString();
    }

    /**
     * Builds an S block that installs the given package vector from a repository into the first
     * library path and optionally loads each package by name.
     */
    private static String buildRemoteLoadCommand(boolean doLoadAfter,
                                                 String repository,
                                                 String pkgList, String type, Shell a_shell)
    {
        StringBuffer l_bufOne = new StringBuffer();

        l_bufOne.append("{\n");

        l_bufOne.append("library(pkgutils)\n");

        // Example: pkgList c("a"), type source gives install.packages(pkgs=c("a"),
        // repos="<repository>", type="source", lib=.libPaths()[1]).
        l_bufOne.append("install.packages(" + "pkgs=" + pkgList
            + ", repos=\"" + repository
            + "\", type=\"" + type + "\", lib=" + ".libPaths()[1]"
            + ")\n");

        // Each name goes through paste, which joins with spaces: for "a" it builds the text
        // "library( a )", which parse turns back into a call that eval runs; invisible keeps the
        // lapply list from being printed.
        if (doLoadAfter)
        {
            // pkgList is an S vector of package names; load each one
            l_bufOne.append("invisible(lapply(" + pkgList
                + ", FUN=function(x) eval(parse(text=paste(\"library(\", x, \")\")))))\n");
        }
        l_bufOne.append("}\n");
        return l_bufOne.toString();
    }

    /**
     * Runs OkThread synchronously through Display.syncExec. Called from the OK button listener, so
     * it is already on the UI thread, and the runnable finishes before getSuccess is read.
     */
    public boolean ok()
        throws MalformedURLException
    {
        OkThread l_thread = new OkThread();

        m_packageList.getShell().getDisplay().syncExec(l_thread);

        return l_thread.getSuccess();
    }

    /**
     * Recomputes enablement from the current inputs. OK is enabled only when the repository text
     * parses as a URL, when packages are selected or an existing local file is named, and when
     * Source has a non-empty destination.
     */
    private void updateDialogState()
    {
        // The local-package row exists only outside update mode; ticking it disables the
        // repository combo and package list, and clearing it does the reverse.
        if (m_doUpdate == false)
        {
            boolean l_doLocal = m_localPackageButton.getSelection();
            m_localPackageLocation.setEnabled(l_doLocal);
            m_localPackageBrowse.setEnabled(l_doLocal);

            m_repositoryCombo.setEnabled(l_doLocal == false);
            m_packageList.setEnabled(l_doLocal == false);
        }

        boolean l_notWindows = SplusEditorPlugin.g_isWindowsOS == false;
        boolean l_doBinary = m_binary.getSelection();

        // On Windows the install radios need Binary; elsewhere Binary is hidden and never
        // selected, so they are always enabled.
        m_installOnly.setEnabled(l_doBinary || l_notWindows);
        m_installAndLoad.setEnabled(l_doBinary || l_notWindows);

        // The copy-source controls follow the opposite rule: enabled whenever Binary is not
        // selected, which outside Windows means always.
        m_installAsNewProject.setEnabled(l_doBinary == false);

        m_installAsNewProjectLocation.setEnabled(l_doBinary == false);
        m_installAsNewProjectBrowse.setEnabled(l_doBinary == false);

        m_projectLocationLabel.setEnabled(l_doBinary == false);

        boolean l_canClick = true;

        // Check repository url.
        try
        {
            URL l_serverUrl = new URL(m_repositoryCombo.getText( ));
        }
        catch (MalformedURLException e)
        {
            l_canClick = false;
        }

        // check the local package
        String[] l_selection = m_packageList.getSelection();
        // A list selection counts only for repository installs; local mode resets it below so that
        // only the local file decides.
        boolean l_hasSelection = true;
        if (l_selection == null || l_selection.length == 0)
        {
            l_hasSelection = false;
        }
        // Example: local mode with C:/p/foo.zip on disk gives a usable local package; empty text
        // or a path that does not exist gives false.
        boolean l_doLocal = (m_doUpdate == false)
            && m_localPackageButton.getSelection();
        if (l_doLocal)
        {
            String l_local = m_localPackageLocation.getText( );

            l_hasSelection = false;
            if (l_local.length( ) == 0)
            {
                l_doLocal = false;
            }
            else
            {
                l_doLocal = new File(l_local).exists();
            }
        }

        // check to see if we can install as project
        boolean l_canInstallStock = true;
        // Copy Source needs a destination directory; with the install radios chosen this check
        // still applies whenever Source is the package type.
        if (m_src.getSelection())
        {
            if (m_installAsNewProjectLocation.getText().length() == 0)
            {
                l_canInstallStock = false;
            }
        }

        // All three conditions must hold; for instance a valid URL with nothing selected and no
        // local file leaves OK disabled.
        m_ok.setEnabled(l_canClick && (l_hasSelection || l_doLocal)
            && l_canInstallStock);
    }

    /**
     * Asks the engine for package names and refills the list. Nothing happens unless the plugin's
     * connection is a DefaultConnection. pkgutils must load and must not be the stub, otherwise an
     * error dialog is shown and the list is left as it was.
     */
    private void getPackages(URL a_url, final String a_packageType,
                             final List a_packageList)
    {
        final NoConnection l_connection = SplusEditorPlugin.getDefault( ).getConnection( );

        // only fill out the packages if we are connected to s-plus
        if (l_connection instanceof DefaultConnection)
        {
            final DefaultConnection l_defaultConnection = (DefaultConnection) l_connection;

            // Update mode lists installed packages with newer versions through old.packages, and
            // install mode lists everything through available.packages.
            String l_datasetName = m_doUpdate ? "old.packages"
                        : "available.packages";
            String l_repositoryName = "repos=\"" + a_url.toString()
                + "\", type=\"" + a_packageType + "\"";

            // Example: update mode with source packages yields
            // old.packages(contriburl=contrib.url(repos="<url>", type="source")).
            if (m_doUpdate)
            {
                l_repositoryName = "contriburl=contrib.url("
                    + l_repositoryName + ")";
            }

            // pkgutils provides these listing functions, so a failed load stops here before any
            // listing is tried.
            if (loadPkgUtilsPackage() == false)
            {
                SplusEditorPlugin.getDefault().getWorkbench().getDisplay()
                            .syncExec(new Runnable()
                            {
                                public void run()
                                {
                                    MessageDialog.openError(null, ERROR_WINDOW_TITLE,
                                                            "Error loading pkgutils library.\n"
                                                                + "Find or update packages functionality will not work correctly.");
                                }
                            });
                return;
            }

            // A stub pkgutils cannot list packages; this check also returns true when the engine
            // gives no result or an error, so those cases stop here too.
            if (isPkgUtilsPackageStubbed())
            {
                SplusEditorPlugin
                            .getDefault()
                            .getWorkbench()
                            .getDisplay()
                            .syncExec(
                                      new Runnable()
                                      {
                                          public void run()
                                          {
                                              MessageDialog
                                                          .openError(
                                                                     null,
                                                                     ERROR_WINDOW_TITLE,
                                                                     "A placeholder version of pkgutils library was detected.\n"
                                                                         + "Cancel out of the Find / Update packages dialog.\n"
                                                                         + "Run install.pkgutils() when connected to the Internet.");
                                          }
                                      });
                return;
            }

            // The S block keeps the first column of the returned matrix, the package names, or an
            // empty vector when the result is not a matrix, so the engine always returns character
            // data.
            final String l_command = "{\n" + "pkgs <- "
                + l_datasetName + "(" + l_repositoryName + ")\n"
                + "if(is.matrix(pkgs)) pkgs <- pkgs[ ,1] else pkgs <- character(0)\n" + "}\n";

            // The wait cursor is set now and put back to the arrow by the runnable below once the
            // list has been filled.
            a_packageList.getShell().setCursor(
                                               Display.getCurrent().getSystemCursor(
                                                                                    SWT.CURSOR_WAIT));

            final Shell l_shell = a_packageList.getShell();
            // asyncExec queues the Thread object as a runnable on the UI thread; it runs later,
            // during the event loop, not on a new thread.
            a_packageList.getShell().getDisplay().asyncExec(
                                                            new Thread( "SplusInstallLoadUpdatePackagesDisplay-updatePackages" )
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    try
                                                                    {
                                                                        SplusDataResult l_result = splusCall(l_command);

                                                                        // The list is cleared before the result is checked,
                                                                        // so a null or non-string result leaves it empty.
                                                                        a_packageList.removeAll();
                                                                        if (l_result instanceof SplusStringDataResult)
                                                                        {
                                                                            String[] l_data = l_result.getStringData();

                                                                            for (int i = 0; i < l_data.length; ++i)
                                                                            {
                                                                                a_packageList.add(l_data[i]);
                                                                            }
                                                                        }

                                                                        l_shell.setCursor(Display.getCurrent()
                                                                            .getSystemCursor(
                                                                                             SWT.CURSOR_ARROW));
                                                                    }
                                                                    catch (SplusBadDataException e)
                                                                    {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
        }
    }

    /**
     * Makes sure pkgutils is attached in the engine: the S block returns TRUE at once when
     * pkgutils is already on the search path, and otherwise calls library and then returns TRUE.
     * The result is false when there is no result, when the engine reports an error (which is
     * shown), or when the data is not boolean.
     */
    private boolean loadPkgUtilsPackage() 
    {
        boolean l_retval = false;
        
        StringBuffer l_buf = new StringBuffer( );
        
        l_buf.append( "{\n" );

        // Checking search() first avoids attaching pkgutils again on every dialog open or Update
        // click.
        l_buf.append( "if (any(search() == 'pkgutils')) return (TRUE)\n" );
        l_buf.append( "library(pkgutils)\n" );
        l_buf.append( "return (TRUE)\n" );
        
        l_buf.append( "}" );
 
        SplusDataResult l_result = splusCall( l_buf.toString( ) );
        
        // A null result means there is no usable connection or the call failed, and it counts as
        // failure.
        if (l_result == null) return l_retval;

        if (l_result.hasError( ))
        {
            final String l_error = l_result.getError( );
            SplusEditorPlugin.getDefault().getWorkbench().getDisplay()
                .syncExec(new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openError(null, ERROR_WINDOW_TITLE,
                                                l_error);
                    }
                });
        }
        else
        {
            try
            {
                l_retval = l_result.getBooleanData( )[0];
            }
            catch (SplusBadDataException e)
            {
                e.printStackTrace( );
            }
        }

        return l_retval;
    }

    /**
     * Reports whether the installed pkgutils is the placeholder, by comparing its DESCRIPTION
     * Package field with 'pkgutilsStub'. It starts from true, so a null result, an engine error
     * (which is shown) or non-boolean data all count as stubbed.
     */
    private boolean isPkgUtilsPackageStubbed() 
    {
        boolean l_retval = true;
        
        StringBuffer l_buf = new StringBuffer( );
        
        l_buf.append( "{\n" );
        l_buf.append( "return (identical(packageDescription('pkgutils')$Package, 'pkgutilsStub'))\n" );
        l_buf.append( "}" );
        
        SplusDataResult l_result = splusCall( l_buf.toString( ) );

        // Defaulting to true here makes getPackages stop instead of listing with an unknown
        // pkgutils.
        if (l_result == null) return l_retval;

        if (l_result.hasError( ))
        {
            final String l_error = l_result.getError( );
            SplusEditorPlugin.getDefault().getWorkbench().getDisplay()
                .syncExec(new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openError(null, ERROR_WINDOW_TITLE, l_error);
                    }
                });
        }
        else
        {
            try
            {
                l_retval = l_result.getBooleanData( )[0];
            }
            catch (SplusBadDataException e)
            {
                e.printStackTrace( );
            }
        }

        return l_retval;
    }

    /**
     * Sends the same stub test as a bare expression and shows the placeholder warning itself when
     * the answer is TRUE. An engine error is shown as a warning, and a null result, an error or
     * bad data all count as stubbed.
     */
    private boolean isPkgUtilsStubbed()
    {
        boolean l_retval = true;

        SplusDataResult l_result = splusCall("identical(packageDescription('pkgutils')$Package, 'pkgutilsStub')");

        if (l_result == null) return l_retval;

        if (l_result.hasError( ))
        {
            final String l_error = l_result.getError( );
            SplusEditorPlugin.getDefault().getWorkbench().getDisplay()
                .syncExec(new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openWarning(null, ERROR_WINDOW_TITLE,
                                                l_error);
                    }
                });
        }
        else
        {
            try
            {
                boolean[] l_dataResult =
                    l_result.getBooleanData( );
                boolean l_isPkgUtilsStubbed = l_dataResult[0];
                // Only a definite FALSE from the engine counts as a real pkgutils; TRUE also
                // triggers the warning dialog below.
                if (l_isPkgUtilsStubbed == false)
                {
                    l_retval = false;
                }
                else
                {
                    l_retval = true;
                    
            		SplusEditorPlugin
                            .getDefault()
                            .getWorkbench()
                            .getDisplay()
                            .syncExec(
                                            new Runnable()
                                            {
                                                public void run()
                                                {
                                                	MessageDialog
                                                        .openWarning(
                                                                null,
                                                        		WARNING_WINDOW_TITLE,
                                                        		"A placeholder version of pkgutils library was detected.\n"
                                                        		+ "Cancel out of the find / update packages dialog.\n"
                                                        		+ "Run install.pkgutils() when connected to the internet.");
                                                }
                                            });
                }
            }
            catch (SplusBadDataException e)
            {
                e.printStackTrace();

                // Data that cannot be read as boolean is treated as stubbed, matching the other
                // failure cases.
                l_retval = true;
            }
        }

        return l_retval;
    }

    /**
     * Sends one S expression through the plugin's DefaultConnection and returns its result, or
     * null when there is no such connection or the query fails. Only an engine-busy response is
     * retried; other failures are printed and end the loop.
     */
    private static SplusDataResult splusCall(String a_command)
    {
        final NoConnection l_connection = SplusEditorPlugin.getDefault( ).getConnection( );

        SplusDataResult l_retval = null;

        int l_retries;
        // The loop body runs only when the connection is a DefaultConnection; any other connection
        // type makes this return null without trying.
        for (l_retries = 20; l_connection instanceof DefaultConnection;)
        {
            try
            {
                final DefaultConnection l_defaultConnection = (DefaultConnection) l_connection;

                l_retval = l_defaultConnection.doDataQuery(a_command);
            }
            catch (SplusIncompleteExpressionException e)
            {
                e.printStackTrace();
            }
            catch (SplusEngineBusyException e)
            {
                // 20 retries with a 100 ms sleep each, so up to 21 attempts over about two
                // seconds; when they run out the busy case falls through to the break and null is
                // returned.
                if (l_retries-- > 0)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e1)
                    {
                        // ignored
                    }

                    continue;
                }
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            // Reached after success or an unretried failure; only the continue above repeats the
            // query.
            break;
        }

        return l_retval;
    }

    /**
     * Returns the chosen path, or null when the user cancels; callers keep their current text on
     * null.
     */
    private String chooseExternalFile(Shell a_comboShell)
    {
        FileDialog l_dialog = new FileDialog(a_comboShell);

        return l_dialog.open();
    }

    /**
     * Same contract as chooseExternalFile, but for picking a directory.
     */
    private String chooseExternalDirectory(Shell a_comboShell)
    {
        DirectoryDialog l_dialog = new DirectoryDialog(a_comboShell);

        return l_dialog.open();
    }

    /**
     * Load the combo and select the first item
     * 
     * @param a_combo
     * @param a_settings - settings file
     * @param a_key combo key
     */
    public static void loadComboFromSettings(Combo a_combo,
                                             IDialogSettings a_settings,
                                             String a_key)
    {
        // Null combo or settings is a no-op; the OK listener relies on this for the local combo,
        // which is null in update mode.
        if (a_combo == null || a_settings == null)
        {
            return;
        }

        // Items are appended to whatever the combo already holds, so loading the same key twice
        // shows duplicates.
        String[] l_items = a_settings.getArray(a_key);
        for (int l_i = 0; l_items != null && l_i < l_items.length; l_i++ )
        {
            a_combo.add(l_items[l_i]);
        }

        // Index 0 is the most recent entry because histories are stored newest first; an empty
        // stored array makes select(0) select nothing.
        if (l_items != null)
        {
            a_combo.select(0);
        }
    }

    /**
     * Write out a combo box's string elements and contents
     * 
     * @param a_combo
     * @param a_settings
     * @param a_key
     */
    public static void saveComboFromSettings(Combo a_combo,
                                             IDialogSettings a_settings,
                                             String a_key)
    {
        // Null combo or settings is ignored, as in loadComboFromSettings.
        if (a_combo == null || a_settings == null)
        {
            return;
        }

        // The stored history, not the combo's item list, is the base, so only the current text is
        // added to it.
        String[] l_items = a_settings.getArray(a_key);
        if (l_items == null)
        {
            l_items = new String[0];
        }

        // Example: stored [a, b, c] with text "b" becomes [b, a, c]; an empty text is also stored
        // as an entry.
        a_settings.put(a_key, addToHistory(l_items, a_combo.getText()));
    }

    /**
     * Moves a_value to the front of a mutable list, removing its earlier copy so it appears once,
     * and trims the list to 15 entries. Example: 15 distinct entries plus a new value gives 16,
     * and index 15, the oldest, is dropped.
     */
    private static void addToHistory(java.util.List<String> a_history,
                                     String a_value)
    {
        // Remove duplicate from middle and put at start
        a_history.remove(a_value);
        a_history.add(0, a_value);

        // Remove oldest which is at end
        if (a_history.size() > 15)
        {
            a_history.remove(15);
        }
    }

    /**
     * Ensures that the result contains the value, appending it at the end if it is missing.
     * @param a_items
     * @param a_value
     * @return
     */
    private static String[] ensurePresentInHistory(String[] a_items,
                                                   String a_value)
    {
        // Returns the caller's array itself when the value is already present; only a missing
        // value builds a new, longer array.
        String[] l_result = a_items;
        if (l_result == null)
        {
            l_result = new String[0];
        }

        // Compares with equals, so a destination differing only in case or separators counts as a
        // different entry.
        boolean l_found = false;
        for (int l_i = 0; l_i < l_result.length; l_i++ )
        {
            if (l_result[l_i].equals(a_value))
            {
                l_found = true;
                break;
            }
        }

        // The value is appended last rather than first, so the most recent stored entry keeps
        // index 0 and stays selected.
        if (l_found == false)
        {
            ArrayList<String> l_list = new ArrayList<String>(Arrays
                        .asList(l_result));
            l_list.add(a_value);
            l_result = new String[l_list.size()];
            l_list.toArray(l_result);
        }

        return l_result;
    }

    /**
     * Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before remove and
     * add; the result is a new array, newest first, capped at 15.
     */
    private static String[] addToHistory(String[] a_items, String a_value)
    {
        ArrayList<String> l_list = new ArrayList<String>(Arrays
                    .asList(a_items));
        addToHistory(l_list, a_value);

        String[] l_items = new String[l_list.size()];
        l_list.toArray(l_items);
        return l_items;
    }

    /**
     * Lists packages for the current repository text and type; a malformed URL is reported in a
     * message box instead of sending a query.
     */
    private void doUpdatePackageList()
    {
        try
        {
            // Read at call time, so the type radios and the Update button always query what the
            // combo holds right now.
            String l_repository = m_repositoryCombo.getText( );
            getPackages(new URL(l_repository), getPackageType(), m_packageList);
        }
        catch (MalformedURLException e)
        {
            handleException(e, "Bad URL Specified", m_repositoryCombo.getShell());
        }
    }

    /**
     * Shows the exception's message in a modal message box over the given shell and returns after
     * it is dismissed; callers continue afterwards.
     */
    private static void handleException(Exception a_e, String a_title,
                                         Shell a_parentShell)
    {
        MessageBox l_messageBox = new MessageBox(a_parentShell);
        l_messageBox.setMessage(a_e.getMessage());
        l_messageBox.setText(a_title);
        l_messageBox.open();
    }

    /**
     * Shows the error dialog on the workbench display through syncExec and returns the user's
     * answer. It can be called from any thread; on the UI thread syncExec runs the dialog at once.
     */
    private boolean handleError(final String a_outputMessage,
                                final String a_errorMessage)
    {
        final Display l_window = SplusEditorPlugin.getDefault( ).getWorkbench( ).getDisplay( );

        // A one-element array lets the anonymous Runnable pass its answer out, since it cannot
        // assign a local variable; it stays true if the dialog never sets it.
        final boolean[] l_retval = new boolean[] { true };
        l_window.syncExec(new Runnable()
        {
            public void run()
            {
                SplusErrorWarningDialog l_errorDialog = new SplusErrorWarningDialog(
                l_window.getActiveShell( ), a_outputMessage, a_errorMessage );

                l_retval[0] = l_errorDialog.open( );
            }
        });

        return l_retval[0];
    }
}
