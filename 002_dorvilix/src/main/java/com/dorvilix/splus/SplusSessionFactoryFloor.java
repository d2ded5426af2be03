/*
 * Runs as an RMI remote object that starts sessions on request, keeps a synchronized list of live
 * session entries, and offers static helpers that look up, stop and end sessions through the
 * registry on the local host under the name SplusSessionServer. getSession builds a launch
 * command, a java command line on Windows and a shell script call elsewhere, and runs it directly,
 * through su after a native password check, or through a telnet login checked by whoami. It
 * returns the new ID at once while a background thread waits for the session to bind in the
 * registry before listing it. A cleanup thread started by init probes every listed session every
 * 30 seconds and unregisters those that fail. Messages go to a SplusSessionFactoryLog created in
 * init.
 */
package com.dorvilix.splus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SplusSessionFactoryFloor
    extends UnicastRemoteObject implements SplusSessionFactory
{

    /**
     * True when os.name contains windows in any letter case; it picks the launch command format
     * and the direct exec path in getSession.
     */
    private static boolean g_isWin =
    System.getProperty( "os.name" ).toLowerCase().indexOf( "windows" ) >= 0;

    /**
     * Holds SplusSessionListEntry objects in a synchronized LinkedList made by init; single calls
     * are locked by the wrapper, but iteration must hold the list's monitor, which is why the
     * loops below synchronize on it.
     */
    private List sessions = null;

    private int maxSessions;
    /**
     * Used by init when the requested limit is zero or negative.
     */
    private final int defaultMaxSessions = 100;
    private int portNum;
    private Thread cleanUp;
    private boolean working;
    /**
     * Set from startRMI; close and endRMIServer shut down differently depending on it.
     */
    private boolean localRMI;
    private SplusSessionFactoryLog log;

    private String userRmiPort;
    private String userSessionID;

    /**
     * Password check from the SplusAuth native library; getSession treats only a return of 1 as
     * success, and being synchronized on the factory, concurrent checks run one at a time.
     */
    private synchronized native int unixAuth ( String user, String password );
    /**
     * Loads SplusAuth only on systems that are neither Windows nor Mac; a load failure is printed
     * and ignored, so it shows up only when unixAuth is called.
     */
    static
    {
	String os= System.getProperty( "os.name", "unknown" );
	os= os.toLowerCase();
	if ( os.indexOf( "windows") < 0 && ! os.startsWith( "mac" ) )
	{
	    try
	    {
		System.loadLibrary( "SplusAuth" );
	    }
	    catch(Throwable  e)
	    {
		e.printStackTrace();
	    }
	}
    }

    public SplusSessionFactoryFloor ( int port, boolean startRMI, int maxSessions )
	throws RemoteException
    { 
	super();
	init(port, startRMI, maxSessions);
    }

    /**
     * Choosing this overload, whatever invokeSSL holds, exports the object on an anonymous port
     * through the SSL client and server socket factories.
     */
    public SplusSessionFactoryFloor ( int port, boolean startRMI, int maxSessions, boolean invokeSSL )
	throws RemoteException
    { 
	super(0, new SplusSSLClientSocketFactory(), new SplusSSLServerSocketFactory());
	init(port, startRMI, maxSessions);
    }

    public SplusSessionFactoryFloor ( int port, boolean startRMI )
	throws RemoteException
    { 
	// A limit of 0 makes init fall back to defaultMaxSessions, 100.
	this(port, startRMI, 0);
    }

    public SplusSessionFactoryFloor ( boolean startRMI )
	throws RemoteException
    { 
	// 1099 is the standard RMI registry port.
	this(1099, startRMI);
    }

    public SplusSessionFactoryFloor ( int port )
	throws RemoteException
    {
	this(port, false);
    }

    public SplusSessionFactoryFloor ()
	throws RemoteException
    {
	this(1099, false);
    }

    /**
     * Must run before any other call, since it creates the list and log that the other methods
     * use; every constructor reaches it right after export. The cleanup thread started here runs
     * until close clears working.
     */
    public void init ( int port, boolean startRMI, int maxSessions )
	throws RemoteException
    {
	portNum = port;
	localRMI = startRMI;

	// Example: a limit of 0 or -5 gives 100; a limit of 20 gives 20.
	if ( maxSessions > 0 )
	    this.maxSessions = maxSessions;
	else
	    this.maxSessions = defaultMaxSessions;

	sessions = Collections.synchronizedList(new LinkedList());

	// The log is made before the first report so the start message goes to the file rather than
	// standard output.
	log = new SplusSessionFactoryLog ( portNum );

	report ( "SplusSessionFactory started on port " + port );
	working = true;

	cleanUp = new Thread(new Runnable()
			     {
				 public void run()
				 {
				     while ( working )
				     {
					 try
					 {
					     // Sleeps 30 seconds; an interrupt from close ends the wait early and the
					     // exception is ignored.
					     Thread.sleep ( 1000 * 30 );
					 }
					 catch ( Exception e )
					 {
					 }
					 // Checked again after the sleep so a close during the wait does not trigger
					 // one more validation pass.
					 if ( working )
					     validateList ();
				     }
				 }
			     }
			     );
	cleanUp.start();

    }

    /**
     * With a local registry the factory stops its cleanup and log rotation threads but the JVM
     * keeps running; otherwise the whole JVM exits.
     */
    public void close ()
	throws RemoteException
    {
	if ( localRMI )
	{
	    working = false;
	    cleanUp.interrupt ();
	    log.release();
	}
	else
	    System.exit ( 0 );
    }

    public static void stop ()
    {
	stop ( 1099 );
    }

    /**
     * Ends every session the running factory lists, waits 2 seconds, closes the factory, then
     * unbinds its name; each step swallows its own errors, so the unbind is tried even when no
     * factory was found.
     */
    public static void stop ( final int portNum )
    {
	// First, try to get the factory.  If it is running,
	// then we can kill the sessions.

	try
	{
	    SplusSessionFactory factory = getFactory ( portNum );
	    if ( factory != null )
	    {
		factory.report ( "Terminating SplusSessionFactory" );
		// getSessionIDs returns null for an empty list, hence the null check.
		String [] ids = factory.getSessionIDs ();
		if ( ids != null )
		{
		    for ( int i = 0; i < ids.length; i ++ )
		    {
			// Each endSession call waits up to 10 seconds, so stopping 5 hung sessions can take
			// about 50 seconds before the 2 second pause.
			endSession ( ids[i], portNum );
		    }
		}
		try
		{
		    Thread.sleep ( 1000 * 2 );
		} catch ( Exception e )
		{
		}
		factory.close ();
	    }
	}
	catch( Exception e )
	{
	}

	try
	{
	    Naming.unbind ( "rmi://"
			    + InetAddress.getLocalHost().getHostName()
			    + ":"
			    + portNum
			    + "/SplusSessionServer" );
	    System.out.println ( "Session server terminated" );
	}
	catch ( Exception e )
	{
	    System.out.println ( "Session server not found on port " + portNum );
	}
    }

    /**
     * Only a factory that owns its registry shuts down here: stop ends sessions and unbinds the
     * factory, then the JVM exits.
     */
    public void endRMIServer  ()
	throws RemoteException
    {
	if ( localRMI )
	{
	    stop ( portNum );
	    System.exit ( 0 );
	}
	else
	   System.out.println( "Splus is not managing RMI registry.  " +
			       "Use some other shutdown method." );
    }

    public static void stopRMI ()
    {
	stopRMI ( 1099 );
    }
    public static void stopRMI ( int portNum )
    {
	SplusSessionFactory factory = getFactory ( portNum );
	if ( factory != null )
	    try {
		factory.endRMIServer ();
	    }
	    catch ( Exception e )
	    {
	    }
    }

    public static
	SplusSessionFactory getFactory ()
    {
	return getFactory ( 1099 );
    }


    /**
     * Returns null after printing a message when the host name cannot be resolved, the registry
     * cannot be reached or the name is not bound; callers must check for null.
     */
    public static
	SplusSessionFactory getFactory ( int port )
    {
	try
	{
	    return ( SplusSessionFactory )Naming.lookup ( "rmi://"
							  + InetAddress.getLocalHost().getHostName()
							  + ":"
							  + port
							  + "/SplusSessionServer" );
	}
	catch ( Exception e )
	{
	    System.out.println ( "Session server not found on port " + port );
	}
	return null;
    }

    /**
     * Probes one session with a registry lookup and an isRemote call; value stays true unless
     * either throws, so a probe that has not finished when read still counts as valid.
     */
    public class ValidatorThread extends Thread
    {
	String tId;
	int tPortNum;
	boolean value = true;

	public ValidatorThread ( String tId, int tPortNum )
	{
	    this.tId = tId;
	    this.tPortNum = tPortNum;
	}

	public boolean getValue ()
	{
	    return value;
	}
	public void run ()
	{
	    SplusSession session = null;
	    try
	    {
		session = ( SplusSession )Naming.lookup ( "rmi://"
						 + InetAddress.getLocalHost().getHostName()
						 + ":"
						 + tPortNum
						 + "/"
						 + tId );
		// The result is discarded; only whether the remote call succeeds matters.
		boolean test = session.isRemote ();
	    }
	    catch ( Exception e )
	    {
		value = false;
	    }
	}
    }

    /**
     * Waits at most 10 seconds; if the probe is still blocked then, getValue returns the initial
     * true and the session is kept while the probe thread keeps running.
     */
    public boolean validSession ( String id )
    {
	ValidatorThread t = new ValidatorThread ( id, portNum );
	t.start ();
	try
	{
	    t.join(10000);
	}
	catch ( InterruptedException e )
	{
	}
	return t.getValue ();
    }

    /**
     * Returns early without unbinding when the list is null or empty; otherwise it unbinds the ID
     * from the registry even if no entry matches, then removes the first entry with that ID.
     */
    public void unregisterSession ( String id )
	throws RemoteException
    {
	if ( sessions == null )
	    return;

	if ( sessions.size() == 0 )
	    return;

	report ( "Session \"" + id + "\" has ended" );
	try
	{
	    Naming.unbind ( "rmi://"
                                + InetAddress.getLocalHost().getHostName()
                                + ":"
                                + portNum
                                + "/"
                                + id );
	}
	catch ( Exception e )
	{
	}

        // Works on a snapshot array from getEntries, so removing from the live list does not upset
        // the loop.
        SplusSessionListEntry [] list = getEntries();

	for ( int i = 0; i < list.length; i ++ )
	{
	    if ( id.equals ( list[i].getSessionID() ))
	    {
		synchronized ( sessions ) {
		    // The snapshot holds the same instances as the list, so removal finds the entry.
		    sessions.remove ( list[i] );
		}
		return;
	    }
	}
	System.out.println ( "Session not found: " + id );
	return;
    }

    public static void endSession ( final String id )
    {
	endSession ( id, 1099 );
    }

    /**
     * Runs the lookup and sessionExit on a helper thread and waits at most 10 seconds, so a hung
     * session cannot hold the caller longer; the helper may go on running after that.
     */
    public static void endSession ( final String id, final int port )
    {
	Thread t = new Thread(new Runnable()
			      {
				  public void run()
				  {
				      SplusSession session = null;
				      try
				      {
					  session =  ( SplusSession )Naming.lookup ( "rmi://"
					     + InetAddress.getLocalHost().getHostName()
					     + ":"
					     + port
					     + "/"
					     + id );
				      }
				      catch ( Exception e )
				      {
					  System.out.println ( "Session not found: " + id );
					  return;
				      }

				      if ( session != null ) // Always true, but...
				      {
					  try
					  {
					      session.sessionExit ();
					  }
					  catch ( Exception e )
					  {
					  }
				      }
				  }
			      }
			      );
	t.start ();
	try
	{
	    t.join(10000);
	} catch ( InterruptedException e )
	{
	}
    }


    /**
     * Returns null, not an empty array, when nothing is listed; each element is the entry's
     * toString.
     */
    public String [] listSessions ()
	throws RemoteException
    {
	if ( sessions== null )
	    return null;

	if ( sessions.size() == 0 )
	    return null;

	String list[] = null;
	synchronized ( sessions ) {
	    list = new String[sessions.size()];
	    int count = 0;
	    for ( Iterator x = sessions.iterator(); x.hasNext(); )
	    {
		list[count++] =  new String(((SplusSessionListEntry)x.next()).toString());
	    }
	}
	return list;
    }

    /**
     * Returns null on an empty list; the array is new but holds the same entry instances as the
     * list.
     */
    public SplusSessionListEntry [] getEntries()
        {
        if ( sessions== null )
            return null;
        if ( sessions.size() == 0 )
            return null;
        SplusSessionListEntry list[] = null;
        synchronized ( sessions ) {
            list = new SplusSessionListEntry[sessions.size()];
            int count = 0;
            for ( Iterator x = sessions.iterator(); x.hasNext(); )
            {
                list[count++] =  (SplusSessionListEntry)x.next();
            }
        }
        return list;
    }

    /**
     * Same null rule as listSessions; each element is the entry's session ID.
     */
    public String [] getSessionIDs ()
	throws RemoteException
    {
	if ( sessions== null )
	    return null;

	if ( sessions.size() == 0 )
	    return null;

	String list[] = null;
	synchronized ( sessions ) {
	    list = new String[sessions.size()];
	    int count = 0;
	    for ( Iterator x = sessions.iterator(); x.hasNext(); )
	    {
		list[count++] =  new String(((SplusSessionListEntry)x.next()).getSessionID());
	    }
	}
	return list;
    }


    /**
     * Called by the cleanup thread; each probe can take up to 10 seconds, and every ID that fails
     * is unregistered with errors ignored. Example: three listed sessions with one dead lead to
     * one unregisterSession call after up to 30 seconds of probing.
     */
    public void validateList ()
    {
	if ( sessions== null )
	    return ;

	if ( sessions.size() == 0 )
	    return;

	String list[] = null;
	synchronized ( sessions ) {
	    list = new String[sessions.size()];
	    // copy the IDs so the slow validation runs outside the lock
	    int count = 0;
	    for ( Iterator x = sessions.iterator(); x.hasNext(); )
	    {
		list[count++] =  new String(((SplusSessionListEntry)x.next()).getSessionID());
	    }
	}
	for ( int i = 0; i < list.length; i ++ )
	    if ( ! validSession ( list[i] ) )
	    {
		try
		{
		    unregisterSession ( list[i] );
		}
		catch ( Exception ex )
		{
		}
	    }
    }

    /**
     * Logs in over telnet with the given name and password, runs WHOAMI under sHome and expects
     * its output to name the user; on success it sends rCommand at the prompt and exits, otherwise
     * it exits and throws a RemoteException containing Bad login, which getSession passes on to
     * its caller.
     */
    public static void whoami ( String userName, String password,
				String rPrompt, String rCommand, String id,
				String sHome, 
				SplusSessionFactoryLog log, 
				SplusSessionFactoryFloor floor )
	throws RemoteException, UnknownHostException
    {
	TelClient logClient = new TelClient ( InetAddress.getLocalHost().getHostName(), log );
	
	// The sed script turns "finished" into "FINISHED", so the expected
	// marker only appears once the login shell has run the command.
	String testCommand1 = "echo SHOME/cmd/WHOAMI reports:`"+ sHome + "/cmd/WHOAMI`";
	// Example: for user user1 the line to wait for is SHOME/cmd/WHOAMI reports:user1.
	String targetResult = "SHOME/cmd/WHOAMI reports:" + userName;
	logClient.connect();
	floor.report ( "Telnet initiated for " + userName );
	// ogin: and ssword: match both capitalised and lower-case prompts.
	logClient.transact ( "ogin:", userName );
	logClient.transact ( "ssword:", password );
	
	logClient.transact ( rPrompt, "echo SplusAS-checking-that-login-process-is-finished | sed -e 's/finished/FINISHED/'" );
	// Waits, with a wait argument of 60, for the FINISHED marker before sending the WHOAMI check.
	logClient.transact ( "SplusAS-checking-that-login-process-is-FINISHED", testCommand1, 60 );
	
	// Sends a blank line while waiting for the expected WHOAMI output; a status of -1 is treated
	// as a failed login.
	int status = logClient.transact ( targetResult, " " );
	
	if ( status == -1 )
	{
	    logClient.transact ( rPrompt, "exit" );
	    logClient.close ();
	    String message = "Telnet login failed for invalid user " + userName + "\n" +
		"or invalid command (check " + testCommand1 + ").\n" +
		"Session \"" + id + "\" aborted\n";
	    floor.report ( message );
	    throw ( new RemoteException ( "Bad login: \n" + message ) );
	}
	logClient.transact ( rPrompt, rCommand );
	// Waits for rCommand to come back in the telnet output before sending exit.
	logClient.transact ( rCommand, "exit" );
	logClient.close ();
	return;
    }


    /**
     * Enforces the session limit, builds a launch command, starts it, and returns a
     * SplusConnectSpec for the new ID without waiting for the session to start. Returns null on
     * most failures, but rethrows RemoteExceptions whose message contains Bad login or Too many
     * sessions.
     */
    public SplusConnectSpec getSession ( String rmiPort,
					 String userName,
					 String password,
					 String cwd,
					 String display,
					 String helpHost,
					 String rPrompt,
					 String clientExpectFilePattern,
					 String arrays[] )
    throws RemoteException
    {

	try
	{
	    report ( "Session Request from " + userName );

	    // Counts only sessions already listed, so sessions still starting are not counted.
	    // Example: with a limit of 100 and 100 listed, the next request is refused.
	    if ( sessions.size () >= maxSessions )
	    {
		report ( "Session limit reached.  Session refused for user " + userName );
		throw ( new RemoteException( "Too many sessions" ) );
	    }

	    // The prompt is the text whoami waits for before typing commands; a single blank is used
	    // when none is given.
	    if ( rPrompt == null )
		rPrompt = " ";

	    final String sHome = System.getProperty( "splus.shome" );
	    // The port is later parsed with Integer.decode, so a non-numeric rmiPort makes getSession
	    // return null after the session has already been launched.
	    final String rmi = ( rmiPort != null) ? rmiPort : "1099";

	    // Example: port 1099 gives SplusSession_1099_ followed by the value from SplusIDMaker; the
	    // background thread below looks up exactly this name.
	    final String sessionID = "SplusSession_" + rmi + "_" + SplusIDMaker.instance().getID();
	    StringBuffer rCommand = new StringBuffer ();

	    // rPrompt is the command line prompt and is used to detect
	    // a finished telnet login.

	    if ( g_isWin )
	    {
		// On Windows the command runs SplusRemoteSessionStart in a new JVM with this JVM's
		// java.home and class path, passing the home directory, ID and port as system properties;
		// paths are quoted so spaces survive.
		String classPath = System.getProperty( "java.class.path", "." );
		String javaHome = System.getProperty( "java.home", sHome + "/java/jre" );
		rCommand.append ( '"' );
		rCommand.append ( javaHome );
		rCommand.append ( "/bin/java.exe" );
		rCommand.append ( '"' );
		rCommand.append ( " -classpath \"" );
		rCommand.append ( classPath );
		rCommand.append ( "\"" );
		rCommand.append ( " -Dsplus.shome=\"" );
		rCommand.append ( sHome );
		rCommand.append ( "\"" );
		rCommand.append ( " -Dsplus.session.id=" );
		rCommand.append ( sessionID );
		rCommand.append ( " -Dsplus.server.rmiport=" );
		rCommand.append ( rmi );
		rCommand.append ( " com.dorvilix.splus.SplusRemoteSessionStart" );
	    }
	    else
	    {
		// Elsewhere the SESSION script under sHome gets positional arguments: home, cwd, display,
		// ID, help host, port, two false flags, then any extra arrays values; the trailing & runs
		// it in the background.
		rCommand.append ( sHome );
		rCommand.append ( "/cmd/SESSION " );
		rCommand.append ( sHome );
		rCommand.append ( " " );
		rCommand.append ( cwd );
		rCommand.append ( " " );
		rCommand.append ( display );
		rCommand.append ( " " );
		rCommand.append ( sessionID );
		rCommand.append ( " " );
		rCommand.append ( helpHost );
		rCommand.append ( " " );
		rCommand.append ( rmi );
		rCommand.append ( " false false" );
		if ( arrays != null && arrays.length > 0 )
		{
		    for ( int i = 0; i < arrays.length; i ++ )
			rCommand.append ( " " + arrays[i] );
		}
		rCommand.append ( " &" );
	    }

	    // Three launch modes: direct exec on Windows or when splus.single.user is set, su after a
	    // native password check when splus.root.server is set, otherwise a telnet login through
	    // whoami.
	    if ( g_isWin || System.getProperty ( "splus.single.user" ) != null )
		releaseStreams ( Runtime.getRuntime().exec ( rCommand.toString() ) );
	    else if ( System.getProperty ( "splus.root.server" ) != null )
	    {
		report ( "Authenticating user: " + userName );
		if ( 1 != unixAuth ( userName,  password ) )
		{
		    report ( "Authentication failed for user " + userName );
		    report ( "Session \"" + sessionID + "\" aborted" );
		    throw ( new RemoteException( "Bad login" ) );
		}
		// The command goes into a temporary shell script so su can run it as the user through one
		// -c argument.
		File tmp = File.createTempFile ( "cmd", "sh" );
		FileOutputStream tmpStr = new FileOutputStream ( tmp );
		tmpStr.write ( "#!/bin/sh".getBytes() );
		tmpStr.write ( '\n' );
		tmpStr.write ( rCommand.toString().getBytes() );
		tmpStr.write ( '\n' );
		tmpStr.close ();
		String chmodCommand = "chmod 755 " + tmp.getAbsolutePath();
		Process chmodProc = Runtime.getRuntime().exec ( chmodCommand );
		releaseStreams ( chmodProc );
		// Waiting for chmod ensures the script is executable before su runs it.
		chmodProc.waitFor ();
		String suCommand = "su - " + userName + " -c " + tmp.getAbsolutePath();
		releaseStreams ( Runtime.getRuntime().exec ( suCommand ) );
		try
		{
		    // The script is deleted 5 seconds after su starts, so su must have opened it by then.
		    Thread.sleep ( 5000 );
		}
		catch ( Exception e )
		{
		}
		tmp.delete();
	    }
	    else
	    {
		// The newline ends the command line typed into the telnet session.
		rCommand.append ( " \n" );
		whoami ( userName, password, rPrompt, rCommand.toString(), 
			 sessionID,  sHome, log, this );
	    }
	    report ( "Started session " + sessionID + " for user " + userName );
	    // The session is added to the list once it is bound
	    // in the registry.

	    final SplusSessionListEntry entry =
		new SplusSessionListEntry ( userName,
					    cwd,
					    display,
					    null,
					    sessionID,
					    InetAddress.getLocalHost().getHostName(),
					    helpHost,
					    Integer.decode(rmi).intValue());

	    this.userRmiPort = rmi;
	    this.userSessionID = sessionID;

	    // Polls the registry once a second; after 31 NotBoundException failures, about 31 seconds,
	    // it logs a timeout and gives up, and any other lookup error ends it at once. Only a
	    // successful lookup adds the entry.
	    new Thread(new Runnable() {
		    public void run() {
			boolean not_done = true;
			int tries = 0;
			SplusSession session = null;
			
			while(not_done) {
			    try
			    {
				session = ( SplusSession )Naming.lookup ( "rmi://"
						+ InetAddress.getLocalHost().getHostName()
						+ ":"
						+ rmi
						+ "/"
						+ sessionID );

				not_done = false;
			    }
			    catch ( Exception e )
			    {
				try
				{
				    Thread.sleep ( 1000 );
				}
				catch ( Exception ex ) { }
				if ( e instanceof NotBoundException ) {
				    if(++tries > 30) {
					report("Timeout occured while adding"+
					       "remote session, "+
					       sessionID+", to "+
					       "the session-list");
					return;
				    }
				    else continue;
				} else {
				    String tmp = "Unexpected error during session"+
					"-list update for session:"+sessionID;
				    report(tmp);
				    return;
				}
			    }    
			}
			synchronized ( sessions ) {
			    sessions.add ( entry );
			}
		    }
		}).start();

	    return  new SplusConnectSpec ( sessionID );
	}
	catch ( RemoteException e )
	{
	    // Only these two messages reach the caller as exceptions; any other RemoteException falls
	    // through to the null return.
	    if ( e.getMessage().indexOf( "Bad login" ) > -1 ||
		 e.getMessage().indexOf( "Too many sessions" ) > -1 )
		throw e;
	    e.printStackTrace();
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	}

	System.out.println ( "Failure in starting SplusRemoteSession" );
	return null;
    }


    /**
     * Writes to standard output while no log exists; init creates the log before its first report.
     */
    public void report ( String m )
    {
	if ( log == null )
	    System.out.println ( m );
	else
	    log.append ( m );
    }

    /**
     * Closes the child's input and drains its output and error streams on daemon threads, so the
     * child cannot block on a full pipe and the readers do not keep the JVM alive.
     */
    private static void releaseStreams ( Process p )
    {
	try { p.getOutputStream().close (); } catch ( Exception e ) { }
	final InputStream [] streams = { p.getInputStream (), p.getErrorStream () };
	for ( int i = 0; i < streams.length; i ++ )
	{
	    final InputStream in = streams[i];
	    Thread t = new Thread ( new Runnable () {
		    public void run () {
			try {
			    byte [] buf = new byte[1024];
			    while ( in.read ( buf ) >= 0 ) ;
			} catch ( Exception e ) { }
			try { in.close (); } catch ( Exception e ) { }
		    }
		});
	    t.setDaemon ( true );
	    t.start ();
	}
    }


    public String getLogFileName ()
    {
	return log.getName ();
    }

    public void setLogFileName ( String s )
    {
	log.setName ( s );
    }

    public boolean getLogRotateFlag ()
    {
	return log.getDaily();
    }

    public void setLogRotateFlag ( boolean rotate )
    {
	log.setDaily ( rotate );
    }

    public int getMaxSessions ()
    {
	return maxSessions;
    }

    /**
     * No check is made here; getSession compares this with the list size, so 0 or less refuses
     * every request.
     */
    public void setMaxSessions ( int max )
    {
	maxSessions = max;
    }
    
    /**
     * Stops the log's rotation thread when the factory is collected; the log stream stays open.
     */
    protected void finalize ()
	throws java.lang.Throwable
    {
	log.release ();
    }

    /**
     * Delegates to a static method, so the value does not depend on which factory is asked.
     */
    public char [] getAccess ()
	throws java.rmi.RemoteException

    {
	return SplusSSLServerSocketFactory.getAccess();

    }

}
