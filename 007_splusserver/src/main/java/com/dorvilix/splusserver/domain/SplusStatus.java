/*
 * Maps each job state to a signed numeric string, which toString returns, and gives int constants
 * with the same numbers; valueOf(Class, String) reverses the mapping by comparing those strings.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * Status of S-PLUS job.
 * Constants must be kept in this order: valueOf scans the range Interrupted..Done.
 */
public enum SplusStatus implements Serializable
{
  Interrupted( "-2" ),
  Failed( "-1" ),
  Waiting( "0" ),
  Running( "1" ),
  Done( "2" );
  
  private String mValue = null;
  /**
   * These ints mirror the strings passed to the constructors, but nothing in the code ties them
   * together, so a changed code must be edited in both places.
   */
  public static final int INTERRUPTED_VALUE = -2;
  public static final int FAILED_VALUE = -1;
  public static final int WAITING_VALUE = 0;
  public static final int RUNNING_VALUE = 1;
  public static final int DONE_VALUE = 2;

  private SplusStatus( final String value )
  {
    this.mValue = value;
  }

  @Override
  public String toString()
  {
    return mValue;
  }

  /*
   * valueOf(SplusStatus.class, "2") returns Done status
   */
  public static SplusStatus valueOf( final Class enumType, final String name )
  {
    // The enumType argument is never read; a null or empty name, or a string that matches no code,
    // such as "3" or "Done", yields null rather than an exception.
    SplusStatus result = null;
    if( !StringUtils.isEmpty( name ) )
    {
      for( SplusStatus status : EnumSet.range( SplusStatus.Interrupted,
                                               SplusStatus.Done ) )
      {
        if( status.toString().equals( name ) )
        {
          result = status;
          break;
        }
      }
    }
    return result;
  }
}
