/*
 * Declares the remote operations of a session factory: listing and unregistering sessions,
 * starting one through getSession, which returns a SplusConnectSpec, shutting down, reporting
 * messages, and reading or changing the log file name, the log rotation flag and the session
 * limit. As a java.rmi.Remote interface, every method declares RemoteException.
 */
package com.dorvilix.splus;

public interface SplusSessionFactory extends java.rmi.Remote {

    public String [] listSessions () throws java.rmi.RemoteException;

    public String [] getSessionIDs () throws java.rmi.RemoteException;

    public
	SplusSessionListEntry [] getEntries ()
	throws java.rmi.RemoteException;

    public void unregisterSession ( String id ) throws java.rmi.RemoteException;
    
    public void endRMIServer () throws java.rmi.RemoteException;

    public void close () throws java.rmi.RemoteException;

    /**
     * All arguments are positional Strings plus an array; SplusSessionFactoryFloor treats the
     * seventh one as the shell prompt to wait for.
     */
    public SplusConnectSpec getSession ( String rmiPort,
					 String user,
					 String password,
					 String cwd,
					 String display,
					 String helpHost,
					 String expect,
					 String expectFilePattern,
					 String arrays[] )
	throws java.rmi.RemoteException;


    public void report ( String message ) throws java.rmi.RemoteException;

    public String getLogFileName ()
        throws java.rmi.RemoteException;

    public void setLogFileName ( String s )
        throws java.rmi.RemoteException;

    public boolean getLogRotateFlag ()
        throws java.rmi.RemoteException;

    public void setLogRotateFlag ( boolean rotate )
        throws java.rmi.RemoteException;

    public int getMaxSessions ()
        throws java.rmi.RemoteException;
    
    public void setMaxSessions ( int max )
        throws java.rmi.RemoteException;

    public char[] getAccess ()
        throws java.rmi.RemoteException;

}
