/*
 * Exception of the ServerNotResponding kind, with the standard four constructors passed through to
 * IException and an id taken from ExceptionType.
 */
package com.dorvilix.splusserver.exception;

public class ServerNotRespondingException extends IException
{
  public ServerNotRespondingException()
  {
    super();
  }

  public ServerNotRespondingException( String message, Throwable cause )
  {
    super( message, cause );
  }
  
  public ServerNotRespondingException( String message )
  {
    super( message );
  }

  public ServerNotRespondingException( Throwable cause )
  {
    super( cause );
  }

  @Override
  public int ordinal() 
  {
    return ExceptionType.ServerNotResponding.ordinal();
  }
  
  /**
   * Produces an exception element with id 2, the third ExceptionType constant, and the message as
   * its text; a null message is written as "null".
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
