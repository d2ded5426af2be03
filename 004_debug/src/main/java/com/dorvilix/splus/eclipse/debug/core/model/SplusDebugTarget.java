package com.dorvilix.splus.eclipse.debug.core.model;

import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusDebugHandlerInterface;
import com.dorvilix.splus.SplusDebugListener;
import com.dorvilix.splus.SplusEngineBusyException;
import com.dorvilix.splus.SplusIncompleteExpressionException;
import com.dorvilix.splus.SplusWinSessionEvent;
import com.dorvilix.splus.SplusWinSessionListener;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.debug.connection.DebugConnection;
import com.dorvilix.splus.eclipse.debug.core.SplusDebugPlugin;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;

/**
 * The S-PLUS debug target.
 */

public class SplusDebugTarget extends SplusDebugElement implements IDebugTarget, SplusDebugListener
{   
    private static final String DEBUG_CALL_START    = "Debug(";
    private static final String DEBUG_END           = ")";
    private static final String DEBUG_CALL          = "x=";
    private static final String DEBUG_VECTOR_START  = "c(";
    private static final String DEBUG_TYPES_START   = ", types=c(";
    private static final String DEBUG_BREAKS_START  = ", breakpoints=list(";
    private static final String DEBUG_BREAKS_FILE   = ", \"f\"";
    private static final String DEBUG_ENTRY_STOP    = ", entryStop=";

    private long fExprID;
    private String fExpr;
    private boolean fEntryStop;
    
    /**
     * Launch associated with this Splus debug target.
     */
    private ILaunch fLaunch;


    /**
     * The name of this Splus debug target.
     */
    private String fName;

    /**
     * Whether the target is suspended.
     */
    private boolean fSuspended = false;

    /**
     * Is terminated
     */
    private boolean fTerminated = false;

    /**
     * True once started.
     */ 
    private boolean fStarted = false;

    /**
     * Thread 
     */
    private SplusDebugThread fThread;

    /**
     * Threads
     */
    private IThread[] fThreads;

    /**
     * Event dispatch job.
     */
    private EventDispatchJob fEventDispatch;

    /**
     * Last event.
     */
    private SplusDebugEvent fEvent;

    /**
     * This class is used to receive events from the manager
     * and dispatch them.
     */
    class EventDispatchJob extends Job implements SplusEclipseDebugListener, SplusWinSessionListener {
        
        private IStackFrame m_topFrame = null;
       
    	public EventDispatchJob() {
            super("S-PLUS Debug Event Dispatch");
            setSystem(true);
            // The target starts with no event, so the polling loop in doOutputPaneRun cannot see a
            // STOPPED event before one arrives.
            fEvent = null;
        }
        
        /**
         * Reset the top frame information so that
         * suspend events require service.
         */
        public void resetFrame() {
            m_topFrame = null;
        }
        
        /**
         * Handle a debug event by updating the target state.
         * 
         * @param event SplusDebugEvent
         */
        public void debugEventOccurred(SplusDebugEvent event)
        {
            // The event is stored before dispatch because doOutputPaneRun polls fEvent for STOPPED.
            // Stepping is cleared for every event, including types no case handles, such as the
            // OBJECTS event that objectsRetrieved sends.
            fEvent = event;
            fThread.setStepping(false);
            switch (event.getType()) {
            case SplusDebugEvent.STARTED:
                started();
                break;
            
            case SplusDebugEvent.PAUSED:
                // Suspend only when there is no known top frame yet
                // or the top frame has changed.
                try {
                    // A PAUSED event suspends only when the top frame is unknown or has changed.
                    // Repeated PAUSED events for the same frame fire nothing. resetFrame() clears
                    // the frame so the next one is serviced.
                    if(m_topFrame == null || !m_topFrame.equals(fThread.getTopStackFrame())) {
                        suspended(DebugEvent.BREAKPOINT);
                    }
                    
                    // The frame is recorded after the check, so the next PAUSED event is compared
                    // against this one.
                    m_topFrame = fThread.getTopStackFrame();
                } catch (CoreException e) {
                    e.printStackTrace();
                }
                break;
            case SplusDebugEvent.STEPPED:
                suspended(DebugEvent.STEP_OVER);
                break;
            case SplusDebugEvent.STEPPED_IN: 
                suspended(DebugEvent.STEP_INTO);
                break;
            case SplusDebugEvent.STEPPED_OUT:
                suspended(DebugEvent.STEP_RETURN);
                break;
            case SplusDebugEvent.RESUMED:
                resumed(DebugEvent.STEP_RETURN);
                break;
            case SplusDebugEvent.STOPPED:
                terminated();
                break;
            }
        }
        
        public void eventOccurred(SplusWinSessionEvent event) {
            // Only END_EVAL ends the target here. The busy flag is cleared before the
            // terminate event fires.
            if (event.getType() == SplusWinSessionEvent.END_EVAL) {
                SplusEditorPlugin.getDefault().setSplusBusy(false);
                terminated();
            }
        }
        
        /*
         *  (non-Javadoc)
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        protected IStatus run(IProgressMonitor monitor)
        {
            SplusDebugManager dm = SplusDebugPlugin.getDefault().getDebugManager();
            // The manager is started and the breakpoint resources are updated before the command
            // string is built below.
            dm.start();
            
            SplusDebugLineBreakpoint.updateResources();
            
            Display display = Display.getDefault();
            
            // In debug mode the bare expression goes through the console pane. Otherwise a Debug()
            // call carrying the breakpoints goes through the output pane.
            if (SplusDebugPlugin.getDefault().getDebugMode())
                return doConsolePaneRun(createSplusDebugCall(true), display);
            else
                return doOutputPaneRun(createSplusDebugCall(false), display);
        }
    }
    
    void doSleep(int msec) {
        try {
            Thread.sleep(100L);
        }
        catch(Exception e) {e.printStackTrace();}
    }
    
    /**
     * Blocks the job thread until PaneRun reports done, polling between sleeps. started() runs
     * first, so the creation event precedes any output.
     */
    private IStatus doConsolePaneRun(String commandString, Display theDisplay) {
        started();
        final PaneRun t = new PaneRun(commandString, theDisplay);
        t.start();
        
        // isDone() turns true only after PaneRun receives one of the ending session events.
        while(!t.isDone()) {
            doSleep(100);
        }
        
        terminated();
        return Status.OK_STATUS;
    }
    
    /**
     * Writes the code to the engine and starts a helper thread that pumps console output on the UI
     * thread. Once the run is done, that thread restores the prompt and the busy flags.
     */
    private class PaneRun extends Thread implements SplusWinSessionListener
    {
        protected Display m_display;
        protected String m_sCode;
        protected volatile boolean m_notDone;
    
        public PaneRun(String sCode, Display display)
        {
            super("Debug Run");
            m_sCode = sCode;
            m_notDone = true;
            m_display = display;
        }
    
        public void run()
        {
            final ConsoleHistoryDocument doc = SplusEditorPlugin.getDefault().getConsoleDocument();
            final DebugConnection dConn = (DebugConnection) SplusEditorPlugin.getDefault().getConnection();
    
            // The listener is registered before the input is written, so an ending event that
            // arrives at once is still seen.
            dConn.addSplusWinSessionListener(this);
            
            Thread tPane = new Thread(){
                public void run() {
                    while(m_display != null && !m_display.isDisposed()) {
                        
                        // syncExec runs the fetch on the UI thread and waits for it. The pass that
                        // finds the run done has already fetched the last output before the
                        // cleanup below.
                        m_display.syncExec(new Runnable(){
                            public void run()
                            {
                                doc.getAndDisplayOutput();
                            }
                        });
                        
                        if(m_notDone) {
                            doSleep(100);
                        }
                        else {
                            // If output was routed elsewhere, the flag is cleared and the handler
                            // flushed. Otherwise a fresh prompt is shown.
                            if(doc.sendToOutput()) {
                                doc.setSendToOutput(false);
                                dConn.flushOutputHandler();
                            }
                            else {
                                doc.addPrompt(0);
                                doc.refreshPrompts();
                            }
                            
                            // Engine busy and UI busy are cleared only after the final output and
                            // the prompt are handled.
                            dConn.setDebugEngineBusy(false);
                            SplusEditorPlugin.getDefault().setSplusBusy(false);
                            
                            return;
                        }
                    }
                }
            };
            tPane.setName("Get Debug Output");
            tPane.start();
        
            // Set before the input is written. It is cleared by eventOccurred or by the pump
            // thread.
            SplusEditorPlugin.getDefault().setSplusBusy(true);
            
            // A newline is added only when the engine is waiting for input.
            if (!dConn.wantsInput())
                dConn.writeEngineInput(m_sCode, true);
            else
                dConn.writeEngineInput(m_sCode + "\n", true);
        }
    
        public boolean isDone()
        {
            return !m_notDone;
        }
    
        public void eventOccurred(SplusWinSessionEvent e)
        {
            // A null event maps to -1, matches no case, and is ignored.
            switch(e == null ? -1 : e.getType()) {
                case SplusWinSessionEvent.END_EVAL:
                case SplusWinSessionEvent.WAITING_FOR_TEXT_INPUT:
                case SplusWinSessionEvent.PARSE_FAIL:
                case SplusWinSessionEvent.PARSE_NOTHING:
                case SplusWinSessionEvent.PARSE_ERROR:
                case SplusWinSessionEvent.PARSE_INCOMPLETE:
                    {
                        DebugConnection connection = (DebugConnection) SplusEditorPlugin.getDefault()
                                .getConnection();
                        SplusEditorPlugin.getDefault().setSplusBusy(false);
                        connection.removeSplusWinSessionListener(this);
                        connection.flushOutputHandler();
                        // Set last, after the listener is removed and the output flushed. The pump
                        // thread and doConsolePaneRun therefore see the run as done only after
                        // this cleanup.
                        m_notDone = false;
                    }
                    break;
                case SplusWinSessionEvent.QUIT_PERFORMED:
                    {
                        final IWorkbench workbench = SplusEditorPlugin.getDefault()
                                .getWorkbench();
                        // The workbench is closed later on the UI thread, not on this listener's
                        // thread.
                        workbench.getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                workbench.close();
                            }
                        });
                    }
                    break;
                }
        }
    }
    
    /**
     * The command line is disabled for the whole run and re-enabled after the loop.
     */
    private IStatus doOutputPaneRun(String commandString, Display theDisplay) {
        SplusDebugPlugin.getDefault().getDebugManager().doSetCommandLine(false);
        started();
        OutputPaneRun t = new OutputPaneRun(commandString, theDisplay);
        t.start();

        // started() above has set fStarted, so this waits for termination. OutputPaneRun calls
        // terminated(), or a STOPPED event breaks the loop.
        while(!isStarted() || !isTerminated()) {
            doSleep(100);
            if(fEvent != null) {
                if(fEvent.getType() == SplusDebugEvent.STOPPED) {
            		terminated();
                    break;
                }
            }
        }
        
        SplusDebugPlugin.getDefault().getDebugManager().doSetCommandLine(true);
        return Status.OK_STATUS;
    }
    
    /**
     * Replaces the console run with one blocking query. It registers no listener and starts no
     * pump thread, so m_notDone never changes and completion is signalled by terminated().
     */
    private class OutputPaneRun extends PaneRun {
        public OutputPaneRun(String sCode, Display display)
        {
            super(sCode, display);
        }
    
        public void run()
        {
            final DebugConnection connection = (DebugConnection) SplusEditorPlugin.getDefault()
                    .getConnection();
            
            String output = "";
            
            StringBuffer buf = new StringBuffer();
            try {
                SplusDataResult result = connection.doDataQueryWithOutput(m_sCode);
                // Only the first present of output, error or expression is kept. All warnings are
                // then added, one per line.
                if (result.hasOutput())
                    buf.append(result.getOutput());
                else if (result.hasError())
                    buf.append(result.getError());
                else if (result.hasExpression())
                    buf.append(result.getExpression());
                if (result.hasWarning()) {
                    String[] warnings = result.getWarning();
                    for (int i = 0; i < warnings.length; i++)
                        buf.append(warnings[i] + "\n");
                }
            }
            catch (RemoteException x) {
                buf.append(x.getMessage());
            }
            catch (SplusIncompleteExpressionException i) {
                buf.append(i.getMessage());
            }
            catch (SplusEngineBusyException i) {
                // The buffer stays empty here, so the output document is left unchanged, but the
                // target is still terminated.
                SplusEditorPlugin.displayWarning("Engine Busy", "Cannot debug.  The engine is currently busy.");
            };
    
            output = buf.toString();
            
            doOutput(connection, output);

            // The target is terminated before the engine is marked not busy.
            terminated();
            connection.setDebugEngineBusy(false);
        }
        
        public void doOutput(final DebugConnection connection, final String output) {
            // Empty output leaves the output document untouched. Otherwise it is replaced:
            // expression "f(1)" with output "[1] 2" gives "> f(1)\n[1] 2".
            if(output.length() != 0) {
                m_display.syncExec(new Runnable(){
                    public void run() {
                        String outputText = "> " + fExpr + "\n" + output;
                        SplusEditorPlugin.getDefault().getOutputDocument().set(outputText);
                    }
                });
            }
        }
    }
    
    /**
     * Listeners, the thread and the dispatch job are all set up before schedule(). The job may run
     * at once and dispatches through fThread.
     */
    public SplusDebugTarget(ILaunch launch, String expr, boolean entryStop) throws CoreException
    {
        super(null);
        SplusDebugPlugin.getDefault().getDebugManager().addSplusDebugListener(this);
        fLaunch = launch;
        fTarget = this;
        fExpr = expr;
        fEntryStop = entryStop;
        fThread = new SplusDebugThread(this);
        fThreads = new IThread[] { fThread };
        fEventDispatch = new EventDispatchJob();
        DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
        fThread.addDebugListener(fEventDispatch);
        // Scheduling starts the run, so a constructed target begins evaluating immediately.
        fEventDispatch.schedule();
    }
    
    /**
     * Builds the breakpoint and type arguments for the Debug() call. Only enabled breakpoints
     * under the "com.dorvilix.splus.eclipse.debug" model id are included, grouped by the file
     * system location of their resource. For example, enabled breakpoints at lines 3 and 7 of
     * "/p/a.ssc" give ", breakpoints=list(, \"/p/a.ssc\"=c(,3,7)), types=c(, \"f\")". With no
     * breakpoints at all, the result is an empty string. With breakpoints but none enabled, it is
     * ", breakpoints=list(), types=c()".
     */
    public String createBreakpointList()
    {        
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
        .getBreakpoints("com.dorvilix.splus.eclipse.debug");
        StringBuffer bps = new StringBuffer(), 
                     types = new StringBuffer();
        
        
        // Gather each file's breakpoint info.
        HashMap fileBreakpoints = new HashMap();
        if (breakpoints.length != 0) {             // If there are breakpoints
            
            // For each breakpoint in the manager
            for(int i = 0; i < breakpoints.length; i++) {  
                SplusDebugLineBreakpoint bp;
                StringBuffer bpList;
                String path;
                int line;
                try {
                    // Every breakpoint under this model id is assumed to be a
                    // SplusDebugLineBreakpoint. A CoreException skips only the breakpoint that
                    // raised it.
                    bp = (SplusDebugLineBreakpoint)breakpoints[i];      //use our breakpoint
                    path = bp.getMarker().getResource().
                    getLocation().toString();               // get breakpoint resource location
                    line = bp.getLineNumber();                          // and its line
                    if (bp.isEnabled()) {                               // if breakpoint is enabled.
                        
                        bpList = (StringBuffer)fileBreakpoints.get(path);
                        
                        if (bpList == null) {                           // LINES LIST FOR FILE NOT STARTED
                            bpList = new StringBuffer();
                            bpList.append(", \"" + path + "\"=" + DEBUG_VECTOR_START);   // Enter file path, start line list
                            fileBreakpoints.put(path, bpList);          // add to hashmap
                        }
                            
                        // Lines are appended in breakpoint manager order, so a repeated line
                        // number appears twice.
                        bpList.append("," + Integer.toString(line));   // add breakpoint line to list
                    }
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }                                          // for each breakpoint
    
            bps.append(DEBUG_BREAKS_START);            // Start the breakpoint list
            types.append(DEBUG_TYPES_START);           // Start the types list.
            
            // Files come out in HashMap order, not breakpoint order. The types list gets one "f"
            // per file in the same pass, so the two lists stay the same length.
            for(Iterator paths = fileBreakpoints.keySet().iterator(); 
                paths.hasNext(); ) {
                Object path = paths.next();
                StringBuffer bpList = (StringBuffer)fileBreakpoints.get(path);
                types.append(DEBUG_BREAKS_FILE);    // Enter breakpoint type FILE to types list
                bps.append(bpList);                 // Enter file lines into breakpoint list
                bps.append(")");                    // Stop file line list
            }
            
            bps.append(")");                           // Stop the breakpoint list
            types.append(")");                         // Stop the types list.
        }                                          // if breakpoints present
        
        return bps.toString() + types.toString();
    }
    
    /**
     * Create the S-PLUS debug() call. If consolePane is true,
     * the expression itself is returned; otherwise a Debug() call
     * with the breakpoint list and entry stop switch is built.
     * 
     * @param consolePane boolean 
     * @return String command string
     */
    public String createSplusDebugCall(boolean consolePane) {
        StringBuffer debugCall = new StringBuffer();
        
        if(consolePane)
            debugCall.append(fExpr);
        else {
            debugCall.append(DEBUG_CALL_START);         // start of debug call
    
            /**
             * send expression to debug
             */
            debugCall.append(DEBUG_CALL + fExpr);
    
            /**
             * now the breakpoint list
             */
            debugCall.append(createBreakpointList());
    
            /**
             * Add entryStop switch
             */
            debugCall.append(DEBUG_ENTRY_STOP + (fEntryStop ? "T" : "F"));
    
            /**
             * terminate debug call
             */
            debugCall.append(DEBUG_END);
        }
        
        return debugCall.toString();
    }
    
    public long getExpressionID() {
        return fExprID;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#getProcess()
     */
    public IProcess getProcess()
    {
        return null;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugTarget#getThreads()
     */
    public IThread[] getThreads() throws DebugException
    {
        return fThreads;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugTarget#hasThreads()
     */
    public boolean hasThreads() throws DebugException
    {
        // The constructor always creates one thread, so this is true after construction.
        return (fThreads != null && fThreads.length != 0);
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugTarget#getName()
     */
    public String getName() throws DebugException
    {
        if(fName == null) {
            fName = "S-PLUS Call";
        }
        return fName;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugTarget#supportsBreakpoint(org.eclipse.debug.core.model.IBreakpoint)
     */
    public boolean supportsBreakpoint(IBreakpoint breakpoint)
    {
        if(breakpoint.getModelIdentifier().equals("com.dorvilix.splus.eclipse.debug"))
        {
            String fileName = "";  // this has to be cleaned up.
            if(fileName != null) {
                IMarker marker = breakpoint.getMarker();
                if(marker != null) {
                    Path fileNamePath = new Path(fileName);
                    return marker.getResource().getFullPath().equals(fileNamePath);
                }
            }
        }
        
        return false;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#getDebugTarget()
     */
    public IDebugTarget getDebugTarget()
    {
        return this;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#getLaunch()
     */
    public ILaunch getLaunch()
    {
        return fLaunch;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#canTerminate()
     */
    public boolean canTerminate()
    {
        return isStarted() && !isTerminated();
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#isTerminated()
     */
    public boolean isTerminated()
    {
        return fTerminated;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#terminate()
     */
    public void terminate() throws DebugException
    {
        // This only asks the manager to stop. The target's state changes when the terminate event
        // comes back.
        SplusDebugPlugin.getDefault().getDebugManager().doStop(getExpressionID());
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#canDisconnect()
     */
    public boolean canDisconnect()
    {
        return false;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#disconnect()
     */
    public void disconnect() throws DebugException
    {
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#isDisconnected()
     */
    public boolean isDisconnected()
    {
        return false;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugTarget#supportsStorageRetrieval()
     */
    public boolean supportsStorageRetrieval()
    {
        return false;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugTarget#getMemoryBlock(long, long)
     */
    public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException
    {
        return null;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#canResume()
     */
    public boolean canResume()
    {
        return isStarted() && !isTerminated() && isSuspended();
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#canSuspend()
     */
    public boolean canSuspend()
    {
        return isStarted() && !isTerminated() && !isSuspended();
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#isSuspended()
     */
    public boolean isSuspended()
    {
        return fSuspended;
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#resume()
     */
    public void resume() throws DebugException
    {
        fThread.resume();
    }

    /**
     * Notification the expression has resumed.
     * 
     * @param detail the debug event detail
     */
    private void resumed(int detail) {
        fSuspended = false;
        fThread.fireResumeEvent(detail);
    }
    
    /**
     * Notification the expression has suspended. Requests the
     * call stack and objects if they have not been requested yet.
     * 
     * @param detail the debug event detail
     */
    private synchronized void suspended(int detail) {
        
        DebugConnection dConn = (DebugConnection) SplusEditorPlugin.getDefault().getConnection();
        dConn.flushOutputHandler();
        
        SplusDebugManager dm = SplusDebugPlugin.getDefault().getDebugManager();
            
        // If the variables & call stack are not updated
        if (!m_dataRequested) {
            m_dataRequested = true;
            dm.doCallStack(getExpressionID());
            dm.doObjects(getExpressionID());
        }
        
        // The suspended flag is set before the event fires, so listeners see the new state.
        fSuspended = true;
        fThread.fireSuspendEvent(detail);
    }
    public void suspend() throws DebugException
    {
        fThread.suspend();
    }

    /**
     * Is expression started?
     * 
     * @return boolean
     */
    public boolean isStarted()
    {
        return fStarted;
    }

    /**
     * Start the evaluation of this Splus debug target.
     */
    private void started() {
        fStarted = true;
        fireCreationEvent();
        installDeferredBreakpoints();
    }
    
    public void start() {
        SplusDebugManager dm = SplusDebugPlugin.getDefault().getDebugManager();
        dm.doStart(createSplusDebugCall(false));
    }

    /**
     * Send the Terminate DebugEvent. 
     */
    private void terminated() {
        fTerminated = true;
        fSuspended = false;
        // The breakpoint listener is removed on every termination path.
        DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
        fireTerminateEvent();
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointAdded(org.eclipse.debug.core.model.IBreakpoint)
     */
    public void breakpointAdded(IBreakpoint breakpoint)
    {
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(org.eclipse.debug.core.model.IBreakpoint, org.eclipse.core.resources.IMarkerDelta)
     */
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
    {
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointChanged(org.eclipse.debug.core.model.IBreakpoint, org.eclipse.core.resources.IMarkerDelta)
     */
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
    {
    }

    /**
     * Walk through the BreakpointManager and
     * add each breakpoint.
     */
    private void installDeferredBreakpoints()
    {
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
        .getBreakpoints("com.dorvilix.splus.eclipse.debug");
        for(int i = 0; i < breakpoints.length; i++) {
            breakpointAdded(breakpoints[i]);
        }
    }

    /**
     * Return the stack frames
     */
    protected IStackFrame[] getStackFrames() throws DebugException {
        return fThread.getStackFrames();
    }

    /**
     * Return the Variables values.
     */
    protected IValue getVariableValue(final SplusDebugVariable var) throws DebugException {
        // A variable with no retrieved value gets a placeholder with empty strings. The
        // placeholder is not stored, so each call creates a new one.
        IValue value = (IValue) m_variablesToValues.get(var);
        
        if (value == null) {
            value = new SplusDebugValue(this,
                                        var.getName(),
                                        new String[0]) {
            
                public String getReferenceTypeName() throws DebugException {
                    return "";
                }
        
                public String getValueString() throws DebugException {
                    return "";
                }
            };   
        }                                       
        return value;
    }
    
    /**
     * Return the values not associated with a Variable
     */
    public IValue[] getDataStack() throws DebugException {
        // Until objects arrive, every call asks the manager again and returns an empty array.
        if (m_objects)
            return m_valuesRetrieved;
        else
            SplusDebugPlugin.getDefault().getDebugManager().doObjects(getExpressionID());
        
        return new IValue[0];
    }
    
    /**
     * Return the current Variables.
     */
    public SplusDebugVariable[] getVariables() throws DebugException {
        if (m_objects)
            return m_variablesRetrieved;
        else
            return new SplusDebugVariable[0];
    }

    private boolean m_objects = false;
    private boolean m_dataRequested = false;
    
    /**
     * All this does now is cleanse the client for the next debug session.
     */
    public synchronized void reset()
    {
        SplusDebugPlugin.getDefault().getDebugManager().start();
        
        m_objects = false;
        m_dataRequested = false;
        fEventDispatch.resetFrame();
    }

    private SplusDebugValue[] m_valuesRetrieved = new SplusDebugValue[0];
    private SplusDebugVariable[] m_variablesRetrieved = new SplusDebugVariable[0];
    private HashMap m_variablesToValues = new HashMap();

    public void objectsRetrieved(SplusDebugHandlerInterface handler) {
        SplusDebugManager dm = SplusDebugPlugin.getDefault().getDebugManager();
        
        // Each retrieval replaces the previous arrays and the map wholesale.
        m_objects = true;
        
        m_variablesToValues.clear();
        
        int numObjects = dm.getNumObjects();
        
        SplusDebugVariable[] oldVars = m_variablesRetrieved;
        
        m_valuesRetrieved = new SplusDebugValue[numObjects];
        m_variablesRetrieved = new SplusDebugVariable[numObjects];
        // numObjects from the manager sizes both arrays, and index i must be valid for both the
        // manager and the handler.
        for(int i = 0;
        i < m_valuesRetrieved.length;
        i++) {
            try {
                String objectName = dm.getObjectName(i);
                
                m_valuesRetrieved[i] = 
                    new SplusDebugValue(this,
                                        objectName,
                                        handler.getObjectData(i));
                
                SplusDebugVariable var = new SplusDebugVariable(this, 
                                                                dm.getObjectName(i));
                                                                     
                // Reuse the existing variable of the same name, if any
                for(int j = 0; j < oldVars.length; j++) {
                    try {
                        if (oldVars[j].getName().equals(dm.getObjectName(i))) {
                            var = oldVars[j];
                            break;
                        }
                    } catch (DebugException e) {
                        e.printStackTrace();
                    }
                }
                
                m_variablesRetrieved[i] = var;
                
                m_variablesToValues.put(m_variablesRetrieved[i], 
                                        m_valuesRetrieved[i]);
            }
            catch (RemoteException x) {
                x.printStackTrace();
            }
        }
        
        // Objects whose data could not be fetched are left out of both arrays.
        int n = 0;
        for (int i = 0; i < numObjects; i++) {
            if (m_variablesRetrieved[i] != null && m_valuesRetrieved[i] != null)
                n++;
        }
        if (n < numObjects) {
            SplusDebugValue[] values = new SplusDebugValue[n];
            SplusDebugVariable[] vars = new SplusDebugVariable[n];
            for (int i = 0, k = 0; i < numObjects; i++) {
                if (m_variablesRetrieved[i] != null && m_valuesRetrieved[i] != null) {
                    values[k] = m_valuesRetrieved[i];
                    vars[k++] = m_variablesRetrieved[i];
                }
            }
            m_valuesRetrieved = values;
            m_variablesRetrieved = vars;
        }
        
        // OBJECTS matches no case in the dispatcher. Its effect is to record the event and clear
        // stepping.
        fEventDispatch.debugEventOccurred(new SplusDebugEvent(SplusDebugEvent.OBJECTS));
        
        /**
         * All data was returned. Suspend.
         */
        suspended(DebugEvent.BREAKPOINT);
    }
    
    public synchronized void breakpointHit(SplusDebugHandlerInterface handler) {
        fThread.setBreakpoint();
    }

    public synchronized void callStackRetrieved(SplusDebugHandlerInterface handler) {
        fThread.setCallStack();
    }
     
    public void evalInfoRetrieved(String info, SplusDebugHandlerInterface handler) {
        // ignored
    }
}
