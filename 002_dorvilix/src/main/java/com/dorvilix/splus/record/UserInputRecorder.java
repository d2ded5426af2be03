/*
 * Captures key and mouse-button input from the whole AWT toolkit as a list of XML element strings
 * and writes them as a UserInputRecording file that UserInputPlayer replays. start() registers a
 * LocalAWTEventListener with the default Toolkit. For each press it appends a D element with the
 * milliseconds since the previous D, then any modifier press or release needed to match the
 * event's modifier state, then the key or mouse elements. stop() unregisters the listener. save()
 * stops it if needed and writes a header with the frame size, each stored string on its own line,
 * and the closing tag.
 */
package com.dorvilix.splus.record;

import com.dorvilix.splus.SplusSystem;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>Records user input events and saves them to a file.<p>
 * 
 * <p>File format:<br>
 * XML file where the root element is UserInputRecording.
 * Each event generates a leaf element, whose tag depends on the
 * event type. Each leaf element contains all the information that is
 * necessary to recreate that event.  There are currently only 6 leaf element
 * types as described below.  Besides the UserInputRecording root element,
 * no other elements are allowed in the file.</p>
 * 
 * <table border="1"><tr align="center"><td>
 * <b><u>Leaf Element</u></b></td><td>
 * <b><u>Attributes</u></b></td><td>
 * <b><u>Event Represented</u></b></td><td>
 * <b><u>Corresponding <code>java.awt.Robot</code> Method</u></b></td></tr>
 * <tr><td><code><D /></code></td><td><code>MS</code></td>
 * <td>Delay of <code>MS</code> milliseconds.</td>
 * <td><code>delay(int ms)</code></td></tr>
 * <tr><td><code><KP /></code></td><td><code>KEYCODE</code></td>
 * <td>Key press.</td><td><code>keyPress(int keycode)</code></td></tr>
 * <tr><td><code><KR /></code></td><td><code>KEYCODE</code></td>
 * <td>Key release.</td><td><code>keyRelease(int keycode)</code></td></tr>
 * <tr><td><code><MM /></code></td><td><code>X<br>Y</code></td>
 * <td>Move mouse to screen coordinate (<code>X</code>,<code>Y</code>)
 * relative to the upper-left corner of the frame.</td>
 * <td><code>mouseMove(int x, int y)</code></td></tr>
 * <tr><td><code><MP /></code></td><td><code>BUTTONS</code></td>
 * <td>Mouse press with buttons <code>BUTTONS</code>.</td>
 * <td><code>mousePress(int buttons)</code></td></tr>
 * <tr><td><code><MR /></code></td><td><code>BUTTONS</code></td>
 * <td>Mouse release with buttons <code>BUTTONS</code>.</td>
 * <td><code>mouseRelease(int buttons)</code></td></tr>
 * </table>
 */
public class UserInputRecorder
{
    /**
     * Both are taken once when the recorder is built; with no frame they are (0,0) and 0x0, which
     * makes mouse positions screen-absolute and tells the player not to resize.
     */
    private Point frameLocation;
    private Dimension frameSize;
    private boolean isRunningFlag = false;
    /**
     * Kept after stop() so save() can still read its events; replaced on each start().
     */
    private LocalAWTEventListener eventListener = null;
    
    /**
     * Only key and mouse-button events are delivered; mouse motion is not in the mask, so the only
     * moves in a recording are the ones written before each press.
     */
    private static final long EVENT_MASK = AWTEvent.KEY_EVENT_MASK |
      AWTEvent.MOUSE_EVENT_MASK;
    private static final int BUTTON_MASK = InputEvent.BUTTON1_MASK |
       InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK;
    private static final int KEY_MASK = KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK |
       KeyEvent.META_MASK | KeyEvent.SHIFT_MASK | KeyEvent.ALT_GRAPH_MASK;
    
    /**
     * Constructs a <code>UserInputRecorder</code> object.
     */
    public UserInputRecorder(Frame frame)
    {
        if(frame == null)
        {
            frameLocation = new Point();
            frameSize = new Dimension();
        }
        else
        {
            frameLocation = frame.getLocationOnScreen();
            frameSize = frame.getSize();
        }
    }
    
    /**
     * Adds a listener for user input events.
     */
    public void start()
    {
        // The guard keeps the listener from being registered twice. A new listener, with an empty
        // list and a fresh timer, replaces the old one, so starting again discards what was
        // recorded before.
        if(!isRunning())
        {
            eventListener = new LocalAWTEventListener();
	        Toolkit.getDefaultToolkit().addAWTEventListener(eventListener,
	           EVENT_MASK);
            setRunning(true);
        }
    }
    
    public void stop()
    {
        if(isRunning())
        {
	        // Removes exactly the listener registered by start(), which stays referenced for
	        // save().
	        Toolkit.getDefaultToolkit().removeAWTEventListener(eventListener);
            setRunning(false);
        }
    }
    
    public synchronized boolean isRunning()
    {
        return isRunningFlag;
    }
    
    private synchronized void setRunning(boolean isTrue)
    {
        isRunningFlag = isTrue;
    }
    
    /**
     * Writes the event list to <code>filePath</code>.  This method stops
     * the user-event listener if it is running.
     */
    public void save(String filePath) throws IOException
    {
        // Stopping first means no further events are appended while the list is being written.
        if(isRunning())
            stop();
        
        FileOutputStream out = SplusSystem.getServerFileHandler(
           ).getServerFileOutputStream(filePath);
        try
        {
        // Each string is converted to bytes with the platform's default charset.
        byte[] newline = System.getProperty("line.separator","\n").getBytes();
        out.write(("<UserInputRecording VERSION=\"1.0\" FRAMEWIDTH=\"" +
           frameSize.width + "\" FRAMEHEIGHT=\"" + frameSize.height + "\">"
           ).getBytes());
        out.write(newline);
        
        // If start() was never called there is no listener, and the file holds only the empty root
        // element.
        if(eventListener != null)
        {
	        Enumeration en = eventListener.getEventList().elements();
	        while(en.hasMoreElements())
	        {
	            out.write(((String)en.nextElement()).getBytes());
	            out.write(newline);
	        }
        }
        out.write(new String("</UserInputRecording>").getBytes());
        out.write(newline);
        }
        finally
        {
            out.close();
        }
    }
    
    private class LocalAWTEventListener implements AWTEventListener
    {
        /**
         * The first D element measures from when the listener was created, that is from start().
         */
        private long lastTime = System.currentTimeMillis();
        private Vector eventList = new Vector();
        /**
         * Key codes currently held. A key already here is not recorded again, which drops the
         * repeated KEY_PRESSED events sent while a key is held.
         */
        private Vector downKeys = new Vector();
        /**
         * Last modifier state written to the list, compared with each press event by
         * checkModifiers().
         */
        private boolean altDown = false,
        altGraphDown = false,
        ctrlDown = false,
        metaDown = false,
        shiftDown = false;
        
        public void eventDispatched(AWTEvent e)
        {
            Point loc = null;
            int button = 0;
            Integer key = null;
            boolean keyDown = false;
            
            // KEY_TYPED events and mouse clicked, entered and exited events match no case and add
            // nothing.
            int eventID = e.getID();
	        switch(eventID)
	        {
	            // KEY_TYPED events are ignored.
	            case KeyEvent.KEY_PRESSED:
	            case KeyEvent.KEY_RELEASED:
	                keyDown = e.getID() == KeyEvent.KEY_PRESSED;
	                int keycode = ((KeyEvent)e).getKeyCode();
	                switch(keycode)
	                {
	                    // Modifier keys are not recorded from their own events. checkModifiers()
	                    // writes them from the modifier state of the next press, so a modifier
	                    // pressed and released with no other press in between leaves nothing.
	                    case KeyEvent.VK_ALT:
	                    case KeyEvent.VK_ALT_GRAPH:
	                    case KeyEvent.VK_CONTROL:
	                    case KeyEvent.VK_META:
	                    case KeyEvent.VK_SHIFT:
	                    	return;  // Modifiers are done in checkModifiers()
		        		default:
		        		    key = new Integer(keycode);
		        		    boolean found = false;
		        		    int i = -1;
		        		    // After a match the loop's i++ still runs before the condition stops
		        		    // it, so the match sits at index i-1; a key at index 0 leaves i at 1.
		        		    for(i=0; !found && i<downKeys.size(); i++)
		        		        if(key.equals(downKeys.get(i)))
		        		            found = true;
		        		    // A release of a key not in downKeys, such as one pressed before
		        		    // recording started, is dropped.
		        		    if(!found && keyDown)
		        		    {
		        		        addEvent("<D MS=\"" + getDelay() + "\"/>");
		        		        checkModifiers((InputEvent)e);
		        		        addEvent("<KP KEYCODE=\"" +
		        		           keycode + "\"/>");
		        		        downKeys.add(key);
		        		    }
		        		    else if(found && !keyDown)
		        		    {
		        		        addEvent("<KR KEYCODE=\"" +
		        		           keycode + "\"/>");
		        		        // remove(int) removes by index, not by the Integer value, which is
		        		        // why i-1 is passed.
		        		        downKeys.remove(i-1);
		        		    }
		        		    // Every key path returns here, so control never falls through into the
		        		    // mouse case below.
		        		    return;
	                }
			    case MouseEvent.MOUSE_PRESSED:
			        loc = ((MouseEvent)e).getPoint();
			        Point loc2 =
			           ((MouseEvent)e).getComponent().getLocationOnScreen();
			        // Converts component-relative coordinates to frame-relative ones. Example:
			        // component at screen (300,200), click at (5,7), frame at (100,50) gives
			        // X=205, Y=57.
			        int x = loc2.x + loc.x - frameLocation.x;
			        int y = loc2.y + loc.y - frameLocation.y;
			        button = getButtonMask((MouseEvent)e);
			        addEvent("<D MS=\"" + getDelay() + "\"/>");
			        checkModifiers((InputEvent)e);
			        addEvent("<MM X=\"" + x + "\" Y=\"" + y + "\"/>");
			        addEvent("<MP BUTTONS=\"" + button + "\"/>");
			        break;
			    case MouseEvent.MOUSE_RELEASED:
			        // A release records only the button mask, with no delay or move, so the player
			        // releases wherever the preceding elements left the pointer.
			        button = getButtonMask((MouseEvent)e);
			        addEvent("<MR BUTTONS=\"" + button + "\"/>");
	        }
        }
        
        public Vector getEventList()
        {
            return eventList;
        }
        
        /**
         * Returns the time since the previous call and resets the mark, so the D elements of a
         * recording add up to the time from start() to the last press.
         */
        private long getDelay()
        {
            long currentTime = System.currentTimeMillis();
            long delay = currentTime - lastTime;
            lastTime = currentTime;
            return delay;
        }
        
        private void addEvent(String str)
        {
            eventList.add(str);
        }
        
        /**
         * Converts the button number to the InputEvent mask written as BUTTONS; any other button
         * gives 0.
         */
        private int getButtonMask(MouseEvent e)
        {
            switch(e.getButton())
            {
                case MouseEvent.BUTTON1: return InputEvent.BUTTON1_MASK;
                case MouseEvent.BUTTON2: return InputEvent.BUTTON2_MASK;
                case MouseEvent.BUTTON3: return InputEvent.BUTTON3_MASK;
                default: return 0;
            }
        }
        
        /**
         * For each of the five modifiers whose state in the event differs from its flag, emits a
         * KP or KR and updates the flag. Example: Shift held during a click adds a KP for VK_SHIFT
         * before the MM and MP, and the matching KR appears only at the next press made without
         * Shift.
         */
        private void checkModifiers(InputEvent e)
        {
            // Alt and Meta are read from the extended modifier bits; the other three come from
            // InputEvent's isAltGraphDown, isControlDown and isShiftDown.
            int ex = e.getModifiersEx();
            boolean isAlt = (ex & InputEvent.ALT_DOWN_MASK) != 0;
            boolean isMeta = (ex & InputEvent.META_DOWN_MASK) != 0;
            if(isAlt && !altDown)
            {
                addEvent("<KP KEYCODE=\"" + KeyEvent.VK_ALT + "\"/>");
                altDown = true;
            }
            else if(!isAlt && altDown)
            {
                addEvent("<KR KEYCODE=\"" + KeyEvent.VK_ALT + "\"/>");
                altDown = false;
            }
            if(e.isAltGraphDown() && !altGraphDown)
            {
                addEvent("<KP KEYCODE=\"" + KeyEvent.VK_ALT_GRAPH + "\"/>");
                altGraphDown = true;
            }
            else if(!e.isAltGraphDown() && altGraphDown)
            {
                addEvent("<KR KEYCODE=\"" + KeyEvent.VK_ALT_GRAPH + "\"/>");
                altGraphDown = false;
            }
            if(e.isControlDown() && !ctrlDown)
            {
                addEvent("<KP KEYCODE=\"" + KeyEvent.VK_CONTROL + "\"/>");
                ctrlDown = true;
            }
            else if(!e.isControlDown() && ctrlDown)
            {
                addEvent("<KR KEYCODE=\"" + KeyEvent.VK_CONTROL + "\"/>");
                ctrlDown = false;
            }
            if(isMeta && !metaDown)
            {
                addEvent("<KP KEYCODE=\"" + KeyEvent.VK_META + "\"/>");
                metaDown = true;
            }
            else if(!isMeta && metaDown)
            {
                addEvent("<KR KEYCODE=\"" + KeyEvent.VK_META + "\"/>");
                metaDown = false;
            }
            if(e.isShiftDown() && !shiftDown)
            {
                addEvent("<KP KEYCODE=\"" + KeyEvent.VK_SHIFT + "\"/>");
                shiftDown = true;
            }
            else if(!e.isShiftDown() && shiftDown)
            {
                addEvent("<KR KEYCODE=\"" + KeyEvent.VK_SHIFT + "\"/>");
                shiftDown = false;
            }
        }
    }
}
