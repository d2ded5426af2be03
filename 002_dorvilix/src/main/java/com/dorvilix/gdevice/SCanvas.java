package com.dorvilix.gdevice;

import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

/**
 * <p>
 * This Canvas extension keeps track of the
 * <code>SGraphCommand</code> commands drawn on it and notifies its
 * registered <code>SCanvasListener</code> objects of changes.
 */

public class SCanvas extends SCanvasAWT {

    /////////////////////////
    ///// EVENT HANDLING CODE
    /////////////////////////

    // A Vector of SCanvasListener objects that registered themselves
    // by calling the addCanvasListener() method of this class.
    private transient Vector m_canvasListeners;

    /**
     * The listener list is transient, so it is not serialized with the canvas.
     */
    public SCanvas() {
        m_canvasListeners = new Vector();
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        m_canvasListeners = new Vector();
    }

    /**
     * Add a SCanvasListener listener to the listener list.
     *
     * @param sl the SCanvasListener.
     */
    public void addCanvasListener( SCanvasListener sl ) {
        m_canvasListeners.addElement( sl );
    }

    /**
     * Remove a SCanvasListener from the listener list.
     *
     * @param sl the SCanvasListener.
     */
    public void removeCanvasListener( SCanvasListener sl ) {
        m_canvasListeners.removeElement( sl );
    }

    /**
     * Ask the listeners on this canvas to read back a user
     * defined pen.  The points of the first listener that returns
     * any are converted to user coordinates.
     *
     * @param maxPoints  The most points to read, passed on to the listeners.
     * @return the x and y coordinates, or null if no listener returned points.
     */
    public float[][] readPen( int maxPoints, SGraphCommand command ) {
        // Listeners are asked in the order they were registered. The first non-null answer wins
        // and the rest are not asked. An empty point array gives a 2 x 0 result, not null.
        int n = m_canvasListeners.size();
        for (int i = 0; i < n; i++) {
            SCanvasListener canvasListener = (SCanvasListener) m_canvasListeners.elementAt(i);
            Point[] points = canvasListener.canvasReadPen( this, maxPoints );
            if (points != null) {
                int npts = points.length;
                float[][] res = new float[2][npts];
                for (int i2 = 0; i2 < npts; i2++) {
                    // Each pixel point is converted to user coordinates relative to the given
                    // command.
                    SCanvasPoint p = getValueFromPoint( command, points[i2].x, points[i2].y );
                    res[0][i2] = p.getX();
                    res[1][i2] = p.getY();
                }
                return res;
            }
        }
        return null;
    }

    /**
     * Tell the listeners on this canvas to wrap.
     */
    public void wrap() {
        int n = m_canvasListeners.size();
        for (int i = 0; i < n; i++) {
            SCanvasListener canvasListener = (SCanvasListener) m_canvasListeners.elementAt(i);
            canvasListener.canvasWrap( this );
        }
    }

    public void setTitle( String title ) {
        // The old title is read before super.setTitle replaces it. Listeners are told only on a
        // real change, so null to null or equal strings send no notice.
        String oldTitle = getTitle();
        super.setTitle( title );
        // Tell our listeners that we've changed the page title.
        if ( ((title == null) && (oldTitle != null)) ||
                ((title != null) && (!title.equals( oldTitle )))) {
            notifyCanvasChanged();
        }
    }

    /**
     * Add a command to this canvas.  An <code>SGraphClear</code> that
     * carries a background color only sets the background color.  Any
     * other <code>SGraphClear</code> is passed to the listeners'
     * <code>canvasCleared</code> method, and the canvas is cleared only
     * if all of them return true.  Other commands are added to the
     * display list and the listeners are notified.
     *
     * @param command  the SGraphCommand to add.
     */
    public void add( SGraphCommand command ) {
        // A clear command that carries a background color only sets that color. It returns without
        // consulting or notifying listeners.
        if (command instanceof SGraphClear) {
            SGraphClear clearCmd = (SGraphClear) command;
            boolean newTopLevelExpr = clearCmd.m_newTopLevelExpr;
            if (clearCmd.m_setBackground) {
                setBackgroundRGBA( clearCmd.m_bgColorR, clearCmd.m_bgColorG, clearCmd.m_bgColorB, clearCmd.m_bgColorA );
                return;
            }
            boolean fClearCanvas = true;
            int n = m_canvasListeners.size();
            for (int i = 0; i < n; i++) {
                SCanvasListener canvasListener = (SCanvasListener) m_canvasListeners.elementAt(i);
                // Every listener is called even after one has returned false, because the call
                // happens before the AND. With no listeners, the canvas is always cleared.
                boolean retVal = canvasListener.canvasCleared( this, newTopLevelExpr );
                fClearCanvas = (fClearCanvas && retVal);
            }
            if (fClearCanvas) {
                clearBackgroundRGBA();
                clear();
            }
            return;
        }
        // The lock covers only the display-list update. Listeners are notified after it is
        // released.
        synchronized (this) { // display commands may come from multiple threads
            super.add( command );
        }
        notifyCanvasChanged();
    }

    /**
     * The list is passed to super.add as it is, so SGraphClear entries in it do not go through the
     * clear handling above.
     */
    public void add( Vector commandList ) {
        synchronized (this) { // display commands may come from multiple threads
            super.add( commandList );
        }
        notifyCanvasChanged();
    }

    void notifyCanvasChanged() {
        int n = m_canvasListeners.size();
        for (int i = 0; i < n; i++) {
            SCanvasListener canvasListener = (SCanvasListener) m_canvasListeners.elementAt(i);
            canvasListener.canvasChanged( this );
        }
    }

    public void setColorScheme( ColorScheme colorScheme ) {
        super.setColorScheme( colorScheme );
        notifyCanvasChanged();
    }

    // -------------
    // Graphics device link.
    // -------------

    /**
     * The graphics device that owns this canvas, or null.
     */
    private transient SGraphicsDevice m_graphicsDevice = null;

    public SGraphicsDevice getGraphicsDevice() {
        return m_graphicsDevice;
    }

    public void setGraphicsDevice( SGraphicsDevice graphicsDevice ) {
        m_graphicsDevice = graphicsDevice;
    }

    /**
     * Add the given canvas to the graphics device that owns
     * this canvas, if there is one.
     **/
    public void setNewActiveCanvas( SCanvas canvas ) {
        if (m_graphicsDevice != null) {
            // A failure to add the canvas to the device is printed and not rethrown.
            try {
                m_graphicsDevice.addCanvas( canvas );
            }

            catch (Exception ex) {
                System.out.println( ex );
            }
        }
    }

    /**
     * When a canvas is deleted, the canvas tells its device to
     * remove it from its internal tables of canvas objects.
     **/
    public void unlinkGraphicsDevice() {
        if (m_graphicsDevice != null) {
            try {
                // The device link is dropped even if removal throws, so a second call does
                // nothing.
                m_graphicsDevice.removeCanvas( this );
            } catch (Exception ex) {
                System.out.println( ex );
                ex.printStackTrace(System.out );
            }
            m_graphicsDevice = null;
        }
    }

    /**
     * Get the device number, or 0 if no graphics device is set
     * @return the device number as an int
     **/
    public int getDeviceNumber() {
        // It returns 0 both when there is no device and when asking the device throws.
        try {
            return (m_graphicsDevice != null) ?
                    m_graphicsDevice.getDeviceNumber() : 0;
        } catch (Exception ex) {
            System.out.println( ex );
        }
        return 0;
    }

    // ------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------

    /**
     *
     * Return an SCanvasAWT copy of this canvas.
     *
     */
    public SCanvasAWT getAWT() {

        // The copy is a plain SCanvasAWT with no listeners. Each command is converted with getAWT
        // rather than shared.
        SCanvasAWT result = new SCanvasAWT();

        result.setSize( getWidth(), getHeight() );
        result.setColorScheme( getColorScheme() );
        result.setTitle( getTitle() );
        result.setTag( getTag() );

        int n = m_displayList.size();
        SGraphCommand cmd;
        for (int i=0; i<n; i++) {
            cmd = (SGraphCommand)m_displayList.elementAt(i);
            result.add( cmd.getAWT() );
        }

        return result;
    }

    public void printString( Graphics g, String text, int l, int y ) {
            g.drawString( text, l, y );
    }

    // ------------------------------------------------------------
    // public static methods
    // ------------------------------------------------------------

    /**
     *
     * Create an SCanvas given an SCanvasAWT
     *
     * @param canvasAWT  Contains information about the canvas
     * @return New SCanvas initialized to contain the same
     *         information as specified in canvasAWT
     *
     */
    public static SCanvas createSCanvas( SCanvasAWT canvasAWT ) {
        // The new canvas has no listeners yet, so setTitle and add notify no one here. The source
        // canvas's command list is handed to add as it is.
        SCanvas result = new SCanvas();

        result.setTag(   canvasAWT.getTag() );
        result.setTitle( canvasAWT.getTitle() );
        result.setSize(  canvasAWT.getWidth(), canvasAWT.getHeight() );

        // The AWT canvas contains a vector of commands, so just use
        // m_displayList
        result.add( canvasAWT.m_displayList );

        // Add the AWT canvas' background color
        if (canvasAWT.m_bgColor != null) {
            // The background is copied only when the source has one, using its separate RGBA
            // fields.
            result.setBackgroundRGBA( canvasAWT.m_bgColorR, canvasAWT.m_bgColorG, canvasAWT.m_bgColorB, canvasAWT.m_bgColorA );
        }

        return result;
    }

    /**
     * The action a page's Properties command runs (set through the graphics device), or null.
     */
    private String m_propertyAction = null;

    public String getPropertyAction() {
        return m_propertyAction;
    }

    public void setPropertyAction( String action ) {
        m_propertyAction = action;
    }

    /////////////////////////
    ///// TAG HANDLING CODE
    /////////////////////////

    /**
     * Set the selected tags and notify the listeners.
     *
     * @param tagNames The names of the tags to set selected.
     */
    public void setSelectedTagArray( String[] tagNames ) {
        // Listeners are notified whenever this is called, even if the selection is unchanged.
        super.setSelectedTagArray( tagNames );
        notifyCanvasChanged();
    }


} // end of class SCanvas
