package com.dorvilix.splus;

import java.awt.print.Printable;

/**
 * A Printable that reports its number of pages.
 */

public interface SplusPrintable extends Printable
{

  /**
  Get the number of pages to print.
  @return the number of pages to print
  */
  public int getNumberOfPages();

}
