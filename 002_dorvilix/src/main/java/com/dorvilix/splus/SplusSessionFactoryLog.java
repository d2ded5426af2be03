/*
 * Appends timestamped lines to a log file named by the splus.factory.log property or, failing
 * that, a per-port file under the splus.shome adm/logs directory, creating parent folders and
 * opening in append mode. A background thread wakes every 24 hours and, when daily rotation is on,
 * renames the file with a timestamp suffix and starts a new one. append, rotate and setName are
 * synchronized on the log, so writes never interleave with a stream swap; release stops the
 * rotation thread.
 */
package com.dorvilix.splus;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplusSessionFactoryLog
{
    private static boolean g_isWin =
	System.getProperty( "os.name" ).toLowerCase().indexOf( "windows" ) >= 0;

    private String logname;
    private FileOutputStream logStream;
    private boolean logDaily = false;
    private Thread logUpdate;
    private boolean writing;

    public SplusSessionFactoryLog ( int port ) {


	try
	{
	    // An empty property counts as unset. Example: port 1099 with no property gives the file
	    // factory_1099.log under the adm/logs folder of splus.shome.
	    logname = System.getProperty ( "splus.factory.log" );
	    if ( logname != null && logname.length() != 0 )
	    {
		// use the name we were given
	    }
	    else
	    {
		logname = System.getProperty ( "splus.shome" ) + "/adm/logs/factory_" + port + ".log";
	    }
	    File lf = new File( logname );
	    // Existence is checked before opening, because opening in append mode creates the file;
	    // only a file created here gets mode 666.
	    boolean newly_created = ! lf.exists();
	    if( newly_created && lf.getParentFile() != null )
	    {
	      lf.getParentFile().mkdirs();
	    }
	    logStream = new FileOutputStream ( logname, true );
	    if ( ! g_isWin && newly_created )
	    {
		try
		{
		    String[] chmodCommand = { "chmod", "666", logname };
		    Runtime.getRuntime().exec ( chmodCommand );
		}
		catch ( Exception e )
		{
		    e.printStackTrace();
		    System.err.println ( "\n\nCan't set permissions on logfile.\n");
		}
	    }
	    String rotateS = System.getProperty ( "splus.factory.rotate" );
	    // Only the exact lowercase string true turns rotation on.
	    if ( rotateS != null && rotateS.equals ( "true" ))
		logDaily = true;

	    writing = true;

	    logUpdate = new Thread(new Runnable()
				   {
				       public void run()
				       {
					   while ( writing )
					   {
					       try
					       {
						   // Sleeps one day, 86400000 ms, counted from start rather than from
						   // midnight; release interrupts the wait.
						   Thread.sleep ( ( 60*60*24 )*1000 );
					       }
					       catch ( Exception e )
					       {
					       }
					       if (logDaily && writing )
                               rotate();
					   }
				       }
				   }
				   );
	    logUpdate.start();
	}
	catch( Exception e )
	    {
		e.printStackTrace ();
		System.err.println ( "\nWith file: " + logname + ": \n"  );
		System.err.println ( "\tCan't open log file.  Fix permissions.\n");
		// A log that cannot be opened stops the whole JVM with status 1.
		System.exit ( 1 );
	    }
    }

    /**
     * Example: a rotation at 14:05 renames the file with a yyyyMMddHHmm suffix ending in 1405. If
     * renaming fails, the old file is reopened for append; if that fails too the JVM exits.
     */
    private synchronized
	void rotate ()
    {
	try
	{
	    logStream.flush ();
	    logStream.close ();
	    String newName = logname + "." + new SimpleDateFormat( "yyyyMMddHHmm" ).format( new Date());
	    if ( ! new File ( logname ).renameTo ( new File( newName )))
		throw new java.io.IOException ( "Can't rename " + logname + " to " + newName );
	    // Opened without append, so the new file starts empty.
	    logStream = new FileOutputStream ( logname );
	    if ( ! g_isWin )
	    {
		String[] chmodCommand = { "chmod", "666", logname };
		Runtime.getRuntime().exec ( chmodCommand );
	    }
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	    System.err.println ( "\n\nLog rotation failed. Reverting.\n\n");
	    try
	    {
		logStream= new FileOutputStream ( logname, true );
	    }
	    catch( Exception ex )
	    {
		ex.printStackTrace();
		System.err.println ( "\n\nLog file is broken.  Terminating.\n");
		System.exit ( 1 );
	    }
	}
    }

    /**
     * The new file is opened before logname changes, so on failure logname still names the old
     * file, which is reopened for append.
     */
    public synchronized
	void setName ( String name )
    {
	try
	{
	    logStream.flush ();
	    logStream.close ();
	    logStream = new FileOutputStream ( name, true );
	    logname = name;
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	    System.err.println ( "\n\nReverting to prior log file\n\n");
	    try
	    {
		logStream = new FileOutputStream ( logname, true );
	    }
	    catch ( Exception ex )
	    {
		ex.printStackTrace();
		System.err.println ( "\n\nLog file is broken.  Bailing.\n");
		System.exit ( 1 );
	    }
	}
    }

    public String getName ()
    {
	return logname;
    }

    public void setDaily ( boolean v )
    {
	logDaily = v;
    }

    public boolean getDaily ()
    {
	return logDaily;
    }

    public synchronized
	void append ( String message )
    {
   	String datestamp= new SimpleDateFormat( "yyyy.MM.dd.HH:mm:ss.SSS").format( new Date() );
	String s = datestamp + " " + message + "\n";
	try
	{
	    logStream.write ( s.getBytes() );
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	}
    }
	
    /**
     * The stream stays open, so append still works after release.
     */
    public void release()
    {
	writing= false;
	logUpdate.interrupt();
    }

    protected void finalize ()
	throws java.lang.Throwable
    {
	writing= false;
	logUpdate.interrupt();
    }
}
