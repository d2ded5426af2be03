/*
 * Exception of the Generic kind, which takes its id from the ExceptionType ordinal.
 */
package com.dorvilix.splusserver.exception;

public class GenericException extends IException
{
  public GenericException()
  {
    super();
  }

  public GenericException( final String m )
  {
    super( m );
  }

  public GenericException( final Throwable t )
  {
    super( t );
  }

  public GenericException( final String m, final Throwable t )
  {
    super( m, t );
  }

  @Override
  public int ordinal() 
  {
    return ExceptionType.Generic.ordinal();
  }
  
  /**
   * Wraps the message in one exception element with the ordinal as its id, e.g. message "x" gives
   * <exception id="4">x</exception>; a null message appears as "null".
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
