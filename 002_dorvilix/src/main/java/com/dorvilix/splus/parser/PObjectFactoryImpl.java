/*
 * Implements the PObject factory with nested Tiny classes, one per kind. The abstract base answers
 * false to every kind test and throws on element and name access. It also holds the optional
 * element names and four source position values, which are read and written as "start.line" and
 * similar attributes. Each subclass overrides only its own kind test, mode and accessors. The
 * string and recursive kinds copy the caller's array and reject null entries; double and logical
 * each hold one value.
 */
package com.dorvilix.splus.parser;

/**
 * Adds a single-string pofCreateString overload that is not part of the interface; it is reachable
 * only through this class type.
 */
public class PObjectFactoryImpl implements PObjectFactory {

    // => impl factory methods:

    public PObject pofCreateNull()    { return new TinyPObjectNull();    }
    public PObject pofCreateMissing() { return new TinyPObjectMissing(); }
    public PObject pofCreateName(String name) {
        return new TinyPObjectName(name);
    }

    public PObject pofCreateRecursive(String mode, String[] names, PObject[] elements) {
        return new TinyPObjectRecursive(mode, names, elements);
    }

    public PObject pofCreateDouble(double eltVal) {
        return new TinyPObjectDouble( eltVal);
    }

    /**
     * A single value becomes a one-element vector, so "a" is stored as {"a"}.
     */
    public PObject pofCreateString(String eltVal) {
        return pofCreateString(new String[] {eltVal});
    }
    public PObject pofCreateString(String[] eltsVal) {
        return new TinyPObjectString(eltsVal);
    }

    public PObject pofCreateLogical( boolean eltVal) {
        return new TinyPObjectLogical(eltVal);
    }

    /**
     * Subclasses must supply poGetMode, because the base class uses the mode in its error
     * messages.
     */
    public abstract static class TinyPObject implements PObject {

        // Instance State

        private String[] m_names                = null;
        /**
         * The four position fields start at -1, and they keep that value until poSetAttribute sets
         * them.
         */
        private int m_startLine                 = -1;
        private int m_startColumn               = -1;
        private int m_endLine                   = -1;
        private int m_endColumn                 = -1;

        // Object Implementation

        // => specific routines
        public boolean poIsNull()        { return false; }
        public boolean poIsMissing()     { return false; }
        public boolean poIsName()        { return false; }

        public boolean poIsDouble()      { return false; }
        public boolean poIsString()      { return false; }
        public boolean poIsLogical()     { return false; }

        public boolean poIsRecursive() { return false; }

        // => general routines

        public abstract String poGetMode();

        /**
         * A length of 0 holds for the null, missing and name kinds, since none of them overrides
         * this method.
         */
        public int poGetLength() {
            return 0;
        }

        /**
         * The exception message includes the mode, for example "this operation not allowed on
         * double object".
         */
        public PObject  poGetElement( int iElt) {
            throw new RuntimeException("this operation not allowed on "
                + this.poGetMode() + " object");
        }

        // convenience routine
        public PObject  poGetElement(String name) {
            // The search is linear and the first match wins when names repeat. Because unnamed
            // elements report "", a search for "" returns the first unnamed element. A length-0
            // object always gives null.
            for (int eltIndex=0; eltIndex<this.poGetLength(); eltIndex++) {
                if (this.poGetName(eltIndex).equals(name)) {
                    return this.poGetElement(eltIndex);
                }
            }
            return null;
        }

        // general routine
        public double  poGetDoubleElement( int iElt) {
            throw new RuntimeException("this operation not allowed on "
                + this.poGetMode() + " object");
        }
        public String  poGetStringElement( int iElt) {
            throw new RuntimeException("this operation not allowed on "
                + this.poGetMode() + " object");
        }
        public boolean poGetLogicalElement(int iElt) {
            throw new RuntimeException("this operation not allowed on "
                + this.poGetMode() + " object");
        }

        public String poGetName() {
            throw new RuntimeException("this operation not allowed on "
                + this.poGetMode() + " object");
        }
        /**
         * An index out of range, an unset names array, or a null entry all give "", so callers
         * never get null from this method.
         */
        public String poGetName(int eltIndex) {
            String name = null;
            if (m_names != null && eltIndex >= 0 && eltIndex < m_names.length) {
                name = m_names[eltIndex];
            }
            if (name == null) {
                name = "";
            }
            return name;
        }

        /**
         * The array size is fixed by the first call. On a double, only index 0 can be named. On a
         * length-0 object the array is empty, so every later call is dropped without error.
         */
        public void poSetName(int iElt, String name) {
            if (m_names == null) {
                m_names = new String[this.poGetLength()];
            }
            if (iElt >= 0 && iElt < m_names.length) {
                m_names[iElt] = name;
            }
        }

        /**
         * Only the first element of a double value is used, truncated to int (12.9 becomes 12).
         * Any other kind, or an empty value, stores 0. Names other than the four listed throw.
         */
        public void poSetAttribute(String attrName, PObject attrValuePO) {
            int attrValue = 0;
            if (attrValuePO.poIsDouble() && attrValuePO.poGetLength() > 0) {
                attrValue = (int) attrValuePO.poGetDoubleElement(0);
            }
            if (attrName.equals("start.line")) {
                m_startLine = attrValue;
            } else if (attrName.equals("start.column")) {
                m_startColumn = attrValue;
            } else if (attrName.equals("end.line")) {
                m_endLine = attrValue;
            } else if (attrName.equals("end.column")) {
                m_endColumn = attrValue;
            } else {
                throw new RuntimeException("attribute name " + attrName + " not supported");
            }
        }
        /**
         * Each call returns a new double object, so an unset position reads as -1.0.
         */
        public PObject poGetAttribute(String attrName) {
            int attrValue = 0;
            if (attrName.equals("start.line")) {
                attrValue = m_startLine;
            } else if (attrName.equals("start.column")) {
                attrValue = m_startColumn;
            } else if (attrName.equals("end.line")) {
                attrValue = m_endLine;
            } else if (attrName.equals("end.column")) {
                attrValue = m_endColumn;
            } else {
                throw new RuntimeException("attribute name " + attrName + " not supported");
            }
            return new TinyPObjectDouble(attrValue);
        }
    }

    public static class TinyPObjectNull extends TinyPObject {

        // Object Implementation

        // => general routines

        public String poGetMode() {
            // Unlike the other kinds, this mode is uppercase.
            return "NULL";
        }

        // => specific routines
        public boolean poIsNull() {
            return true;
        }

        // Shortcut Implementation

        // => general routines

        public String toString() {
            return this.poGetMode();
        }
    }

    public static class TinyPObjectMissing extends TinyPObject {

        // Object Implementation

        // => general routines

        public String poGetMode() {
            return "missing";
        }

        // => specific routines

        public boolean poIsMissing() {
            return true;
        }

        // Shortcut Implementation

        // => general routines

        public String toString() {
            return this.poGetMode();
        }
    }

    public static class TinyPObjectName extends TinyPObject {

        // Instance State

        private String m_name;

        // Object Implementation

        // => impl routines

        public TinyPObjectName(String initName) {
            m_name = initName;
        }
        // => specific routines
        public boolean poIsName() {
            return true;
        }

        // => general routines

        public String poGetName() {
            // Only the no-argument form is overridden here; names by index still come from the
            // base class and give "".
            return m_name;
        }
        public String poGetMode() {
            return "name";
        }

        // Shortcut Implementation
        // => general routines

        public String toString() {
            return m_name;
        }
    }

    public static class TinyPObjectRecursive extends TinyPObject {

        // Instance State

        private String     m_mode;
        private PObject[] m_elements;

        // Object Implementation
        // => specific routines

        public boolean poIsRecursive() { return true; }

        // => general routines

        public String  poGetMode() {
            return m_mode;
        }
        public int     poGetLength() {
            return m_elements.length;
        }
        /**
         * There is no extra check, so an index outside 0 to length-1 raises the array's own index
         * exception.
         */
        public PObject poGetElement(int iElt) {
            return m_elements[iElt];
        }

        // => impl routines
        
        TinyPObjectRecursive(String mode, String[] eltsName, PObject[] eltsPO) {
            m_mode    = mode;
            // The elements are copied into a new array, so later changes to the caller's array do
            // not change this object; the element objects themselves are shared.
            int eltsLen = eltsPO.length;
            m_elements = new PObject[eltsLen];
            for (int eltIndex=0;eltIndex<eltsLen;eltIndex++) {
                if (eltsPO[eltIndex] == null) {
                    throw new RuntimeException("can't create PObject recursive vector with null entry");
                }
                m_elements[eltIndex] = eltsPO[eltIndex];
            }
            // Names are optional. Extra names beyond the element count fall outside the range
            // check in poSetName and are dropped.
            if (eltsName != null) {
                for (int nameIndex=0;nameIndex<eltsName.length;nameIndex++) {
                    this.poSetName(nameIndex, eltsName[nameIndex]);
                }
            }
        }

        // Shortcut Implementation
        // => general routines

        public String toString() {
            // With mode "list", names {"a", null}, a double 1.0 and the string "x", this gives
            // list(a=1.0, "x").
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(m_mode);
            strBuf.append("(");
            for (int eltIndex=0; eltIndex<this.poGetLength(); eltIndex++) {
                if (eltIndex > 0) {
                    strBuf.append(", ");
                }
                String name = this.poGetName( eltIndex );
                PObject element = this.poGetElement( eltIndex );
                if (name != null && !name.equals("")) {
                    strBuf.append(name + "=");
                }
                strBuf.append(element);
            }
            strBuf.append(")");
            return strBuf.toString();
        }
    }

    public static class TinyPObjectDouble extends TinyPObject {

        // Instance State

        private double  m_val;

        // Object Implementation

        // => specific routines

        public boolean poIsDouble()      { return true; }

        // => general routines

        public int poGetLength() { return 1; }

        /**
         * Only index 0 is valid; any other index throws, consistent with a length of 1.
         */
        public double poGetDoubleElement( int iElt) {
            if (iElt != 0) {
                throw new RuntimeException("can't retrieve element " + iElt);
            }
            return m_val;
        }
        public String poGetMode() { return "double"; }

        // => impl routines

        TinyPObjectDouble(double initVal) {
            m_val = initVal;
        }

        // Shortcut Implementation

        // => general routines

        public String toString() {
            // Double.toString prints 3 as "3.0".
            return Double.toString(m_val);
        }
    }

    public static class TinyPObjectString extends TinyPObject {

        // Instance State

        private String[] m_elements;

        // Object Implementation

        // => specific routines
        public boolean poIsString()      { return true; }

        // => general routines

        public int poGetLength() { return m_elements.length; }

        /**
         * As in the recursive kind, a bad index raises the array's own exception.
         */
        public String poGetStringElement( int iElt) {
            return m_elements[iElt];
        }
        public String poGetMode() { return "character"; }

        // => impl routines

        TinyPObjectString(String[] eltsVal) {
            // The array is copied element by element, and a null entry stops construction with an
            // exception.
            int eltsLen = eltsVal.length;
            m_elements = new String[eltsLen];
            for (int eltIndex=0;eltIndex<eltsLen;eltIndex++) {
                if (eltsVal[eltIndex] == null) {
                    throw new RuntimeException("can't create PObject string vector with null entry");
                }
                m_elements[eltIndex] = eltsVal[eltIndex];
            }
        }

        // Shortcut Implementation

        // => general routines

        public String toString() {
            // Elements are joined by "," with no space and no brackets. With {"a", "b"} and the
            // first element named x, the result is x="a","b".
            StringBuffer strBuf = new StringBuffer();
            for (int eltIndex=0; eltIndex<this.poGetLength(); eltIndex++) {
                if (eltIndex > 0) {
                    strBuf.append(",");
                }
                String name = this.poGetName( eltIndex );
                String value = this.poGetStringElement( eltIndex );
                if (name != null && !name.equals("")) {
                    strBuf.append(name + "=");
                }
                strBuf.append("\"");
                strBuf.append(value);
                strBuf.append("\"");
            }
            return strBuf.toString();
        }
    }

    public static class TinyPObjectLogical extends TinyPObject {

        // Instance State

        private boolean  m_val;

        // Object Implementation

        // => specific routines

        public boolean poIsLogical()     { return true; }

        // => general routines

        public int poGetLength() { return 1; }

        public boolean poGetLogicalElement(int iElt) {
            if (iElt != 0) {
                throw new RuntimeException("can't retrieve element " + iElt);
            }
            return m_val;
        }
        public String  poGetMode()    { return "logical"; }

        // => impl routines

        TinyPObjectLogical(boolean initVal) {
            m_val = initVal;
        }

        // Shortcut Implementation

        // => general routines

        public String toString() {
            // The value prints as T or F, matching the "T" strings the dialogs use as checkbox
            // values.
            return m_val ? "T" : "F";
        }
    }
}
