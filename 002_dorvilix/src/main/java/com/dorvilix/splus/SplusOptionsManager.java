package com.dorvilix.splus;

import java.util.HashMap;

public class SplusOptionsManager {

  private static HashMap optionMap = null;

  private static boolean mapLoaded = false;

  /**
  Initialize the hash map of options.
  */
  private static void initializeMap() {
    if (optionMap == null)
      optionMap = new HashMap();
    String query = "javaGuiGetOptions(includeNames=T)";
    SplusDataResult dr = null;
    try {
      dr = SplusSystem.getEngineQueryHandler().processDataQuery(query);
      if (dr==null) {
        return;
      }
      String[] tcl_array = dr.getStringData();        
      int n = tcl_array.length / 2;
      // fill in the map
      for (int i=0; i<n; i++) {
        optionMap.put(tcl_array[i],tcl_array[i+n]);
      }
      mapLoaded = true;
    } catch (Exception ex) {
      return;
    }
  }
         
  /**
  Set an option.
  @param name option name
  @param value new option value
  */
  synchronized public static void setOption(String name, String value) {
    if (!mapLoaded) {
      initializeMap();
    }
    // Set map so queries don't have to go through engine
    optionMap.put(name, value); 
    // Update editor
    String query = "unlist(javaGuiSetOptions(list(" + 
      name + " = \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"), notifyGui = F))";
    try {
      SplusSystem.getEngineQueryHandler().processDataQuery(query);
    } catch (Exception ex) {
    }
  }
  
  /**
  Get the value of an option.
  @param name the option name
  @return the value of the option
  */
  synchronized public static String getOption(String name) {
    if (!mapLoaded) {
      initializeMap();
    }
    String value = (String) optionMap.get(name);
    if (value==null) {
      return "";
    } else {
      return value;
    }
  }

  /**
  Set option value in map. 
  Calling method should ensure that the new value is acceptable to the editor.
  @param name the option name
  @param value the new value of the option
  */ 
  synchronized public static void optionChangedInEngine(String name, String value) {
    if (!mapLoaded) {
      initializeMap();
    }
    optionMap.put(name,value);
  }

}
