/*
 * Plain checked exception that only passes its message and cause on to Exception; it does not
 * extend IException, so it has no ordinal or XML form.
 */
package com.dorvilix.splusserver.exception.api;

public class BridgeException extends Exception
{
    private static final long serialVersionUID = -2852233572250150872L;
    
    public BridgeException()
    {
        super();
    }

    public BridgeException(String message)
    {
        super(message);
    }

    public BridgeException(Throwable exception)
    {
        super(exception);
    }

    public BridgeException(String message, Throwable exception)
    {
        super(message, exception);
    }
}
