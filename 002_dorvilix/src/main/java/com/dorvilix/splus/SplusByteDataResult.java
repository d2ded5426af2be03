package com.dorvilix.splus;

/** 
  * SplusByteDataResult
  *<br>
  * The SplusByteDataResult is a variant of SplusDataResult. 
  *<br>
  * The method retrieveResult returns a derivative of SplusDataResult depending
  * on what type of result is returned by the S-PLUS session. This could be 
  * result type such as double, String, byte, etc.
  * <br>
  * All of the methods in this class must be implemented, although it is not 
  * required that they return valid data, only that the returned data be 
  * accurate for the type of data object being called.  For example, if the 
  * data result is of type double, a call to getByteData would throw a 
  * SplusBadDataException.
*/
public class SplusByteDataResult extends SplusDataResult implements 
        java.io.Serializable 
{
    private byte[] rawData;
    
    public SplusByteDataResult(String expression, String output, 
            String[] warning, String error,
            byte[] data) 
    {
        super(output, error, expression, warning);
        this.rawData = data;
    }

    /**
      * Returns the byte data held by this result.
    */
    public byte[] getByteData() throws SplusBadDataException { 
        return rawData; 
    }

    public Object getData() { return this.rawData; }
        
    /**
      * Throws a SplusBadDataException since byte data is of a different
      * data type.
    */
    public double[] getDoubleData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"double\" data was requested, but existing data is \"byte\"");
    }

    /**
      * Throws a SplusBadDataException since byte data is of a different
      * data type.
    */
    public boolean[] getBooleanData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"boolean\" data was requested, but existing data is \"byte\"");
    }

    /**
      * Throws a SplusBadDataException since byte data is of a different
      * data type.
    */
    public String[] getStringData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"string\" data was requested, but existing data is \"byte\"");
    }

    /**
      * Throws a SplusBadDataException since byte data is of a different
      * data type.
    */
    public long[] getLongData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"long\" data was requested, but existing data is \"byte\"");
    }

    /**
      * Throws a SplusBadDataException since byte data is of a different
      * data type.
    */
    public float[] getFloatData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"float\" data was requested, but existing data is \"byte\"");
    }    
}
