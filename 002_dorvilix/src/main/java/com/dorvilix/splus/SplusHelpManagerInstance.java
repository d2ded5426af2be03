/*
 * Remote help manager operations for use over RMI: add or remove a named help set, and open,
 * display a topic in, close or create Jhelp. Every method may throw RemoteException.
 */
package com.dorvilix.splus;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SplusHelpManagerInstance extends Remote {
    public void addHelpSet(String helpPath, String helpSetName) throws RemoteException;

    public void removeHelpSet(String helpSetName) throws RemoteException;

    public void openJhelp() throws RemoteException;

    public void openJhelp(String id) throws RemoteException;

    public void displayJhelp(String topic) throws RemoteException;

    public void closeJhelp() throws RemoteException;

    public void createJhelp(String url) throws RemoteException;

    public void createJhelp(String url, int width, int height) throws RemoteException;
}
