package com.dorvilix.splusserver.domain;

import java.io.Serializable;

/**
 * The server's answer to a credentials check: <authentication status="true|false" />.
 */
public class Authentication implements Serializable
{
  private static final long serialVersionUID = 1L;
  private Boolean mStatus = null;

  public Boolean getStatus()
  {
    return mStatus;
  }

  public void setStatus( final Boolean status )
  {
    mStatus = status;
  }
}
