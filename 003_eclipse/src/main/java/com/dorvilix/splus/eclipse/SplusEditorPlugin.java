/*
 * Acts as the Eclipse plug-in singleton for the Splus workbench. It lazily builds and caches the
 * shared editor services, the console, the output document and the engine connection. It opens
 * editors on source files (copied from the engine host when an external connection is used) and
 * shows engine graphics in SWT views or frames. A polling thread turns engine busy/idle changes
 * into console editability, a status-line progress bar and run-action updates. It tracks an active
 * project that is mirrored into the engine's working location. The constructor registers the
 * instance and a preference listener, start registers the window listener, the first window event
 * runs the one-time activation work, and stop quits the engine and saves state.
 */
package com.dorvilix.splus.eclipse;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.gdevice.SCanvasAWT;
import com.dorvilix.gdevice.XML;
import com.dorvilix.splus.SplusEngineBusyException;
import com.dorvilix.splus.SplusWinSessionEvent;
import com.dorvilix.splus.SplusWinSessionListener;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.editors.spluseditor.actions.SplusRunAction;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusCodeScanner;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusFindSource;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.intellisense.SplusIntelliSenseHelper;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.ExternalFileEditorInput;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusColorProvider;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusEditorMessages;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusFileDocumentProvider;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusPluginImages;
import com.dorvilix.splus.eclipse.graph.DefaultDialog;
import com.dorvilix.splus.eclipse.graph.SWTGraphFrame;
import com.dorvilix.splus.eclipse.graph.SWTGraphView;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.eclipse.preferences.SplusConnectionPreferencePage;
import com.dorvilix.splus.eclipse.preferences.SplusEditorPreferencePage;
import com.dorvilix.splus.eclipse.preferences.SplusPreferencePage;
import com.dorvilix.splus.eclipse.preferences.SplusTaskPreferencePage;
import com.dorvilix.splus.eclipse.views.HistoryView;
import com.dorvilix.splus.eclipse.views.ObjectsView;
import com.dorvilix.splus.eclipse.views.OutputView;
import com.dorvilix.splus.eclipse.views.SearchPathView;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;
import com.dorvilix.splus.eclipse.views.util.SplusConsole;
import com.dorvilix.splus.eclipse.views.util.SplusProjectActivation;
import com.dorvilix.splus.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.StatusLineContributionItem;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.osgi.framework.BundleContext;

/*
 * The main plugin class.
 */
public class SplusEditorPlugin
    extends AbstractUIPlugin
    implements IWindowListener{

	
	/**
	 * Public partitioning key; any code that partitions or reads Splus documents must use this
	 * exact string for the partitions to match.
	 */
	public static final String SPLUS_PARTITIONING= "__splus_partitioning";

	/**
	 * Set by the constructor; every static helper here (log, doErrorShutdown, openSplusEditor and
	 * so on) goes through getDefault and so needs the plug-in to have been constructed.
	 */
	private static SplusEditorPlugin fgInstance;
	private SplusColorProvider fColorProvider;
	private SplusCodeScanner fCodeScanner;
	private IDocumentProvider fDocumentProvider;
	/**
	 * Created on the first getSplusIntelliSenseHelper call and then reused, so only the first
	 * caller's connection is ever used.
	 */
	private SplusIntelliSenseHelper fSplusIntelliSenseHelper;
	
	/**
	 * Lower-cased once at class load so the substring tests below ignore case.
	 */
	public static String g_osName = System.getProperty("os.name").toLowerCase();
	
    public static boolean g_isWindowsOS = g_osName.indexOf("windows") >=0;
    public static boolean g_isSolarisOS = g_osName.indexOf("sunos") >=0;
    public static boolean g_isLinuxOS   = g_osName.indexOf("linux") >=0;
    /**
     * Substring match, so any OS name containing "hp" anywhere sets this flag.
     */
    public static boolean g_isHpOS      = g_osName.indexOf("hp") >=0;
    public static boolean g_isAixOS     = g_osName.indexOf("aix") >=0;

	/**
	 * Returns the shared instance.
	 */
	public static SplusEditorPlugin getDefault() {
		// Returns null until the constructor has run.
		return fgInstance;
	}
	
	public IPath getSplusStateLocation(){
	    // Makes the protected state location of AbstractUIPlugin reachable from other classes.
	    return getStateLocation();
	}
  
	/**
	 * Constructor
	 **/ 
	public SplusEditorPlugin() {
		super();
		// Published before the listener is added, so code reached through getDefault during
		// construction already sees this instance.
		fgInstance= this;
		// fPropertyChangeListener is an instance field initializer, which Java runs right after
		// super() and before this line, so it is non-null here.
		getPluginPreferences().addPropertyChangeListener(fPropertyChangeListener);
    }
    

    /**
     * Written by the engine-event listener added in closeSplusSession and polled by that method's
     * wait loop.
     */
    private boolean m_quitPerformed;
    
    
    /**
     * The engine is asked to quit first; the cleanup steps sit in a try so super.stop still runs
     * if one of them throws.
     */
    public void stop(BundleContext context) throws Exception
    {
        closeSplusSession();

        try {
            // Matches the add in the constructor, so no preference events arrive after shutdown
            // starts.
            getPluginPreferences().removePropertyChangeListener(fPropertyChangeListener);
            // Temp copies of engine files that were opened but never saved are removed here; saved
            // ones were taken off the list by savingFile.
            deleteTempFiles();
        	getConsoleDocument().saveHistory();
            // Stores the active project name (or an empty string) so initActiveProject can restore
            // it on the next start.
            saveActiveProject();
        } finally {
            super.stop(context);
        }
    }
    
    /**
     * Attempt to send a "q()" to the splus system
     */
    private void closeSplusSession(){

        // After a failed start the connection is a NoConnection, with no engine to quit.
        NoConnection connection = getConnection();
        // Only a DefaultConnection has an engine to quit; for anything else the method returns at
        // once and nothing is sent.
        if (!(connection instanceof DefaultConnection))
            return;
        DefaultConnection dConn = (DefaultConnection)connection;
        
        // a QUIT_PERFORMED event marks the quit as performed
        dConn.addSplusWinSessionListener(new SplusWinSessionListener() {
            public void eventOccurred(SplusWinSessionEvent event) throws RemoteException {
                if(event.getType() == SplusWinSessionEvent.QUIT_PERFORMED){
                    m_quitPerformed = true;
                }
            }
        });
        
        // do it asynchronously since the q() command is blocking
        // (with a timeout)

        boolean engineBusy = dConn.isEngineBusy();
        // The busy state is read once here and copied into a final local so the writer thread and
        // the wait limit below use the same value.
        final boolean fEngineBusy = engineBusy;
        
        // Cleared before the writer thread starts, so the loop below waits for a quit event caused
        // by this call.
        m_quitPerformed = false;

        // The q() write blocks, so it runs on its own thread while this thread polls
        // m_quitPerformed.
        new Thread("SplusEditorPlugin-closeSplusConnection"){
            public void run(){
                if(fEngineBusy){
                    // A busy engine gets an escape before q(); an idle one gets q() alone.
                    dConn.sendEscape();
                    dConn.writeEngineInput("q()");
                }else{
                    dConn.writeEngineInput("q()");
                }   
            }
        }.start();
                
        // sleep for 100 milliseconds and check to see if q() has finished.
        int numTries = 0;     
        // The loop sleeps 100 ms per try and exits once numTries passes maxTries, so it waits
        // about 3.1 s for an idle engine (31 sleeps) and about 30.1 s for a busy one (301 sleeps)
        // before giving up.
        int maxTries = fEngineBusy ? 300 : 30;
        while(! m_quitPerformed){
            try{
                Thread.sleep(100); // 100 ms.
            }catch(InterruptedException e){
                // An interrupt ends the wait at once, without knowing whether the quit finished.
                return;
            }
            numTries++;          
            if(numTries > maxTries)
                break;
        }

    }
    
    /**
	 * Returns the Splus IntelliSense helper, creating and starting it on first use.
	 */
	public SplusIntelliSenseHelper getSplusIntelliSenseHelper(DefaultConnection connection)
	{
	    // Lazy creation: the helper is built and started once; later calls return it and ignore
	    // their argument.
	    if(fSplusIntelliSenseHelper == null){
	        fSplusIntelliSenseHelper = new SplusIntelliSenseHelper(connection);
	        fSplusIntelliSenseHelper.start();
	    }
	    
		return fSplusIntelliSenseHelper;
	}
    
    /**
	 * Returns an instance of the Splus code scanner.
	 */
	public RuleBasedScanner getSplusCodeScanner()
	{
		// The scanner is built with the shared color provider, so both use the same color objects.
		if (fCodeScanner == null)
			fCodeScanner= new SplusCodeScanner(getSplusColorProvider());
		return fCodeScanner;
	}
	
	/**
	 * Returns an instance of the splus color provider.
	 */
	public SplusColorProvider getSplusColorProvider()
	{
		// One color provider per plug-in, created on first request.
		if (fColorProvider == null)
			fColorProvider= new SplusColorProvider();
		return fColorProvider;
	}
	
	/**
	 * Returns an instance of the document provider.
	 */
	public IDocumentProvider getDocumentProvider()
	{
		// One document provider shared by every editor that asks for it.
		if (fDocumentProvider == null)
			fDocumentProvider= new SplusFileDocumentProvider();
		return fDocumentProvider;
	}
	
	/**
	 * Returns the id of this plug-in
	 */
	public static String getPluginId() {
		// Used as the plug-in id in every Status built by the logging helpers below.
		return "com.dorvilix.splus.eclipse"; //$NON-NLS-1$
	}

	/**
	 * Adds the given status to this plug-in's log.
	 *
	 * @param status the status to log
	 */
	public static void log(IStatus status) {
		// All logging funnels through here into the plug-in's log.
		getDefault().getLog().log(status);
	}

	/**
	 * Logs an internal error with the specified message.
	 *
	 * @param message  the error message to log
	 */
	public static void logErrorMessage(String message) {
		// Logged with code INTERNAL_ERROR and no exception attached.
		log(new Status(IStatus.ERROR, getPluginId(), INTERNAL_ERROR, message, null));
	}

	/**
	 * Logs an internal error with the specified message and status,
	 * or only the message if the status is <code>null</code>.
	 */
	public static void logErrorStatus(String message, IStatus status) {
		// A null status falls back to a message-only entry.
		if (status == null) {
			logErrorMessage(message);
			return;
		}
		// The caller's status becomes a child of a MultiStatus that carries the message, so the
		// log shows the message with the status nested below it.
		MultiStatus multiStatus= new MultiStatus(getPluginId(), INTERNAL_ERROR, message, null);
		multiStatus.add(status);
		log(multiStatus);
	}

	/**
	 * The id of an internal error.
	 * @see IStatus#getCode()
	 */
	public static final int INTERNAL_ERROR= 10001;
	/**
	 * Logs an internal error with the specified throwable
	 *
	 * @param e the exception to be logged
	 */
	public static void log(Throwable e) {
		// The message text comes from the resource bundle; the throwable is attached so its stack
		// trace is logged.
		log(new Status(IStatus.ERROR, getPluginId(), INTERNAL_ERROR, SplusEditorMessages.getString("JavaPlugin.internal_error"), e)); //$NON-NLS-1$
	}
    
    
    // =================================================================================================
    // methods for manipulating the editor
    // =================================================================================================
    
    
    /**
     * Register this plugin as a window listener of the workbench 
     */
    public void initPageListener(){
        IWorkbench workbench = getWorkbench();
        // As an IWindowListener, this plug-in gets windowOpened and windowActivated, which both
        // run doActivationWork.
        workbench.addWindowListener(this);
    } 
    
    public void initWorkbenchListener(){
        try {
				IWorkbench workbench = getWorkbench();
				
				// The disposer is loaded and constructed by name through this class's loader,
				// using its no-argument constructor.
				Object workbenchListener = this.getClass().getClassLoader().loadClass(
						"com.dorvilix.splus.eclipse.views.util.SWTGraphViewDisposer")
						.getConstructor(new Class[0]).newInstance(new Object[0]);
				
				// IWorkbenchListener and addWorkbenchListener are reached by reflection, so no
				// compile-time link to them is needed; if the class, method or constructor cannot
				// be found, the exception is caught below and no listener is added.
				Class listenerClass = this.getClass().getClassLoader().loadClass(
						"org.eclipse.ui.IWorkbenchListener");
				
				Method addWorkbenchListener = workbench.getClass().getMethod(
						"addWorkbenchListener", new Class[] {listenerClass});
				
				addWorkbenchListener.invoke(workbench, new Object[] { workbenchListener });
				
		} catch (Exception e) {
			// Every failure here is printed and ignored; activation goes on without the listener.
			e.printStackTrace();
		}
    }
    

    /**
     * Override the AbstractUIPlugin#start() method.  
     */
    public void start(BundleContext context) throws Exception{

        // The window listener is added before super.start, so window events after startup reach
        // doActivationWork.
        initPageListener();
        super.start(context);

        // Called for its side effect: it finds or creates and registers the Splus console.
        getConsole();
    }
    
    
    // =================================================================================================
    // methods for handling the killing of the plugin.
    // =================================================================================================
    
    
    private static boolean g_shutdown = false;
    /**
     * Once true, getConnection hands out a new NoConnection on each call instead of connecting.
     */
    public static boolean isShutdown() { return g_shutdown; }
    
    public static void doErrorShutdown(String title, String text){
        // Only the first call shows the dialog and closes the workbench; the flag is set before
        // the UI task is queued, so later calls do nothing.
        if(!g_shutdown){ 
            g_shutdown = true;
            // asyncExec queues the task on the UI thread and returns; the Thread object only
            // serves as a Runnable and is never started.
            getDefault().getWorkbench().getDisplay().asyncExec(new Thread("ErrorShutdown"){
                public void run(){
                    MessageDialog.openError(null,
                        title,
                        "Cannot start S-PLUS Workbench:\n\n"+text+"\n\n\n"+
                        "Workbench will shut down.");
                    // openError is modal, so the workbench closes only after the user dismisses
                    // the dialog.
                    getDefault().getWorkbench().close();
                }
            });
        }
    }
    
    public static void displayWarning(String title, String text){
        // syncExec blocks the calling thread until the user closes the warning.
        getDefault().getWorkbench().getDisplay().syncExec(new Thread("DisplayWarning"){
            public void run(){
                MessageDialog.openWarning(null, title, text);
            }
        });    
    }    
    
    // =================================================================================================
    // methods for saving the active project
    // =================================================================================================
    

    public static final String ACTIVE_PROJECT = ".activeProject";   

    /**
     * An active project is saved by name and no active project as an empty string, which
     * initActiveProject reads back as none.
     */
    private void saveActiveProject() {
        String activeProject = getActiveProject();
        if (activeProject != null) {           
            getDefault().getPluginPreferences().setValue(ACTIVE_PROJECT, activeProject);
        } else {
            getDefault().getPluginPreferences().setValue(ACTIVE_PROJECT, "");
        }
    }
    
    
    // =================================================================================================
    // methods for handling the removal of temp files in the edit window
    // =================================================================================================
    
    
    // a listener for when tasks are changed so that the editable tasks can be rebuilt dynamically
    protected final Preferences.IPropertyChangeListener fPropertyChangeListener = new Preferences.IPropertyChangeListener() {
        // Only a change to the "tasks" property starts a full workspace build, so task markers are
        // rebuilt from the new settings; build failures are printed and ignored.
        public void propertyChange(Preferences.PropertyChangeEvent event) {
            String property = event.getProperty();
            if (property.equals("tasks")){
                try{
                    ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());                    
                }catch(Exception e){
                    e.printStackTrace();                    
                }
            }       
        }
    };
    
    /**
     * Canonical paths of temp files opened in editors; editTempFile adds, savingFile removes, and
     * deleteTempFiles deletes what is left.
     */
    private static Vector g_tempFilesToDelete = new Vector();
    
    public static void deleteTempFiles(){
        // The list is only read here, so the same entries stay in it.
        for(int i=0; i<g_tempFilesToDelete.size(); i++){
            String curString = (String)g_tempFilesToDelete.get(i);
            File fileName = new File(curString);
            // deleteOnExit is registered first, so if the immediate delete below fails the file is
            // still removed when the JVM exits.
            fileName.deleteOnExit();
            fileName.delete();
        }
    }  

    public static void editTempFile(String fileName){
        try {          
            // Both add and remove use the canonical form, so different spellings of one file (for
            // example dir/../x.ssc and x.ssc) map to the same entry.
            fileName = new File(fileName).getCanonicalPath();
            g_tempFilesToDelete.add(fileName);
        } catch (IOException e) {           
            e.printStackTrace();
        } 
    }  

    public static void savingFile(String fileName){
        try {          
            fileName = new File(fileName).getCanonicalPath();
            // A saved file is taken off the list and so is kept at shutdown; a path not in the
            // list is ignored.
            g_tempFilesToDelete.remove(fileName);
        } catch (IOException e) {           
            e.printStackTrace();
        } 
    }  
    
    

    /**
     * Opens source for the named function: fetches or uses the file at strPath, parses it, and
     * opens an editor on the UI thread only if findMethod finds no source for the name.
     */
    public static void openSplusEditor(String name, String strPath){
        File tempFile = null;
        
        DefaultConnection connection = (DefaultConnection)getDefault().getConnection();
       
        // With an external engine, the file lives on the engine side and is copied into a local
        // temp file first.
        if(SplusConnectionPreferencePage.useExternal()){
            try{
                //create temp location for the file
                tempFile = File.createTempFile("engine-"+name, "ssc");
                if(tempFile != null){
                    String tempStrPath = tempFile.getAbsolutePath();
                    //copy the contents of the file from the server/splus
                    connection.copyFile(strPath, tempStrPath);
                    // From here on the local copy is the file that gets parsed and opened.
                    strPath = tempStrPath;
                }
            }
            catch(Exception e){
                // If the copy fails, no editor is opened and the path is not recorded.
                e.printStackTrace();
                return;
            }
        } 
        // A final copy of the path for the anonymous Runnable below.
        final String finalStrPath = strPath;
        
        //parse the new file
        String strFile = SplusParseTreeBuilder.toString(new File(finalStrPath));
        SplusParseTreeBuilder.getInstance().getParseTree(strFile);
        
        final String callName =  name; 
        
        // If this is already the UI thread the editor opens directly; otherwise the check and the
        // open are queued with asyncExec. Either way, findMethod and the open run on the UI
        // thread.
        if(Thread.currentThread() == SplusEditorPlugin.getDefault().getWorkbench().getDisplay().getThread() ){ 
        	// already on the workbench thread ... just dump the new editor (if there isn't one already)
            if(SplusFindSource.findMethod(callName, false) == null){
            	SplusEditorPlugin.openSplusEditorInWorkbenchThread(finalStrPath);
            }
        }else{
        	//open a new editor on the workbench thread if no method source is found
        	getDefault().getWorkbench().getDisplay().asyncExec(new Thread(
                    "OpenEditor"){
                public void run(){
                    if(SplusFindSource.findMethod(callName, false) == null){
                        SplusEditorPlugin.openSplusEditorInWorkbenchThread(finalStrPath);
                    }
                }
            }
        );
        }
        //keep track of temp files created
        SplusEditorPlugin.editTempFile(finalStrPath);
    }
    
	/**
	 * Listeners told about each SplusEditor opened by openSplusEditorInWorkbenchThread, in the
	 * order they were added.
	 */
	private Vector m_newEditorListeners = new Vector();
	
	public void addNewEditorListener(SplusNewEditorListener listener){
		m_newEditorListeners.add(listener);			
 	}
 	
	public void removeNewEditorListener(SplusNewEditorListener listener){
		m_newEditorListeners.remove(listener);	          		
	}
 	
	/**
	 * Listeners are called in order on the caller's thread; if one throws, the rest are skipped.
	 */
	public void notifyNewEditorListener(SplusEditor editor){
		for(int i = 0; i < m_newEditorListeners.size(); i++){
			((SplusNewEditorListener)(m_newEditorListeners.get(i))).newEditorAdded(editor);
		}
	}

	  
    
    /**
     * Opens a Splus editor on the given file.  Must be called on the workbench thread.
     */
    private static void openSplusEditorInWorkbenchThread(String finalStrPath){ 
        
        //check to make sure active window exists
        if (getDefault().getWorkbench().getActiveWorkbenchWindow() == null ){
            //exit out ... if there is no active workbench found
            System.out.println("no active workbench found.");
            // Each missing piece (window, page, registry, editor descriptor) prints a line and
            // returns without opening anything.
            return;
        }
        
        //check to make sure active workbench page exists
        IWorkbenchPage page = getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page == null){
            //exit out ... if there is no active page
            System.out.println("no active page found.");
            return;            
        }  
        
        //check to make sure the editor registry exists
        IEditorRegistry registry = getDefault().getWorkbench().getEditorRegistry();
        if (registry == null){
            //exit out ... if there is no editor registry 
            System.out.println("no editor registry found.");
            return;
        }
        
        //check to make sure the splus editor exists
        IEditorDescriptor descriptor = registry.findEditor("org.eclipse.ui.SplusEditor");
        if (descriptor == null){
            //exit out ... if there is no splus editor 
            System.out.println("no splus editor found.");
            return;
        }
        
        //open the splus editor
        try{
            File file = new File(finalStrPath);
            // An ExternalFileEditorInput wraps a plain java.io.File, so files outside the
            // workspace, such as temp copies, can be opened.
            IEditorInput input = new ExternalFileEditorInput(file);

            String id = descriptor.getId();
            IEditorPart newEditor = page.openEditor(input, id);
            
            // Only editors that are SplusEditor instances are passed to the listeners.
            if(newEditor instanceof SplusEditor){
            	getDefault().notifyNewEditorListener((SplusEditor)newEditor);
            }
        
        }catch(PartInitException e){
            //handle exception ... if there's a partInitException 
            e.printStackTrace();
        }                       
    }

    
 	
    /**
     * Reads a gzipped XML file of canvases and shows all of them in a new graph view; file and
     * view errors are shown in an error dialog and printed.
     */
    public void displaySWTCanvas(File file) {

        IWorkbenchWindow activeWindow = getWorkbench().getActiveWorkbenchWindow();
        Shell shell = activeWindow.getShell();
        IWorkbenchPage page = activeWindow.getActivePage();
        
        
        SWTGraphView swtGraphView;
        
        try {
                // A new secondary id per call gives each file its own view instance; VIEW_VISIBLE
                // shows it without activating it.
                swtGraphView = (SWTGraphView)page.showView(SWTGraphView.ID, Integer.toString(SWTGraphView.getNextSecondaryID()), IWorkbenchPage.VIEW_VISIBLE);
            
            // Set up the input stream
            FileInputStream fis = new FileInputStream(file);

            // Read the canvases from the gzipped XML file
            Vector awtCanvasVector;
            try {
                // The stream is closed in the finally block whether or not the XML read succeeds.
                awtCanvasVector = XML.readCanvasVectorFromXML(new GZIPInputStream(fis));
            } finally {
                fis.close();
            }
            
            SCanvas[] sCanvases = new SCanvas[awtCanvasVector.size()];
             
            SCanvasAWT tmpSCanvas;
            for(int i=0; i<awtCanvasVector.size(); i++){
                tmpSCanvas = (SCanvasAWT)awtCanvasVector.get(i);
                SCanvas tmpSCanvas2 = null;
                // Elements that already are SCanvas are used as they are; the rest are converted
                // with createSCanvas.
                if(tmpSCanvas instanceof SCanvas){
                    tmpSCanvas2 = (SCanvas)tmpSCanvas;
                }else{
                    tmpSCanvas2 = tmpSCanvas.createSCanvas();
                }
                
                sCanvases[i] = tmpSCanvas2;
            }
                
            // The whole array is passed at once, so the view gets every canvas from the file.
            swtGraphView.setData(sCanvases);
            
            // Close the stream
            fis.close();
            
        } catch(FileNotFoundException fnfe) {
            // Each error type gets the same dialog title, with the exception message as its text.
            MessageDialog.openError(shell, "Graph File Error", fnfe.getMessage());
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            MessageDialog.openError(shell, "Graph File Error", ioe.getMessage());
            ioe.printStackTrace();
        } catch (PartInitException e) {
            MessageDialog.openError(shell, "Graph File Error", e.getMessage());
            e.printStackTrace();            
            
        }
    }
    
    /**
     * Shown for every failure of the single-canvas overload below.
     */
    private static final String g_swtAwtErrorMessage =      
        "This Eclipse/JDK combination does not support AWT components.\n"+
        "The java.graph() device is not available.  Use the motif() graphics\n"+
        "device instead."; 
    
    /**
     * The integrated-java-graph preference decides between a new graph view inside the workbench
     * and a separate SWTGraphFrame window.
     */
    public void displaySWTCanvas(SCanvas sCanvas) {
        IWorkbenchWindow activeWindow = getWorkbench().getActiveWorkbenchWindow();
        Shell shell = activeWindow.getShell();

        try{
            if (SplusPreferencePage.getIntegratedJavaGraph() )
            {
                IWorkbenchPage page = activeWindow.getActivePage();
                // always open a new java graph
                SWTGraphView swtGraphView = 
                    (SWTGraphView)page.showView(
                            SWTGraphView.ID, 
                            Integer.toString(SWTGraphView.getNextSecondaryID()), 
                            IWorkbenchPage.VIEW_VISIBLE);
                
                swtGraphView.setData(sCanvas);
                
            }else{
                // The frame uses the shell's display and icons; the two trailing nulls are passed
                // through unchanged.
                new SWTGraphFrame(shell.getDisplay(), sCanvas, shell.getImage(), DefaultDialog.getImages(shell), null, null);
            }
        }
        catch(SWTError e){
            // SWTError and every other Exception show the same message, so no failure goes past
            // this method.
            MessageDialog.openError(shell, "java.graph Error", g_swtAwtErrorMessage);
        }
        catch(Exception e){
            MessageDialog.openError(shell, "java.graph Error", g_swtAwtErrorMessage);
        }
    }

	// =================================================================================================
	// methods for setting up the Eclipse Editor
	// =================================================================================================
    
    private NoConnection m_connection = null;
    /**
     * Created lazily by getConsoleDocument; the connection adapters are loaded against it.
     */
    private ConsoleHistoryDocument m_consoleHistoryDocument = null;
    private AbstractDocument m_outputDocument = null;
    private SplusConsole m_console = null;
    /**
     * The view fields are filled in through the setters below; the getters return null until then.
     */
    private HistoryView m_history = null;
    private ObjectsView m_objects = null;
    private OutputView m_output = null;
    private SearchPathView m_searchPath = null;
    
    

    private static Font g_defaultFont = null;
    
    /**
     * If the font does not exist yet, it is created on the display given here and then returned to
     * every later caller.
     */
    public static Font getDefaultFont(Display display) {
        if (g_defaultFont == null) {
            // Created once, on the first Display passed in, and shared by later callers.
            g_defaultFont = new Font(display, "Courier", 10, SWT.NORMAL);
        }
        return g_defaultFont;
    }
    
    
    public ConsoleHistoryDocument getConsoleDocument() {
       // If construction throws, the field stays null and the next call tries again; callers must
       // allow for null.
       if( m_consoleHistoryDocument ==null) {
           try {
               m_consoleHistoryDocument = new ConsoleHistoryDocument();
           }catch( Exception e) {
               e.printStackTrace();
               m_consoleHistoryDocument =null;
           }
       }
       return m_consoleHistoryDocument;
    }

    
    /**
     * After shutdown, every call returns a new NoConnection. Otherwise the first call checks that
     * the engine home exists, then asks the adapter manager for a debug connection and, failing
     * that, a default one. The first non-null result is cached. On failure it starts the error
     * shutdown and caches a NoConnection, so the load is not tried again.
     */
    public NoConnection getConnection() {
    	
    	ConsoleHistoryDocument chd = getConsoleDocument();
    	
    	if(isShutdown())return new NoConnection(chd);
    	
    	// Used when no exception occurs but both adapter lookups return null.
    	String errString ="Check for valid license.";
        if (m_connection == null) {
        	try{
        		//check to see if a valid engine exists for running
        		String shome = DefaultConnection.getShome();
        		File file = new File(shome);
        		// A missing engine home directory goes straight to the shutdown path with the path
        		// in the message.
        		if(!file.exists()) throw new Exception("Specified S-PLUS location ("+shome+") not found.");
        		
            
        		//now try and see if a connection can be loaded
        		//see if there is a debug connection available first
        		String adapterString = "com.dorvilix.splus.eclipse.debug.connection.DebugConnection";
            	IAdapterManager manager = Platform.getAdapterManager();
            	// The debug adapter is tried first, so an installed debug connection takes
            	// precedence over the default one.
            	m_connection = (DefaultConnection) manager.loadAdapter(chd, adapterString);
                
            	//try and load a default connection if it isn't in debug
                if(m_connection == null){
                    adapterString = "com.dorvilix.splus.eclipse.connection.DefaultConnection";
                	m_connection = (DefaultConnection) manager.loadAdapter(chd, adapterString);
                }
            if(m_connection!= null) return m_connection;
        	}catch(Exception e){
        		// Errors are caught as well as exceptions, so any failure while loading ends in
        		// the shutdown path with its message.
        		errString = e.getMessage(); 
        	}catch(Error e){
        		errString = e.getMessage();
        	}

        	doErrorShutdown("Splus License Error", errString);

            // Cached, so from then on this NoConnection is returned without retrying.
            m_connection = new NoConnection(chd);
        }
        return m_connection;
    }
    
    private IResourceNavigator m_resourceNavigator = null;
    
    /**
     * Returns the cached navigator, or on first use finds it among the active page's views; if it
     * is not open, it is created hidden. Returns null when there is no window or page.
     */
    public IResourceNavigator getResourceNavigator() {            
        IWorkbenchWindow window = getDefault().getWorkbench().getActiveWorkbenchWindow();
        if (m_resourceNavigator == null && window != null) {
            IWorkbenchPage page = window.getActivePage();
            if(page != null){
                
                IViewReference[] viewReference = page.getViewReferences();
                
                for (int i = 0; i < viewReference.length; i++) {
                    if (viewReference[i].getId().equals(IPageLayout.ID_RES_NAV)) {
                        // getView(true) restores the view if it was not yet created.
                        m_resourceNavigator = (IResourceNavigator) viewReference[i].getView(true);                        
                        break;
                    }
                }             
                
                // The navigator isn't open, so create it and keep it hidden
				if (m_resourceNavigator == null) {
				    try{
				        // VIEW_CREATE builds the view without showing it, and hideView then
				        // removes it from the page while the reference is kept.
				        m_resourceNavigator = (IResourceNavigator)page.showView(IPageLayout.ID_RES_NAV, null, IWorkbenchPage.VIEW_CREATE);
				        page.hideView(m_resourceNavigator);
				    }catch(Exception e){
				        e.printStackTrace();
				    }
				} 
            }                
        }
        return m_resourceNavigator;
    }
    
    /**
     * Only runs while m_console is null; it restores the console view from its reference and keeps
     * nothing.
     */
    private void getSplusConsole() {
       IWorkbenchWindow window = getDefault().getWorkbench().getActiveWorkbenchWindow();
        if (m_console == null && window != null) {
            IWorkbenchPage page = window.getActivePage();
            if(page != null){
                
                IViewReference[] viewReference = page.getViewReferences();
                
                for (int i = 0; i < viewReference.length; i++) {
                    if (viewReference[i].getId().equals("org.eclipse.ui.console.ConsoleView")) {
                        viewReference[i].getView(true);                        
                        break;
                    }
                }             
            }                
        }
    }
    

    
    /**
     * A plain text Document, created once and shared by all callers.
     */
    public AbstractDocument getOutputDocument() {       
        if(m_outputDocument == null) {
            m_outputDocument = new Document();
        }
        return m_outputDocument;
    }
    
    public void setHistory( HistoryView history) {
        m_history =history;
    }
    public void setConsole( SplusConsole console) {
        m_console =console;
    }
    public void setObjects( ObjectsView objects) {
        m_objects =objects;
    }
    public void setOutput( OutputView output) {
        m_output =output;
    }
    public void setSearchPath( SearchPathView searchPath) {
        m_searchPath =searchPath;
    }
    public HistoryView getHistory() {
        return m_history;
    }
    /**
     * Rebuilds the reference when it is missing or a dummy: takes the first registered console
     * named SplusConsole.NAME, and if that is missing or a dummy, creates a new SplusConsole and
     * registers it with the console manager.
     */
    public SplusConsole getConsole() {
        if(m_console == null || m_console.isDummy() ){
            
            IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
            
            IConsole[] consoles = consoleManager.getConsoles();
            for(int i = 0; i < consoles.length; i++){
                
                // use the first registered console with the Splus console name
                if(!SplusConsole.NAME.equals(consoles[i].getName()))
                    continue;
                // The cast assumes any console with this name is a SplusConsole.
                m_console = (SplusConsole)consoles[i];
                
                if(m_console.isDummy()){
                    // a dummy console is not usable; create a new one below
                    m_console = null;
                }
                break;
            }
            
            if(m_console == null){
                m_console = new SplusConsole(false);
                // Registered so the console view can show it and the next lookup by name finds it.
                consoleManager.addConsoles(new IConsole[]{m_console});
            }
        }
        return m_console;
    }
    public ObjectsView getObjects() {
        return m_objects;
    }
    public OutputView getOutput() {
        return m_output;
    }
    public SearchPathView getSearchPath() {
        return m_searchPath;
    }
    
    /**
     * Coalesces busy/idle changes: setSplusBusy only records the latest state, and this thread
     * checks every 50 ms and posts at most one UI update per check.
     */
    public class SplusStatusThread extends Thread{
        private IWorkbench m_workbench;
        private Display m_display;
        private boolean m_update;
        private boolean m_busy;
        /**
         * Guards m_busy and m_update between setSplusBusy callers and the polling loop.
         */
        private Object m_lock = new Object();
        
        public SplusStatusThread(){
            super("SplusEditorPlugin-StateThread");
            m_workbench = SplusEditorPlugin.getDefault().getWorkbench();
            m_display = m_workbench.getDisplay();
            m_update =  false;
            m_busy =  false;
        }
        
        public void run(){
            // Runs until interrupted; an interrupt during sleep returns at once.
            while(! isInterrupted()){
                try{
                    sleep(50);
                }catch(InterruptedException e){
                    return;
                }
                synchronized(m_lock){
                    // Nothing is posted once the display is disposed.
                    if(m_update && !m_display.isDisposed()){
                        // The queued task reads m_busy when it runs, so it applies the latest
                        // state even if it changed after posting; for example busy then idle
                        // within one 50 ms window gives one update showing idle.
                        m_display.asyncExec(new Thread("SetConsoleEditable"){
                            public void run(){
                                if(getConsole() != null)
                                    getConsole().setConsoleEditable(!m_busy);
                                // The progress bar, console editability and run actions are all
                                // driven by the same busy flag.
                                if(m_busy)
                                    startProgressBar();
                                else
                                    stopProgressBar();
                                SplusRunAction.notifyActions(m_busy);
                            };
                        });
                        // Cleared while the lock is held, so a change that arrives after this
                        // point sets the flag again and is picked up on the next check.
                        m_update =  false;
                    }
                }
            }
        }
        public void setSplusBusy(boolean busy){
            synchronized(m_lock){
                m_busy =  busy;
                m_update = true;
            }
        }
    }
    
    private SplusStatusThread m_statusThread = null;
    
    /**
     * synchronized so concurrent first callers create and start only one status thread.
     */
    public synchronized void setSplusBusy(boolean busy){
        if(m_statusThread == null){
            m_statusThread =  new SplusStatusThread();
            m_statusThread.start();
        }
        m_statusThread.setSplusBusy(busy);
    }

    /**
     * Executes the given command through the console document.
     */
    public synchronized void sendCmd(String cmd){
        ConsoleHistoryDocument document = getConsoleDocument();
        // Commands are dropped if the console document could not be created.
        if(document != null)
            document.executeCommand(cmd);
    }


    public static String getShome() {
        return DefaultConnection.getShome();
    } 

    private boolean m_activated = false;
    
    /**
     * Runs once per plug-in instance: the flag is set before any work, so later window events
     * return at once.
     */
    private void doActivationWork(){
        if(m_activated)
            return;
        m_activated = true;

        
        // Must run before getConnection below is first used for project work, because it adds the
        // status-line item and may send the project location to the engine.
        initActiveProject();
        
        // Both status-line items need the active window to be a WorkbenchWindow, because of the
        // cast in initProgressBar and initActiveProject.
        initProgressBar();
        initWorkbenchListener();
        
        
        // instantiate the preference pages
        new SplusEditorPreferencePage();
        new SplusTaskPreferencePage();
    
        NoConnection connection = getConnection();
    
        // An empty string means the workbench is licensed; any other text is the error shown
        // before shutdown.
        String errString = connection.isWorkbenchLicensed();
        if(errString.length() != 0)
        {
        	doErrorShutdown("Workbench License Error", errString);
        }
    	
        //Reopen the Resource Navigator if necessary.
        getResourceNavigator();
        
        // have to initialize the console
        getConsole();
        
        // Only a real connection has an output handler; it is requested so it exists before output
        // arrives.
        if(connection instanceof DefaultConnection){
        	
        	DefaultConnection dConn = (DefaultConnection)connection ;
        	//get a reference to the output handler
        	dConn.getOutputHandler(); 
        }
       
        // Called for its side effect of loading the preference store.
        getPreferenceStore();
    }
    
    public void windowActivated(IWorkbenchWindow window) {
        // Activating and opening a window both trigger the one-time setup, whichever comes first.
        doActivationWork();
        }
    public void windowDeactivated(IWorkbenchWindow window){}
    public void windowClosed(IWorkbenchWindow window){}
    public void windowOpened(IWorkbenchWindow window){
        doActivationWork();
        
    }

    /**
     * Progress position state shared with SplusProgressContributionItem: the bar runs from 0 to
     * 500 in steps of 2, so one sweep takes 250 updates, about 12.5 s at 50 ms per update.
     */
    private int g_pos = 0;
    private int g_max = 500;
    private int g_min = 0;
    private int g_inc = 2;
    
    private SplusProgressContributionItem m_progress;

    public void initProgressBar(){
        // The cast requires the active window to be the internal WorkbenchWindow type to reach its
        // status line manager.
        m_progress = new SplusProgressContributionItem("SplusEditorPluginProgress");
        ((WorkbenchWindow)getWorkbench().getActiveWorkbenchWindow()).getStatusLineManager().add(m_progress);
    }
    
    public void startProgressBar(){
        // Both calls do nothing until initProgressBar has run.
        if(m_progress != null)
            m_progress.start();
    }
    
    public void stopProgressBar(){
        if(m_progress != null)
            m_progress.stop();
    }
    
    /**
     * Status-line item showing "Busy"/"Ready" text with a small progress bar that a timer thread
     * keeps moving while busy.
     */
    public class SplusProgressContributionItem extends StatusLineContributionItem{
     
        private ProgressBar m_progress;
        private Thread m_timer;
        private Display m_display;
        
        public SplusProgressContributionItem(String id) {
            // Visible, seven characters wide, starting as "Ready".
            super(id, true, 7);
            setText("Ready");
        }
        
        public void fill(Composite parent){
            super.fill(parent);
            // The bar is added after the label that super.fill creates, with 50 by 10 pixel hints
            // and the shared range limits.
            m_progress = new ProgressBar(parent, SWT.HORIZONTAL | SWT.SMOOTH);
            StatusLineLayoutData data = new StatusLineLayoutData();
            data.heightHint = 10;
            data.widthHint = 50;
            m_progress.setLayoutData(data);
            
            m_progress.setMinimum(g_min);
            m_progress.setMaximum(g_max);
        }
        
        public void start(){
            setText("Busy");
            // If the timer is still running, only the text changes and the animation goes on.
            if(m_timer != null && m_timer.isAlive())
                return;
            else{
                // When called from the status thread's UI task this is the workbench display; the
                // timer uses it to post updates and stops when it is disposed.
                m_display = Display.getCurrent();        
                // Any old timer is interrupted before its replacement starts.
                if(m_timer != null)
                    m_timer.interrupt();
                m_timer = new Thread("ProgressBarUpdater"){
                    public void run(){
                        while(! isInterrupted() && !m_display.isDisposed()){
                            update(false);
                            try{
                                sleep(50);
                            }catch(InterruptedException e){
                                break;
                            }
                        }
                    }
                };
                m_timer.start();
            }
        }
        
        /**
         * Advances the shared position and pushes it to the bar on the UI thread; ready=true
         * resets it to the minimum.
         */
        public void update(boolean ready){
            
            if(m_display == null || m_display.isDisposed())
                return;

            // advance the position, wrapping back to the minimum at the maximum
            if(ready || g_pos == g_max)
                g_pos = g_min;
            else
                g_pos += g_inc;
            
            // The widget is changed only on the UI thread, and the task reads g_pos when it runs,
            // not when it is queued.
            m_display.asyncExec(
                new Thread("SplusProgressContributionItemUpdate"){
                    public void run(){
                        if(m_progress != null && !m_progress.isDisposed())
                            m_progress.setSelection(g_pos);
                    }
            });
        }
            
        
        
        public void stop(){
            setText("Ready");
            if(m_timer != null)
                m_timer.interrupt();
            // update(true) puts the bar back at the minimum.
            update(true);
        }
    }

    
   // =================================================================================================
    // methods for handling the active project
    // =================================================================================================
    
    
    private String m_activeProject = null;
    /**
     * Status-line item that shows the active project name, or "Workspace".
     */
    private StatusLineContributionItem m_status;
    public String getActiveProject() {
        return m_activeProject;
    }
    
    /**
     * @return <code>true</code> if S-PLUS is running on the same host as the application server
     * and the project location should be synchronized.  <code>false</code> otherwise.
     */
    private boolean useActiveProject() {
        // An external, non-local engine counts as same-host only when the configured server name
        // equals the local host name, ignoring case. So a server set to "localhost" on a machine
        // named "alpha" gives false. Local or internal engines always give true.
        if (SplusConnectionPreferencePage.useExternal() 
                && !SplusConnectionPreferencePage.useLocal()) {
            try {
                String host = SplusConnectionPreferencePage.getServer();
                // Called only to check that the name resolves; an unknown host throws and the
                // method returns false.
                InetAddress.getByName(host);
                String localhost = InetAddress.getLocalHost().getHostName();
                return localhost.equalsIgnoreCase(host);
            } catch (UnknownHostException ue) {
                ue.printStackTrace();
                return false;
            }
        }else{
        	return true;
        }
    }

    private void initActiveProject() {
        // The status item is 35 characters wide and is added to the window's status line.
        m_status = new StatusLineContributionItem("SplusEditorPluginStatus", true, 35);  
        m_status.setImage(SplusPluginImages.get("com.dorvilix.splus.eclipse.act_prj.gif"));
        ((WorkbenchWindow)getWorkbench().getActiveWorkbenchWindow()).getStatusLineManager().add(m_status);
        
        
        // When the active project is about to be deleted, toggling its own name sends the engine
        // back to the workspace location and clears the active project.
        ResourcesPlugin.getWorkspace().addResourceChangeListener
                (new IResourceChangeListener(){
                    public void resourceChanged(IResourceChangeEvent event) {
                        // deactivate the active project when it is about to be deleted
                        IResource res = event.getResource();
                        if(event.getType() == IResourceChangeEvent.PRE_DELETE){
                            if(res instanceof IProject){
                                if(isActiveProject(res.getName())){
                                    String projectDeleted = res.getName();
                                    toggleActiveProject(projectDeleted);
                                }
                            }    
                        }
                    }
                });

        
        // When the engine runs elsewhere, no saved project is restored and the status shows
        // "Workspace".
        if(! useActiveProject()){
            // if Eclipse is running on a different host than the S-PLUS engine
            // then turn off working dir synchronization between client and server.
            setActiveProject(null);
            return;
        }        


        // getString gives an empty string for an unset key, so a first run shows "Workspace".
        String projectName = getDefault().getPluginPreferences().getString(ACTIVE_PROJECT);  
        if ( (projectName != null) && (projectName.length() != 0) ) {
            // m_activeProject is still null here, so toggling the saved name always activates it
            // instead of clearing it.
            toggleActiveProject(projectName);
        } else {
            setActiveProject(projectName);
        }    
        
    }
    
    public void toggleActiveProject(String projectName){
        toggleActiveProject(projectName, true);
    }
    
    /**
     * A name that is not active becomes active: if a workspace project has that name, its location
     * is sent to the engine, and the name is stored either way. Toggling the active name sends the
     * workspace root location with an empty name and clears the active project.
     */
    public void toggleActiveProject(String projectName, boolean refreshNavigator) {
        // turns the projectName passed in into the active project
        // if the project name passed in is already active, then the active project is set to none
        if(!projectName.equals(getDefault().getActiveProject())){
            IProject[]  projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
            int nbrofProjects = projects.length;
            for (int i = 0; i < nbrofProjects; i++) {
                String currentProjectName = projects[i].getName();
                if(currentProjectName.equals(projectName))
                {
                    IPath path = projects[i].getLocation();
                    setActiveProjectInSplus(path.toString(), currentProjectName);
                    break;
                }
            }
            setActiveProject(projectName);
        }else{
            try{
                // Any failure here is printed, and the active project then stays as it was.
                IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().findMember(".").getLocation(); 
                setActiveProjectInSplus(workspacePath.toString(), "");
                setActiveProject(null);   
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // The navigator is refreshed by default so its display follows the new active project.
        if(refreshNavigator){
           updateResourceNavigator(); 
        }
    }
    
    /**
     * null and empty both show "Workspace". The text is set through syncExec on the current
     * display or, off the UI thread, the default display, and the call waits until the text is
     * set.
     */
    public void setActiveProject(String projectName) {
        m_activeProject = projectName;
        StringBuffer buf = new StringBuffer();
        if (m_activeProject != null &&
                m_activeProject.length() != 0) {
            buf.append(m_activeProject);
        } else {
            buf.append("Workspace");
        }
        if(m_status != null){
            final String statusStr = buf.toString();
            Display display =  Display.getCurrent();
            if( display ==null) 
                display = Display.getDefault();
            display.syncExec(new Thread("SplusEditorPlugin-ActiveProjectUpdate"){
                public void run(){
                    m_status.setText(statusStr);
                }
            });
        }
    }
    
    /**
     * Builds an engine call and runs it, for example dir C:/p and name demo give
     * set.dynamic.project.location(dir="C:/p", name="demo"); an empty name leaves out the name
     * argument. Both values are escaped first. Runs only on a DefaultConnection.
     */
    private void setActiveProjectInSplus(String dir, String name) {
        NoConnection connection = getDefault().getConnection();
        if(connection instanceof DefaultConnection){
            DefaultConnection dc = (DefaultConnection)connection;
            try{
                dir = StringUtilities.escapeSpecialCharacters(dir);
                StringBuffer ccBuff = new StringBuffer();
                ccBuff.append("set.dynamic.project.location(dir=\"");
                ccBuff.append(dir);
                if(name.length() != 0){
                    ccBuff.append("\", name=\"");
                    ccBuff.append(StringUtilities.escapeSpecialCharacters(name));
                }
                ccBuff.append("\")");
                // Retries every 50 ms for as long as the engine reports busy, with no limit; any
                // other result ends the loop.
                while(true){
                    try{
                        String errorStr = dc.doDataQuery(ccBuff.toString()).getError();
                        // An error string from the engine is shown to the user; otherwise the
                        // search path and objects views, if registered, are refreshed.
                        if(errorStr != null && errorStr.length() != 0){
                            MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
                                    "Error Setting Working Project", errorStr);
                        }else{
                            // engine file path has changed ... portions of the 
                            // view may need to be updated.
                            SearchPathView spv = getDefault().getSearchPath();
                            if(spv != null)
                                spv.refreshSearchPath();
                            ObjectsView ov = getDefault().getObjects();
                            if(ov != null){
                                ov.refreshObjects();
                            }
                        } break;
                    }catch(SplusEngineBusyException e){
                        // An interrupt during the retry wait is printed and the retry goes on.
                        try{
                            Thread.sleep(50);
                        }catch(InterruptedException e1){
                            e1.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }  
        }
    }
    
    private SplusProjectActivation m_splusProjectActivation = null;
    
    public void setSplusProjectActivator(SplusProjectActivation splusProjectActivation){
        m_splusProjectActivation =  splusProjectActivation;
    }
    
    public boolean isActiveProject(String projectName) {
        // Exact, case-sensitive match against the stored name; no active project never matches.
        return projectName.equals(getDefault().getActiveProject());
    }

	/**
	 * Refreshes every resource navigator on the active page; each refresh runs through syncExec on
	 * the workbench display, so the call waits for it.
	 */
	public void updateResourceNavigator() {
	    IWorkbenchWindow window = getDefault().getWorkbench().getActiveWorkbenchWindow();
		Display display = getDefault().getWorkbench().getDisplay();        
		if (window != null) {
		    IWorkbenchPage page = window.getActivePage();
			if(page != null){
			    
			    IViewReference[] viewReference = page.getViewReferences();

				for (int i = 0; i < viewReference.length; i++) {
				    final IViewReference fViewReference = viewReference[i]; 
				    if (fViewReference.getId().equals(IPageLayout.ID_RES_NAV)) {
				        display.syncExec(new Thread("GetNavigator"){
							public void run() {
							    IResourceNavigator resourceNavigator = 
							        (IResourceNavigator) fViewReference.getView(false);
							    if(resourceNavigator != null){
							        resourceNavigator.getViewer().refresh();
							    }
							}
							});                        
					}
				}                
			}                
		}
	}
}
