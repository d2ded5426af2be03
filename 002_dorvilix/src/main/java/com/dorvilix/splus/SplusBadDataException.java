/*
 * SplusException subtype with the two standard constructors.
 */
package com.dorvilix.splus;

public class SplusBadDataException extends SplusException
{
    public SplusBadDataException()
    {
	super();
    }

    public SplusBadDataException( String message )
    {
	super(message);
    }

}
