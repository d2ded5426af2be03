/*
 * Panel that shows the splash image from splus.shome at a fixed 390 by 370 size. Its constructor
 * loads the image and blocks until an image observer reports the load as finished or failed.
 * Painting then draws the already loaded image at the origin.
 */
package com.dorvilix.splus;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

class Splash extends JPanel
{
    
    private Image image;

    private Point origin = new Point(0,0);
    private volatile boolean m_loaded = false;

    String shome;

    public static final int WIDTH = 390;
    public static final int HEIGHT = 370;
    
    public Splash()
    {
	super(true);

	shome = System.getProperty("splus.shome");
	loadImage( shome + "/java/res/splash.gif" );
    }

    private void loadImage( String fileName ) {
	image = Toolkit.getDefaultToolkit().createImage( fileName );
        ImageObserver observer = new ImageObserver()
        {
        	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
                {
            		// m_loaded becomes true when infoflags is exactly ALLBITS, or when loading
            		// ends with ERROR or ABORT. Returning false then stops further callbacks.
            		m_loaded = (infoflags == ImageObserver.ALLBITS)
            			|| (infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0;
                	return !m_loaded;
                }
        };
        // Starts the asynchronous load; the observer written below updates m_loaded from the
        // image-loading thread, which is why the field is volatile.
        Toolkit.getDefaultToolkit().prepareImage( image, WIDTH, HEIGHT, observer);

	// Wait for image to load
    	try {
		// Polls every 200 ms; an interrupt or other exception ends the wait silently, and the
		// image may then be partly loaded.
		while(!m_loaded)
                {
   			Thread.currentThread().sleep( 200 );
    		}
	} catch ( Exception e ) {}
    }
    
    public Dimension getPreferredSize()
    {
    	return new Dimension( WIDTH, HEIGHT );
    }
    
    
    public void paint(Graphics g)
    {
    	g.drawImage( image, origin.x, origin.y, this );
    }
}
