/*
 * Client-side RMI stub that forwards each FileInputStreamProxy call to a remote object through the
 * inherited RemoteRef. The static initializer picks, once per class load, which calling convention
 * every method uses. One is the reflective RemoteRef.invoke(Remote, Method, Object[], long), used
 * when the runtime has it. The other is the older newCall/invoke/done sequence, which indexes the
 * operations table and marshals arguments and results by hand. Every method maps failures the same
 * way: RuntimeException and the declared exceptions reach the caller unchanged, and any other
 * checked exception is wrapped in UnexpectedException.
 */
package com.dorvilix.splus;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class FileInputStreamProxyImpl_Stub
extends RemoteStub
implements FileInputStreamProxy, Remote
{
    /**
     * Operation descriptors for the older path. The int passed to newCall is an index into this
     * array, so the order here must match the opnums used below. For example, read(byte[], int,
     * int) passes 8, which selects the ninth entry "int read(byte[], int, int)". Reordering
     * entries would break that pairing.
     */
    private static final Operation[] operations = {
	new Operation("int available()"),
	new Operation("void close()"),
	new Operation("void finalize()"),
	new Operation("java.io.FileDescriptor getFD()"),
	new Operation("byte getReadByteValues()[]"),
	new Operation("int read()"),
	new Operation("byte read(int)[]"),
	new Operation("int read(byte[])"),
	new Operation("int read(byte[], int, int)"),
	new Operation("long skip(long)")
    };
    
    /**
     * Passed to every newCall on the older path alongside the operation index; the newer path
     * never uses it.
     */
    private static final long interfaceHash = -2984166568383565539L;
    /**
     * RemoteStub is Serializable through RemoteObject, so the stub itself carries a serialization
     * version.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set only in the static initializer and read by every method. When false, the Method fields
     * below may be null and are not used.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles to the FileInputStreamProxy methods, each passed to ref.invoke by the
     * stub method of the same name on the newer path.
     */
    private static java.lang.reflect.Method $method_available_0;
    private static java.lang.reflect.Method $method_close_1;
    private static java.lang.reflect.Method $method_finalize_2;
    private static java.lang.reflect.Method $method_getFD_3;
    private static java.lang.reflect.Method $method_getReadByteValues_4;
    private static java.lang.reflect.Method $method_read_5;
    private static java.lang.reflect.Method $method_read_6;
    private static java.lang.reflect.Method $method_read_7;
    private static java.lang.reflect.Method $method_read_8;
    private static java.lang.reflect.Method $method_skip_9;
    
    /**
     * Class caches filled lazily through classForName by the initializer's ternaries, so each name
     * is resolved at most once even though the expressions repeat.
     */
    static Class remoteRefClass;
    
    static Class remoteClass;
    
    static Class methodClass;
    
    static Class objectArrayClass;
    
    static Class proxyClass;
    
    static Class byteArrayClass;
    
    static {
	// Looks up the four-argument invoke first. If the runtime lacks it, NoSuchMethodException
	// skips every remaining lookup and the catch selects the older path.
	try {
	    // Probe for the newer RemoteRef.invoke(Remote, Method, Object[], long) API
	    ((remoteRefClass != null) ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"))).getMethod("invoke", new java.lang.Class[] { ((remoteClass != null) ? remoteClass : (remoteClass = classForName("java.rmi.Remote"))), ((methodClass != null) ? methodClass : (methodClass = classForName("java.lang.reflect.Method"))), ((objectArrayClass != null) ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"))), Long.TYPE });
	    // Set before the proxy lookups, so a NoSuchMethodException from any of them also lands in
	    // the catch. That turns the flag back off, leaving the stub on the older path with only
	    // some Method fields filled.
	    useNewInvoke = true;
	    $method_available_0 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("available", new java.lang.Class[] {  });
	    $method_close_1 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("close", new java.lang.Class[] {  });
	    $method_finalize_2 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("finalize", new java.lang.Class[] {  });
	    $method_getFD_3 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("getFD", new java.lang.Class[] {  });
	    $method_getReadByteValues_4 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("getReadByteValues", new java.lang.Class[] {  });
	    $method_read_5 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("read", new java.lang.Class[] {  });
	    // Parameter lists must match FileInputStreamProxy exactly; Integer.TYPE and "[B" select
	    // the int and byte[] overloads of read.
	    $method_read_6 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("read", new java.lang.Class[] { Integer.TYPE });
	    $method_read_7 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("read", new java.lang.Class[] { ((byteArrayClass != null) ? byteArrayClass : (byteArrayClass = classForName("[B"))) });
	    $method_read_8 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("read", new java.lang.Class[] { ((byteArrayClass != null) ? byteArrayClass : (byteArrayClass = classForName("[B"))), Integer.TYPE, Integer.TYPE });
	    $method_skip_9 = ((proxyClass != null) ? proxyClass : (proxyClass = classForName("com.dorvilix.splus.FileInputStreamProxy"))).getMethod("skip", new java.lang.Class[] { Long.TYPE });
	} catch (NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    
    /**
     * Leaves the inherited ref null; the other constructor supplies the RemoteRef that every
     * method below calls through.
     */
    public FileInputStreamProxyImpl_Stub() {
	super();
    }
    
    
    public FileInputStreamProxyImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    
    public int available()
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No arguments are passed as null rather than an empty array. The int result arrives
		// boxed, so it is cast to Integer and unboxed.
		Object $result = ref.invoke(this, $method_available_0, null, -2481797889266269180L);
		return ((Integer) $result).intValue();
	    } else {
		// Older path: open a call for operation 0 ("int available()"), send it, then read the raw
		// int from the reply. done sits in finally so the call is released whether or not reading
		// succeeds. A read failure becomes UnmarshalException, which is itself an IOException and
		// so passes through the outer catch unchanged.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    return in.readInt();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException ex) {
	    // RuntimeException and IOException, including RemoteException and its Marshal/Unmarshal
	    // subclasses, are rethrown as-is. The last catch only sees other checked exceptions, which
	    // both invoke forms can raise because they declare Exception.
	    throw ex;
	} catch (IOException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    public void close()
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_close_1, null, -4742752445160157748L);
	    } else {
		// Void operation with no arguments or result, so there is nothing to read and done follows
		// invoke directly.
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (IOException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    public void finalize()
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Because this overrides Object.finalize, the garbage collector may also run it when the
		// stub becomes unreachable, which sends this remote call.
		ref.invoke(this, $method_finalize_2, null, 618470277612093552L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (IOException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    public java.io.FileDescriptor getFD()
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getFD_3, null, 8174809575412518397L);
		return ((java.io.FileDescriptor) $result);
	    } else {
		// The result is an object read with readObject, so ClassNotFoundException is possible here
		// and is wrapped in UnmarshalException just like an IOException.
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((java.io.FileDescriptor) $result);
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (IOException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    public byte[] getReadByteValues()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getReadByteValues_4, null, 2089670007829983043L);
		return ((byte[]) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((byte[]) $result);
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    // This method declares only RemoteException, so only that subtype passes through. Any
	    // other IOException raised by ref.invoke falls to the last catch and is wrapped in
	    // UnexpectedException.
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    public int read()
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_read_5, null, 7185478378342678703L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    return in.readInt();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (IOException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    public byte[] read(int bytesRequested)
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The int argument is boxed into an Integer for the Object[] list, and the reply is the
		// byte array itself.
		Object $result = ref.invoke(this, $method_read_6, new Object[] { new Integer(bytesRequested) }, -918606272172419861L);
		return ((byte[]) $result);
	    } else {
		// Arguments are written before invoke. A failure while writing becomes MarshalException,
		// and the call is never sent.
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeInt(bytesRequested);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((byte[]) $result);
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (IOException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    public int read(byte[] b)
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_read_7, new Object[] { b }, 1774417168174130511L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    // The array goes out through writeObject as one serialized argument, and the count
		    // comes back as a raw int.
		    out.writeObject(b);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    return in.readInt();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (IOException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    public int read(byte[] b, int offset, int length)
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_read_8, new Object[] { b, new Integer(offset), new Integer(length) }, 7587243480072713686L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    // Written order is b, offset, length, and it must match the order in which the
		    // receiving side reads them.
		    out.writeObject(b);
		    out.writeInt(offset);
		    out.writeInt(length);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    return in.readInt();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (IOException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    public long skip(long bytesRequested)
	throws IOException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The long is boxed as Long and the result unboxed from Long, unlike the Integer used by
		// the read methods.
		Object $result = ref.invoke(this, $method_skip_9, new Object[] { new Long(bytesRequested) }, -6657565146902442675L);
		return ((Long) $result).longValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    // writeLong and readLong carry the full 64-bit count, so large skips are not truncated
		    // on the older path.
		    out.writeLong(bytesRequested);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    return in.readLong();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (IOException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    
    /**
     * Turns a missing class into NoClassDefFoundError, an Error. The static initializer's
     * NoSuchMethodException catch therefore does not intercept it, and loading the stub class
     * fails instead.
     */
    static Class classForName(String classValue) {
	try {
	    return Class.forName(classValue);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
}
