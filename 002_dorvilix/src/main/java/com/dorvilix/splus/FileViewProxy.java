/*
 * Remote interface through which a caller asks a file view for the name, description, type
 * description and traversability of a File; getIcon returns nothing.
 */
package com.dorvilix.splus;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface FileViewProxy extends Remote {

    public String getDescription(File f) throws RemoteException;
    public void   getIcon(File f) throws RemoteException;
    public String getName(File f) throws RemoteException;
    public String getTypeDescription(File f) throws RemoteException;
    public Boolean isTraversable(File f) throws RemoteException;
}
