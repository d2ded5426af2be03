/*
 * Exception raised for the JobDoesNotExist kind, carrying that constant's ordinal as its id.
 */
package com.dorvilix.splusserver.exception;

public class JobDoesNotExistException extends IException
{
  public JobDoesNotExistException()
  {
    super();
  }

  public JobDoesNotExistException( String m )
  {
    super( m );
  }

  public JobDoesNotExistException( Throwable t )
  {
    super( t );
  }

  public JobDoesNotExistException( String m, Throwable t )
  {
    super( m, t );
  }

  @Override
  public int ordinal() 
  {
    return ExceptionType.JobDoesNotExist.ordinal();
  }
  
  /**
   * Builds the same XML shape as the other IException types with id 0, the first ExceptionType
   * constant; a null message is written as "null".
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
