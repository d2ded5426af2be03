/*
 * Loads classes by name and, through reflection, reads their public static fields, calls public
 * static methods and no-argument constructors. Every lookup goes through getClassForName, which
 * uses shared static state. For names containing "eclipse" it first tries the engine query
 * handler's class loader. Otherwise it uses the system class loader, or an extension loader that
 * attachClassPath builds up or setClassLoader replaces. invokeStaticMethod unwraps JavaPrimitive
 * arguments so that methods with primitive parameters can be matched. The remaining helpers list
 * sorted system properties, run summing loops with optional sleep or yield, and report runtime
 * memory. They also hold typed static test fields, which one integer setter fills.
 */
package com.dorvilix.splus.util;

import com.dorvilix.splus.SplusEngineQueryHandler;
import com.dorvilix.splus.SplusSystem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

public class ClassUtilities
{
    // Class of JavaPrimitive, used to recognize wrapped primitive arguments.
    private static final Class primitiveClass;
    /**
     * If JavaPrimitive cannot be loaded, the exception thrown here fails initialization of the
     * whole class, so none of its methods can be used.
     */
    static
    {
        try
        {
            primitiveClass = Class.forName("com.dorvilix.splus.util.JavaPrimitive");
        }
        catch( Exception e )
        {
            throw new RuntimeException( e.toString() );
        }
    }


    /**
     * Null means no path has been attached; getClassForName then falls back to the system class
     * loader.
     */
    private static ClassLoader m_extensionClassLoader = null;


    private ClassUtilities()
    {
        // no construction
    }


    /**
     * getField finds only public fields, including inherited ones. Passing null to get works only
     * for static fields; an instance field makes it throw NullPointerException.
     */
    public static Object getStaticFieldValue( String className, String fieldName )
        throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException
    {
        // Accept '/' as well as '.' as the package separator.
        String realClassName = className.replace( '/', '.' );
        Class cl = getClassForName( realClassName );
        Field field = cl.getField( fieldName );
        return field.get( null );
    }


    public static Object invokeStaticMethod( String className, String methodName, Class [] paramTypes, Object [] args )
        throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        // Accept '/' as well as '.' as the package separator.
        String realClassName = className.replace( '/', '.' );

        // The derived types are the arguments' exact runtime classes, so an Integer argument
        // matches m(Integer) but not m(int) or m(Object). A null element makes getClass throw
        // NullPointerException.
        if( paramTypes == null && args != null )
        {
            //
            // Create array of parameter types from the classes of the arguments.
            //
            paramTypes = new Class[ args.length ];

            for( int i = 0; i < args.length; i++ )
                paramTypes[i] = args[i].getClass();
        }

        if( args != null )
        {
            //
            // Unwrap JavaPrimitive arguments and use their primitive classes as parameter types.
            //

            for( int i = 0; i < args.length; i++ )
            {
                // For example, new JavaPrimitive(5) turns its slot into int.class and an Integer
                // 5, so getMethod can find m(int) and invoke unboxes the value.
                if( primitiveClass.equals( paramTypes[i] ) )
                {
                    JavaPrimitive jp = (JavaPrimitive)args[i];
                    paramTypes[i] = jp.getPrimitiveClass();
                    // Both arrays are changed in place, so a caller reusing them sees unwrapped
                    // values and primitive types afterwards.
                    args[i] = jp.getWrappedValue();
                }
            }
        }

        Class cl = getClassForName( realClassName );
        // A null paramTypes is treated as an empty list, so only a public no-argument method
        // matches; non-public methods are never found.
        Method m = cl.getMethod( methodName, paramTypes );
        // The receiver is null because the method must be static. An exception thrown by the
        // method arrives wrapped in InvocationTargetException.
        return m.invoke( null, args );
    }


    public static Object invokeStaticMethod( String className, String methodName )
        throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        return invokeStaticMethod( className, methodName, null, null );
    }


    public static Object newInstance( String className )
        throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        String realClassName = className.replace( '/', '.' );
        Class cl = getClassForName( realClassName );
        // This requires an accessible no-argument constructor. Any exception that constructor
        // throws, checked or not, propagates unwrapped.
        return cl.newInstance();
    }


    public static boolean classExists( String className )
    {
        try
        {
            // forName is called with initialize true, so this check runs the class's static
            // initializers. Initializer or linkage errors are not caught and propagate.
            getClassForName( className.replace( '/', '.' ) );
            return true;
        }
        catch( ClassNotFoundException e )
        {
            return false;
        }
    }


    public static boolean fieldExists( String className, String fieldName )
        throws SecurityException
    {
        try
        {
            getClassForName( className.replace( '/', '.' ) ).getField( fieldName );
            return true;
        }
        catch( ClassNotFoundException e )
        {
            return false;
        }
        catch( NoSuchFieldException e )
        {
            return false;
        }
    }


    public static boolean methodExists( String className, String methodName, Class [] paramTypes )
    {
        try
        {
            // A null paramTypes looks for a public no-argument method.
            getClassForName( className.replace( '/', '.' ) ).getMethod( methodName, paramTypes );
            return true;
        }
        catch( ClassNotFoundException e )
        {
            return false;
        }
        catch( NoSuchMethodException e )
        {
            return false;
        }
    }


    public static Class getClassForName( String className ) throws ClassNotFoundException
    {
        // A null or empty name is reported as a missing class rather than passed on to the
        // loaders.
        if( className == null || className.equals( "" ) )
            throw new ClassNotFoundException( "null class name" );

        String clsName = className.replace( '/', '.' );

        // The match is a case-sensitive substring test anywhere in the name. Any failure on this
        // path is ignored and the normal lookup below runs. A class found here comes from
        // loadClass and may not yet be initialized, unlike the forName results below.
        if (( clsName.indexOf( "eclipse" ) != -1 ) && ( SplusSystem.getEngineQueryHandler() != null ))
        {
            // For eclipse classes, try the class loader of the engine query handler first.
            SplusEngineQueryHandler handler = SplusSystem.getEngineQueryHandler();
            try
            {
                Class cl = handler.getClass().getClassLoader().loadClass( clsName );
                if( cl != null )
                    return cl;
            }
            catch( Exception ex ) {}
        }

        if( m_extensionClassLoader == null )
            return java.lang.Class.forName( clsName, true, ClassLoader.getSystemClassLoader() );

        // Got one so use it.
        return java.lang.Class.forName( clsName, true, m_extensionClassLoader );
    }


    public static void attachClassPath( String path ) throws Exception
    {
        attachClassPath( new String[] { path } );
    }


    public static void attachClassPath( String [] paths ) throws Exception
    {
        // A null array still creates a new loader level, one with no URLs.
        if( paths == null )
            paths = new String[0];

        URL [] urls = new URL[ paths.length ];

        for( int i = 0; i < paths.length; i++ )
            urls[i] = new File( paths[i] ).toURI().toURL();

        attachClassPath( urls );
    }


    public static void attachClassPath( URL [] urls ) throws Exception
    {
        // Each call wraps the current loader as parent. Because of parent-first delegation, a
        // class name found in an earlier attached path takes precedence over the same name in a
        // later one.
        m_extensionClassLoader = m_extensionClassLoader == null ? new URLClassLoader( urls, ClassLoader.getSystemClassLoader() )
                                                                : new URLClassLoader( urls, m_extensionClassLoader );
    }

    public static ClassLoader getClassLoader()
    {
        return m_extensionClassLoader;
    }

    public static void setClassLoader( ClassLoader classLoader )
    {
        // Replaces the whole attached chain. Null makes later lookups use the system class loader
        // again, and a later attachClassPath builds on whatever loader is set here.
        m_extensionClassLoader = classLoader;
    }


    public static String[] getPropertiesAsStringArray()
    {
        Properties sysProps = System.getProperties();

        // propertyNames also includes default properties. Sorting gives entries in ascending name
        // order, such as "file.separator" before "java.version".
        ArrayList keyList = Collections.list( sysProps.propertyNames() );
        Collections.sort( keyList );

        String [] returnArray = new String[keyList.size()];

        for( int i = 0; i < keyList.size(); i++ )
        {
            String propName = (String) keyList.get( i );
            // getProperty returns null for a key whose value is not a String, so such entries read
            // "propnotfound".
            String propVal = sysProps.getProperty( propName, "propnotfound" );
            returnArray[i] = propName + "=" + propVal;
        }

        return returnArray;
    }


    /**
     * Sums 1..count, so count 4 gives 10 and count 0 or less gives 0. The int sum wraps: count
     * 70000 would be 2450035000, which exceeds Integer.MAX_VALUE.
     */
    public static int testLoopInt( int count )
    {
        int sum = 0;
        for( int i = 1; i <= count; i++ )
            sum += i;

        return sum;
    }


    public static int testLoopInt2( int repetitions, int maxCount )
    {
        int sum = 0;
        // Adds the same inner sum repeatedly, so repetitions 3 and maxCount 4 give 30.
        for( int i = 1; i <= repetitions; i++ )
            sum += testLoopInt( maxCount );

        return sum;
    }


    public static double testLoopDouble( int count )
    {
        double sum = 0;
        // A double sum does not wrap like the int version and stays exact up to 2^53.
        for( int i = 1; i <= count; i++ )
            sum += i;

        return sum;
    }


    public static double testLoopDouble2( int repetitions, int maxCount )
    {
        double sum = 0;
        for( int i = 1; i <= repetitions; i++ )
            sum += testLoopDouble( maxCount );

        return sum;
    }


    public static double testLoop( int maxLoopCount, int numToSum, boolean useDouble, boolean callYield )
    {
        // Maps the flag onto the sleep argument: true gives 0, which yields each iteration; false
        // gives -1, which never pauses.
        int msSleep = callYield ? 0 : -1;
        return testLoop( maxLoopCount, numToSum, msSleep, useDouble );
    }


    /**
     * Each iteration adds either an inner sum of 1..numToSum or, when numToSum is 0 or less, the
     * loop index. With maxLoopCount 3 that gives 1+2+3 = 6 for numToSum 0, or 3 × 10 = 30 for
     * numToSum 4.
     */
    public static double testLoop( int maxLoopCount, int numToSum, int msSleep, boolean useDouble )
    {
        double dsum = 0;
        int isum = 0;

        for( int i = 1; i <= maxLoopCount; i++ )
        {
            if( useDouble )
            {
                if( numToSum > 0 )
                    dsum += testLoopDouble( numToSum );
                else
                    dsum += i;
            }
            else
            {
                if( numToSum > 0 )
                    isum += testLoopInt( numToSum );
                else
                    isum += i;
            }

            // A positive msSleep sleeps, zero yields, and a negative value does nothing. An
            // interrupt during sleep is ignored and the loop continues.
            try
            {
                if( msSleep > 0 )
                    Thread.sleep( msSleep );
                else if( msSleep == 0 )
                    Thread.yield();
            }
            catch( Exception e ) {}

        }

        // The int sum is widened to double, so both modes share one return type.
        return useDouble ? dsum : isum;
    }

    public static double maxMemory()
    {
        // Each memory figure is a long from Runtime returned as a double.
        return Runtime.getRuntime().maxMemory();
    }

    public static double totalMemory()
    {
        return Runtime.getRuntime().totalMemory();
    }

    public static double freeMemory()
    {
        return Runtime.getRuntime().freeMemory();
    }

    public static int availableProcessors()
    {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Shared static state: testMethodSetInt and the array setters write these fields, and the
     * testMethod getters read them back.
     */
    public static boolean testFieldBoolean;
    public static byte testFieldByte;
    public static char testFieldChar;
    public static short testFieldShort;
    public static int testFieldInt;
    public static long testFieldLong;
    public static float testFieldFloat;
    public static double testFieldDouble;
    public static String testFieldString;
    public static Object testFieldObject;

    public static boolean[] testFieldBooleanArray;
    public static byte[] testFieldByteArray;
    public static char[] testFieldCharArray;
    public static short[] testFieldShortArray;
    public static int[] testFieldIntArray;
    public static long[] testFieldLongArray;
    public static float[] testFieldFloatArray;
    public static double[] testFieldDoubleArray;
    public static String[] testFieldStringArray;
    public static Object[] testFieldObjectArray;


    public static boolean testMethodBoolean()
    {
        return testFieldBoolean;
    }

    public static byte testMethodByte()
    {
        return testFieldByte;
    }

    public static char testMethodChar()
    {
        return testFieldChar;
    }

    public static short testMethodShort()
    {
        return testFieldShort;
    }

    public static int testMethodInt()
    {
        return testFieldInt;
    }

    public static long testMethodLong()
    {
        return testFieldLong;
    }

    public static float testMethodFloat()
    {
        return testFieldFloat;
    }

    public static double testMethodDouble()
    {
        return testFieldDouble;
    }

    public static String testMethodString()
    {
        return testFieldString;
    }

    public static Object testMethodObject()
    {
        return testFieldObject;
    }


    public static boolean[] testMethodBooleanArray()
    {
        // The getters return the stored array references, not copies.
        return testFieldBooleanArray;
    }

    public static byte[] testMethodByteArray()
    {
        return testFieldByteArray;
    }

    public static char[] testMethodCharArray()
    {
        return testFieldCharArray;
    }

    public static short[] testMethodShortArray()
    {
        return testFieldShortArray;
    }

    public static int[] testMethodIntArray()
    {
        return testFieldIntArray;
    }

    public static long[] testMethodLongArray()
    {
        return testFieldLongArray;
    }

    public static float[] testMethodFloatArray()
    {
        return testFieldFloatArray;
    }

    public static double[] testMethodDoubleArray()
    {
        return testFieldDoubleArray;
    }

    public static String[] testMethodStringArray()
    {
        return testFieldStringArray;
    }

    public static Object[] testMethodObjectArray()
    {
        return testFieldObjectArray;
    }


    /**
     * Every scalar field gets a narrowing of the same value; for example, 300 gives byte 44, short
     * 300, char 300, boolean true and string "300".
     */
    public static void testMethodSetInt( int value )
    {
        testFieldBoolean = ( value != 0 );
        testFieldByte = (byte)value;
        testFieldChar = (char)value;
        testFieldShort = (short)value;
        testFieldInt = value;
        testFieldLong = value;
        testFieldFloat = value;
        testFieldDouble = value;
        testFieldString = String.valueOf( value );

        // Array length is clamped to 0..200: 300 gives 200, and -5 gives 0 with all arrays empty.
        int arraySize = Math.max( 0, Math.min( 200, value ) );

        Vector v = new Vector();
        testFieldObject = v;

        testFieldBooleanArray = new boolean[arraySize];
        testFieldByteArray = new byte[arraySize];
        testFieldCharArray = new char[arraySize];
        testFieldShortArray = new short[arraySize];
        testFieldIntArray = new int[arraySize];
        testFieldLongArray = new long[arraySize];
        testFieldFloatArray = new float[arraySize];
        testFieldDoubleArray = new double[arraySize];
        testFieldStringArray = new String[arraySize];
        testFieldObjectArray = new Object[arraySize];

        for( int i = 0; i < arraySize; i++ )
        {
            // The Object field receives a Vector of the strings "1" through "arraySize", built in
            // step with the arrays.
            v.add( String.valueOf( i + 1 ) );

            testFieldBooleanArray[i] = true;
            // Values above 127 wrap for byte, so index 127 stores (byte)128, which is -128.
            testFieldByteArray[i] = (byte)(i + 1);
            testFieldCharArray[i] = (char)(i + 1);
            testFieldShortArray[i] = (short)(i + 1);
            testFieldIntArray[i] = i + 1;
            testFieldLongArray[i] = i + 1;
            testFieldFloatArray[i] = i + 1;
            testFieldDoubleArray[i] = i + 1;
            testFieldStringArray[i] = String.valueOf( i + 1 );
            testFieldObjectArray[i] = String.valueOf( i + 1 );
        }
    }

    public static void testMethodSetBoolean( boolean value )
    {
        // True maps to 1 and false to 0, so true gives one-element arrays and false gives empty
        // ones.
        testMethodSetInt( value ? 1 : 0 );
    }

    public static void testMethodSetByte( byte value )
    {
        testMethodSetInt( value );
    }

    public static void testMethodSetChar ( char value )
    {
        testMethodSetInt( value );
    }

    public static void testMethodSetShort( short value )
    {
        testMethodSetInt( value );
    }

    public static void testMethodSetLong( long value )
    {
        // Long keeps only its low 32 bits. Float and double below are truncated toward zero, so
        // 2.9 gives 2.
        testMethodSetInt( (int)value );
    }

    public static void testMethodSetFloat( float value )
    {
        testMethodSetInt( (int)value );
    }

    public static void testMethodSetDouble( double value )
    {
        testMethodSetInt( (int)value );
    }

    public static void testMethodSetString( String value )
    {
        try
        {
            // A null or non-numeric string throws inside parseInt, and the catch leaves every
            // field unchanged.
            testMethodSetInt( Integer.parseInt( value ) );
        }
        catch( Exception e ) {}
    }


    public static void testMethodSetBooleanArray( boolean[] value )
    {
        // The array setters store only the given reference and leave every other field, including
        // the scalars, as they were.
        testFieldBooleanArray = value;
    }

    public static void testMethodSetByteArray( byte[] value )
    {
        testFieldByteArray = value;
    }

    public static void testMethodSetCharArray( char[] value )
    {
        testFieldCharArray = value;
    }

    public static void testMethodSetShortArray( short[] value )
    {
        testFieldShortArray = value;
    }

    public static void testMethodSetIntArray( int[] value )
    {
        testFieldIntArray = value;
    }

    public static void testMethodSetLongArray( long[] value )
    {
        testFieldLongArray = value;
    }

    public static void testMethodSetFloatArray( float[] value )
    {
        testFieldFloatArray = value;
    }

    public static void testMethodSetDoubleArray( double[] value )
    {
        testFieldDoubleArray = value;
    }

    public static void testMethodSetStringArray( String[] value )
    {
        testFieldStringArray = value;
    }
}
