package com.dorvilix.splusserver.domain;

import java.io.Serializable;

/**
 * One element of a Vector, as text.
 */
public class Item implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String mValue = null;

  public String getValue()
  {
    return mValue;
  }

  public void setValue( final String value )
  {
    mValue = value;
  }
}
