/*
 * Exposes reflection helpers over RMI, so a remote caller can read static fields, call static
 * methods, test whether classes, fields and methods exist, and extend the class path in this
 * process. Every method delegates directly to the matching static method of ClassUtilities. The
 * two constructors differ only in whether the object is exported with the default sockets or with
 * SSL socket factories tied to a session.
 */
package com.dorvilix.splus;

import com.dorvilix.splus.util.ClassUtilities;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * This class defines an implementation of the ClientUtilities interface.
 */
public class ClientUtilitiesImpl extends UnicastRemoteObject implements ClientUtilities
{
	public ClientUtilitiesImpl()
        throws RemoteException
    {
        super();
    }

	public ClientUtilitiesImpl( SplusSession session )
        throws RemoteException
    {
        // Port 0 lets RMI choose an anonymous port; the session goes only to the server socket
        // factory.
        super( 0, new SplusSSLClientSocketFactory(), new SplusSSLServerSocketFactory( session ) );
    }

    public Object getStaticFieldValue(String className, String fieldName)
        throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, RemoteException
    {
        return ClassUtilities.getStaticFieldValue( className, fieldName );
    }
    
    public Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object[] paramValues)
        throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, RemoteException
    {
        return ClassUtilities.invokeStaticMethod( className, methodName, paramTypes, paramValues );
    }

    public boolean classExists(String className) throws java.rmi.RemoteException
    {
        return ClassUtilities.classExists( className );
    }
    
    public boolean fieldExists(String className, String fieldName)
        throws SecurityException, java.rmi.RemoteException
    {
        return ClassUtilities.fieldExists( className, fieldName );
    }
    
    public boolean methodExists(String className, String methodName, Class[] paramtypes)
        throws java.rmi.RemoteException
    {
        try
        {
            return ClassUtilities.methodExists( className, methodName, paramtypes );
        }
        catch (Exception e)
        {
            // Unlike the other methods, any exception from the lookup is turned into a
            // RemoteException that carries only its toString text, since this method declares no
            // other checked exception.
            throw new java.rmi.RemoteException( e.toString() );
        }
    }

    public void attachClassPath( String sDir )
        throws Exception, RemoteException
    {
        ClassUtilities.attachClassPath(sDir);
    }

    public void attachClassPath( String[] sDirs )
        throws Exception, RemoteException
    {
        ClassUtilities.attachClassPath(sDirs);
    }
}
