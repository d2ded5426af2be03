package com.dorvilix.splus;

/**
A simple ID generator.
*/
public class SplusIDMaker {

  private static SplusIDMaker generator = new SplusIDMaker();

  /** ID counter */
  private static long id = 0;

  /**
  Get the singleton ID generator.
  @return the singleton ID generator
  */
  public static SplusIDMaker instance() {
    return generator;
  }

  /**
  Constructor.
  */
  private SplusIDMaker() {
  }

  /**
  Get an ID.
  @return a unique String, for use as an ID
  */
  synchronized public String getID() {
    id++;
    if (id == Long.MAX_VALUE) {
      // unlikely, but handle
      id = 0;
    }
    return Long.toString(id);
  }
}
