/*
 * Connects the S-PLUS system to the Eclipse GUI. Construction registers this object as the canvas
 * handler, sets the working directory from user.dir and, in server mode, also registers it as the
 * file handler. New canvases go to the active DefaultConnection for storage, SWT display goes
 * through the plugin, and server file requests are answered from the local file system.
 */
package com.dorvilix.splus.eclipse.connection;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.SplusCanvasHandler;
import com.dorvilix.splus.SplusServerFileHandler;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.graph.GraphWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.widgets.Shell;

public class SplusEclipseGui implements SplusCanvasHandler, SplusServerFileHandler {

    public static String ID = "com.dorvilix.splus.eclipse.graph.SWTGraphView"; //$NON-NLS-1$

    private Shell m_shell = null;
    
    private static final String g_swtAwtErrorMessage = "This Eclipse/JDK combination does not support "+
    												"AWT components.\nThe java.graph() device is not available.  "+
    												"Use the motif() graphics\ndevice instead.";

    /**
     * The no-argument form uses server mode, so it also registers the file handler.
     */
    public SplusEclipseGui() {
        this(true);
    }

    public SplusEclipseGui(boolean server) {
        SplusSystem.setCanvasHandler(this);
        SplusSystem.setCwd(new File(System.getProperty("user.dir")));
        if (server) {
            SplusSystem.setServerFileHandler(this);
        }
    }

    /**
     * Caches the active workbench shell; if any link in the chain is null the result is null and
     * the lookup is tried again on the next call.
     */
    private Shell getShell() {
        if (m_shell == null) {
            try {
                m_shell = SplusEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
            }
            catch (NullPointerException ex) {
                m_shell = null;
            }
        }
        return m_shell;
    }
    
    public void displaySWTCanvas(SCanvas canvas) {
    	SplusEditorPlugin.getDefault().displaySWTCanvas(canvas);
    }
    
    /**
     * Canvases are dropped when the connection is not a DefaultConnection.
     */
    public void showNewCanvas(SCanvas canvas) {
    	NoConnection noConn = SplusEditorPlugin.getDefault().getConnection();
    	
        if (noConn instanceof DefaultConnection) {
            ((DefaultConnection)noConn).storeCanvas(canvas);
        }    	
    }
    
    /**
     * Both canvas queries return null, and addGraphWindow does nothing.
     */
    public SCanvas getActiveCanvas() {
    	return null;
    }

    public SCanvas getCurrentDeviceCanvas() {
        return null;
    }
    
    public void addGraphWindow(GraphWindow frame) {
    	
    }

    /**
     * Server file requests use the local default file system view and plain file streams on the
     * given name.
     */
    public FileSystemView getServerFileSystemView() {
        return FileSystemView.getFileSystemView();
    }

    public FileInputStream getServerFileInputStream(String filename) throws FileNotFoundException {
        return new FileInputStream(filename);
    }

    public FileOutputStream getServerFileOutputStream(String filename) throws FileNotFoundException, IOException {
        return new FileOutputStream(filename);
    }

}
