/*
 * Serves as the RMI-exported factory through which a remote caller obtains this client's graphics
 * device factory, help manager, editor and utility objects. When the system property splus.use.ssl
 * equals "true", the device factory, editor and utilities are built with the stored session;
 * otherwise their no-argument constructors are used. Only the session-taking constructor stores a
 * session, so the field stays null after the no-argument one.
 */
package com.dorvilix.splus;

import com.dorvilix.gdevice.SGraphicsDeviceFactory;
import com.dorvilix.gdevice.SGraphicsDeviceFactoryImplementation;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * This class defines an implementation of the ClientObjectFactory interface.
 */
public class ClientObjectFactoryImpl extends UnicastRemoteObject implements ClientObjectFactory
{
    private SplusSession m_session = null;
    
    // exported using the default socket factories
    public ClientObjectFactoryImpl() throws RemoteException
    {
        super();
    }

    // exported using SSL socket factories bound to the session
    public ClientObjectFactoryImpl(SplusSession session) throws RemoteException
    {
        super(0, new SplusSSLClientSocketFactory(), new SplusSSLServerSocketFactory(session));
        m_session = session;
    }
    
    /**
     * Return a SGraphicsDeviceFactory.
     */
	public SGraphicsDeviceFactory getSGraphicsDeviceFactory() throws RemoteException
    {
        try
        {
            // Any value other than exactly "true", including a missing property, selects the
            // constructor without a session.
            String useSSL = System.getProperty("splus.use.ssl");
            return (
					(useSSL == null || !useSSL.equals("true"))
					?
					(new SGraphicsDeviceFactoryImplementation())  // not using SSL
					:
					(new SGraphicsDeviceFactoryImplementation(m_session)) // using SSL
					);
            
		} catch(Exception e) {
            e.printStackTrace();
            // Any construction failure is printed locally and rethrown as a RemoteException, the
            // only checked exception this remote method declares.
            throw new RemoteException("Unable to create graphics device factory", e);
		}
	}
    
	public SplusHelpManagerInstance getHelpManagerInstance() throws RemoteException
    {
        return SplusSystem.getHelpQueryHandler().getHelpManagerInstance();
    }
    
    public SplusClientEditor getEditor() throws RemoteException
    {
        String useSSL = System.getProperty("splus.use.ssl");
        return ( useSSL == null || !useSSL.equals("true") )
            ? new SplusClientEditorImpl()
            : new SplusClientEditorImpl( m_session );
    }
    
    public ClientUtilities getClientUtilities() throws RemoteException
    {
        String useSSL = System.getProperty("splus.use.ssl");
        return ( useSSL == null || !useSSL.equals("true") )
            ? new ClientUtilitiesImpl()
            : new ClientUtilitiesImpl( m_session );
    }
    
	public boolean isAlive() throws RemoteException
    {
        return true;
	}
    
	public void shutdown() throws RemoteException
    {
        // System.exit does not return, so this call never completes normally for the remote
        // caller.
        System.exit( 0 );
	}
}
