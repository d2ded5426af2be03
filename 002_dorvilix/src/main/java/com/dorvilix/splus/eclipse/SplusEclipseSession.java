package com.dorvilix.splus.eclipse;

import com.dorvilix.splus.SplusDebugHandlerInterface;
import com.dorvilix.splus.SplusWinSession;

import java.rmi.RemoteException;

public interface SplusEclipseSession extends SplusWinSession, SplusDebugHandlerInterface {
    
    /**
     * Returns the version number indicating the compatibility
     * of this connection.
     *
     * @return version number indicating compliance
     */
    public String getConnectionVersion() throws RemoteException;

}
