package com.dorvilix.splus.util;

/**
 * Provider of miscellaneous string related utilites.
 */

public class StringUtilities {

  /** Constructor
   */
  private StringUtilities () {
  }

  /**
   * Retrieves a system property associated with the Java Virtual machine
   * and handles the null value case appropriately by returning the empty string
   * if the property is null.
   *
   * @param key The property key to get.
   * @param defaultValue The value to return if the property value isn't found.
   * @returns The property value if found or the defaultValue.
   * @see java.lang.System#getProperty(java.lang.String)
   * @see #getJavaSystemProperty(java.lang.String, java.lang.String)
   **/
  public static String getJavaSystemProperty(String key, String defaultValue) {
    String propertyValue;
    // A given default is returned only when the property is missing; in both branches null becomes
    // "", so callers never get null.
    if (defaultValue == null) {
      propertyValue = System.getProperty(key);
    } else {
      propertyValue = System.getProperty(key, defaultValue);
    }
    // replace null with emtpy string
    if (propertyValue == null) {
      propertyValue = "";
    }
    return propertyValue;
  }

  /**
   * Retrieves a system property associated with the Java Virtual machine
   * and handles the null value case appropriately by returning the empty string
   * if the property is null.
   *
   * @param key The property key to get.
   * @returns The property value or the empty string.
   * @see java.lang.System#getProperty(java.lang.String)
   * @see #getJavaSystemProperty(java.lang.String, java.lang.String)
   **/
  public static String getJavaSystemProperty(String key) {
    return getJavaSystemProperty(key, null);
  }

 /**
  * Selects elements of the string array source that contain the
  * search string as a substring.
  * If the search string is the empty string (length 0) or null,
  * the original array is returned.
  * If the source array is null or empty, or no elements of the source array
  * contain the search string as a substring, an empty array is returned.
  *
  * @param source A string array in which searching is to be done.  May be null.
  * @param search A string that is used to search for substrings.  May be null.
  * @returns An array containing elements of the source array that contain the
  *          search string as a substring.  Not null.
  */
  public static String[] getElementsContainingPattern(String[] source,
                                                      String search) {
   String[] result;
   // The source is checked first, so a null source with a null search gives an empty array, not
   // null.
   if (source == null || source.length == 0) { // if source array not specified
     result = new String[0];
   }
   else {
     if (search == null || search.length() == 0) { // if no search string
       // The same array is returned, not a copy, so later changes to it show in source.
       result = source; // return original
     }
     else {
       // The first pass counts matches to size the result exactly; the second copies them in their
       // original order. A null element throws NullPointerException.
       boolean[] keepers = new boolean[source.length];
       // determine which elements match as substrings
       int numMatches = 0;
       for (int i = 0; i < keepers.length; i++) {
         keepers[i] = (source[i].indexOf(search) > -1);
         if (keepers[i]) {
           numMatches++;
         }
       }
       // if no matches
       if (numMatches == 0) {
         result = new String[0];
       }
       else {
         result = new String[numMatches];
         // assign elements of source array to result array where keepers is true
         int keeperIndex = 0;
         for ( int i = 0; i < keepers.length; i++) {
           if (keepers[i]) {
             result[keeperIndex] = source[i];
             keeperIndex++;
           }
         }
       }
     }
   }
   return result;
  }

 /**
  * This method will escape " ' and \ characters from within string literals like
  * those that may appear in S type languages.
  *
  * @param SplusString - string to be parsed of escapable characters to be escaped
  * @returns The modified string with the escapable characters escaped.
  */
  public static String escapeSpecialCharacters ( String SplusString )  {
    StringBuffer s1;
    char c2;
    int i, len;

    s1 = new StringBuffer();
    // Each quote, apostrophe or backslash gets one backslash in front, so a\b"c becomes a\\b\"c. A
    // null argument throws NullPointerException.
    for(i = 0, len = SplusString.length(); i < len; i++) {
      c2 = SplusString.charAt(i);
      if( (c2 == '"' || c2 == '\'') || (c2 == '\\') ) {
        s1.append('\\');
      }
      s1.append(c2);
    }
    return s1.toString();
  }
}
