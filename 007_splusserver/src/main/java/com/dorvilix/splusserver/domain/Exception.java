package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.exception.ExceptionType;
import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.IException;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.StorageException;

import java.io.Serializable;

/**
 * An error reply of the server, as IException.getXml() writes it: <exception id="N">msg</exception>,
 * N being the ExceptionType ordinal.
 */
public class Exception implements Serializable
{
  private static final long serialVersionUID = 1L;
  private int mId = ExceptionType.Generic.ordinal();
  private String mMessage = null;

  public int getId()
  {
    return mId;
  }

  public void setId( final int id )
  {
    mId = id;
  }

  public String getMessage()
  {
    return mMessage;
  }

  public void setMessage( final String message )
  {
    mMessage = message;
  }

  /**
   * The exception the reply stands for. getXml() writes a missing message as the text null, so
   * that text gives an exception without message.
   */
  public IException getException()
  {
    String m = null == mMessage || "null".equals( mMessage.trim() ) ? null : mMessage.trim();
    switch( ExceptionType.values()[ mId ] )
    {
      case JobDoesNotExist: return new JobDoesNotExistException( m );
      case NotAuthenticated: return new NotAuthenticatedException( m );
      case ServerNotResponding: return new ServerNotRespondingException( m );
      case Storage: return new StorageException( m );
      default: return new GenericException( m );
    }
  }
}
