package com.dorvilix.splusserver.domain;

import java.io.Serializable;

/**
 * One attribute of a Vector (e.g. names), its name and its value as text.
 */
public class Attr implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String mName = null;
  private String mValue = null;

  public String getName()
  {
    return mName;
  }

  public void setName( final String name )
  {
    mName = name;
  }

  public String getValue()
  {
    return mValue;
  }

  public void setValue( final String value )
  {
    mValue = value;
  }
}
