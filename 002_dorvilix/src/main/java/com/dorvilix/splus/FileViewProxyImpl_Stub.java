/*
 * Client-side RMI proxy for FileViewProxy that forwards five calls, each taking a File, to a
 * remote object through the inherited ref. A static initializer runs once at class load and picks
 * between two call protocols. On the reflective path, each method passes its cached Method and its
 * own long hash to ref.invoke. On the other path, it opens a RemoteCall by operation index, writes
 * the File argument, invokes the call, reads any result, and releases the call with done. Runtime
 * and remote exceptions propagate unchanged, and other checked exceptions are wrapped.
 */
package com.dorvilix.splus;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.Remote;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class FileViewProxyImpl_Stub
    extends RemoteStub
    implements FileViewProxy, Remote
{
    private static final long serialVersionUID = 2;
    /**
     * The array position of each entry is the operation number passed to newCall: 0
     * getDescription, 1 getIcon, 2 getName, 3 getTypeDescription, 4 isTraversable. Reordering
     * entries would send calls to the wrong remote method.
     */
    private static final Operation[] operations = {
	new Operation("java.lang.String getDescription(java.io.File)"),
	new Operation("void getIcon(java.io.File)"),
	new Operation("java.lang.String getName(java.io.File)"),
	new Operation("java.lang.String getTypeDescription(java.io.File)"),
	new Operation("java.lang.Boolean isTraversable(java.io.File)")
    };

    /**
     * Used only by the newCall path to identify the interface as a whole.
     */
    private static final long interfaceHash = -3670646366899914021L;

    /**
     * Set once in the static initializer. The $method_ fields below are read only when this flag
     * is true, so they may stay null otherwise.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_getDescription_0;
    private static java.lang.reflect.Method $method_getIcon_1;
    private static java.lang.reflect.Method $method_getName_2;
    private static java.lang.reflect.Method $method_getTypeDescription_3;
    private static java.lang.reflect.Method $method_isTraversable_4;

    static {
	// useNewInvoke is set true before the FileViewProxy lookups. Any NoSuchMethodException, from
	// the RemoteRef probe or from a missing interface method, lands in the catch and resets the
	// flag to false.
	try {
	    // Probe for the 1.2-style RemoteRef.invoke; fall back to the 1.1 call protocol if absent
	    (java.rmi.server.RemoteRef.class).getMethod("invoke", new java.lang.Class[] {java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, long.class});
	    useNewInvoke = true;
	    $method_getDescription_0 = com.dorvilix.splus.FileViewProxy.class.getMethod("getDescription", new java.lang.Class[] {java.io.File.class});
	    $method_getIcon_1 = com.dorvilix.splus.FileViewProxy.class.getMethod("getIcon", new java.lang.Class[] {java.io.File.class});
	    $method_getName_2 = com.dorvilix.splus.FileViewProxy.class.getMethod("getName", new java.lang.Class[] {java.io.File.class});
	    $method_getTypeDescription_3 = com.dorvilix.splus.FileViewProxy.class.getMethod("getTypeDescription", new java.lang.Class[] {java.io.File.class});
	    $method_isTraversable_4 = com.dorvilix.splus.FileViewProxy.class.getMethod("isTraversable", new java.lang.Class[] {java.io.File.class});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }

    public FileViewProxyImpl_Stub() {
	super();
    }

    /**
     * Supplies the RemoteRef that every remote method below calls through.
     */
    public FileViewProxyImpl_Stub(RemoteRef ref) {
	super(ref);
    }

    /**
     * Either branch ends by casting the reply to String, so a reply of another type raises
     * ClassCastException, which is rethrown as a RuntimeException.
     */
    public java.lang.String getDescription(java.io.File $param_java_lang_File_1) throws
								 java.rmi.RemoteException {
	try {
	    if(useNewInvoke) {
		Object $result = ref.invoke(this, $method_getDescription_0, new java.lang.Object[] {$param_java_lang_File_1}, 8524170324594297703L);
		return ((java.lang.String)$result);
	    } else {
		// Operation index 0 selects the getDescription entry in operations.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput $stream = call.getOutputStream();
		    $stream.writeObject($param_java_lang_File_1);
		}
		catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		try {
		    ObjectInput $stream = call.getInputStream();
		    return ((java.lang.String)$stream.readObject());
		}
		catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		}
		catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		}
		finally {
		    // The finally block releases the call whether the result was read or unmarshalling
		    // failed.
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    // MarshalException and UnmarshalException extend RemoteException, so the next clause
	    // passes them through unwrapped.
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // ref.invoke is declared to throw Exception, so any checked exception other than
	    // RemoteException ends up here and reaches the caller as UnexpectedException.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Returns nothing: the reflective result is discarded, and the newCall path reads no reply
     * stream.
     */
    public void getIcon(java.io.File $param_java_lang_File_1) throws java.rmi.RemoteException {
	try {
	    if(useNewInvoke) {
		Object $result = ref.invoke(this, $method_getIcon_1, new java.lang.Object[] {$param_java_lang_File_1}, -1235273404474005672L);
		return;
	    } else {
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput $stream = call.getOutputStream();
		    $stream.writeObject($param_java_lang_File_1);
		}
		catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		// done is called directly after invoke because there is no result to unmarshal.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public java.lang.String getName(java.io.File $param_java_lang_File_1) throws java.rmi
	.RemoteException {
	try {
	    if(useNewInvoke) {
		Object $result = ref.invoke(this, $method_getName_2, new java.lang.Object[] {$param_java_lang_File_1}, 3367518681394268224L);
		return ((java.lang.String)$result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    ObjectOutput $stream = call.getOutputStream();
		    $stream.writeObject($param_java_lang_File_1);
		}
		catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		try {
		    ObjectInput $stream = call.getInputStream();
		    return ((java.lang.String)$stream.readObject());
		}
		catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		}
		catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		}
		finally {
		    ref.done(call);
		}

	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public java.lang.String getTypeDescription(java.io.File $param_java_lang_File_1) throws
									      java.rmi.RemoteException {
	try {
	    if(useNewInvoke) {
		Object $result = ref.invoke(this, $method_getTypeDescription_3, new java.lang.Object[] {$param_java_lang_File_1}, 4789834675287155342L);
		return ((java.lang.String)$result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    ObjectOutput $stream = call.getOutputStream();
		    $stream.writeObject($param_java_lang_File_1);
		}
		catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		try {
		    ObjectInput $stream = call.getInputStream();
		    return ((java.lang.String)$stream.readObject());
		}
		catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		}
		catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		}
		finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Same two-path pattern as getDescription, but the reply is cast to Boolean, using operation
     * index 4 on the newCall path.
     */
    public java.lang.Boolean isTraversable(java.io.File $param_java_lang_File_1) throws
								       java.rmi
								      .RemoteException {
	try {
	    if(useNewInvoke) {
		Object $result = ref.invoke(this, $method_isTraversable_4, new java.lang.Object[] {$param_java_lang_File_1}, 3845381737585650547L);
		return ((java.lang.Boolean)$result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		try {
		    ObjectOutput $stream = call.getOutputStream();
		    $stream.writeObject($param_java_lang_File_1);
		}
		catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		try {
		    ObjectInput $stream = call.getInputStream();
		    return ((java.lang.Boolean)$stream.readObject());
		}
		catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		}
		catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		}
		finally {
		    ref.done(call);
		}

	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
