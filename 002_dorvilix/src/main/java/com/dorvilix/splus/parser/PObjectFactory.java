/*
 * Declares creation methods for each PObject kind (null, missing, name, recursive, double, string
 * and logical), so callers can build values without depending on an implementation class.
 */
package com.dorvilix.splus.parser;

/**
     A factory for creating PObject's for the parser module.
*/
public interface PObjectFactory {

    public PObject pofCreateNull();
    public PObject pofCreateMissing();
    public PObject pofCreateName(String name);

    public PObject pofCreateRecursive(String mode, String[] names, PObject[] eltsPO);

    public PObject pofCreateDouble(double eltVal);
    public PObject pofCreateString(String[] eltsVal);
    public PObject pofCreateLogical( boolean eltVal);

}
