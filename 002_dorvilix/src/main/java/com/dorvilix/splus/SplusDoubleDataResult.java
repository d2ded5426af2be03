package com.dorvilix.splus;

/** 
 * SplusDoubleDataResult
 *<br>
 * The SplusDoubleDataResult is a variant of SplusDataResult.
 *<br>
 * The method retrieveResult returns a derivative of SplusDataResult depending
 * on what type of result is returned by the S-PLUS session. This could be 
 * result type such as double, String, boolean, etc.
 *
 */
public class SplusDoubleDataResult extends SplusDataResult implements 
        java.io.Serializable {
    private double[] rawData;
    
    public SplusDoubleDataResult(String expression, String output, 
        String[] warning, String error, double[] data) {
        super(output, error, expression, warning);
        this.rawData = data;
    }

    public Object getData() { return this.rawData; }
    
    /**
     * Returns the double data held by this result.
     */
    public double[] getDoubleData() throws SplusBadDataException { 
        return rawData; 
    }

    /**
     * Throws a SplusBadDataException since double data is of a different
     * data type.
     */ 
    public boolean[] getBooleanData() throws SplusBadDataException {
        throw new SplusBadDataException(
            "\"boolean\" data was requested, but existing data is \"double\"");
    }

    /**
     * Throws a SplusBadDataException since double data is of a different
     * data type.
     */ 
    public String[] getStringData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"string\" data was requested, but existing data is \"double\"");
    }

    /**
     * Throws a SplusBadDataException since double data is of a different
     * data type.
     */ 
    public long[] getLongData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"long\" data was requested, but existing data is \"double\"");
    }

    /**
     * Throws a SplusBadDataException since double data is of a different
     * data type.
     */ 
    public float[] getFloatData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"float\" data was requested, but existing data is \"double\"");
    }

    /**
     * Throws a SplusBadDataException since double data is of a different
     * data type.
     */ 
    public byte[] getByteData() throws SplusBadDataException {
        throw new SplusBadDataException(
                "\"byte\" data was requested, but existing data is \"double\"");
    }    
}
