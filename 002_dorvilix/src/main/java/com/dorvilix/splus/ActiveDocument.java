/*
 * Tracks which internal frame in the main window is the active document, and tells registered
 * listeners when frames are added, activated or closed. Init attaches one shared container
 * listener to the main window's content pane. When a JDesktopPane is added there, the same
 * listener is attached to it, so frames added to the desktop are seen too. Each new internal frame
 * gets one IFWatcher, whose activation and close callbacks update the static active frame and
 * forward the events. All state is static and shared.
 */
package com.dorvilix.splus;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Monitors which document is "active."
 */
public class ActiveDocument extends ContainerAdapter
{
    static private javax.swing.JInternalFrame sm_frActive = null;
    /**
     * The single listener instance reused for the content pane and for every desktop pane, so one
     * handler sees all of them.
     */
    static private ActiveDocument doc = new ActiveDocument();
    static private ArrayList listListens = new ArrayList();
    
    static public void Init( javax.swing.JFrame frMainWindow )
    {
        frMainWindow.getContentPane().addContainerListener( doc );
    }
    
    public void componentAdded( ContainerEvent evt )
    {
        Component child = evt.getChild();
        if ( child instanceof javax.swing.JInternalFrame )
        {
            JInternalFrame jifDoc = (JInternalFrame)child;
            // Checked so that a frame added to a container again does not get a second watcher and
            // fire duplicate events; the IFWatcher constructor registers itself on the frame.
            if ( !isWatched( jifDoc ) )
            {
                new IFWatcher( this, jifDoc );
            }
            for (Iterator it = listListens.iterator(); it.hasNext();)
            {
                ActiveDocumentListener listener = (ActiveDocumentListener)it.next();
                listener.documentAdded( jifDoc );
            }
        }
        else if ( child instanceof JDesktopPane )
        {
            ( (JDesktopPane)child ).addContainerListener( doc );
        }
    }
    
    static private boolean isWatched( JInternalFrame frame )
    {
        javax.swing.event.InternalFrameListener[] ls = frame.getInternalFrameListeners();
        for (int i = 0; i < ls.length; i++)
        {
            if ( ls[i] instanceof IFWatcher )
            {
                return true;
            }
        }
        return false;
    }
    
    static public JInternalFrame get()
    {
        return sm_frActive;
    }
    
    static public void addActiveDocumentListener( ActiveDocumentListener listener )
    {
        listListens.add( listener );
    }
    
    static public void removeActiveDocumentListener( ActiveDocumentListener listener )
    {
        listListens.remove( listener );
    }
    
    
    // look for document activations
    static class IFWatcher extends InternalFrameAdapter
    {
        JInternalFrame m_theFrame;
        
        IFWatcher( ActiveDocument doc, JInternalFrame theFrame )
        {
            theFrame.addInternalFrameListener(this);
            m_theFrame = theFrame;
        }
        
        public void internalFrameActivated( InternalFrameEvent evt )
        {
            // Set before notifying, so listeners calling get() see the newly activated frame.
            sm_frActive = m_theFrame;
            for (Iterator it = listListens.iterator(); it.hasNext();)
            {
                ActiveDocumentListener listener = (ActiveDocumentListener)it.next();
                listener.documentActivated( m_theFrame );
            }
        }

        public void internalFrameClosed( InternalFrameEvent evt )
        {
            // Cleared only when the closing frame is the active one; closing a background frame
            // leaves the active frame unchanged.
            if ( sm_frActive == m_theFrame )
            {
                sm_frActive = null;
            }
            for (Iterator it = listListens.iterator(); it.hasNext();)
            {
                ActiveDocumentListener listener = (ActiveDocumentListener)it.next();
                listener.documentClosed( m_theFrame );
            }
        }
    }
}
