package com.dorvilix.splus;

import com.dorvilix.gdevice.SGraphicsDeviceFactory;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface defines the remote interface for creating different client
 * objects.
 */
public interface ClientObjectFactory extends Remote
{
    /**
     * Returns a graphics device factory for this client
     */
	public SGraphicsDeviceFactory getSGraphicsDeviceFactory()
        throws RemoteException;
    
    /**
     * Returns a HelpManagerInstance for this client
     */
	public SplusHelpManagerInstance getHelpManagerInstance()
        throws RemoteException;
    
    /**
     * Returns a SplusClientEditor for this client
     */
    public SplusClientEditor getEditor()
        throws RemoteException;

    /**
     * Returns a ClientUtilities instance for this client.
     */
    public ClientUtilities getClientUtilities()
        throws RemoteException;
    
    /**
     * Just returns to prove that we're connected.
     */
	public boolean isAlive() throws RemoteException;
    
    /**
     * Shuts down the client.
     */
	public void shutdown() throws RemoteException;
}
