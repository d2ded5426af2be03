/*
 * Exception of the NotAuthenticated kind; its id is taken from the ExceptionType ordinal, so it
 * depends on the enum's order.
 */
package com.dorvilix.splusserver.exception;

public class NotAuthenticatedException extends IException
{
  public NotAuthenticatedException()
  {
    super();
  }

  public NotAuthenticatedException( String message )
  {
    super( message );
  }

  public NotAuthenticatedException( Throwable cause )
  {
    super( cause );
  }

  public NotAuthenticatedException( String message, Throwable cause )
  {
    super( message, cause );
  }

  @Override
  public int ordinal() 
  {
    return ExceptionType.NotAuthenticated.ordinal();
  }
  
  /**
   * Renders the message inside one exception element with id 1, e.g. message "m" gives <exception
   * id="1">m</exception>.
   */
  @Override
  public String getXml()
  {
    StringBuffer result = new StringBuffer( "<exception id=\"" );
    result.append( ordinal() );
    result.append( "\">" );
    result.append( getMessage() );
    result.append( "</exception>" );
    return result.toString();
  }
}
