package com.dorvilix.splus.eclipse;

import com.dorvilix.splus.ClientObjectFactory;
import com.dorvilix.splus.ClientUtilities;
import com.dorvilix.splus.FileInputStreamProxy;
import com.dorvilix.splus.FileOutputStreamProxy;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusDebugHandlerInterface;
import com.dorvilix.splus.SplusDebugListener;
import com.dorvilix.splus.SplusEngineBusyException;
import com.dorvilix.splus.SplusIncompleteExpressionException;
import com.dorvilix.splus.SplusLicenseException;
import com.dorvilix.splus.SplusOutputHandler;
import com.dorvilix.splus.SplusWinSessionEvent;
import com.dorvilix.splus.SplusWinSessionListener;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public class SplusRemoteEclipseSessionImpl extends UnicastRemoteObject implements SplusRemoteEclipseSession, 
                                                                           Remote, 
                                                                           SplusOutputHandler, 
                                                                           SplusWinSessionListener,
                                                                           SplusDebugListener {
    
    /**
     * The wrapped local session; each constructor assigns it before calling init(), and init and
     * every forwarder depend on it being set.
     */
    private SplusEclipseSessionImpl m_session=null;
    
    public SplusEclipseSessionImpl getSession() {
        return m_session;
    }
    
    public SplusRemoteEclipseSessionImpl(String[] args) throws
            RemoteException, SplusLicenseException {
        //start up a local session
        m_session = new SplusEclipseSessionImpl(args);

        // init must run after m_session is assigned, since it registers this object on that
        // session.
        init();
    }    

    public SplusRemoteEclipseSessionImpl() throws
            RemoteException, SplusLicenseException {
        //start up a local session
        m_session = new SplusEclipseSessionImpl();

        init();
    }
    
    private void init() throws RemoteException {
        // The listener vectors are created here rather than at their declarations; both
        // constructors call init, so they exist before any add or remove call.
        m_winSssionListenerClasses = new Vector();
        m_session.addListener(this);
        // Makes this object the output handler, so engine output arrives through write() below.
        m_session.startPollOutput(this);            
        
        m_debugListenerClasses = new Vector();
        // Uses the session's object overload, which hands this object to the debug handler, so
        // breakpointHit and the other listener methods here receive the handler's events.
        m_session.addSplusDebugListener(this);
    }
    
    /**
     * Synchronized on the same lock as write and flushOutput, so output cannot be queued while the
     * buffer is being replayed.
     */
    public synchronized void setClientObjectFactory(ClientObjectFactory objectFactory) throws RemoteException {
        m_session.setClientObjectFactory(objectFactory);
        
        // Flushes at once so output produced before a client was connected is delivered without
        // waiting for the next write.
        flushOutput();
    }
    
    public void writeSplusIn(String argument) throws RemoteException {
        m_session.writeSplusIn(argument);
    }
    public void writeSplusData(String argument) throws RemoteException {
        m_session.writeSplusData(argument);
    }
    public String readSplusOut() throws RemoteException {
        return m_session.readSplusOut();
    }
    public String readSplusErr() throws RemoteException {
        return m_session.readSplusErr();
    }
    public SplusDataResult evalDataQuery(String command) throws RemoteException, SplusEngineBusyException,
                                                                       SplusIncompleteExpressionException {
        return m_session.evalDataQuery(command);
    }
    public SplusDataResult evalDataQuery(String command, int size) throws RemoteException, SplusEngineBusyException,
                                                                       SplusIncompleteExpressionException {
        return m_session.evalDataQuery(command, size);
    }
    public SplusDataResult evalDataQuery(String argument, boolean append, boolean map) throws RemoteException, SplusEngineBusyException,
                                                                       SplusIncompleteExpressionException {
        return m_session.evalDataQuery(argument, append, map);
    }
    public SplusDataResult evalDataQuery(String argument, int size, boolean append, boolean map) throws RemoteException, SplusEngineBusyException,
                                                                       SplusIncompleteExpressionException {
        return m_session.evalDataQuery(argument, size, append, map);
    }
    public SplusDataResult evalDataQuery(String command, boolean append, boolean binary, boolean long_long, boolean raw,
                        boolean looks) throws RemoteException,
                                        com.dorvilix.splus.SplusEngineBusyException, SplusIncompleteExpressionException {
        return m_session.evalDataQuery(command, append, binary, long_long, raw, looks);
    }
    public SplusDataResult evalDataQuery(String command, boolean append, boolean binary, boolean long_long, boolean raw,
                        boolean looks, boolean named, boolean winclean) throws RemoteException,
                                        com.dorvilix.splus.SplusEngineBusyException, SplusIncompleteExpressionException {
        return m_session.evalDataQuery(command, append, binary, long_long, raw, looks, named, winclean);
    }
    
    public SplusDataResult evalDataQuery(String command, boolean append, boolean binary, boolean long_long, boolean raw,
                        boolean looks, int size) throws RemoteException, SplusEngineBusyException,
                                        SplusIncompleteExpressionException{
        return m_session.evalDataQuery(command, append, binary, long_long, raw, looks, size);
    }    

    public SplusDataResult evalDataQuery(String command, boolean append, boolean binary, boolean long_long, boolean raw,
                        boolean looks, int size, boolean named, boolean winclean) throws RemoteException,
                                        com.dorvilix.splus.SplusEngineBusyException, SplusIncompleteExpressionException {
        return m_session.evalDataQuery(command, append, binary, long_long, raw, looks, size, named, winclean);
    }
    
    public void Interrupt() throws RemoteException {
        m_session.Interrupt();
    }
    public FileInputStreamProxy getFileInputStream(String name)
         throws FileNotFoundException, RemoteException {
        return m_session.getFileInputStream(name);
    }
    
    public FileOutputStreamProxy getFileOutputStream(String name)
        throws FileNotFoundException, RemoteException {
        return m_session.getFileOutputStream(name);
    }
    
    public boolean isRemote() throws RemoteException {
        // Always true, since this object is the RMI-facing side of the session.
        return true;
    }
    
    public void sessionExit() throws RemoteException {
        m_session.sessionExit();
    }
    /**
     * Unlike the no-argument form, this one ends the JVM with status 0, which also stops the RMI
     * registry that main created in this process.
     */
    public void sessionExit(boolean dump) throws RemoteException {
        m_session.sessionExit(dump);
        // the engine has quit: this session's own JVM ends, as a remote SplusSessionImpl's does
        System.exit(0);
    }
    
    
    
    public void startPollOutput(SplusOutputHandler outputHandler) throws RemoteException {
        // Forwards another handler to the session; init has already registered this object as one.
        m_session.startPollOutput(outputHandler);
    }
    
    
    /**
     * Connection certification methods
     */
    public String getCertFilename() throws RemoteException {
        return m_session.getCertFilename();
    }
    
    public char[] getCertAccess() throws RemoteException {
        // The char array comes back from the session as given.
        return m_session.getCertAccess();
    }    
    public ClientUtilities getClientUtilities() throws RemoteException {
        return m_session.getClientUtilities();
    }
    
    /**
     * Setup listeners
     */
    private Vector m_winSssionListenerClasses;
    /**
     * Listeners are kept as the string from getClass().toString(), which is "class " followed by
     * the fully qualified name, e.g. "class com.x.Foo"; removeListener builds the same string, so
     * the two pair up.
     */
    public void addListener(com.dorvilix.splus.SplusWinSessionListener l) throws RemoteException  {
        addSessionListener(l.getClass().toString());
    }
    public void addSessionListener(String listenerClass) throws RemoteException  {
        // A remote caller passes the string directly and must use the same format to remove it
        // later. Adding two listeners of one class stores two equal entries, and
        // Vector.remove(Object) drops only the first one found.
        m_winSssionListenerClasses.add(listenerClass);
    }
    public String getPendingInputString() throws RemoteException {
        return m_session.getPendingInputString();
    }
    public int parseSplusString(String command) throws RemoteException {
        return m_session.parseSplusString(command);
    }
    public void removeListener(com.dorvilix.splus.SplusWinSessionListener l) throws RemoteException {
        removeSessionListener(l.getClass().toString());
    }
    public void removeSessionListener(String listenerClass) throws RemoteException {
        m_winSssionListenerClasses.remove(listenerClass);
    }
    public void setPromptFlag(boolean aFlag) throws RemoteException {
        m_session.setPromptFlag(aFlag);
    }
    
    //SplusOutputHandler - output is stored until a client is set
    private Vector m_storedEngineOutput=null;
    /**
     * With no factory, each string is queued; with one, queued output is sent first so the order
     * is kept. In both cases the current string then goes through invokeClientCall, which returns
     * early when there is no factory, so a queued string is not sent twice. Trace: write("a") with
     * no factory queues "a" and sends nothing; after a factory is set, write("b") sends "a",
     * clears the buffer, then sends "b".
     */
    public synchronized void write(String str, boolean stretchToFit) throws RemoteException {
        if (SplusEclipseSessionImpl.getClientObjectFactory() ==null) {
            if (m_storedEngineOutput==null) m_storedEngineOutput = new Vector();
            m_storedEngineOutput.add(str);
        } else {
            flushOutput();
        }
        // The caller's stretchToFit is kept only for strings sent at once; replayed strings are
        // sent with false.
        invokeClientCall("com.dorvilix.splus.eclipse.connection.ConsoleOutputHandler",
                        "staticWrite",
                        new Class[]{String.class, boolean.class},
                        new Object[]{str, new Boolean(stretchToFit)});
    }
    /**
     * Does nothing unless both a factory and a buffer exist; otherwise it sends every stored
     * string in arrival order, then drops the buffer. If invokeClientCall throws a
     * RemoteException, the loop stops before the buffer is cleared, so the next flush starts again
     * from the first entry.
     */
    private synchronized void flushOutput() throws RemoteException {
        if (SplusEclipseSessionImpl.getClientObjectFactory() !=null && m_storedEngineOutput !=null) {
            for (int i=0; i<m_storedEngineOutput.size(); i++) {
                invokeClientCall("com.dorvilix.splus.eclipse.connection.ConsoleOutputHandler",
                                "staticWrite",
                                new Class[]{String.class, boolean.class},
                                new Object[]{m_storedEngineOutput.get(i).toString(), new Boolean(false)});
            }
            m_storedEngineOutput=null;
        }
    }
    
    //SplusWinSessionListener interface - sessionevent
    private void doSessionListenerCall(String method, Object obj) {
            // Every session event goes to the static staticEventOccurred of this fixed client
            // class, not to the names stored in m_winSssionListenerClasses.
            String cls = "com.dorvilix.splus.eclipse.connection.DefaultConnection";
            try {
                // The declared parameter type is obj.getClass(), the runtime class rather than
                // SplusWinSessionEvent; a null obj throws NullPointerException here.
                invokeClientCall(cls, method, new Class[]{obj.getClass()}, new Object[]{obj});
            }
            catch (RemoteException e) {
                // The error is printed and not rethrown, so eventOccurred never actually throws
                // the RemoteException it declares.
                e.printStackTrace();
            }
    }
    public void eventOccurred(SplusWinSessionEvent o) throws RemoteException {
        doSessionListenerCall("staticEventOccurred", o);
    }    

    /**
     * Debug methods
     */
    private Vector m_debugListenerClasses;
    
    //SplusDebugListener interface
    private void doDebugListenerCall(String method, Object obj) {
        // Single-argument debug events always declare their parameter as
        // SplusDebugHandlerInterface, whatever the handler's runtime class.
        doDebugListenerCall(method, new Class[] {SplusDebugHandlerInterface.class}, new Object[] {obj});
    }
    private void doDebugListenerCall(String method, Class[] params, Object[] objects) {
        try {
            // All debug events go to one client class, with the listener method's name reused as
            // the static method name.
            invokeClientCall("com.dorvilix.splus.eclipse.debug.core.model.SplusDebugManager",
                        method,
                        params,
                        objects);
        }
        catch (RemoteException e) {
            // Swallowed here, which lets the listener methods below omit RemoteException from
            // their signatures.
            e.printStackTrace();
        }
    }
    public void breakpointHit (SplusDebugHandlerInterface debugHandler) {
        doDebugListenerCall("breakpointHit", debugHandler);
    }
    
    public void callStackRetrieved (SplusDebugHandlerInterface debugHandler) {
        doDebugListenerCall("callStackRetrieved", debugHandler);
    }
    
    public void evalInfoRetrieved (String expr, SplusDebugHandlerInterface debugHandler) {
        // The two-argument event passes expr first and the handler second, and its parameter types
        // are listed in that order.
        doDebugListenerCall("evalInfoRetrieved", new Class[] {String.class, SplusDebugHandlerInterface.class}, new Object[] {expr, debugHandler});
    }
    
    public void objectsRetrieved (SplusDebugHandlerInterface debugHandler) {
        doDebugListenerCall("objectsRetrieved", debugHandler);
    }
    
    //generic routine for calling back to the client
    private void invokeClientCall(String className, String methodname, 
                                            Class[] classes, Object[] objs) throws RemoteException {
        // With no factory, callbacks are dropped without notice; write depends on this after it
        // queues output.
        if (SplusEclipseSessionImpl.getClientObjectFactory() ==null) return;
        
        // A null ClientUtilities also drops the call. Reflection failures below are printed and
        // swallowed, while a RemoteException from invokeStaticMethod propagates to the caller.
        ClientUtilities clientUtilities = SplusEclipseSessionImpl.getClientObjectFactory().getClientUtilities();
        if (clientUtilities!=null) {
            try {                
                clientUtilities.invokeStaticMethod(className,
                                                methodname,
                                                classes,
                                                objs);
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    //SplusDebugHandlerInterface - forwarded to the local session
    public void start() throws RemoteException {
        // The call goes through m_session, which passes it on to SplusDebugHandler.getInstance().
        m_session.start();
    }
    
    public void addSplusDebugListener(SplusDebugListener listener) throws RemoteException {
        // Only the listener's class-name string is recorded; the listener object itself is not
        // passed to m_session.
        addSplusDebugListener(listener.getClass().toString());
    }
    
    public void addSplusDebugListener(String listenerClass) throws RemoteException {
        // Same string format and duplicate behaviour as the session listener list above.
        m_debugListenerClasses.add(listenerClass);
    }
    
    public void removeSplusDebugListener(SplusDebugListener listener) throws RemoteException {
        removeSplusDebugListener(listener.getClass().toString());
    }
    
    public void removeSplusDebugListener(String listenerClass) throws RemoteException {
        m_debugListenerClasses.remove(listenerClass);
    }
    
    public void addBreakpoint( String fileName, String symName, long lineNumbers[] ) throws RemoteException {
        // Each forwarder below calls m_session, which in turn calls the handler from
        // SplusDebugHandler.getInstance(), so results pass back unchanged through two layers.
        m_session.addBreakpoint(fileName, symName, lineNumbers);
    }
    
    public void doCallStack( long instance ) throws RemoteException {
        m_session.doCallStack(instance);
    }
    
    public void doEvaluate( long instance, String expr ) throws RemoteException {
        m_session.doEvaluate(instance, expr);
    }
    
    public void doFrameDown( long instance ) throws RemoteException {
        m_session.doFrameDown(instance);
    }
    
    public void doFrameUp( long instance ) throws RemoteException {
        m_session.doFrameUp(instance);
    }
    
    public void doInvisibleEvaluate( long instance, String expr ) throws RemoteException {
        m_session.doInvisibleEvaluate(instance, expr);
    }
    
    public void doObjects( long instance ) throws RemoteException {
        m_session.doObjects(instance);
    }
    
    public boolean doParse( String expr ) throws RemoteException {
        return m_session.doParse(expr);
    }
    
    public void doPause( long instance ) throws RemoteException {
        m_session.doPause(instance);
    }
    
    public void doResume( long instance ) throws RemoteException {
        m_session.doResume(instance);
    }
    
    public void doSetCommandLine( boolean commandLine ) throws RemoteException {
        m_session.doSetCommandLine(commandLine);
    }
    
    public long doStart( String fileName ) throws RemoteException {
        return m_session.doStart(fileName);
    }
    
    public void doStep( long instance ) throws RemoteException {
        m_session.doStep(instance);
    }
    
    public void doStepIn( long instance ) throws RemoteException {
        m_session.doStepIn(instance);
    }
    
    public void doStepOut( long instance ) throws RemoteException {
        m_session.doStepOut(instance);
    }
    
    public void doStop( long instance ) throws RemoteException {
        m_session.doStop(instance);
    }
    
    public long[] getBreakAddress() throws RemoteException {
        // Over RMI the remote caller receives a serialized copy of this array, not the session's
        // own array.
        return m_session.getBreakAddress();
    }
    
    public String getBreakInfo() throws RemoteException {
        return m_session.getBreakInfo();
    }
    
    public String getCall( int index ) throws RemoteException {
        return m_session.getCall(index);
    }
    
    public String getCallName( int index ) throws RemoteException {
        return m_session.getCallName(index);
    }
    
    public String getContainerCallName( int index ) throws RemoteException {
        return m_session.getContainerCallName(index);
    }
    
    public String getEval( String expr, int index ) throws RemoteException {
        return m_session.getEval(expr, index);
    }
    
    public int getNumCalls() throws RemoteException {
        return m_session.getNumCalls();
    }
    
    public int getNumEvals( String expr ) throws RemoteException {
        return m_session.getNumEvals(expr);
    }
    
    public int getNumObjects() throws RemoteException {
        return m_session.getNumObjects();
    }
    
    public String[] getObjectData( int index ) throws RemoteException {
        return m_session.getObjectData(index);
    }
    
    public String getObjectName( int index ) throws RemoteException {
        return m_session.getObjectName(index);
    }
    
    public void removeBreakpoint( String fileName, String symName, long lineNumbers[] ) throws RemoteException {
        m_session.removeBreakpoint(fileName, symName, lineNumbers);
    }
    
    public void setDebugMode( boolean debugMode ) throws RemoteException {
        m_session.setDebugMode(debugMode);
    }
    
    public void setErrorBreakpoint( boolean stopOnError ) throws RemoteException {
        m_session.setErrorBreakpoint(stopOnError);
    }
    
    public void setWarningBreakpoint( boolean stopOnWarning ) throws RemoteException {
        m_session.setWarningBreakpoint(stopOnWarning);
    }

    /**
     * Eclipse-specific methods
     */
    public String getConnectionVersion() throws RemoteException {
        // The "8.0" constant, reached through the wrapped session.
        return m_session.getConnectionVersion();
    }    
    
    public void rebind(String sessionId, int rmi_port) throws RemoteException {
        try {
            Naming.rebind(getRmiString(InetAddress.getLocalHost().getHostName(), rmi_port, sessionId), this);
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
        } catch (MalformedURLException mfe) {
            mfe.printStackTrace();
        }
    }

    public static void main(String args[]) {
        // The registry is created first so that the Naming calls below find one on the port.
        createRmiRegistry();

        //after we've created the registry then we can create our server
        //and bind it based on the port
        try {
            // Set before the server is constructed, so the property is already in place while the
            // session starts.
            System.setProperty("splus.interactive.commandline", "T");
            SplusRemoteEclipseSessionImpl server = new SplusRemoteEclipseSessionImpl(args);
            String url = getRmiString(InetAddress.getLocalHost().getHostName(),
                         Integer.parseInt(System.getProperty("splus.server.rmiport", "1099")));
    
            // NotBoundException is ignored because there is no earlier binding on a first start.
            try {
                //need to unbind before we can rebind
                Naming.unbind(url);
            } catch (NotBoundException nb) {
            }
    
            Naming.rebind(url, server);
        } catch (Exception e) {
            // Any failure, including a license error from the constructor, is printed and main
            // returns without binding a server.
            e.printStackTrace();
        }
    }

    //RMI helper methods
    public static String getRmiSessionId() {
        // The fixed name used when no session id is given, as in main.
        return "SplusRemoteEclipseSession";
    }    
    public static String getRmiString(String host, int port) {
        return getRmiString(host,port,getRmiSessionId());
    }
    public static String getRmiString(String host, int port, String id) {
        // Host and id are inserted exactly as given, without checking or escaping.
        return "rmi://"+host+":" + port + "/" + id;
    }
    public static void createRmiRegistry() {
        try {
            // An ExportException, for example when a registry already holds the port, is printed
            // and startup continues, so the server then binds into that registry.
            LocateRegistry.createRegistry(Integer.parseInt(System.getProperty("splus.server.rmiport", "1099")));
        } catch (ExportException ee) {
            //a registry may already exist on this port
            ee.printStackTrace();
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }    
    
}
