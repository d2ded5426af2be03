/*
 * Export wizard that builds a workspace project into a package by running "CMD build" through the
 * Splus launcher as an external process. addPages creates its single page, where the user picks a
 * project, a source or binary build and a target directory; a shared listener keeps the page
 * incomplete until the project exists and the location is non-empty. performFinish saves the
 * location history, assembles the command line, launches it in the target directory and drains
 * stdout and stderr on two ProcessMonitor threads. A non-zero exit or any stderr text opens
 * SplusErrorWarningDialog through handleError, and the user's OK or Retry answer becomes the
 * wizard's finish result.
 */
package com.dorvilix.splus.eclipse.packages;

import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusEngineBusyException;
import com.dorvilix.splus.SplusIncompleteExpressionException;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.rmi.RemoteException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class SplusExportPackageWizard extends Wizard implements IExportWizard {

	/**
	 * Workbench selection received in init. createControl reads it, so init must run before the
	 * page is built.
	 */
	IStructuredSelection m_selection;

	private IWizardPage m_exportPage;

	Text m_projectName;

	Combo m_exportLocationName;

	Button m_sourceBuild;

	Button m_binaryBuild;

	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	private static final String EXPORT_DIALOG_SETTINGS = "SplusPackageExportSettings";

	private static final String DESTINATIONS = "com.dorvilix.splus.eclipse.export.package.destinations";

	/**
	 * Fetches this wizard's own section of the plugin dialog settings, creating it on first use.
	 * The destination history saved under DESTINATIONS therefore persists between runs of the
	 * wizard.
	 */
	public SplusExportPackageWizard() {
		IDialogSettings master = SplusEditorPlugin.getDefault()
				.getDialogSettings();
		IDialogSettings exportDialogSettings = master
				.getSection(EXPORT_DIALOG_SETTINGS);
		if (exportDialogSettings == null) {
			exportDialogSettings = master.addNewSection(EXPORT_DIALOG_SETTINGS);
		}
		setDialogSettings(exportDialogSettings);
	}

	/**
	 * Also turns on the progress monitor area of the wizard dialog.
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		m_selection = currentSelection;
		setWindowTitle("Export Spotfire S+ Package");
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		super.addPages();
		m_exportPage = new WizardPage("Spotfire S+ Package") {

			private Listener _pageStateListener = null;

			// Created lazily and shared by the project text and the location combo, so the Modify
			// events of both fields run the same checks.
			private Listener getPageStateListener() {
				if (_pageStateListener == null) {
					_pageStateListener = new Listener() {
						public void handleEvent(Event event) {
							// A project name counts as valid only if a project of that name exists
							// in the workspace. This check runs first, so its message wins when
							// both fields are invalid.
							if ((m_projectName != null)
									&& !ResourcesPlugin.getWorkspace().getRoot()
											.getProject(m_projectName.getText()).exists()) {
								setErrorMessage("Valid Project must be selected.");
								setPageComplete(false);
								return;
							}
							// This field is still null while createControl runs. Setting the
							// project name from the selection fires Modify before the combo is
							// built, and the null test then skips the location check.
							if ((m_exportLocationName != null)
									&& (m_exportLocationName.getText().length() == 0)) {
								setErrorMessage("Valid export location must be selected.");
								setPageComplete(false);
								return;
							}

							setPageComplete(true);
						}
					};
				}
				return _pageStateListener;
			}

			public void createControl(Composite parent) {

				Composite topContainer = new Composite(parent, SWT.NULL);
				GridLayout layout = new GridLayout();
				layout.numColumns = 3;
				topContainer.setLayout(layout);
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				topContainer.setLayoutData(gd);

				Label infoLbl = new Label(topContainer, SWT.NULL);
				infoLbl.setText("Export Package:");
				infoLbl.setFont(parent.getFont());

				m_projectName = new Text(topContainer, SWT.BORDER);
				m_projectName.addListener(SWT.Modify, getPageStateListener());
				gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.widthHint = SIZING_TEXT_FIELD_WIDTH;
				m_projectName.setLayoutData(gd);
				m_projectName.setFont(parent.getFont());

				// if an element was selected in the workbench
				if (!m_selection.isEmpty()
						&& m_selection.getFirstElement() instanceof IResource) {
					IResource resource = (IResource) m_selection
							.getFirstElement();
					IProject selectedProject = resource.getProject();
					m_projectName.setText(selectedProject.getName());
				}

				Button find = new Button(topContainer, SWT.NONE);
				find.setText("Browse...");
				find.setFont(parent.getFont());
				find.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						IProject proj = chooseProject(m_projectName.getShell());

						if (proj != null)
							m_projectName.setText(proj.getName());
					}
				});

				// Build options and the export location share one three-column grid. The radios
				// span the full row; below them sit the label, the combo and the Browse button.
				Group buildOptGrp = new Group(topContainer, SWT.NULL);
				gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 3;
				buildOptGrp.setLayoutData(gd);
				buildOptGrp.setText("Build Options");
				layout = new GridLayout();
				layout.numColumns = 3;
				buildOptGrp.setLayout(layout);

				m_sourceBuild = new Button(buildOptGrp, SWT.RADIO);
				m_sourceBuild.setText("Build Source Package");
				gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 3;
				m_sourceBuild.setLayoutData(gd);
				m_sourceBuild.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						updateDialogState();
					}
				});

				m_binaryBuild = new Button(buildOptGrp, SWT.RADIO);
				m_binaryBuild.setText("Build Binary Package");
				gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 3;
				m_binaryBuild.setLayoutData(gd);
				// Binary build is preselected. The radio choice is read only in performFinish.
				m_binaryBuild.setSelection(true);
				m_binaryBuild.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						updateDialogState();
					}
				});

				Label noinfo = new Label(buildOptGrp, SWT.NULL);
				gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 3;
				noinfo.setLayoutData(gd);

				Label infoLbl2 = new Label(buildOptGrp, SWT.NULL);
				infoLbl2.setText("Export Location:");
				infoLbl2.setFont(parent.getFont());

				m_exportLocationName = new Combo(buildOptGrp, SWT.DROP_DOWN | SWT.BORDER);
				m_exportLocationName
						.addListener(SWT.Modify, getPageStateListener());
				// Fills the combo from the history stored under DESTINATIONS; performFinish writes
				// it back with the matching save method.
				SplusInstallLoadUpdatePackagesDialog.loadComboFromSettings(
						m_exportLocationName, getDialogSettings(), DESTINATIONS);
				gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.widthHint = SIZING_TEXT_FIELD_WIDTH;
				m_exportLocationName.setLayoutData(gd);
				m_exportLocationName.setFont(parent.getFont());

				Button find2 = new Button(buildOptGrp, SWT.NONE);
				find2.setText("Browse...");
				find2.setFont(parent.getFont());
				find2.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						String selectedLocation = chooseExternalLocation(m_exportLocationName
								.getShell());
						if (selectedLocation != null)
							m_exportLocationName.setText(selectedLocation);
					}
				});

				gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 3;
				(new Label(topContainer, SWT.NONE)).setLayoutData(gd);

				setControl(topContainer);
			}
		};
		m_exportPage
				.setDescription("Export Spotfire S+ Project as Spotfire S+ Package");
		m_exportPage.setTitle("Export Spotfire S+ Package");
		addPage(m_exportPage);
	}

	final void updateDialogState() {
	}
	
	public boolean canFinish() {
		return super.canFinish();
	}

	/**
	 * Returns the chosen directory path, or null when the dialog is cancelled, in which case the
	 * caller leaves the combo unchanged.
	 */
	final String chooseExternalLocation(Shell shell) {
		DirectoryDialog folder = new DirectoryDialog(shell);
		return folder.open();
	}

	/**
	 * Lists every workspace project in a selection dialog. Returns the first chosen project, or
	 * null unless the user confirms with OK.
	 */
	final IProject chooseProject(Shell shell) {
		IProject[] fp = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();

		IProject initialProj = ResourcesPlugin.getWorkspace().getRoot()
				.getProject();

		ILabelProvider pvd = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
		ElementListSelectionDialog d = new ElementListSelectionDialog(shell,
				pvd);
		d.setTitle("Choose Project");
		d.setMessage("Select Project to add Package to.");
		d.setElements(fp);
		d.setInitialSelections(new Object[] { initialProj });
		if (d.open() == ElementListSelectionDialog.OK)
			return (IProject) d.getFirstResult();

		return null;
	}
	
	/**
	 * Drains one stream of the build process into a buffer on its own thread, so output from
	 * stdout and stderr is collected at the same time as the process runs. toString returns the
	 * collected text and is read only after join.
	 */
	private class ProcessMonitor extends Thread {
		private StringBuffer buffer;
		private InputStream stream;
		private Process process;

		public ProcessMonitor(Process process, InputStream stream) {
			super("SplusExportPackageWizard-monitorExport");
			this.process = process;
			this.stream = stream;
			buffer = new StringBuffer();
		}
		
		public String toString() {
			return buffer.toString();
		}
		
		public void run() {
			boolean complete = false;
			while (!complete) {
				try {
					// Reads whatever bytes are available right now and appends each byte as one
					// char.
					while (stream.available() > 0) {
						Character nextChar = new Character((char) stream.read()); 				
						buffer.append(nextChar);
					}
					// exitValue throws IllegalThreadStateException while the process is still
					// running; the loop then sleeps 50 ms and polls again. It ends after a drain
					// once the process has exited, or on an I/O error.
					process.exitValue();
					complete = true;
				} catch (IllegalThreadStateException ex) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					complete = true;
				}
			}
		}
	}

	public boolean performFinish() {
		// use the CMD BUILD to finish this operation
		Shell shell = m_exportLocationName.getShell();
		// Shows a wait cursor on the wizard shell for the whole build, since this method blocks
		// until the process ends. The arrow cursor is restored before returning.
		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
		boolean success = true;
		
		// The location history is saved before building, so it is kept even when the build fails.
		SplusInstallLoadUpdatePackagesDialog.saveComboFromSettings(m_exportLocationName, getDialogSettings(), DESTINATIONS);
		
		// The project's directory on disk, passed as the last argument of the build command.
		String root = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(m_projectName.getText()).getLocation().toOSString();

		String path = m_exportLocationName.getText();
		
		String shome = DefaultConnection.getShome();
		boolean doBinary = m_binaryBuild.getSelection();

		File scriptFile = null;

	    File dir = null;
		
		// Slots are launcher, CMD, build, the optional --binary, and the project root. A binary
		// build of root /ws/pkg gives {launcher, CMD, build, --binary, /ws/pkg}, 5 entries; a
		// source build omits --binary and has 4 entries.
		String [] command = new String [doBinary ? 5 : 4] ;
		
		int pos = 0;

		// On Windows the launcher is Splus.bat under shome, and paths are wrapped in double
		// quotes. Elsewhere it is cmd/Splus, and quoting is done in the script written below.
		command[pos++] = SplusEditorPlugin.g_isWindowsOS ?  "\"" + shome + "\\Splus.bat\"" : shome + "/cmd/Splus";
		command[pos++] = "CMD";
		command[pos++] = "build";
		if (doBinary)
			command[pos++] = "--binary";
		command[pos++] = SplusEditorPlugin.g_isWindowsOS ?  "\"" + root + "\"" : root;
 		
		// Create the full pathname.
		dir = new File(path);

		try {
			Process process = null;
			// Creates the target directory and any missing parents, because it is the working
			// directory given to the process.
			dir.mkdirs();

			if (SplusEditorPlugin.g_isWindowsOS) {
				// Runs the command array directly, with the export directory as the working
				// directory.
				process = Runtime.getRuntime().exec(command, null, new File(path));
			} else {
				// Outside Windows, the command is written to a temporary sh script, which is then
				// run from the export directory.
				scriptFile = File.createTempFile("temp.build.file", "bat");
				scriptFile.deleteOnExit();
				Writer scriptWriter = new FileWriter(scriptFile);
				scriptWriter.write("#! /bin/sh -\n");
				for(int i = 0; i < command.length; i++) {
					// single-quote each argument so the shell takes it literally
					scriptWriter.write("'" + command[i].replace("'", "'\\''") + "'");
					scriptWriter.write(" ");
				}
				scriptWriter.write("\n");
				scriptWriter.close();
	
				String scriptPath = scriptFile.getCanonicalPath();
					
				// The script is later started as an argument to sh, so it is not launched by its
				// execute bit.
				Runtime.getRuntime().exec(new String[] {"chmod", "700", scriptPath});
				process = Runtime.getRuntime().exec(new String[] {"sh", scriptPath}, null, new File(path));
			}
			
			ProcessMonitor errorMonitor = new ProcessMonitor(process, process.getErrorStream());
			ProcessMonitor inputMonitor = new ProcessMonitor(process, process.getInputStream());
			
			errorMonitor.start();
			inputMonitor.start();
			try {
				// Waits for exit, then joins both monitors so their buffers are complete before
				// they are read.
				int exitValue = process.waitFor();
				errorMonitor.join();
				inputMonitor.join();
				// Any stderr text counts as a problem, even with exit code 0, and handleError's
				// answer (OK true, Retry false) replaces success. Returning false from
				// performFinish keeps the wizard open, so Retry lets the user change the settings
				// and finish again.
				if (exitValue != 0 || errorMonitor.toString().length() != 0) {
					success = handleError(inputMonitor.toString(), errorMonitor.toString());
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			
			// Removes the script at once. The deleteOnExit call above covers paths that skip this
			// line, such as an IOException.
			if (scriptFile != null) {
				scriptFile.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// When the process cannot be started there is no output, so the dialog shows only the
			// exception message.
			success = handleError(null, e.getMessage());
		}

		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
		return success;
	}

	/**
	 * Runs one engine query through splusCall. If the result reports an error or warnings, they
	 * are shown in SplusErrorWarningDialog, with the error text first and then each warning on its
	 * own line. The dialog's answer is not used, and the result is returned unchanged.
	 */
	private SplusDataResult makeCallAndHandleSplusErrors(String cmd) {
		SplusDataResult splusDataResult = splusCall(cmd);
		if (splusDataResult.hasError() || splusDataResult.hasWarning()) {
			StringBuffer sb = new StringBuffer();
			if (splusDataResult.hasError()) {
				sb.append(splusDataResult.getError());
			}
			if (splusDataResult.hasWarning()) {
				String[] warnings = splusDataResult.getWarning();
				for (int i = 0; i < warnings.length; i++) {
					sb.append(warnings[i]);
					sb.append('\n');
				}
			}
			Display display = SplusEditorPlugin.getDefault().getWorkbench()
					.getDisplay();
			SplusErrorWarningDialog dialog = new SplusErrorWarningDialog(
					display.getActiveShell(), splusDataResult.getOutput(),
					sb.toString());
            dialog.open();
		}
		return splusDataResult;
	}

	/**
	 * Runs cmd only when the current connection is a DefaultConnection; otherwise it returns null.
	 * A busy engine is retried after 100 ms pauses: starting at 20 retries, that is up to 21
	 * attempts over about 2 s before giving up with null. An incomplete expression or a remote
	 * failure stops at once with null.
	 */
	private static SplusDataResult splusCall(String cmd) {
		NoConnection connection = SplusEditorPlugin.getDefault()
				.getConnection();
		SplusDataResult result = null;
		int retries = 20;
		if (connection instanceof DefaultConnection) {
			DefaultConnection dconn = (DefaultConnection) connection;
			do {
				try {
					result = dconn.doDataQuery(cmd);
					break;
				} catch (SplusIncompleteExpressionException e) {
					e.printStackTrace();
					break;
				} catch (SplusEngineBusyException e) {
					if (retries-- > 0) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {

						}
					} else {
						break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					break;
				}
			} while (true);
		}
		return result;
	}
	
	/**
	 * Shows the problem dialog on the UI thread through syncExec and waits for the answer. The
	 * one-element array carries the answer out of the Runnable: true for OK, false for Retry.
	 */
	private boolean handleError(final String output, final String errors) {
		final Display display = SplusEditorPlugin.getDefault().getWorkbench().getDisplay();
		final boolean retVal[] = new boolean[] { true };
		display.syncExec(new Runnable() {
			public void run() {
				SplusErrorWarningDialog dialog = new SplusErrorWarningDialog(display.getActiveShell(), output, errors);
				retVal[0] = dialog.open();
			}
		});
		return retVal[0];
	}
}
