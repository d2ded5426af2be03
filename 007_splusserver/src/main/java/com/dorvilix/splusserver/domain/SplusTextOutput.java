/*
 * Serializable holder for a text output string that starts as "", so the getter returns "" until
 * the setter is called.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

public class SplusTextOutput implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String mTextOutput = "";
  
  public String getTextOutput()
  {
    return mTextOutput;
  }
  
  public void setTextOutput( final String textOutput )
  {
    mTextOutput = textOutput; 
  }
}
