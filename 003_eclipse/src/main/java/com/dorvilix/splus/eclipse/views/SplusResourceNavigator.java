package com.dorvilix.splus.eclipse.views;

import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * ResourceNavigator represents S-PLUS's contribution of a view
 * of the Workspace.  It extends the ResourceNavigator class
 * of the Eclipse Workbench. 
 */
public class SplusResourceNavigator extends ResourceNavigator {

  /**
   * View identifier. The class adds nothing else, so it behaves exactly like the base resource
   * navigator.
   */
  public static final String ID = "com.dorvilix.splus.eclipse.views.SplusResourceNavigator";

}
