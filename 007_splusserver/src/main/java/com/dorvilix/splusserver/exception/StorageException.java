/*
 * Exception for storage failures that reports the Storage entry of ExceptionType as its ordinal,
 * which getXml writes as the id attribute.
 */
package com.dorvilix.splusserver.exception;

public class StorageException extends IException
{
  public StorageException()
  {
    super();
  }

  public StorageException( final String m )
  {
    super( m );
  }

  public StorageException( final Throwable t )
  {
    super( t );
  }

  public StorageException( final String m, final Throwable t )
  {
    super( m, t );
  }

  /**
   * Gives Storage's position in ExceptionType, so reordering that enum changes the id this
   * exception sends.
   */
  @Override
  public int ordinal() 
  {
    return ExceptionType.Storage.ordinal();
  }
  
  /**
   * Gives e.g. <exception id="3">msg</exception>; a null message appears as the text null.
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
