/*
 * Command-line tool that prints each session name from the session factory on the given registry
 * port, one per line, and prints any exception's stack trace.
 */
package com.dorvilix.splus;

public class PrintSessions
{
    public PrintSessions()
    {
    }

    public static void main(String[] args)
    {
	try {
	    // Integer.decode also accepts hex or octal, so "0x44B" gives the same 1099.
	    int port = 1099;
	    if (args.length > 0)
		port = Integer.decode( args[0] ).intValue();

	    SplusSessionFactory sessionFactory = 
		SplusSessionFactoryFloor.getFactory(port);
	    if (sessionFactory != null ) {
		String []sessions = sessionFactory.listSessions();
		if (sessions != null) {
		    for(int i = 0; i < sessions.length; i++) {
			System.out.println(sessions[i]);
		    }
		}
	    }
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
