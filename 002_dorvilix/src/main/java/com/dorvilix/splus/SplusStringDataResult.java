/*
 * Wraps the result of an engine query whose data came back as strings. The array is kept as given
 * and is handed out by getData and getStringData. Every other typed getter throws
 * SplusBadDataException naming the requested type.
 */
package com.dorvilix.splus;

import java.io.Serializable;

public class SplusStringDataResult extends SplusDataResult implements Serializable
{

  private String[] rawData;

  public SplusStringDataResult(String expression, String output, String[] warning, String error, String[] data)
  {
    // The arguments reach the superclass in the order output, error, expression, warning, which
    // differs from this constructor's own parameter order.
    super(output, error, expression, warning);
    this.rawData = data;
  }

  public Object getData()
  {
    // This returns the stored array itself, so a caller that changes it also changes this result.
    return this.rawData;
  }

  public String[] getStringData() throws SplusBadDataException
  {
    return this.rawData;
  }

  public double[] getDoubleData() throws SplusBadDataException
  {
    throw new SplusBadDataException("\"double\" data was requested, but existing data is \"String\"");
  }

  public boolean[] getBooleanData() throws SplusBadDataException
  {
    throw new SplusBadDataException("\"boolean\" data was requested, but existing data is \"String\"");
  }

  public long[] getLongData() throws SplusBadDataException
  {
    throw new SplusBadDataException("\"long\" data was requested, but existing data is \"String\"");
  }

  public float[] getFloatData() throws SplusBadDataException
  {
    throw new SplusBadDataException("\"float\" data was requested, but existing data is \"String\"");
  }

  public byte[] getByteData() throws SplusBadDataException
  {
    throw new SplusBadDataException("\"byte\" data was requested, but existing data is \"String\"");
  }
}
