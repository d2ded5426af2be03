/*
 * Describes the nine bean properties of SplusJhHyperlink, from content through textColor, for Java
 * bean introspection.
 */
package com.dorvilix.splus;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 Bean property information for SplusJhHyperlink.
 */
public class SplusJhBeanInfo extends SimpleBeanInfo {

  /** get property information */
  public PropertyDescriptor[] getPropertyDescriptors() {
    // If any descriptor cannot be built, for example because the matching accessors are missing,
    // the exception is swallowed and null is returned, which leaves the Introspector to discover
    // the properties itself.
    try {
	PropertyDescriptor rv[] = new PropertyDescriptor[9];

        rv[0] = new PropertyDescriptor("content",
          SplusJhHyperlink.class);
        rv[1] = new PropertyDescriptor("id",
          SplusJhHyperlink.class);
        rv[2] = new PropertyDescriptor("iconByID",
          SplusJhHyperlink.class);
        rv[3] = new PropertyDescriptor("text",
          SplusJhHyperlink.class);
        rv[4] = new PropertyDescriptor("textFontFamily",
          SplusJhHyperlink.class);
        rv[5] = new PropertyDescriptor("textFontSize",
          SplusJhHyperlink.class);
        rv[6] = new PropertyDescriptor("textFontWeight",
          SplusJhHyperlink.class);
        rv[7] = new PropertyDescriptor("textFontStyle",
          SplusJhHyperlink.class);
        rv[8] = new PropertyDescriptor("textColor",
          SplusJhHyperlink.class);
        return rv;
     } catch (Exception e) {
     }
    return null;
  }
}
