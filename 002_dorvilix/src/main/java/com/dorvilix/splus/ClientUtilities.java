package com.dorvilix.splus;

import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface declares the ability to perform operations in a client process on behalf of a library.
 */
public interface ClientUtilities extends Remote
{
    // retrieve a static field from the client process
    public Object getStaticFieldValue(String className, String fieldName)
        throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, RemoteException;
    
    // call a static method in the client process
    public Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object[] paramValues)
        throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, RemoteException;
    
    // does a class exist in the client process
    public boolean classExists(String className) throws java.rmi.RemoteException;
    
    // does a field exist in the client process
    public boolean fieldExists(String className, String fieldName)
        throws SecurityException, java.rmi.RemoteException;
    
    // does a method exist in the client process
    public boolean methodExists(String className, String methodName, Class[] paramtypes)
        throws java.rmi.RemoteException;
    
    public void attachClassPath( String sDir )
        throws Exception, RemoteException;
    
    public void attachClassPath( String[] sDirs )
        throws Exception, RemoteException;
}
