package com.dorvilix.splus.parser;

/**
     An object for the parser module.
*/
public interface PObject {

    public boolean poIsNull();      // NULL
    public boolean poIsMissing();   // no argument
    public boolean poIsName();      // name

    public boolean poIsDouble();
    public boolean poIsString();
    public boolean poIsLogical();

    public boolean poIsRecursive(); // list or expression

    public String  poGetMode();     // "double", "logical", "name", ...

    /**
     * For a name, NULL or missing object the implementation gives 0.
     */
    public int poGetLength();            // atomic (or recursive) object

    public PObject poGetElement(    int i);  // general routine
    /**
     * Looks up an element by its element name.
     */
    public PObject poGetElement(String name);  // convenience routine

    public double  poGetDoubleElement( int i);
    public String  poGetStringElement( int i);
    public boolean poGetLogicalElement(int i);

    /**
     * Attributes are passed as PObjects rather than raw values.
     */
    public PObject poGetAttribute(         String name);
    public void    poSetAttribute(         String name, PObject poAttrValue);

    // element names
    public void       poSetName( int i, String Name); 
    public String      poGetName(              );  // name of a name object
    /**
     * Element names are separate from poGetName(), which only applies to name objects.
     */
    public String      poGetName( int i        );  // name of element i

}
