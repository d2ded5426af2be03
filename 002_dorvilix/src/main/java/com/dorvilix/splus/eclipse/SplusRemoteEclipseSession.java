/*
 * Remote form of the Eclipse session: it adds listener registration by class-name string, which a
 * remote client can send without passing a listener object, and re-registration in an RMI registry
 * under a given session id and port.
 */
package com.dorvilix.splus.eclipse;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SplusRemoteEclipseSession extends SplusEclipseSession, Remote {
    
    
    public void addSessionListener(String listenerClass) throws RemoteException;

    public void removeSessionListener(String listenerClass) throws RemoteException;
    
    public void addSplusDebugListener(String listenerClass) throws RemoteException;

    public void removeSplusDebugListener(String listenerClass) throws RemoteException;
    
    public void rebind(String sessionId, int rmi_port) throws RemoteException;
}
