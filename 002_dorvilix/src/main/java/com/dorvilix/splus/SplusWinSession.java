package com.dorvilix.splus;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Every method declares RemoteException, as RMI requires of methods called through a remote
 * interface.
 */
public interface SplusWinSession extends SplusSession, Remote
{
    public int parseSplusString( String str ) throws RemoteException;

    /**
     * @returns a boolean true if engine is remote; false if running local
    **/
    public boolean isRemote() throws RemoteException;

    /**
     * Exit this session.
     */
    public void sessionExit() throws RemoteException;

    /**
     * Exit this session. The applySaveStyle boolean indicates whether the current 
     * database will be saved upon exit.
     * 
     * @param applySaveStyle indicates whether the current database will be saved upon exit
     */
    public void sessionExit(boolean applySaveStyle) throws RemoteException;

    /**
     * Public like the other members, even without the modifier, because interface methods are
     * implicitly public.
     */
    void setPromptFlag(boolean prompt) throws RemoteException;

    public String getPendingInputString() throws RemoteException;

    public void addListener( SplusWinSessionListener listener ) throws RemoteException;

    public void removeListener( SplusWinSessionListener listener ) throws RemoteException;
}
