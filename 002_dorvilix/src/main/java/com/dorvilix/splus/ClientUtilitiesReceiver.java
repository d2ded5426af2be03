package com.dorvilix.splus;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

/**
 * A class that acts as a common receiver for the ClientUtilities methods.
 * Calls are forwarded to the session's client object factory when there is one,
 * otherwise to a local ClientUtilities implementation.
 */
public class ClientUtilitiesReceiver
{
    private ClientUtilities clientUtilities = null;
    
    public ClientUtilitiesReceiver() throws RemoteException
    {
        // get a ClientUtilities reference for this session
        ClientObjectFactory client = SplusSessionImpl.getClientObjectFactory();
        clientUtilities = client == null ? new ClientUtilitiesImpl() : client.getClientUtilities();
    }

    // look up a static field in the client JVM
    public Object getStaticFieldValue(String className, String fieldName)
        throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, RemoteException
    {
        return clientUtilities.getStaticFieldValue(className, fieldName);
    }
    
    // call a static method in the client JVM
    public Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object[] paramValues)
        throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, RemoteException
    {
        return clientUtilities.invokeStaticMethod(className, methodName, paramTypes, paramValues);
    }

    public boolean classExists(String className) throws java.rmi.RemoteException
    {
        return clientUtilities.classExists(className);
    }
    
    public boolean fieldExists(String className, String fieldName)
        throws SecurityException, java.rmi.RemoteException
    {
        return clientUtilities.fieldExists(className, fieldName);
    }
    
    public boolean methodExists(String className, String methodName, Class[] paramtypes)
        throws java.rmi.RemoteException
    {
        return clientUtilities.methodExists(className, methodName, paramtypes);
    }

    public void attachClassPath( String sDir )
        throws Exception, RemoteException
    {
        clientUtilities.attachClassPath(sDir);
    }

    public void attachClassPath( String[] sDirs )
        throws Exception, RemoteException
    {
        clientUtilities.attachClassPath(sDirs);
    }
}
