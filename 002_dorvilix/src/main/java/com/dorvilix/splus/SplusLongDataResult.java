/*
 * Wraps the outcome of an evaluated expression whose data is a long array. The constructor hands
 * the text parts to the superclass and keeps the array; getData and getLongData return that array,
 * while every other typed getter throws SplusBadDataException naming the requested and the actual
 * type.
 */
package com.dorvilix.splus;

import java.io.Serializable;

public class SplusLongDataResult extends SplusDataResult implements Serializable
{
  public SplusLongDataResult(String expression,
                             String output,
		             String[] warning,
		             String error,
		             long[] data)
  {
    // The superclass takes these arguments in a different order from this constructor: output,
    // error, expression, warning.
    super(output, error, expression, warning);

    // The array is kept as given, not copied, so both getters return this same reference.
    rawData = data;
  }

  public Object getData()
  {
    return rawData;
  }

  public long[] getLongData()
   throws SplusBadDataException
  {
    return rawData;
  }

  public double[] getDoubleData()
   throws SplusBadDataException
  {
    // No conversion is tried, even where a widening conversion from long would be possible.
    throw new SplusBadDataException("\"double\" data was requested, but existing data is \"long\"");
  }

  public boolean[] getBooleanData()
   throws SplusBadDataException
  {
    throw new SplusBadDataException("\"boolean\" data was requested, but existing data is \"long\"");
  }

  public String[] getStringData()
   throws SplusBadDataException
  {
    throw new SplusBadDataException("\"string\" data was requested, but existing data is \"long\"");
  }

  public float[] getFloatData()
   throws SplusBadDataException
  {
    throw new SplusBadDataException("\"float\" data was requested, but existing data is \"long\"");
  }

  public byte[] getByteData()
   throws SplusBadDataException
  {
    throw new SplusBadDataException("\"byte\" data was requested, but existing data is \"long\"");
  }


  private long[] rawData;
}
