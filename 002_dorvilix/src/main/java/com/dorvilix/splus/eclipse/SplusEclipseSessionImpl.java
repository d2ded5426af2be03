/*
 * Extends the Windows engine session with debugger operations and a fixed connection version.
 * Every debug method looks up SplusDebugHandler.getInstance() on each call and passes its
 * arguments straight through, returning whatever the handler returns, so this class keeps no debug
 * state of its own. getSessionSpecificArgs returns the incoming arguments with an Eclipse flag
 * appended. The static openSplusEditor reaches a client-side editor class by reflection, through
 * the client object factory's utilities when a factory is set and a local ClientUtilitiesImpl
 * otherwise.
 */
package com.dorvilix.splus.eclipse;

import com.dorvilix.splus.ClientUtilities;
import com.dorvilix.splus.ClientUtilitiesImpl;
import com.dorvilix.splus.SplusDebugHandler;
import com.dorvilix.splus.SplusDebugListener;
import com.dorvilix.splus.SplusLicenseException;
import com.dorvilix.splus.SplusWinSessionImpl;

import java.rmi.RemoteException;

public class SplusEclipseSessionImpl extends SplusWinSessionImpl
                                            implements SplusEclipseSession {
    
    //connection version reported to clients
    private static final String CONNECTION_VERSION = "8.0";
    
    //Eclipse added Eclipse command line argument
    protected String[] getSessionSpecificArgs(String[] args) {
      // Builds an array one slot longer than args, copies args in order and puts S_ECLIPSE=T in
      // the last slot; e.g. {"-a","-b"} becomes {"-a","-b","S_ECLIPSE=T"}. An empty args gives the
      // one-element array {"S_ECLIPSE=T"}, and a null args throws NullPointerException at
      // args.length.
      String[] eclipseArg = new String[args.length+1];
      // The copy keeps the caller's order, so the flag always comes after every original argument.
      for (int i=0; i<args.length; i++) eclipseArg[i] = args[i];
      eclipseArg[eclipseArg.length-1] = "S_ECLIPSE=T";
      return eclipseArg;
    }
    
    public SplusEclipseSessionImpl(String args[]) throws RemoteException,
                                           SplusLicenseException {
        // The arguments reach the superclass unchanged here.
        super(args);
    }
    /**
     * Instantiates a new SplusSession object passing it an empty args[]
     * @throws RemoteException
     * @throws SplusLicenseException
     */
    public SplusEclipseSessionImpl() throws RemoteException,
                                           SplusLicenseException {
        // Passes a zero-length array rather than null, so the arguments are empty rather than
        // absent.
        super(new String[0]);
    }    
    
    public void start() throws RemoteException {
        // The handler is fetched at call time instead of being kept in a field, so every method
        // below reaches whatever instance getInstance() returns at that moment.
        SplusDebugHandler.getInstance().start();
    }
    
    public void addSplusDebugListener(SplusDebugListener listener) throws RemoteException {
        // Registration and removal go to the handler, not to this object, so a listener added here
        // is held by the handler.
        SplusDebugHandler.getInstance().addSplusDebugListener(listener);
    }
    
    public void removeSplusDebugListener(SplusDebugListener listener) throws RemoteException {
        SplusDebugHandler.getInstance().removeSplusDebugListener(listener);
    }    
    
    /**
     * The lineNumbers array is handed over as given; nothing here copies or checks it.
     */
    public void addBreakpoint( String fileName, String symName, long lineNumbers[] ) throws RemoteException {
        SplusDebugHandler.getInstance().addBreakpoint(fileName, symName, lineNumbers);
    }
    
    public void doCallStack( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doCallStack(instance);
    }
    
    public void doEvaluate( long instance, String expr ) throws RemoteException {
        SplusDebugHandler.getInstance().doEvaluate(instance, expr);
    }
    
    public void doFrameDown( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doFrameDown(instance);
    }
    
    public void doFrameUp( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doFrameUp(instance);
    }
    
    public void doInvisibleEvaluate( long instance, String expr ) throws RemoteException {
        SplusDebugHandler.getInstance().doInvisibleEvaluate(instance, expr);
    }
    
    public void doObjects( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doObjects(instance);
    }
    
    public boolean doParse( String expr ) throws RemoteException {
        // The parse result is the handler's own boolean, returned unchanged.
        return SplusDebugHandler.getInstance().doParse(expr);
    }
    
    public void doPause( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doPause(instance);
    }
    
    public void doResume( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doResume(instance);
    }
    
    public void doSetCommandLine( boolean commandLine ) throws RemoteException {
        SplusDebugHandler.getInstance().doSetCommandLine(commandLine);
    }
    
    public long doStart( String fileName ) throws RemoteException {
        // The long result is the handler's, returned without change.
        return SplusDebugHandler.getInstance().doStart(fileName);
    }
    
    public void doStep( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doStep(instance);
    }
    
    public void doStepIn( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doStepIn(instance);
    }
    
    public void doStepOut( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doStepOut(instance);
    }
    
    public void doStop( long instance ) throws RemoteException {
        SplusDebugHandler.getInstance().doStop(instance);
    }
    
    public long[] getBreakAddress() throws RemoteException {
        // Returns the handler's array itself; nothing here copies it.
        return SplusDebugHandler.getInstance().getBreakAddress();
    }

    public String getBreakInfo() throws RemoteException {
        return SplusDebugHandler.getInstance().getBreakInfo();
    }
    
    public String getCall(int index) throws RemoteException {
        return SplusDebugHandler.getInstance().getCall(index);
    }
    
    public String getCallName( int index ) throws RemoteException {
        return SplusDebugHandler.getInstance().getCallName(index);
    }
    
    public String getContainerCallName( int index ) throws RemoteException {
        return SplusDebugHandler.getInstance().getContainerCallName(index);
    }
    
    public String getEval( String expr, int index ) throws RemoteException {
        return SplusDebugHandler.getInstance().getEval(expr, index);
    }
    
    public int getNumCalls() throws RemoteException {
        return SplusDebugHandler.getInstance().getNumCalls();
    }
    
    public int getNumEvals( String expr ) throws RemoteException {
        return SplusDebugHandler.getInstance().getNumEvals(expr);
    }
    
    public int getNumObjects() throws RemoteException {
        return SplusDebugHandler.getInstance().getNumObjects();
    }
    
    public String[] getObjectData( int index ) throws RemoteException {
        return SplusDebugHandler.getInstance().getObjectData(index);
    }
    
    public String getObjectName( int index ) throws RemoteException {
        return SplusDebugHandler.getInstance().getObjectName(index);
    }
    
    public void removeBreakpoint( String fileName, String symName, long lineNumbers[] ) throws RemoteException {
        SplusDebugHandler.getInstance().removeBreakpoint(fileName, symName, lineNumbers);
    }
    
    public void setDebugMode( boolean debugMode ) throws RemoteException {
        SplusDebugHandler.getInstance().setDebugMode(debugMode);
    }
    
    public void setErrorBreakpoint( boolean stopOnError ) throws RemoteException {
        SplusDebugHandler.getInstance().setErrorBreakpoint(stopOnError);
    }
    
    public void setWarningBreakpoint( boolean stopOnWarning ) throws RemoteException {
        SplusDebugHandler.getInstance().setWarningBreakpoint(stopOnWarning);
    }

    /**
     * Static, so it needs no session instance: it picks a ClientUtilities, then calls the static
     * openSplusEditor(String, String) on the named editor class by reflection with locn and
     * options.
     */
    public static void openSplusEditor(String locn, String options) {
        try {
            ClientUtilities clientUtilities=null;
            // With a factory set, its utilities are used; with none, a fresh ClientUtilitiesImpl
            // is created so the call can still be attempted locally.
            if (getClientObjectFactory()!=null)  {
                clientUtilities = getClientObjectFactory().getClientUtilities();
            } else {
                clientUtilities = new ClientUtilitiesImpl();
            }
            clientUtilities.invokeStaticMethod("com.dorvilix.splus.eclipse.SplusEditorPlugin",
                    "openSplusEditor",
                    new Class[]{String.class, String.class},
                    new Object[]{locn, options});
        }
        catch (Exception e)
        {
            // Any exception, including a missing class or method or a failure thrown inside the
            // editor call, is printed and swallowed, so callers get no signal that the editor did
            // not open.
            e.printStackTrace();
        }
    }
    
    
    public String getConnectionVersion() throws RemoteException {
        // Always returns the constant "8.0", whatever the session's state.
        return CONNECTION_VERSION;
    }
    
}
