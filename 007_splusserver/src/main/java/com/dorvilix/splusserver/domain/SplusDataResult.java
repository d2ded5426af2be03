/*
 * Carries one job's fields as strings, its status as a SplusStatus and its result as a
 * SplusReturnValue, each with a plain getter and setter. The status is stored as the enum, but
 * getStatusCode and setStatusCode let a binder read and write it as text by matching each
 * constant's toString. The four presence flags are Boolean objects that start at FALSE. hasError,
 * hasTextOutput and hasReturnValue read them as primitives and treat null like FALSE, while
 * warnings have only the Boolean getter.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

/**
 * One job of the server: its code, owner, status and what it gave back. Castor binds it through
 * mapping.xml; the status travels as its code ("-2".."2", see SplusStatus.toString()).
 */
public class SplusDataResult implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String mCode = null;
  private String mCreated = null;
  private String mCreatedBy = null;
  private String mJobId = null;
  private SplusStatus mStatus = null;
  private String mResultsDir = null;
  private String mError = null;
  private String mWarnings = null;
  private String mTextOutput = null;
  private SplusReturnValue mReturnValue = null;
  /**
   * The flags stay FALSE unless set, so a job whose flags are never set reports no error,
   * warnings, text output or return value.
   */
  private Boolean mHasError = Boolean.FALSE;
  private Boolean mHasWarnings = Boolean.FALSE;
  private Boolean mHasTextOutput = Boolean.FALSE;
  private Boolean mHasReturnValue = Boolean.FALSE;

  public String getCode()
  {
    return mCode;
  }

  public void setCode( final String code )
  {
    mCode = code;
  }

  public String getCreated()
  {
    return mCreated;
  }

  public void setCreated( final String created )
  {
    mCreated = created;
  }

  public String getCreatedBy()
  {
    return mCreatedBy;
  }

  public void setCreatedBy( final String createdBy )
  {
    mCreatedBy = createdBy;
  }

  public String getJobId()
  {
    return mJobId;
  }

  public void setJobId( final String jobId )
  {
    mJobId = jobId;
  }

  public SplusStatus getStatus()
  {
    return mStatus;
  }

  /**
   * The status as its code, for the XML binding; an unknown code gives no status.
   */
  public String getStatusCode()
  {
    return null != mStatus ? mStatus.toString() : null;
  }

  public void setStatusCode( final String code )
  {
    // Cleared first so that a code matching no constant, or a null code, leaves no status rather
    // than the previous one; for example "-1" gives Failed, as XmlUtilTest shows, while "5" gives
    // null.
    mStatus = null;
    for( SplusStatus status : SplusStatus.values() )
    {
      if( status.toString().equals( code ) )
      {
        mStatus = status;
      }
    }
  }

  public String getResultsDir()
  {
    return mResultsDir;
  }

  public void setResultsDir( final String resultsDir )
  {
    mResultsDir = resultsDir;
  }

  public String getError()
  {
    return mError;
  }

  public void setError( final String error )
  {
    mError = error;
  }

  public String getWarnings()
  {
    return mWarnings;
  }

  public void setWarnings( final String warnings )
  {
    mWarnings = warnings;
  }

  public String getTextOutput()
  {
    return mTextOutput;
  }

  public void setTextOutput( final String textOutput )
  {
    mTextOutput = textOutput;
  }

  public SplusReturnValue getReturnValue()
  {
    return mReturnValue;
  }

  public void setReturnValue( final SplusReturnValue returnValue )
  {
    mReturnValue = returnValue;
  }

  public boolean hasError()
  {
    // Boolean.TRUE.equals is false for both FALSE and null, so a flag set to null reads as no
    // error.
    return Boolean.TRUE.equals( mHasError );
  }

  public Boolean getHasError()
  {
    return mHasError;
  }

  public void setHasError( final Boolean hasError )
  {
    mHasError = hasError;
  }

  public Boolean getHasWarnings()
  {
    return mHasWarnings;
  }

  public void setHasWarnings( final Boolean hasWarnings )
  {
    mHasWarnings = hasWarnings;
  }

  public boolean hasTextOutput()
  {
    return Boolean.TRUE.equals( mHasTextOutput );
  }

  public Boolean getHasTextOutput()
  {
    return mHasTextOutput;
  }

  public void setHasTextOutput( final Boolean hasTextOutput )
  {
    mHasTextOutput = hasTextOutput;
  }

  public boolean hasReturnValue()
  {
    return Boolean.TRUE.equals( mHasReturnValue );
  }

  public Boolean getHasReturnValue()
  {
    return mHasReturnValue;
  }

  public void setHasReturnValue( final Boolean hasReturnValue )
  {
    mHasReturnValue = hasReturnValue;
  }
}
