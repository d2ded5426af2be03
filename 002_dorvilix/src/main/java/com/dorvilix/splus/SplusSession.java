/*
 * Declares the remote operations a client calls on one session over Java RMI: writing text to the
 * session's input and data channels, reading its output and error text back, evaluating queries
 * that return a SplusDataResult, interrupting, opening file stream proxies, exiting and polling
 * output through a handler. It extends java.rmi.Remote, so every method declares RemoteException
 * and callers must handle a network or server failure on each call.
 */
package com.dorvilix.splus;

import java.io.FileNotFoundException;

public interface SplusSession extends java.rmi.Remote
{
    public void setClientObjectFactory ( ClientObjectFactory c ) throws
	java.rmi.RemoteException;

    public void writeSplusIn ( String text ) throws java.rmi.RemoteException;

    public void writeSplusData ( String text ) throws java.rmi.RemoteException;

    public String readSplusOut () throws java.rmi.RemoteException;

    public String readSplusErr () throws java.rmi.RemoteException;

    /**
     * The evalDataQuery overloads differ in which of text, serSize, timeout, queue and the five
     * output flags the caller passes; besides RemoteException each may throw
     * SplusEngineBusyException and SplusIncompleteExpressionException, which callers must catch or
     * declare.
     */
    public SplusDataResult evalDataQuery ( String text )
	throws java.rmi.RemoteException,
	       SplusEngineBusyException,
	       SplusIncompleteExpressionException;

    public SplusDataResult evalDataQuery ( String text,
					   int serSize )
	throws java.rmi.RemoteException,
	       SplusEngineBusyException,
	       SplusIncompleteExpressionException;

    public SplusDataResult evalDataQuery ( String text,
					   boolean timeOut,
					   boolean queue )
	throws java.rmi.RemoteException,
	       SplusEngineBusyException,
	       SplusIncompleteExpressionException;

    public SplusDataResult evalDataQuery ( String text,
					   int serSize,
					   boolean timeOut,
					   boolean queue )
	throws java.rmi.RemoteException,
	       SplusEngineBusyException,
	       SplusIncompleteExpressionException;

    /**
     * The five boolean flags are positional, so swapping two still compiles; callers must keep the
     * order textOut, binaryOut, deleteFile, restricted, evalImmediately.
     */
    public SplusDataResult evalDataQuery ( String text,
					   boolean textOut,
					   boolean binaryOut,
					   boolean deleteFile,
					   boolean restricted,
					   boolean evalImmediately )
	throws java.rmi.RemoteException,
	       SplusEngineBusyException,
	       SplusIncompleteExpressionException;

    /**
     * These overloads spell the parameter timeout where the shorter ones use timeOut; parameter
     * names play no part in the RMI method signature.
     */
    public SplusDataResult evalDataQuery ( String text,
					   boolean textOut,
					   boolean binaryOut,
					   boolean deleteFile,
					   boolean restricted,
					   boolean evalImmediately,
					   boolean timeout,
					   boolean queue )
	throws java.rmi.RemoteException,
	       SplusEngineBusyException,
	       SplusIncompleteExpressionException;
    
    public SplusDataResult evalDataQuery ( String text,
					   boolean textOut,
					   boolean binaryOut,
					   boolean deleteFile,
					   boolean restricted,
					   boolean evalImmediately,
					   int serSize )
	throws java.rmi.RemoteException,
	    SplusEngineBusyException,
	    SplusIncompleteExpressionException;

    public SplusDataResult evalDataQuery ( String text,
					   boolean textOut,
					   boolean binaryOut,
					   boolean deleteFile,
					   boolean restricted,
					   boolean evalImmediately,
					   int serSize,
					   boolean timeout,
					   boolean queue )
	throws java.rmi.RemoteException,
	    SplusEngineBusyException,
	    SplusIncompleteExpressionException;


    public void Interrupt () throws java.rmi.RemoteException;

    public FileInputStreamProxy getFileInputStream ( String fileName )
	throws FileNotFoundException, java.rmi.RemoteException;

    public FileOutputStreamProxy getFileOutputStream ( String fileName )
	throws FileNotFoundException, java.rmi.RemoteException;

    public boolean isRemote () throws java.rmi.RemoteException;

    public void sessionExit () throws java.rmi.RemoteException;
    public void sessionExit ( boolean killSHOME )
	throws java.rmi.RemoteException;

    public void startPollOutput ( SplusOutputHandler handler )
	throws java.rmi.RemoteException;

    public String getCertFilename ()  throws java.rmi.RemoteException;

    /**
     * Returns a char array rather than a String, so the caller can overwrite its contents after
     * use.
     */
    public char[] getCertAccess () throws java.rmi.RemoteException;

    public ClientUtilities getClientUtilities () throws java.rmi.RemoteException;
}
