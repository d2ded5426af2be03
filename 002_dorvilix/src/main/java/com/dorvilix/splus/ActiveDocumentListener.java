package com.dorvilix.splus;

import javax.swing.JInternalFrame;

/**
 * Defines what kind of monitoring can be done on the layer (ActiveDocument)
 * that monitors the active document.
 */
public interface ActiveDocumentListener
{
    public void documentAdded( JInternalFrame jifDoc );
    public void documentActivated( JInternalFrame jifDoc );
    public void documentClosed( JInternalFrame jifDoc );
}
