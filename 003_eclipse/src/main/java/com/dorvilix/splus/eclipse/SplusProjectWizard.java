package com.dorvilix.splus.eclipse;

import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.ide.undo.CreateProjectOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.internal.ide.StatusUtil;
import org.eclipse.ui.internal.wizards.newresource.ResourceMessages;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Creates a project with the S-PLUS nature plus task finder and parser builders, optionally
 * generating an S-PLUS package skeleton in its location first.
 */
public class SplusProjectWizard extends BasicNewProjectResourceWizard {

	private SplusNewProjectCreationPage packagePage;
	
	// Error handling
	private final String PKG_UTILS_ERROR_TITLE = "pkgutils Error";

	/**
	 * Check for S-PLUS project nature.
	 * @param project project of interest
	 * @return true if the project has the S-PLUS Nature
	 */
	public static boolean isSplusProject( IProject project ){
		// getNature throws for a missing or closed project; that case counts as not an S-PLUS
		// project.
		try{
			return project.getNature( SplusProjectNature.ID ) != null;
		}
		catch( CoreException e ){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * New project wizard with S-PLUS specific details
	 *
	 */
	private class SplusNewProjectCreationPage extends WizardNewProjectCreationPage {

		/**
		 * Null until createControl runs, so createPackageStructure() is only valid once the page
		 * has been built.
		 */
		private Button skeleton;

		public SplusNewProjectCreationPage(String pageName) {
			super(pageName);
		}

	    public void createControl(Composite parent) {

	        Composite composite = new Composite(parent, SWT.NONE);
	        GridLayout gridLayout = new GridLayout();
	        gridLayout.numColumns = 1;
	        composite.setLayout(gridLayout);
	        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	        // The standard page is nested in this composite so the checkbox can sit below it.
	        // setControl must follow this call so the outer composite becomes the page control.
	        super.createControl(composite);

	        Composite composite2 = new Composite(composite, SWT.NONE);
	        GridLayout l2 = new GridLayout();
	        l2.numColumns = 1;
	        composite2.setLayout(l2);
	        composite2.setLayoutData(new GridData(GridData.FILL_BOTH));

	        skeleton = new Button(composite2, SWT.CHECK );
	        skeleton.setText("Create S-PLUS Package structure");

	        setControl(composite);
	    }

	    /**
	     * If the S-PLUS package structure checkbox is checked
	     * @return true if the Create S-PLUS Package structure checkbox was selected
	     */
	    private boolean createPackageStructure(){
	    	return skeleton.getSelection();
	    }

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard#addPages()
	 */
	public void addPages(){
		// super.addPages() is not called, so this is the wizard's only page.
		packagePage =  new SplusNewProjectCreationPage("S-PLUS Project");
		packagePage.setTitle("S-PLUS Project");
		packagePage.setDescription("Create S-PLUS Project.");
		addPage( packagePage );
	}

	/*
	 * Create the project from the given description, reporting failures through the status manager.
	 * Returns the project handle, or null if creation was cancelled or failed.
	 */
    private IProject createNewProject( final IProjectDescription description, final IProject projectHandle ) {
        // create the new project operation
        IRunnableWithProgress op = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException {
                CreateProjectOperation op =
                    new CreateProjectOperation(description, ResourceMessages.NewProject_windowTitle);
                try {
                    PlatformUI.getWorkbench().getOperationSupport().getOperationHistory().execute(op, monitor, WorkspaceUndoUtil.getUIInfoAdapter(getShell()));
                } catch (ExecutionException e) {
					throw new InvocationTargetException(e);
				}
            }
        };

        // run the new project creation operation
        try {
            // fork=true runs the operation off the UI thread. cancelable=true lets the user
            // cancel, which arrives as InterruptedException and returns null.
            getContainer().run(true, true, op);
        } catch (InterruptedException e) {
            return null;
        } catch (InvocationTargetException e) {
            // one of the steps resulted in a core exception
            Throwable t = e.getTargetException();
            // Only a CoreException wrapped in ExecutionException gets the resource-specific
            // message; anything else is logged as an internal error.
            if (t instanceof ExecutionException && t.getCause() instanceof CoreException) {
                CoreException cause = (CoreException) t.getCause();
                StatusAdapter status;
                // A project whose name differs only in letter case already exists; this is
                // reported as a warning naming the project.
                if (cause.getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS) {
                    status = new StatusAdapter(StatusUtil.newStatus(
                            IStatus.WARNING, NLS.bind(
                                    ResourceMessages.NewProject_caseVariantExistsError,
                                    projectHandle.getName()), cause));
                } else {
                    status = new StatusAdapter(StatusUtil.newStatus(cause.getStatus()
                            .getSeverity(), ResourceMessages.NewProject_errorMessage,
                            cause));
                }
                status.setProperty(StatusAdapter.TITLE_PROPERTY,
                        ResourceMessages.NewProject_errorMessage);
                StatusManager.getManager().handle(status, StatusManager.BLOCK);
            } else {
                StatusAdapter status = new StatusAdapter(new Status(
                        IStatus.WARNING, "org.eclipse.ui.ide", 0, //$NON-NLS-1$
                        NLS.bind(ResourceMessages.NewProject_internalError, t
                                .getMessage()), t));
                status.setProperty(StatusAdapter.TITLE_PROPERTY,
                        ResourceMessages.NewProject_errorMessage);
                StatusManager.getManager().handle(status,
                        StatusManager.LOG | StatusManager.BLOCK);
            }
            return null;
        }

        // Reached only when the operation finished without an exception.
        return projectHandle;
    }


	/**
	 * Create the eclipse project required for S-PLUS projects and install S-PLUS parser markers on it.
	 * If packagePage.createPackageStructure() is true, execute the package.skeleton() S-PLUS code to make a
	 * bare package structure.
	 */
	@Override
	public boolean performFinish() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String projectName = packagePage.getProjectName();
		IPath location = packagePage.getLocationPath();

		try{

			IProject newProjectHandle = workspace.getRoot().getProject( projectName );
			IProjectDescription description = workspace.newProjectDescription( projectName );

			// Matching the workspace root means the default location: the description gets no
			// explicit location, and the local path gains the project name. For example, root /ws
			// and project foo give /ws/foo, which createPackage then targets.
			if ( location.equals( workspace.getRoot().getLocation() ) ) {
				location = location.append( projectName );
				description.setLocation( null );
			} else {
				description.setLocation( location );
			}

			// Add the S-PLUS Project nature and builders to the new project
			description.setNatureIds( new String[] { SplusProjectNature.ID } );

	        // Task finder comes first, then parser; builders run in build spec order.
	        ICommand[] commands = new ICommand[ 2 ];

	        commands[ 0 ] = description.newCommand();
	        commands[ 0 ].setBuilderName( "com.dorvilix.splus.eclipse.taskfinder" );

	        commands[ 1 ] = description.newCommand();
	        commands[ 1 ].setBuilderName( "com.dorvilix.splus.eclipse.parser" );

	        description.setBuildSpec( commands );

	        // The skeleton is generated before the project exists, so a failure here closes
	        // nothing and creates nothing in the workspace.
	        if( packagePage.createPackageStructure() ){
				if( !createPackage( location ) ){
					return false;
				}
	        }

			// Returns null on cancel or failure; the wizard then stays open.
			if( createNewProject( description, newProjectHandle ) == null ){
				return false;
			}

			SplusEditorPlugin.getDefault().toggleActiveProject( newProjectHandle.getName() );
			// The refresh picks up files written outside the workspace API, such as the package
			// skeleton, before .Data is looked up.
			newProjectHandle.refreshLocal( IResource.DEPTH_INFINITE, null );

			// Mark the .Data folder as derived
		    IResource dataFolder = newProjectHandle.getFolder( ".Data" );
			// Throws CoreException if .Data does not exist after the refresh; that reaches the
			// catch below after the project has been created.
			dataFolder.setDerived( true );

		}
		catch( CoreException ce ){
			ce.printStackTrace();
		}

		// True even after a CoreException, so the wizard closes; only a failed package or project
		// creation keeps it open.
		return true;
	}

	/**
	 * Use the package.skeleton() function to generate a bare package
	 *
	 * @param location the full path of the project
	 * @return true if package creation was successful, false otherwise
	 */
	private boolean createPackage( IPath location ){

		// Requires a DefaultConnection; with any other connection type no package is made and the
		// wizard stays open.
		NoConnection conn = SplusEditorPlugin.getDefault().getConnection();
		if( conn instanceof DefaultConnection ){
			DefaultConnection dc = (DefaultConnection) conn;

			// Load pkgutils library
    		if( handleSplusError( dc.processDataQuery("library(pkgutils)") ) ){
				return false;
    		}

    		/* Make sure pkgutils actually loaded, ie we don't have the
    		 * placeholder version
    		 */
    		boolean isStubQuery = true;
    		// True when the loaded package names itself 'pkgutilsStub', meaning the placeholder is
    		// installed rather than the real library.
    		SplusDataResult isStubResult = dc.processDataQuery( "identical(packageDescription('pkgutils')$Package, 'pkgutilsStub')" );
    		try {
				// Only the first element of the logical result is checked.
				if( isStubResult.getBooleanData()[ 0 ] == isStubQuery ){
					handleSplusError( "A placeholder version of pkgutils library was detected.\nCancel out of the Create New Project wizard.\nRun install.pkgutils() when connected to the Internet.", PKG_UTILS_ERROR_TITLE );
					return false;
				}
			} catch (SplusBadDataException e) {
				e.printStackTrace();
				return false;
			}

    		// For /ws/foo this gives package.skeleton(force=T, name="foo", path="/ws"), so the
    		// skeleton lands in the project folder itself.
    		String packageName = location.lastSegment();
    		String packagePath = location.removeLastSegments( 1 ).toString(); // One level up

    		StringBuffer createPackageCode = new StringBuffer();
    		createPackageCode.append( "package.skeleton(" );
    		createPackageCode.append( "force=T, ");
    		createPackageCode.append( "name=\"" );
    		createPackageCode.append( quoteForSplus( packageName ) );
    		createPackageCode.append( "\", ");
    		createPackageCode.append( "path=\"" );
    		createPackageCode.append( quoteForSplus( packagePath ) );
    		createPackageCode.append( "\")" );

    		if( handleSplusError( dc.processDataQuery( createPackageCode.toString() ) ) ){
				return false;
    		}

    		SplusEditorPlugin.getDefault().getConsoleDocument().pollForOutput();
	
    		return true;
		}
		return false;
	}

	/**
	 * Escape text for use inside a double-quoted S-PLUS string literal.
	 */
	private static String quoteForSplus( String s ){
		return s.replace( "\\", "\\\\" ).replace( "\"", "\\\"" );
	}

	/**
	 * Display an error dialog for S-PLUS errors.
	 *
	 * @param errorResult
	 * @return true in case of error, else false
	 */
	private boolean handleSplusError( final SplusDataResult errorResult ){
		// Shows a dialog and returns true only when the result carries an error; callers treat
		// true as abort.
		if( errorResult.hasError() ){
			return handleSplusError( errorResult.getError(), PKG_UTILS_ERROR_TITLE );
		}
		return false;
	}

	/**
	 * Display an error dialog for S-PLUS errors.
	 *
	 * @param errorMsg
	 * @param title
	 * @return true
	 */
	private boolean handleSplusError( final String errorMsg, final String title ){
    	// syncExec can be called from any thread and blocks until the dialog is closed.
    	SplusEditorPlugin.getDefault().getWorkbench().getDisplay().syncExec( new Runnable() {
    		public void run(){
    			MessageDialog.openWarning(null, title, errorMsg);
    		}
    	});
    	// Always true, so "if (handleSplusError(...)) return false" aborts after the message.
    	return true;
	}

}
