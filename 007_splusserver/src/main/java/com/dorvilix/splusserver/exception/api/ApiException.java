/*
 * Checked exception with the four standard message and cause constructors, and with no fields,
 * ordinal or XML form of its own, unlike the IException types.
 */
package com.dorvilix.splusserver.exception.api;

public class ApiException extends Exception
{
    private static final long serialVersionUID = 13L;

    public ApiException()
    {
        super();
    }

    public ApiException(String message)
    {
        super(message);
    }

    public ApiException(Throwable exception)
    {
        super(exception);
    }

    public ApiException(String message, Throwable exception)
    {
        super(message, exception);
    }
}
