/*
 * Holds one primitive value in boxed form together with a type code. This lets a caller pass it as
 * an Object while still naming the exact primitive parameter type.
 * ClassUtilities.invokeStaticMethod uses getPrimitiveClass to match the method and getWrappedValue
 * as the argument. The type code is fixed by the constructor and has no setter.
 */
package com.dorvilix.splus.util;

import java.io.Serializable;

public class JavaPrimitive implements Serializable
{
    private Object wrappedValue;
    private int type;

    /**
     * The codes also index classList, so their numbering must follow that array's order.
     */
    private final static int BOOLEAN = 0;
    private final static int BYTE    = 1;
    private final static int CHAR    = 2;
    private final static int SHORT   = 3;
    private final static int INT     = 4;
    private final static int LONG    = 5;
    private final static int FLOAT   = 6;
    private final static int DOUBLE  = 7;

    private final static Class[] classList =
    {
        boolean.class,
        byte.class,
        char.class,
        short.class,
        int.class,
        long.class,
        float.class,
        double.class,
    };

    public JavaPrimitive( boolean value )
    {
        wrappedValue = new Boolean( value );
        type = BOOLEAN;
    }

    public JavaPrimitive( byte value )
    {
        wrappedValue = new Byte( value );
        type = BYTE;
    }

    public JavaPrimitive( char value )
    {
        wrappedValue = new Character( value );
        type = CHAR;
    }

    public JavaPrimitive( short value )
    {
        wrappedValue = new Short( value );
        type = SHORT;
    }

    public JavaPrimitive( int value )
    {
        wrappedValue = new Integer( value );
        type = INT;
    }

    public JavaPrimitive( long value )
    {
        wrappedValue = new Long( value );
        type = LONG;
    }

    public JavaPrimitive( float value )
    {
        wrappedValue = new Float( value );
        type = FLOAT;
    }

    public JavaPrimitive( double value )
    {
        wrappedValue = new Double( value );
        type = DOUBLE;
    }

    public Object getWrappedValue()
    {
        return wrappedValue;
    }

    public Class getPrimitiveClass()
    {
        // For example, the int constructor stores code 4, so this returns int.class.
        return classList[ type ];
    }
}
