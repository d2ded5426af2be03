package com.dorvilix.splus;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.graph.GraphFrame;
import com.dorvilix.splus.graph.GraphWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.filechooser.FileSystemView;

//
//  Minimal GUI support for clients without their own menus and frames:
//  provides a default frame, a canvas handler and, optionally, a server
//  file handler backed by the local file system.
//

public class SplusMinGui
implements 
    SplusCanvasHandler,
    SplusServerFileHandler
{
    protected JFrame m_frame = null;

    public SplusMinGui() {
        this( true );
    }

    /**
     * When serveLocalFiles is true, this object also serves server file requests from the local file
     * system.
     */
    public SplusMinGui( boolean serveLocalFiles ) {
        // Only the exact value "true" means headless; unset counts as not headless. A JFrame
        // cannot be created in headless mode, so m_frame stays null there.
        if( !System.getProperty( 
                "java.awt.headless", "false" ).equals( "true" ) ) {
            m_frame = new JFrame();
            m_frame.setIconImage( new ImageIcon(
                System.getProperty( "splus.shome", "" ) +
                    "/java/res/app.gif" ).getImage() );
            ActiveDocument.Init( m_frame );
            SplusSystem.setDefaultFrame( m_frame );
        }

        // Registered even without a frame. In that case showNewCanvas ignores new canvases.
        SplusSystem.setCanvasHandler( this );

        // The working directory starts as the directory the JVM was launched from.
        SplusSystem.setCwd( new File( System.getProperty( "user.dir" ) ) );

        if( serveLocalFiles )
            SplusSystem.setServerFileHandler( this );
    }

    public void showNewCanvas( SCanvas newCanvas ) {
        if( m_frame != null )
            new GraphFrame( newCanvas, null, m_frame.getIconImage(), null );
    }

    /**
     * Always null here, as is the current device canvas.
     */
    public SCanvas getActiveCanvas() { return null; }

    public SCanvas getCurrentDeviceCanvas() { return null; }

    public void addGraphWindow( GraphWindow s )
    { }

    //  Server file access maps directly onto the local file system.
    //
    public FileSystemView getServerFileSystemView() {
        return FileSystemView.getFileSystemView();
    }

    public FileInputStream getServerFileInputStream( String path )
        throws FileNotFoundException {
            return new FileInputStream( path );
    }

    /**
     * FileOutputStream creates the file, or truncates it if it already exists.
     */
    public FileOutputStream getServerFileOutputStream( String path )
        throws FileNotFoundException, IOException {
            return new FileOutputStream( path );
    }
}
