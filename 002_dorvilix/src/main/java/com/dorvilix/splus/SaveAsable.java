package com.dorvilix.splus;

import java.awt.Frame;
import java.io.File;

/**
 * An interface for allowing general dialog boxes to implement SaveAs functionality
 * without knowing about the internal data structures that reside in the respective
 * window/device.
 */
public interface SaveAsable
{
    /**
      @param parent the windows that will own the dialog shown to the user for the filename.
      @param defPathName default path and name in which to save the UI Object.
     */
    public File saveAs( Frame parent, File defPathName );
    
    public void save();
}
