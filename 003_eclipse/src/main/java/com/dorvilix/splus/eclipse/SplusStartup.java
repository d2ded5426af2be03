package com.dorvilix.splus.eclipse;

import org.eclipse.ui.IStartup;

/**
 * Class that loads when the workbench is initialized.
 */
public class SplusStartup implements IStartup {

  /**
   * Empty; the workbench calls it after startup, which activates the plugin early.
   */
  public void earlyStartup(){
  }
}
