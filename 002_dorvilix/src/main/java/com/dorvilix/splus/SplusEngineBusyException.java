package com.dorvilix.splus;

/*****************************************************************
** This indicates that the engine is busy and can't handle the request.
******************************************************************/

public class SplusEngineBusyException extends SplusException
{
    public SplusEngineBusyException()
    {
	super();
    }

    /**
     * Package-private, so only classes in this package can attach a message.
     */
    SplusEngineBusyException( String msg)
    {
	  super(msg);
    }
}
