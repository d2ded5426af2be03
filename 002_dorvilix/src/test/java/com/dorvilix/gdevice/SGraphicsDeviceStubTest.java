/*
 * Checks that the pre-generated stub for the graphics device marshals every interface method so it
 * arrives at the remote object as that same method. A dynamic proxy stands in for the device and
 * records each Method it receives. It is exported over RMI, and its remote reference is handed to
 * the stub class. Every interface method is then called through the stub in turn.
 */
package com.dorvilix.gdevice;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SGraphicsDeviceStubTest {

    /** Every call through the rmic stub reaches, over RMI, the device method of the same signature. */
    @Test
    public void eachStubCallReachesItsMethod() throws Exception {
        final List<Method> received = new ArrayList<Method>();
        SGraphicsDevice device = (SGraphicsDevice) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { SGraphicsDevice.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    received.add(m);
                    // A proxy cannot return null for a primitive int return, so int methods answer
                    // 0.
                    return m.getReturnType() == Integer.TYPE ? (Object) 0 : null;
                }
            });
        UnicastRemoteObject.exportObject(device, 0);
        try {
            // The exported object's dynamic stub carries an invocation handler that is a
            // RemoteObject, and its RemoteRef is what the generated stub needs to reach the same
            // export.
            RemoteObject handler = (RemoteObject) Proxy.getInvocationHandler(RemoteObject.toStub(device));
            SGraphicsDevice stub = new SGraphicsDeviceImplementation_Stub(handler.getRef());
            Method[] methods = SGraphicsDevice.class.getMethods();
            for (Method m : methods) {
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Primitive parameters get zero or false because invoke cannot pass null for
                    // them; object parameters stay null.
                    if (types[i] == Integer.TYPE) args[i] = 0;
                    else if (types[i] == Float.TYPE) args[i] = 0f;
                    else if (types[i] == Boolean.TYPE) args[i] = false;
                }
                m.invoke(stub, args);
                // The RMI call returns only after the server side has run, so the last recorded
                // method belongs to this call.
                assertEquals(m, received.get(received.size() - 1));
            }
            // Equal counts show that no stub call reached the device more than once.
            assertEquals(methods.length, received.size());
        } finally {
            // Unexporting with force true frees the export even if a call were still pending, so
            // later tests start clean.
            UnicastRemoteObject.unexportObject(device, true);
        }
    }
}
