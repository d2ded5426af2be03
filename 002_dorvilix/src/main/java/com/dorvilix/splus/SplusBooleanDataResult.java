package com.dorvilix.splus;

/** 
  * SplusBooleanDataResult
  *<br>
  * The SplusBooleanDataResult is a variant of SplusDataResult. 
  *<br>
  * The method retrieveResult returns a derivative of SplusDataResult depending
  * on what type of result is returned by the S-PLUS session. This could be 
  * result type such as double, String, boolean, etc.
  * <br>
  * All of the methods in this class must be implemented, although it is not 
  * required that they return valid data, only that the returned data be 
  * accurate for the type of data object being called.  For example, if the 
  * data result is of type double, a call to getBooleanData would throw a 
  * SplusBadDataException.
*/
public class SplusBooleanDataResult extends SplusDataResult implements 
        java.io.Serializable {
    
    private boolean[] rawData;
    
    public SplusBooleanDataResult(String expression, String output, 
            String[] warning, String error, boolean[] data) 
    {
        super(output, error, expression, warning);
        this.rawData = data;
    }

    /**
      * Returns the data as an Object.  The user must cast the object into the 
      * correct type.
    */
    public Object getData() { return this.rawData; }
    
    /**
      * Returns the boolean data held by this result.
    */
    public boolean[] getBooleanData() throws SplusBadDataException {
        return rawData;
    }
    
    /**
      * Throws a SplusBadDataException since boolean data is of a different
      * data type.
    */
    public double[] getDoubleData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"double\" data was requested, but existing data is \"boolean\"");
    }

    /**
      * Throws a SplusBadDataException since boolean data is of a different
      * data type.
    */
    public String[] getStringData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"string\" data was requested, but existing data is \"boolean\"");
    }

    /**
      * Throws a SplusBadDataException since boolean data is of a different
      * data type.
    */
    public long[] getLongData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"long\" data was requested, but existing data is \"boolean\"");
    }

    /**
      * Throws a SplusBadDataException since boolean data is of a different
      * data type.
    */
    public float[] getFloatData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"float\" data was requested, but existing data is \"boolean\"");
    }

    /**
      * Throws a SplusBadDataException since boolean data is of a different
      * data type.
    */
    public byte[] getByteData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"byte\" data was requested, but existing data is \"boolean\"");
    }    
}
