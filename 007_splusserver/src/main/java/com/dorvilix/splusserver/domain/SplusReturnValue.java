/*
 * Serializable holder for a single Splus value, which stays null until setSplusValue stores one.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

public class SplusReturnValue implements Serializable
{
  private static final long serialVersionUID = 1101L;
  private Splus mSplusValue = null;

  public Splus getSplusValue()
  {
    return mSplusValue;
  }

  public void setSplusValue( final Splus mSplusValue )
  {
    this.mSplusValue = mSplusValue;
  }
}
