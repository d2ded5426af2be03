/*
 * Serializable holder for a timestamp kept as an unparsed string; it is null until setValue stores
 * one, and no format is checked.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

public class Timestamp implements Serializable
{
    private static final long serialVersionUID = 1106L;
    private String mValue = null;

    public String getValue()
    {
        return mValue;
    }

    public void setValue( final String content )
    {
        this.mValue = content;
    }   
}
