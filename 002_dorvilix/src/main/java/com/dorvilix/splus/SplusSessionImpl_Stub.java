/*
 * Client-side proxy that forwards each SplusSession call over Java RMI to a remote object reached
 * through the RemoteRef held by RemoteStub. The static initializer resolves one reflective Method
 * per interface method once, when the class loads. Each public method then boxes its primitive
 * arguments into an Object array and hands that array, the cached Method and a fixed method hash
 * to ref.invoke, then casts or unboxes the reply. Runtime exceptions, remote exceptions and each
 * method's declared checked exceptions pass through unchanged, while any other checked exception
 * reaches the caller wrapped in UnexpectedException. The only shared state is the static Method
 * and Class caches written by that initializer.
 */
package com.dorvilix.splus;

import java.io.FileNotFoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Final stub class whose only per-instance state is the RemoteRef passed to the constructor and
 * kept by RemoteStub. Every interface method is a thin forwarding call with the same
 * exception-sorting pattern, so adding a method to SplusSession means adding a Method field, a
 * lookup in the static block and a matching forwarding method here.
 */
public final class SplusSessionImpl_Stub
    extends RemoteStub
    implements SplusSession, Remote
{
    /**
     * Fixed serialization version, so stub instances passed between JVMs deserialize as the same
     * class; changing it makes peers that hold the older stub class reject the stream.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles filled once in the static initializer and passed to RemoteRef.invoke to
     * name the target method; the numeric suffix only keeps the field names distinct.
     */
    private static java.lang.reflect.Method $method_Interrupt_0;
    /**
     * Each evalDataQuery overload needs its own field because a Method is tied to one exact
     * parameter list. Each field must stay paired with the overload and the hash constant that use
     * it, or arguments would be marshalled against the wrong signature.
     */
    private static java.lang.reflect.Method $method_evalDataQuery_1;
    private static java.lang.reflect.Method $method_evalDataQuery_2;
    private static java.lang.reflect.Method $method_evalDataQuery_3;
    private static java.lang.reflect.Method $method_evalDataQuery_4;
    private static java.lang.reflect.Method $method_evalDataQuery_5;
    private static java.lang.reflect.Method $method_evalDataQuery_6;
    private static java.lang.reflect.Method $method_evalDataQuery_7;
    private static java.lang.reflect.Method $method_evalDataQuery_8;
    private static java.lang.reflect.Method $method_getCertAccess_9;
    private static java.lang.reflect.Method $method_getCertFilename_10;
    private static java.lang.reflect.Method $method_getClientUtilities_11;
    private static java.lang.reflect.Method $method_getFileInputStream_12;
    private static java.lang.reflect.Method $method_getFileOutputStream_13;
    private static java.lang.reflect.Method $method_isRemote_14;
    private static java.lang.reflect.Method $method_readSplusErr_15;
    private static java.lang.reflect.Method $method_readSplusOut_16;
    private static java.lang.reflect.Method $method_sessionExit_17;
    /**
     * Second sessionExit handle, for the overload that takes one boolean; the no-argument form
     * uses the field above.
     */
    private static java.lang.reflect.Method $method_sessionExit_18;
    private static java.lang.reflect.Method $method_setClientObjectFactory_19;
    private static java.lang.reflect.Method $method_startPollOutput_20;
    private static java.lang.reflect.Method $method_writeSplusData_21;
    private static java.lang.reflect.Method $method_writeSplusIn_22;
    
    /**
     * Class cache, null until the static initializer first needs the type; class$ loads it by name
     * and the ternary stores it, so later lookups reuse the stored Class.
     */
    static java.lang.Class class$com$insightful$splus$SplusSession;
    static java.lang.Class class$java$lang$String;
    static java.lang.Class class$com$insightful$splus$ClientObjectFactory;
    static java.lang.Class class$com$insightful$splus$SplusOutputHandler;

    static {
	// If any single lookup below fails, the whole initialization fails, so the stub cannot be used
	// with an interface that lacks any of these methods.
	try {
	    // Pattern repeated for every lookup: use the cached Class if it is non-null, otherwise
	    // load it by name and store it. An empty Class array selects the overload with no
	    // parameters.
	    $method_Interrupt_0 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("Interrupt", new java.lang.Class[] {});
	    $method_evalDataQuery_1 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("evalDataQuery", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String")))});
	    // Integer.TYPE is the Class of primitive int, so it matches an int parameter;
	    // Integer.class would only match a boxed Integer parameter and the lookup would fail.
	    $method_evalDataQuery_2 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("evalDataQuery", new java.lang.Class[] {
		(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String"))), 
		Integer.TYPE
	    });
	    // The parameter types must be listed in declaration order: here String, int, boolean,
	    // boolean, which is a different overload from String, boolean, boolean below.
	    $method_evalDataQuery_3 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("evalDataQuery", new java.lang.Class[] {
		(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String"))), 
		Integer.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE
	    });
	    $method_evalDataQuery_4 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("evalDataQuery", new java.lang.Class[] {
		(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String"))), 
		Boolean.TYPE, 
		Boolean.TYPE
	    });
	    $method_evalDataQuery_5 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("evalDataQuery", new java.lang.Class[] {
		(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String"))), 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE
	    });
	    $method_evalDataQuery_6 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("evalDataQuery", new java.lang.Class[] {
		(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String"))), 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Integer.TYPE
	    });
	    // Nine parameters with the int seventh; the overload after this one has eight parameters
	    // and no int, which is how getMethod tells them apart.
	    $method_evalDataQuery_7 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("evalDataQuery", new java.lang.Class[] {
		(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String"))), 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Integer.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE
	    });
	    $method_evalDataQuery_8 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("evalDataQuery", new java.lang.Class[] {
		(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String"))), 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE, 
		Boolean.TYPE
	    });
	    $method_getCertAccess_9 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("getCertAccess", new java.lang.Class[] {});
	    $method_getCertFilename_10 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("getCertFilename", new java.lang.Class[] {});
	    $method_getClientUtilities_11 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("getClientUtilities", new java.lang.Class[] {});
	    $method_getFileInputStream_12 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("getFileInputStream", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String")))});
	    $method_getFileOutputStream_13 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("getFileOutputStream", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String")))});
	    $method_isRemote_14 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("isRemote", new java.lang.Class[] {});
	    $method_readSplusErr_15 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("readSplusErr", new java.lang.Class[] {});
	    $method_readSplusOut_16 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("readSplusOut", new java.lang.Class[] {});
	    $method_sessionExit_17 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("sessionExit", new java.lang.Class[] {});
	    // Boolean.TYPE separates sessionExit(boolean) from the no-argument sessionExit resolved
	    // just above.
	    $method_sessionExit_18 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("sessionExit", new java.lang.Class[] {Boolean.TYPE});
	    // The parameter type is loaded by name from the same package, through its own cache field,
	    // before getMethod can match the setter.
	    $method_setClientObjectFactory_19 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("setClientObjectFactory", new java.lang.Class[] {(class$com$insightful$splus$ClientObjectFactory != null ? class$com$insightful$splus$ClientObjectFactory : (class$com$insightful$splus$ClientObjectFactory = SplusSessionImpl_Stub.class$("com.dorvilix.splus.ClientObjectFactory")))});
	    $method_startPollOutput_20 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("startPollOutput", new java.lang.Class[] {(class$com$insightful$splus$SplusOutputHandler != null ? class$com$insightful$splus$SplusOutputHandler : (class$com$insightful$splus$SplusOutputHandler = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusOutputHandler")))});
	    $method_writeSplusData_21 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("writeSplusData", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String")))});
	    $method_writeSplusIn_22 = (class$com$insightful$splus$SplusSession != null ? class$com$insightful$splus$SplusSession : (class$com$insightful$splus$SplusSession = SplusSessionImpl_Stub.class$("com.dorvilix.splus.SplusSession"))).getMethod("writeSplusIn", new java.lang.Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = SplusSessionImpl_Stub.class$("java.lang.String")))});
	} catch (java.lang.NoSuchMethodException err) {
	    // A static initializer cannot throw a checked exception, so the failure is turned into an
	    // Error. Because it is already an Error, the JVM throws it as it is, marks the class as
	    // failed, and any later attempt to use the class gets NoClassDefFoundError.
	    throw new java.lang.NoSuchMethodError("stub class initialization failed");
	}
    }
    
    /**
     * The reference is stored by the superclass in its protected ref field, which every forwarding
     * method below reads.
     */
    public SplusSessionImpl_Stub(final RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Takes no arguments, so a null parameter array is passed rather than an empty one.
     */
    public void Interrupt()
	throws RemoteException
    {
	try {
	    // The long argument is the method hash that RMI sends to identify the method on the
	    // server; each forwarding method has its own constant, which must stay matched to its
	    // Method field.
	    ref.invoke(this, $method_Interrupt_0, null, 4663773195761320468L);
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    // A remote failure, such as a lost connection, reaches the caller as the original
	    // RemoteException.
	    throw err;
	} catch (final java.lang.Exception err) {
	    // Any other checked exception is one Interrupt does not declare. Wrapping it in
	    // UnexpectedException, a RemoteException subclass, keeps the declared throws clause valid.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    /**
     * Loads a class by name for the caches above. It rethrows a ClassNotFoundException as
     * NoClassDefFoundError and carries only the message, not the original exception as cause.
     */
    static java.lang.Class class$(final String s) {
	try {
	    // Class.forName resolves the name with the class loader of this stub class and initializes
	    // the loaded class.
	    return java.lang.Class.forName(s);
	} catch (final ClassNotFoundException err) {
	    throw new NoClassDefFoundError(err.getMessage());
	}
    }
    
    /**
     * One-argument evalDataQuery: the expression string is the only parameter, wrapped in a
     * one-element array.
     */
    public SplusDataResult evalDataQuery(final String s)
	throws SplusEngineBusyException, SplusIncompleteExpressionException, RemoteException
    {
	try {
	    final Object invoke = ref.invoke(this, $method_evalDataQuery_1, new Object[] {s}, -1226637786855550991L);
	    // A reply of another type makes this cast throw ClassCastException, which the
	    // RuntimeException handler rethrows; a null reply passes the cast and is returned as null.
	    return (SplusDataResult) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final SplusEngineBusyException err) {
	    throw err;
	} catch (final SplusIncompleteExpressionException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    // Reached only for a checked exception outside the declared set, which is wrapped rather
	    // than passed through.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public SplusDataResult evalDataQuery(final String s, final int n)
	throws SplusEngineBusyException, SplusIncompleteExpressionException, RemoteException
    {
	try {
	    // The int is boxed because the parameter array holds objects. RMI marshals the Integer and
	    // the server receives it for the primitive int parameter matched by Integer.TYPE.
	    final Object invoke = ref.invoke(this, $method_evalDataQuery_2, new Object[] {
		s, 
		new Integer(n)
	    }, 5738663650466043595L);
	    return (SplusDataResult) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final SplusEngineBusyException err) {
	    throw err;
	} catch (final SplusIncompleteExpressionException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public SplusDataResult evalDataQuery(final String s, final int n, final boolean b, final boolean b2)
	throws SplusEngineBusyException, SplusIncompleteExpressionException, RemoteException
    {
	try {
	    // The array order must match the declared parameters exactly: element 0 is the string, 1
	    // the boxed int, 2 and 3 the two booleans, so swapping n and b would send values of the
	    // wrong type for that overload.
	    final Object invoke = ref.invoke(this, $method_evalDataQuery_3, new Object[] {
		s,
		new Integer(n), 
		b ? Boolean.TRUE : Boolean.FALSE,
		b2 ? Boolean.TRUE : Boolean.FALSE
	    }, 3755377514892914127L);
	    return (SplusDataResult) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final SplusEngineBusyException err) {
	    throw err;
	} catch (final SplusIncompleteExpressionException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public SplusDataResult evalDataQuery(final String s, final boolean b, final boolean b2)
	throws SplusEngineBusyException, SplusIncompleteExpressionException, RemoteException
    {
	try {
	    // Three elements here (string plus two booleans) versus four in the overload above; the
	    // cached Method, not the array length, tells RMI which overload is meant.
	    final Object invoke = ref.invoke(this, $method_evalDataQuery_4, new Object[] {
		s, 
		b ? Boolean.TRUE : Boolean.FALSE,
		b2 ? Boolean.TRUE : Boolean.FALSE
	    }, 9046000894266907420L);
	    return (SplusDataResult) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final SplusEngineBusyException err) {
	    throw err;
	} catch (final SplusIncompleteExpressionException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public SplusDataResult evalDataQuery(final String s, final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5)
	throws SplusEngineBusyException, SplusIncompleteExpressionException, RemoteException
    {
	try {
	    // Six elements: the string followed by five booleans in declaration order, b at index 1
	    // through b5 at index 5.
	    final Object invoke = ref.invoke(this, $method_evalDataQuery_5, new Object[] {
		s,
		b ? Boolean.TRUE : Boolean.FALSE,
		b2 ? Boolean.TRUE : Boolean.FALSE,
		b3 ? Boolean.TRUE : Boolean.FALSE,
		b4 ? Boolean.TRUE : Boolean.FALSE,
		b5 ? Boolean.TRUE : Boolean.FALSE
	    }, 4176019931190795166L);
	    return (SplusDataResult) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final SplusEngineBusyException err) {
	    throw err;
	} catch (final SplusIncompleteExpressionException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public SplusDataResult evalDataQuery(final String s, final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final int n)
	throws SplusEngineBusyException, SplusIncompleteExpressionException, RemoteException
    {
	try {
	    // Seven elements, the boxed int last at index 6, matching the Integer.TYPE placed last in
	    // this overload's lookup.
	    final Object invoke = ref.invoke(this, $method_evalDataQuery_6, new Object[] {
		s,
		b ? Boolean.TRUE : Boolean.FALSE,
		b2 ? Boolean.TRUE : Boolean.FALSE,
		b3 ? Boolean.TRUE : Boolean.FALSE,
		b4 ? Boolean.TRUE : Boolean.FALSE,
		b5 ? Boolean.TRUE : Boolean.FALSE, 
		new Integer(n)
	    }, -9160357472800627251L);
	    return (SplusDataResult) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final SplusEngineBusyException err) {
	    throw err;
	} catch (final SplusIncompleteExpressionException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public SplusDataResult evalDataQuery(final String s, final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final int n, final boolean b6, final boolean b7)
	throws SplusEngineBusyException, SplusIncompleteExpressionException, RemoteException
    {
	try {
	    // Nine elements: the int sits at index 6 between b5 and b6, so b6 and b7 land at indices 7
	    // and 8. Keeping this exact order is what makes the server bind each value to the right
	    // parameter.
	    final Object invoke = ref.invoke(this, $method_evalDataQuery_7, new Object[] {
		s,
		b ? Boolean.TRUE : Boolean.FALSE,
		b2 ? Boolean.TRUE : Boolean.FALSE,
		b3 ? Boolean.TRUE : Boolean.FALSE,
		b4 ? Boolean.TRUE : Boolean.FALSE,
		b5 ? Boolean.TRUE : Boolean.FALSE,
		new Integer(n),
		b6 ? Boolean.TRUE : Boolean.FALSE,
		b7 ? Boolean.TRUE : Boolean.FALSE
	    }, 6032548172323951439L);
	    return (SplusDataResult) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final SplusEngineBusyException err) {
	    throw err;
	} catch (final SplusIncompleteExpressionException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public SplusDataResult evalDataQuery(final String s, final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7)
	throws SplusEngineBusyException, SplusIncompleteExpressionException, RemoteException
    {
	try {
	    // Eight elements, seven booleans after the string and no int; the parameter list differs
	    // from the overload above by that missing int.
	    final Object invoke = ref.invoke(this, $method_evalDataQuery_8, new Object[] {
		s,
		b ? Boolean.TRUE : Boolean.FALSE,
		b2 ? Boolean.TRUE : Boolean.FALSE,
		b3 ? Boolean.TRUE : Boolean.FALSE,
		b4 ? Boolean.TRUE : Boolean.FALSE,
		b5 ? Boolean.TRUE : Boolean.FALSE,
		b6 ? Boolean.TRUE : Boolean.FALSE,
		b7 ? Boolean.TRUE : Boolean.FALSE
	    }, 5020564025835096655L);
	    return (SplusDataResult) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final SplusEngineBusyException err) {
	    throw err;
	} catch (final SplusIncompleteExpressionException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    /**
     * Returns the reply cast to a char array; a null reply is returned as null rather than raising
     * an error.
     */
    public char[] getCertAccess()
	throws RemoteException
    {
	try {
	    final Object invoke = ref.invoke(this, $method_getCertAccess_9, null, 3667818455467250481L);
	    return (char[]) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public String getCertFilename()
	throws RemoteException
    {
	try {
	    // The returned String comes back through the same cast-and-return path as the other
	    // methods, so a reply of another type surfaces as a rethrown ClassCastException.
	    final Object invoke = ref.invoke(this, $method_getCertFilename_10, null, 1414264009088312725L);
	    return (String) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public ClientUtilities getClientUtilities()
	throws RemoteException
    {
	try {
	    final Object invoke = ref.invoke(this, $method_getClientUtilities_11, null, -2167175157387534461L);
	    // The reply is cast to ClientUtilities; what arrives depends on how RMI marshalled the
	    // server's object, as a stub if it is an exported remote object, otherwise as a
	    // deserialized copy.
	    return (ClientUtilities) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    /**
     * Besides the usual pair, this method declares FileNotFoundException, which the handler below
     * passes through so callers can react to a missing file.
     */
    public FileInputStreamProxy getFileInputStream(final String s)
	throws FileNotFoundException, RemoteException
    {
	try {
	    final Object invoke = ref.invoke(this, $method_getFileInputStream_12, new Object[] {s}, 2770795237473819696L);
	    return (FileInputStreamProxy) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final FileNotFoundException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public FileOutputStreamProxy getFileOutputStream(final String s)
	throws FileNotFoundException, RemoteException
    {
	try {
	    // Uses its own Method and hash; it shares the String parameter type with
	    // getFileInputStream but is a distinct remote method.
	    final Object invoke = ref.invoke(this, $method_getFileOutputStream_13, new Object[] {s}, -4968408287969609353L);
	    return (FileOutputStreamProxy) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final FileNotFoundException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public boolean isRemote()
	throws RemoteException
    {
	try {
	    final Object invoke = ref.invoke(this, $method_isRemote_14, null, 7869746950646424607L);
	    // The reply arrives as a Boolean and is unboxed; a null reply would throw
	    // NullPointerException here, which the RuntimeException handler rethrows.
	    return ((Boolean) invoke).booleanValue();
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public String readSplusErr()
	throws RemoteException
    {
	try {
	    // Returns whatever String the server sends, which may be null; nothing here waits for or
	    // buffers output.
	    final Object invoke = ref.invoke(this, $method_readSplusErr_15, null, -3895023927657114005L);
	    return (String) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public String readSplusOut()
	throws RemoteException
    {
	try {
	    // Same shape as readSplusErr but bound to its own Method and hash, so the two calls cannot
	    // be swapped by editing only one of the pair.
	    final Object invoke = ref.invoke(this, $method_readSplusOut_16, null, 4411663832687906989L);
	    return (String) invoke;
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public void sessionExit()
	throws RemoteException
    {
	try {
	    // The no-argument exit sends a null parameter array and ignores the reply because the
	    // method is void.
	    ref.invoke(this, $method_sessionExit_17, null, -3553802068154603932L);
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public void sessionExit(final boolean b)
	throws RemoteException
    {
	try {
	    // The single boolean is passed as a shared Boolean constant in a one-element array.
	    ref.invoke(this, $method_sessionExit_18, new Object[] {b ? Boolean.TRUE : Boolean.FALSE}, 8421026828513288263L);
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public void setClientObjectFactory(final ClientObjectFactory clientObjectFactory)
	throws RemoteException
    {
	try {
	    // The factory is passed as an ordinary argument. RMI sends it as a stub if it is an
	    // exported remote object, otherwise it is serialized, which then requires it to be
	    // Serializable.
	    ref.invoke(this, $method_setClientObjectFactory_19, new Object[] {clientObjectFactory}, 6304787659484527062L);
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public void startPollOutput(final SplusOutputHandler outputHandler)
	throws RemoteException
    {
	try {
	    // The handler is marshalled under the same rule: exported remote objects travel as stubs,
	    // while other objects are serialized.
	    ref.invoke(this, $method_startPollOutput_20, new Object[] {outputHandler}, 1276281942435830118L);
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public void writeSplusData(final String s)
	throws RemoteException
    {
	try {
	    // Void call, so the reply is ignored; only exceptions tell the caller that the write did
	    // not complete.
	    ref.invoke(this, $method_writeSplusData_21, new Object[] {s}, 6356446199454102084L);
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
    
    public void writeSplusIn(final String s)
	throws RemoteException
    {
	try {
	    // Separate from writeSplusData only by its Method field and hash constant; both send a
	    // single String.
	    ref.invoke(this, $method_writeSplusIn_22, new Object[] {s}, -4535537168685771828L);
	} catch (final RuntimeException err) {
	    throw err;
	} catch (final RemoteException err) {
	    throw err;
	} catch (final java.lang.Exception err) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", err);
	}
    }
}
