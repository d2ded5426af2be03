package com.dorvilix.splus;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Listener interface. Allows classes to listen for session events.
 */
public interface SplusWinSessionListener extends Remote {
    /**
     * Listeners may be remote objects. A RemoteException thrown here is printed by the session,
     * and the other listeners still run.
     */
    public void eventOccurred(SplusWinSessionEvent ev) throws RemoteException;
}
