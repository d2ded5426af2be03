package com.dorvilix.splusserver.domain;

import java.io.Serializable;

/*
 * Generic class used for values with no labels or nodes.
 */
public class Value implements Serializable
{
    private static final long serialVersionUID = 7L;
    
    /**
     * Starts empty; the setter keeps it non-null, but the String constructor stores null as given.
     */
    private String mValue = "";
    
    public Value() 
    {
    }
    
    public Value( final String v ) 
    {
        this.mValue = v;
    }
    
    public String getValue()
    {
        return mValue;
    }

    // A null value is ignored and the current value kept
    public void setValue( final String value )
    {
        if( null != value )
        {
            this.mValue = value;
        }
    }   
}
