package com.dorvilix.splus;

public class KillSession
{
    public KillSession()
    {
    }

    public static void main(String[] args)
    {
	if (args == null)
	    System.exit( 0 );
	try {
	    int port = 1099;
	    if (args.length > 0)
		port = Integer.decode( args[0] ).intValue();

	    // args[0] is the registry port; each later argument names a session to end. Errors are
	    // reported on standard error.
	    for (int i=1;i< args.length; i++) {
		try {
		    SplusSessionFactoryFloor.endSession(args[i], port);
		} catch (Exception e) {
		    System.err.println("Could not end session " + args[i] + ": " + e);
		}
	    }
	} catch (Exception e) {
	    System.err.println("KillSession failed: " + e);
	}
    }
}
