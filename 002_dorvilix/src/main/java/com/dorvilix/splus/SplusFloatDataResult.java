/*
 * Wraps a float array result from S-PLUS together with the expression, output, warnings and error
 * text held by SplusDataResult. getData and getFloatData hand back the stored array, and every
 * other typed getter throws SplusBadDataException naming the requested and the actual type.
 */
package com.dorvilix.splus;

import java.io.Serializable;

public class SplusFloatDataResult extends SplusDataResult implements Serializable {
    /*
        expression
        output
        warning []
        error
        rawData [] (float)
    */

    private float[] rawData;

    public SplusFloatDataResult(String expression, String output, String[] warning, String error, float[] data) {
		// The superclass takes output, error, expression and warning in that order, so the
		// arguments are reordered here; swapping them would mislabel the strings.
		super(output, error, expression, warning);
    	// The array is kept by reference, so it is shared with the caller and with anyone who
    	// calls the getters.
    	this.rawData = data;
    }

    @Override
    public Object getData() {
	return rawData;
    }

    @Override
    public float[] getFloatData() throws SplusBadDataException {
	return rawData;
    }

    @Override
    public double[] getDoubleData() throws SplusBadDataException {
	throw new SplusBadDataException("\"double\" data was requested, but existing data is \"float\"");
    }

    @Override
    public boolean[] getBooleanData() throws SplusBadDataException {
	throw new SplusBadDataException("\"boolean\" data was requested, but existing data is \"float\"");
    }

    @Override
    public String[] getStringData() throws SplusBadDataException {
	throw new SplusBadDataException("\"string\" data was requested, but existing data is \"float\"");
    }

    @Override
    public long[] getLongData() throws SplusBadDataException {
	throw new SplusBadDataException("\"long\" data was requested, but existing data is \"float\"");
    }

    @Override
    public byte[] getByteData() throws SplusBadDataException {
	throw new SplusBadDataException("\"byte\" data was requested, but existing data is \"float\"");
    }
}
