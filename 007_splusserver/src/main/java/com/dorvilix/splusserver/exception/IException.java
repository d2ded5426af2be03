package com.dorvilix.splusserver.exception;

/**
 * Base class of the exceptions that carry a type ordinal and an XML form.
 */
public abstract class IException extends Exception
{
  public IException()
  {
    super();
  }

  public IException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public IException( String message )
  {
    super( message );
  }

  public IException( Throwable cause )
  {
    super( cause );
  }
 
  // To be implemented by child classes.
  public abstract int ordinal();   
  /**
   * Each subclass here returns <exception id="ordinal">message</exception>, with the ordinal taken
   * from ExceptionType.
   */
  public abstract String getXml();
}
