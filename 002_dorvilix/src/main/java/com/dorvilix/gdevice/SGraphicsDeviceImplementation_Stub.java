/*
 * Acts as the client-side proxy for a remote SGraphicsDevice over Java RMI. Each interface method
 * packs its arguments into an Object array, boxing primitives, and hands them to the RemoteRef
 * given at construction, together with a cached reflective Method and a fixed method hash. A
 * static initializer looks up all thirty-six Method objects once on the SGraphicsDevice interface,
 * loading parameter classes by name and caching them in shared static Class fields. Results come
 * back as Object and are cast or unboxed to the declared return type. Every remote method uses the
 * same exception policy: unchecked exceptions and RemoteException pass through, and any other
 * checked exception is wrapped in UnexpectedException.
 */
package com.dorvilix.gdevice;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.HashMap;
import java.util.Vector;

/**
 * Declared final and implementing Remote so it can stand in for the server object in RMI calls. It
 * keeps no state of its own, so every call goes through the ref field inherited from RemoteObject.
 */
public final class SGraphicsDeviceImplementation_Stub extends RemoteStub implements SGraphicsDevice, Remote {

    /**
     * Fixes the serialized form's version, so a stub written by one JVM can be read by another JVM
     * holding the same class. Changing it makes previously serialized stubs fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Reflective handles for the remote methods, one per interface overload. They are set once in
     * the static initializer and read only by the matching forwarding method. The two
     * setColorScheme overloads get separate fields, _28 and _29.
     */
    private static Method $method_Clear_0, $method_FloatImage_1;
    private static Method $method_FloatImageRGBA_2, $method_Hook_3,
        $method_Identify_4, $method_Lines_5;
    private static Method $method_Points_6, $method_Polygon_7,
        $method_ReadPen_8, $method_Segments_9;
    private static Method $method_SetBackgroundColor_10, $method_Text_11,
        $method_Wrap_12, $method_addCanvas_13;
    private static Method $method_getCanvas_14, $method_getColorScheme_15,
        $method_getColorSchemeInts_16, $method_getColorSchemeName_17;
    private static Method $method_getDeviceNumber_18,
        $method_getNumberPages_19, $method_getPagePropertyAction_20,
        $method_getPageTag_21;
    private static Method $method_getPageTitle_22,
        $method_getSelectedTagArray_23, $method_getUserSize_24,
        $method_removeCanvas_25;
    private static Method $method_sendCommandVector_26,
        $method_setAttributes_27, $method_setColorScheme_28,
        $method_setColorScheme_29;
    private static Method $method_setDeviceNumber_30,
        $method_setPagePropertyAction_31, $method_setPageTag_32,
        $method_setPageTitle_33;
    private static Method $method_setSelectedTagArray_34,
        $method_setUserSize_35;
    /**
     * Class objects cached so each is loaded by name at most once during initialization. They
     * start null and are filled on first use by the conditional expressions below. Being static
     * and package-private, they are shared by every instance and visible to other classes in the
     * package.
     */
    static Class sGraphicsDeviceClass, floatArrayClass, byteArrayClass,
        stringArrayClass, stringClass;
    static Class sCanvasClass, vectorClass, hashMapClass,
        colorSchemeClass, intArrayClass;
    static Class dimensionClass;

    static {

        // Any failure in this block aborts class initialization, so no stub instance can exist
        // with a null Method field. Lookups use getMethod on the interface, which needs each name
        // and exact parameter-type list to match a public declaration of SGraphicsDevice.
        try {
            // Every lookup repeats this pattern. If sGraphicsDeviceClass is still null, it is
            // loaded through classForName and stored in the same expression, then getMethod is
            // called on the result. On this first line the field is null, so the load happens here
            // and later lines reuse it. An empty Class array selects the no-argument overload.
            $method_Clear_0 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("Clear",
                new Class[] {  });
            // The descriptor "[F" names float[]. The parameter list must mirror the declaration
            // order exactly: three float arrays, then three primitive floats. Float.TYPE is the
            // class of primitive float, not java.lang.Float.
            $method_FloatImage_1 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("FloatImage",
                new Class[] {
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                java.lang.Float.TYPE, java.lang.Float.TYPE,
                java.lang.Float.TYPE });
            // Same six leading parameters as FloatImage, plus four byte arrays ("[B" is the
            // descriptor for byte[]). byteArrayClass is loaded on the first of the four and reused
            // for the other three.
            $method_FloatImageRGBA_2 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("FloatImageRGBA",
                new Class[] {
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                java.lang.Float.TYPE, java.lang.Float.TYPE,
                java.lang.Float.TYPE,
                (byteArrayClass != null ? byteArrayClass
                 : (byteArrayClass = classForName("[B"))),
                (byteArrayClass != null ? byteArrayClass
                 : (byteArrayClass = classForName("[B"))),
                (byteArrayClass != null ? byteArrayClass
                 : (byteArrayClass = classForName("[B"))),
                (byteArrayClass != null ? byteArrayClass
                 : (byteArrayClass = classForName("[B"))) });
            // Integer.TYPE is the primitive int class, so this matches Hook(int, float[],
            // float[]). It would not match a declaration taking Integer.
            $method_Hook_3 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("Hook",
                new Class[] {
                java.lang.Integer.TYPE,
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))) });
            // "[Ljava.lang.String;" is the binary name of String[] accepted by Class.forName. The
            // two trailing Boolean.TYPE entries match primitive boolean parameters.
            $method_Identify_4 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("Identify",
                new Class[] {
                (stringArrayClass != null ? stringArrayClass
                 : (stringArrayClass =
                    classForName("[Ljava.lang.String;"))),
                (stringArrayClass != null ? stringArrayClass
                 : (stringArrayClass =
                    classForName("[Ljava.lang.String;"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                java.lang.Boolean.TYPE, java.lang.Boolean.TYPE });
            $method_Lines_5 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("Lines",
                new Class[] {
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))) });
            $method_Points_6 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("Points",
                new Class[] {
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))) });
            $method_Polygon_7 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("Polygon",
                new Class[] {
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))) });
            // ReadPen takes a single primitive int. Its float[][] return type plays no part here,
            // because getMethod selects by name and parameter types only.
            $method_ReadPen_8 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("ReadPen",
                new Class[] { java.lang.Integer.TYPE });
            $method_Segments_9 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("Segments",
                new Class[] {
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))),
                (floatArrayClass != null ? floatArrayClass
                 : (floatArrayClass = classForName("[F"))) });
            $method_SetBackgroundColor_10 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("SetBackgroundColor",
                new Class[] {  });
            // stringClass is first loaded here. It sits among the primitive float parameters in
            // declaration order: float, float, String, float.
            $method_Text_11 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("Text",
                new Class[] {
                java.lang.Float.TYPE, java.lang.Float.TYPE,
                (stringClass != null ? stringClass
                 : (stringClass = classForName("java.lang.String"))),
                java.lang.Float.TYPE });
            $method_Wrap_12 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("Wrap",
                new Class[] {  });
            // SCanvas is loaded from the same package, and removeCanvas later reuses the cached
            // sCanvasClass.
            $method_addCanvas_13 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("addCanvas",
                new Class[] {
                (sCanvasClass != null ? sCanvasClass
                 : (sCanvasClass =
                    classForName("com.dorvilix.gdevice.SCanvas"))) });
            // The no-argument getters are looked up with an empty Class array. Their differing
            // return types do not take part in the lookup.
            $method_getCanvas_14 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getCanvas",
                new Class[] {  });
            $method_getColorScheme_15 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getColorScheme",
                new Class[] {  });
            $method_getColorSchemeInts_16 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getColorSchemeInts",
                new Class[] {  });
            $method_getColorSchemeName_17 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getColorSchemeName",
                new Class[] {  });
            $method_getDeviceNumber_18 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getDeviceNumber",
                new Class[] {  });
            $method_getNumberPages_19 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getNumberPages",
                new Class[] {  });
            // The only getter with a parameter, a primitive int, so its lookup passes Integer.TYPE
            // rather than an empty array.
            $method_getPagePropertyAction_20 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getPagePropertyAction",
                new Class[] { java.lang.Integer.TYPE });
            $method_getPageTag_21 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getPageTag",
                new Class[] {  });
            $method_getPageTitle_22 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getPageTitle",
                new Class[] {  });
            $method_getSelectedTagArray_23 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getSelectedTagArray",
                new Class[] {  });
            $method_getUserSize_24 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("getUserSize",
                new Class[] {  });
            $method_removeCanvas_25 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("removeCanvas",
                new Class[] {
                (sCanvasClass != null ? sCanvasClass
                 : (sCanvasClass =
                    classForName("com.dorvilix.gdevice.SCanvas"))) });
            // Parameter types are the concrete java.util classes Vector and HashMap. getMethod
            // needs an exact type match, so a declaration using List or Map would not be found and
            // initialization would stop.
            $method_sendCommandVector_26 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("sendCommandVector",
                new Class[] {
                (vectorClass != null ? vectorClass
                 : (vectorClass = classForName("java.util.Vector"))) });
            $method_setAttributes_27 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("setAttributes",
                new Class[] {
                (hashMapClass != null ? hashMapClass
                 : (hashMapClass = classForName("java.util.HashMap"))) });
            // The two setColorScheme overloads differ only by their parameter arrays. This one
            // takes a ColorScheme, the next takes a String and an int[] (descriptor "[I"), giving
            // two separate Method fields and hashes.
            $method_setColorScheme_28 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("setColorScheme",
                new Class[] {
                (colorSchemeClass != null ? colorSchemeClass
                 : (colorSchemeClass =
                    classForName("com.dorvilix.gdevice.ColorScheme"))) });
            $method_setColorScheme_29 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("setColorScheme",
                new Class[] {
                (stringClass != null ? stringClass
                 : (stringClass = classForName("java.lang.String"))),
                (intArrayClass != null ? intArrayClass
                 : (intArrayClass = classForName("[I"))) });
            $method_setDeviceNumber_30 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("setDeviceNumber",
                new Class[] { java.lang.Integer.TYPE });
            // Order matters for the lookup: int first, then String, exactly as in
            // setPagePropertyAction(int, String).
            $method_setPagePropertyAction_31 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("setPagePropertyAction",
                new Class[] {
                java.lang.Integer.TYPE,
                (stringClass != null ? stringClass
                 : (stringClass = classForName("java.lang.String"))) });
            $method_setPageTag_32 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("setPageTag",
                new Class[] {
                (stringClass != null ? stringClass
                 : (stringClass = classForName("java.lang.String"))) });
            $method_setPageTitle_33 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("setPageTitle",
                new Class[] {
                (stringClass != null ? stringClass
                 : (stringClass = classForName("java.lang.String"))) });
            // Reuses stringArrayClass, which was already loaded during the Identify lookup.
            $method_setSelectedTagArray_34 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("setSelectedTagArray",
                new Class[] {
                (stringArrayClass != null ? stringArrayClass
                 : (stringArrayClass =
                    classForName("[Ljava.lang.String;"))) });
            // java.awt.Dimension is loaded by name, so the AWT classes must be present on the
            // client for this class to initialize.
            $method_setUserSize_35 = (sGraphicsDeviceClass != null ? sGraphicsDeviceClass
                    : (sGraphicsDeviceClass =
                        classForName("com.dorvilix.gdevice.SGraphicsDevice"))).getMethod("setUserSize",
                new Class[] {
                (dimensionClass != null ? dimensionClass
                 : (dimensionClass =
                    classForName("java.awt.Dimension"))) });
        } catch (NoSuchMethodException ex) {
            // Only NoSuchMethodException is caught here. It is rethrown as an Error, which the JVM
            // propagates from the static initializer unwrapped, leaving the class unusable so
            // later references fail with NoClassDefFoundError. A NoClassDefFoundError from
            // classForName is already an Error and passes straight through.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    /**
     * the following constructor is provided for standalone proxy object only
     */
    public SGraphicsDeviceImplementation_Stub(RemoteRef ref) {
        // Stores the reference in the protected ref field inherited from RemoteObject. Every
        // forwarding method below calls ref.invoke, so a stub built with a null ref throws
        // NullPointerException on its first call.
        super(ref);
    }

    // methods from remote interfaces

    // implementation of Clear()
    public void Clear() throws java.rmi.RemoteException {
        try {
            // A no-argument call passes null rather than an empty array. The long is the method
            // hash that RemoteRef.invoke sends to identify the operation on the server, so it must
            // stay paired with this Method.
            ref.invoke(this, $method_Clear_0, null, -8170949808296576485L);
        } catch (java.lang.RuntimeException e) {
            // Unchecked exceptions, including those raised inside invoke, are rethrown as they
            // are. This catch must precede the generic Exception handler, or they would be
            // wrapped.
            throw e;
        } catch (java.rmi.RemoteException e) {
            // RemoteException is checked but declared, so it passes through untouched. It too must
            // be caught before Exception for the same reason.
            throw e;
        } catch (java.lang.Exception e) {
            // Anything left is a checked exception the interface method does not declare. Wrapping
            // it in UnexpectedException, itself a RemoteException, keeps the throws clause down to
            // RemoteException alone.
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of FloatImage(float[], float[], float[], float, float, float)
    public void FloatImage(float[] $param_floatArray_1, float[] $param_floatArray_2,
                           float[] $param_floatArray_3, float $param_float_4,
                           float $param_float_5,
                           float $param_float_6) throws java.rmi.RemoteException {
        try {
            // invoke takes an Object array, so each primitive float is boxed with new Float.
            // Arguments are matched by position, so the order must follow $method_FloatImage_1's
            // parameter list: three arrays, then three floats.
            ref.invoke(this, $method_FloatImage_1,
                       new Object[] {
                       $param_floatArray_1, $param_floatArray_2,
                       $param_floatArray_3, new java.lang.Float($param_float_4),
                       new java.lang.Float($param_float_5),
                       new java.lang.Float($param_float_6) },
                       -1991409620983362680L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of FloatImageRGBA(float[], float[], float[], float, float, float, byte[], byte[], byte[], byte[])
    public void FloatImageRGBA(float[] $param_floatArray_1,
                               float[] $param_floatArray_2,
                               float[] $param_floatArray_3, float $param_float_4,
                               float $param_float_5, float $param_float_6,
                               byte[] $param_arrayOfByte_7,
                               byte[] $param_arrayOfByte_8,
                               byte[] $param_arrayOfByte_9,
                               byte[] $param_arrayOfByte_10) throws java.rmi.RemoteException {
        try {
            // Ten arguments in declaration order: three float arrays, three boxed floats, then the
            // four byte arrays. Reordering them would send values to the wrong server parameter,
            // or fail when the types differ.
            ref.invoke(this, $method_FloatImageRGBA_2,
                       new Object[] {
                       $param_floatArray_1, $param_floatArray_2,
                       $param_floatArray_3, new java.lang.Float($param_float_4),
                       new java.lang.Float($param_float_5),
                       new java.lang.Float($param_float_6), $param_arrayOfByte_7,
                       $param_arrayOfByte_8, $param_arrayOfByte_9,
                       $param_arrayOfByte_10 }, 4686884777970444024L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of Hook(int, float[], float[])
    public void Hook(int $param_int_1, float[] $param_floatArray_2,
                     float[] $param_floatArray_3) throws java.rmi.RemoteException {
        try {
            // The int is boxed with new Integer and sent first, matching Hook(int, float[],
            // float[]).
            ref.invoke(this, $method_Hook_3,
                       new Object[] {
                       new java.lang.Integer($param_int_1), $param_floatArray_2,
                       $param_floatArray_3 }, 2086463505595509966L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of Identify(String[], String[], float[], float[], float[], float[], boolean, boolean)
    public void Identify(String[] $param_arrayOfString_1,
                         String[] $param_arrayOfString_2,
                         float[] $param_floatArray_3, float[] $param_floatArray_4,
                         float[] $param_floatArray_5, float[] $param_floatArray_6,
                         boolean $param_boolean_7,
                         boolean $param_boolean_8) throws java.rmi.RemoteException {
        try {
            // Booleans are mapped to the shared Boolean.TRUE and Boolean.FALSE constants instead
            // of new instances. Either form unboxes to the same value on the server.
            ref.invoke(this, $method_Identify_4,
                       new Object[] {
                       $param_arrayOfString_1, $param_arrayOfString_2,
                       $param_floatArray_3, $param_floatArray_4,
                       $param_floatArray_5, $param_floatArray_6,
                       ($param_boolean_7 ? java.lang.Boolean.TRUE
                        : java.lang.Boolean.FALSE),
                       ($param_boolean_8 ? java.lang.Boolean.TRUE
                        : java.lang.Boolean.FALSE) },
                       -8086823438971982964L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of Lines(float[], float[])
    public void Lines(float[] $param_floatArray_1,
                      float[] $param_floatArray_2) throws java.rmi.RemoteException {
        try {
            // The two arrays are sent in caller order. Points and Polygon below forward the same
            // shape of argument list, each with its own Method and hash.
            ref.invoke(this, $method_Lines_5,
                       new Object[] { $param_floatArray_1, $param_floatArray_2 },
                       8920260146598139190L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of Points(float[], float[])
    public void Points(float[] $param_floatArray_1,
                       float[] $param_floatArray_2) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_Points_6,
                       new Object[] { $param_floatArray_1, $param_floatArray_2 },
                       5173187287374259234L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of Polygon(float[], float[])
    public void Polygon(float[] $param_floatArray_1,
                        float[] $param_floatArray_2) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_Polygon_7,
                       new Object[] { $param_floatArray_1, $param_floatArray_2 },
                       -5960130333315503844L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of ReadPen(int)
    public float[][] ReadPen(int $param_int_1) throws java.rmi.RemoteException {
        try {
            // The single int argument is boxed, and the call's reply is kept for the cast below.
            Object $result =
            ref.invoke(this, $method_ReadPen_8,
                       new Object[] { new java.lang.Integer($param_int_1) },
                       -1454627797999140351L);
            // The reply arrives as Object and is cast to float[][]. A null reply passes the cast
            // and is returned as null. An object of another type throws ClassCastException, which
            // the RuntimeException handler rethrows.
            return (float[][]) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of Segments(float[], float[], float[], float[])
    public void Segments(float[] $param_floatArray_1,
                         float[] $param_floatArray_2,
                         float[] $param_floatArray_3,
                         float[] $param_floatArray_4) throws java.rmi.RemoteException {
        try {
            // Four float arrays are forwarded in order. No length or null check is made here; the
            // arrays are handed to invoke as given.
            ref.invoke(this, $method_Segments_9,
                       new Object[] {
                       $param_floatArray_1, $param_floatArray_2,
                       $param_floatArray_3, $param_floatArray_4 },
                       -922657263766533440L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of SetBackgroundColor()
    public void SetBackgroundColor() throws java.rmi.RemoteException {
        try {
            // Like Clear and Wrap, this sends a null argument array because the method has no
            // parameters.
            ref.invoke(this, $method_SetBackgroundColor_10, null,
                       -5763571552253237742L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of Text(float, float, String, float)
    public void Text(float $param_float_1, float $param_float_2,
                     String $param_String_3,
                     float $param_float_4) throws java.rmi.RemoteException {
        try {
            // The String sits between boxed floats, matching Text(float, float, String, float). A
            // null String is placed in the array as null.
            ref.invoke(this, $method_Text_11,
                       new Object[] {
                       new java.lang.Float($param_float_1),
                       new java.lang.Float($param_float_2), $param_String_3,
                       new java.lang.Float($param_float_4) },
                       4466310926523949651L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of Wrap()
    public void Wrap() throws java.rmi.RemoteException {
        try {
            // invoke's return value is ignored because Wrap is void.
            ref.invoke(this, $method_Wrap_12, null, -6767114524484345299L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of addCanvas(SCanvas)
    public void addCanvas(SCanvas $param_SCanvas_1) throws java.rmi.RemoteException {
        try {
            // The SCanvas argument is handed to invoke like any other object. RMI marshals it as a
            // stub if it is an exported remote object, and otherwise by serialization.
            ref.invoke(this, $method_addCanvas_13,
                       new Object[] { $param_SCanvas_1 }, -3924393553175116938L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    /* Runtime Support: Helper methods for resolving class references in stub and skeletons */
    static Class classForName(String name) {
        try {
            // Used only while building the static Method table. Class.forName resolves with the
            // class loader that defined this stub, and it initializes the named class.
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be
            // called inside initializer expressions. Only the message is kept, not the original
            // exception as cause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // implementation of getCanvas()
    public SCanvas getCanvas() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getCanvas_14, null, 8546390309117587274L);
            // The cast checks only that the reply is an SCanvas. A null reply is returned as null.
            return (SCanvas) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getColorScheme()
    public ColorScheme getColorScheme() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getColorScheme_15, null,
                       4208375651217884989L);
            // Same pattern for the ColorScheme reply, which is the type the first setColorScheme
            // overload accepts.
            return (ColorScheme) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getColorSchemeInts()
    public int[] getColorSchemeInts() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getColorSchemeInts_16, null,
                       2048924689820562571L);
            // The int array comes back as one Object and is cast back. A reply of any other array
            // type throws ClassCastException.
            return (int[]) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getColorSchemeName()
    public String getColorSchemeName() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getColorSchemeName_17, null,
                       -245297962632512705L);
            return (String) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getDeviceNumber()
    public int getDeviceNumber() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getDeviceNumber_18, null,
                       5196205862865419336L);
            // Primitive results arrive boxed as Integer and are unboxed with intValue. A null
            // reply would throw NullPointerException here, which the RuntimeException handler
            // rethrows unchanged.
            return ((java.lang.Integer) $result).intValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getNumberPages()
    public int getNumberPages() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getNumberPages_19, null,
                       769607963696118528L);
            // Same unboxing as getDeviceNumber; its own hash selects getNumberPages on the server.
            return ((java.lang.Integer) $result).intValue();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getPagePropertyAction(int)
    public String getPagePropertyAction(int $param_int_1) throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getPagePropertyAction_20,
                       new Object[] { new java.lang.Integer($param_int_1) },
                       8789601710847860935L);
            // The int argument was boxed for invoke, and the String reply is cast back.
            // setPagePropertyAction below sends the same int plus a String.
            return (String) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getPageTag()
    public String getPageTag() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getPageTag_21, null, 2447758550619014373L);
            // Returns the String reply; setPageTag is the matching writer.
            return (String) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getPageTitle()
    public String getPageTitle() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getPageTitle_22, null,
                       9135552817205097368L);
            // Same as getPageTag, but through its own Method and hash; setPageTitle is the
            // matching writer.
            return (String) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getSelectedTagArray()
    public String[] getSelectedTagArray() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getSelectedTagArray_23, null,
                       -3326765105525393814L);
            // Cast to String[]. An array of another element type, such as Object[], would fail the
            // cast even if every element were a String.
            return (String[]) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of getUserSize()
    public java.awt.Dimension getUserSize() throws java.rmi.RemoteException {
        try {
            Object $result =
            ref.invoke(this, $method_getUserSize_24, null, -8560823357262157761L);
            // Cast to java.awt.Dimension; setUserSize is the call that sends a Dimension back.
            return (java.awt.Dimension) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of removeCanvas(SCanvas)
    public void removeCanvas(SCanvas $param_SCanvas_1) throws java.rmi.RemoteException {
        try {
            // Mirrors addCanvas with the same argument type but a different hash, so the server
            // can tell the two calls apart.
            ref.invoke(this, $method_removeCanvas_25,
                       new Object[] { $param_SCanvas_1 }, -4651313497325817124L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of sendCommandVector(Vector)
    public void sendCommandVector(Vector $param_Vector_1) throws java.rmi.RemoteException {
        try {
            // The Vector is sent whole as one argument. Its elements must be serializable or
            // remote for marshalling to succeed, and a failure there surfaces as a RemoteException
            // subclass such as MarshalException.
            ref.invoke(this, $method_sendCommandVector_26,
                       new Object[] { $param_Vector_1 }, 2189802497716252725L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of setAttributes(HashMap)
    public void setAttributes(HashMap $param_HashMap_1) throws java.rmi.RemoteException {
        try {
            // Same pattern for the HashMap: one argument, no checks here, entries marshalled by
            // the RemoteRef.
            ref.invoke(this, $method_setAttributes_27,
                       new Object[] { $param_HashMap_1 }, 2415814208617505108L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of setColorScheme(ColorScheme)
    public void setColorScheme(ColorScheme $param_ColorScheme_1) throws java.rmi.RemoteException {
        try {
            // Java picks this overload at compile time from the argument's static type.
            // $method_setColorScheme_28 and its hash then select the ColorScheme version on the
            // server.
            ref.invoke(this, $method_setColorScheme_28,
                       new Object[] { $param_ColorScheme_1 },
                       9181993716631250048L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of setColorScheme(String, int[])
    public void setColorScheme(String $param_String_1,
                               int[] $param_arrayOfInt_2) throws java.rmi.RemoteException {
        try {
            // The String and int[] overload, sent through $method_setColorScheme_29 with a hash
            // distinct from the ColorScheme version.
            ref.invoke(this, $method_setColorScheme_29,
                       new Object[] { $param_String_1, $param_arrayOfInt_2 },
                       696831371036307843L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of setDeviceNumber(int)
    public void setDeviceNumber(int $param_int_1) throws java.rmi.RemoteException {
        try {
            // Boxes the int device number; getDeviceNumber reads it back as an Integer.
            ref.invoke(this, $method_setDeviceNumber_30,
                       new Object[] { new java.lang.Integer($param_int_1) },
                       1970537953801864840L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of setPagePropertyAction(int, String)
    public void setPagePropertyAction(int $param_int_1,
                                      String $param_String_2) throws java.rmi.RemoteException {
        try {
            // Arguments go int, then String, matching setPagePropertyAction(int, String).
            ref.invoke(this, $method_setPagePropertyAction_31,
                       new Object[] {
                       new java.lang.Integer($param_int_1), $param_String_2 },
                       -1804348252569653173L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of setPageTag(String)
    public void setPageTag(String $param_String_1) throws java.rmi.RemoteException {
        try {
            // Forwards a single String; getPageTag is the matching reader.
            ref.invoke(this, $method_setPageTag_32,
                       new Object[] { $param_String_1 }, -2422270412219075223L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of setPageTitle(String)
    public void setPageTitle(String $param_String_1) throws java.rmi.RemoteException {
        try {
            // Forwards a single String; getPageTitle is the matching reader.
            ref.invoke(this, $method_setPageTitle_33,
                       new Object[] { $param_String_1 }, 4439120591683733084L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of setSelectedTagArray(String[])
    public void setSelectedTagArray(String[] $param_arrayOfString_1) throws java.rmi.RemoteException {
        try {
            // The String array is placed as one element of the Object array, not spread into it,
            // so invoke sees exactly one argument.
            ref.invoke(this, $method_setSelectedTagArray_34,
                       new Object[] { $param_arrayOfString_1 },
                       7458877204526785990L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

    // implementation of setUserSize(Dimension)
    public void setUserSize(java.awt.Dimension $param_Dimension_1) throws java.rmi.RemoteException {
        try {
            // The Dimension travels as one argument and follows the same three-step exception
            // policy as every method above.
            ref.invoke(this, $method_setUserSize_35,
                       new Object[] { $param_Dimension_1 }, 2962382083822080389L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   e);
        }
    }

}
