/*
 * Declares a parser that turns source text into a PObject, with an overload that takes a doLimits
 * flag, and get/set pairs for three options.
 */
package com.dorvilix.splus.parser;

/**
     Parse S+ code.
*/
public interface Parser {
    
    /**
          Exposed entry point.
    */
    public PObject parse(String source);
    public PObject parse(String source, boolean doLimits);

    public void    setAddLimits(boolean addLimit);
    public boolean getAddLimits();
    public void    setAllowUnderscoreInNames(boolean setting);
    public boolean getAllowUnderscoreInNames();
    public void    setCaptureMultipleErrors(boolean e);
    public boolean getCaptureMultipleErrors();
}
