/*
 * Serializable holder for a warnings string that starts empty; setWarnings stores its argument as
 * given, null included.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

public class SplusWarnings implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String mWarnings = "";
  
  public String getWarnings()
  {
    return mWarnings;
  }
  
  public void setWarnings( final String warnings )
  {
    mWarnings = warnings; 
  }
}
