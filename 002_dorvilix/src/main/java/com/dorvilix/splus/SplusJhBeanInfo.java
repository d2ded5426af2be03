package com.dorvilix.splus;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 Bean property information for SplusJhHyperlink.
 */
public class SplusJhBeanInfo extends SimpleBeanInfo {

  /** get property information */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
	PropertyDescriptor rv[] = new PropertyDescriptor[9];

        rv[0] = new PropertyDescriptor("content",
          hyperlinkClass == null ?
          hyperlinkClass = classForName("com.dorvilix.splus.SplusJhHyperlink") : hyperlinkClass);
        rv[1] = new PropertyDescriptor("id",
          hyperlinkClass == null ?
          hyperlinkClass = classForName("com.dorvilix.splus.SplusJhHyperlink") : hyperlinkClass);
        rv[2] = new PropertyDescriptor("iconByID",
          hyperlinkClass == null ?
          hyperlinkClass = classForName("com.dorvilix.splus.SplusJhHyperlink") : hyperlinkClass);
        rv[3] = new PropertyDescriptor("text",
          hyperlinkClass == null ?
          hyperlinkClass = classForName("com.dorvilix.splus.SplusJhHyperlink") : hyperlinkClass);
        rv[4] = new PropertyDescriptor("textFontFamily",
          hyperlinkClass == null ?
          hyperlinkClass = classForName("com.dorvilix.splus.SplusJhHyperlink") : hyperlinkClass);
        rv[5] = new PropertyDescriptor("textFontSize",
          hyperlinkClass == null ?
          hyperlinkClass = classForName("com.dorvilix.splus.SplusJhHyperlink") : hyperlinkClass);
        rv[6] = new PropertyDescriptor("textFontWeight",
          hyperlinkClass == null ?
          hyperlinkClass = classForName("com.dorvilix.splus.SplusJhHyperlink") : hyperlinkClass);
        rv[7] = new PropertyDescriptor("textFontStyle",
          hyperlinkClass == null ?
          hyperlinkClass = classForName("com.dorvilix.splus.SplusJhHyperlink") : hyperlinkClass);
        rv[8] = new PropertyDescriptor("textColor",
          hyperlinkClass == null ?
          hyperlinkClass = classForName("com.dorvilix.splus.SplusJhHyperlink") : hyperlinkClass);
        return rv;
     } catch (Exception e) {
     }
    return null;
  }

  /** Load a class by name. */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class hyperlinkClass;
}
