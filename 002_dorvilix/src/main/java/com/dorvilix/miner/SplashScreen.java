package com.dorvilix.miner;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

/**
 *  Provides the contents of the splash screen window.
 */
public class SplashScreen extends JPanel {
    private Image image;
    private Point origin = new Point(0, 0);
    private volatile boolean m_loaded = false;
    public final static int WIDTH = 520;
    public final static int HEIGHT = 315;

    /**
     * Constructs the splash screen.
     */
    public SplashScreen() {
        // Passing true makes the panel double-buffered.
        super(true);
        loadImage(MinerApp.getSprimeHome() +
                  "/splus/library/bigdata/images/splash.gif");
    }

    /**
     * Loads the image file.
     * @param fileName File containing the image
     */
    private void loadImage(String fileName) {
        image = Toolkit.getDefaultToolkit().createImage(fileName);
        ImageObserver observer = new ImageObserver() {
            public boolean imageUpdate(Image img, int infoflags,
                                       int x, int y, int width, int height){
                // Loading counts as finished when the flags equal ALLBITS or report an error or
                // abort; returning false then tells the toolkit no further updates are wanted.
                m_loaded = (infoflags == ImageObserver.ALLBITS)
                        || (infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0;
                return (!m_loaded);
            }
        };
        Toolkit.getDefaultToolkit().prepareImage(image, WIDTH, HEIGHT, observer);
        try{
            // Blocks the calling thread, polling every 200 ms, until the observer reports that
            // loading has finished. The catch sits outside the loop, so an interrupt ends the wait
            // early.
            while (!m_loaded) {
                Thread.sleep(200);
            }
        }catch (Exception e) {
        }
    }

    /**
     * Returns the dimension of the image.
     * @return New dimension instance.
     */
    @Override
    public Dimension getPreferredSize() {
        // Fixed to the declared constants rather than read from the image, so the window size is
        // known before the image loads.
        return new Dimension(WIDTH, HEIGHT);
    }

    @Override
    public void paint(Graphics g) {
        g.drawImage(image, origin.x, origin.y, this);
    }
}
