/*
 * Replays a recorded XML event list through java.awt.Robot on a background thread. The
 * constructors load the whole recording, from a server file path or a Reader, into an XMLElement.
 * They check that its root tag is UserInputRecording and read the recorded frame size. start()
 * then launches LocalThread, which resizes the parent frame and walks the root's children in
 * order, turning each into a delay, key or mouse action. A synchronized running flag is shared
 * between caller and thread: stop() clears it, the loop checks it before each element, and the
 * thread clears it itself when it ends.
 */
package com.dorvilix.splus.record;

import com.dorvilix.gdevice.XMLElement;
import com.dorvilix.splus.SplusSystem;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;

/**
 * Generates user input events from an input file.
 */
public class UserInputPlayer
{
    private Frame parent;
    /**
     * Screen position of the parent frame, taken once in the constructor; every MM offset is added
     * to it, so a frame moved after loading is not followed.
     */
    private Point frameLocation;
    private Dimension frameSize;
    private Robot robot;
    private XMLElement fullList = new com.dorvilix.gdevice.XMLElement();
    /**
     * Created in the constructor and started by start(); a Thread can be started only once, so
     * each instance can play its list once.
     */
    private LocalThread playThread;
    private boolean isRunningFlag = false;
    
    /**
     * Constructs a new <code>UserInputPlayer</code> object.
     */
    public UserInputPlayer(Frame parent, String filePath) throws AWTException,
       FileNotFoundException, IOException
    {
        this(parent, readFile(filePath));
    }

    private static Reader readFile(String filePath) throws IOException
    {
        // The whole stream is read into memory and handed back as a StringReader, so the server
        // stream is closed before parsing begins.
        InputStreamReader in = new InputStreamReader(SplusSystem.getServerFileHandler(
           ).getServerFileInputStream(filePath));
        try
        {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while((n = in.read(buf)) != -1)
                sb.append(buf, 0, n);
            return new StringReader(sb.toString());
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Constructs a new <code>UserInputPlayer</code> object.
     */
    public UserInputPlayer(Frame parent, Reader in) throws AWTException,
       FileNotFoundException, IOException
    {
        this.parent = parent;
        robot = new Robot();
        playThread = new LocalThread();
        
        // Get frameLocation for the parent frame.  If parent is null, assume
        // that it is 0,0.
        if(parent == null)
            frameLocation = new Point(0,0);
        else
            frameLocation = parent.getLocationOnScreen();
        
        fullList.parseFromReader(in);
        
        // Make sure that fullList contains a UserInputRecording.
        if(!fullList.getTagName().equalsIgnoreCase("UserInputRecording"))
            throw new IllegalArgumentException("File does not contain a " +
               "UserInputRecording");
        
        // Get the FRAMEWIDTH and FRAMEHEIGHT attributes and set frameSize
        // to the correct size.
        try
        {
            int w,h;
            // Whatever the lookup or Integer.parseInt throws is replaced below by one
            // RuntimeException naming both properties, so the caller cannot tell which one failed.
            w = Integer.parseInt(fullList.getProperty("FRAMEWIDTH"));
            h = Integer.parseInt(fullList.getProperty("FRAMEHEIGHT"));
            frameSize = new Dimension(w,h);
        }
        catch(Exception e)
        {
            throw new RuntimeException("FRAMEWIDTH or FRAMEHEIGHT property is"
               + " not specified for UserInputRecording");
        }
    }
    
    /**
     * Starts playing the event list.
     */
    public void start()
    {
        // The flag is set before the thread starts so that the loop's first isRunning() check
        // already sees true.
        setRunning(true);
        playThread.start();
    }
    
    /**
     * Stops playing the event list.
     */
    public void stop()
    {
        // Only clears the flag; the thread notices it before its next element, so a delay already
        // in progress runs to its end.
        setRunning(false);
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
     * Static method that loads a file and sends the events.
     */
    public static void playFile(String filePath) throws AWTException,
       FileNotFoundException, IOException
    {
        // The default frame may be null, in which case MM coordinates are taken from the screen
        // origin and no resize happens; playFile returns as soon as the thread is started.
        Frame f = SplusSystem.getDefaultFrame();
        UserInputPlayer uip = new UserInputPlayer(f, filePath);
        uip.start();
    }

    private class LocalThread extends Thread
    {
        /**
         * Resizes the parent frame to the recorded size and replays the
         * recorded events until the list ends or playing is stopped.
         */
        public void run()
        {
            // Resize the parent-frame.
            if(parent != null && frameSize.height != 0 && frameSize.width != 0)
            {
                // A zero width or height, as the recorder writes when it had no frame, leaves the
                // frame at its current size.
                parent.setSize(frameSize);
                parent.validate();
            }
            
            // Loop through child elements; for leaf elements, generate
            // the corresponding event.
            Enumeration en = fullList.enumerateChildren();
            XMLElement xe;
            String tagName;
            long delay;
            try
            {
            // Elements are replayed strictly in file order; an unknown tag throws and ends
            // playback at that element.
            while(isRunning() && en.hasMoreElements())
            {
            	xe = (XMLElement)en.nextElement();
                tagName = xe.getTagName();
                if(tagName.equalsIgnoreCase("D"))
                {
                	// Robot.delay accepts at most 60000 ms, so longer waits are split: MS=150000
                	// gives two 60000 ms waits and then 30000.
                	delay = Long.parseLong(xe.getProperty("MS","0"));
                	while(delay > 60000L)
                	{
                		robot.delay(60000);
                		delay -= 60000L;
                	}
                	robot.delay((int)delay);
                }
                else if(tagName.equalsIgnoreCase("KP"))
                {
                	// KEYCODE is a KeyEvent virtual key code as the recorder wrote it, passed to
                	// Robot unchanged.
                	int keycode = Integer.parseInt(xe.getProperty("KEYCODE"));
                	robot.keyPress(keycode);
                }
                else if(tagName.equalsIgnoreCase("KR"))
                {
                	int keycode = Integer.parseInt(xe.getProperty("KEYCODE"));
                	robot.keyRelease(keycode);
                }
                else if(tagName.equalsIgnoreCase("MM"))
                {
                	// Coordinates are relative to the parent frame.
                	int x = frameLocation.x;
                	int y = frameLocation.y;
		            // Example: frame at (100,50) and an element with X=10, Y=20 moves the pointer
		            // to screen (110,70).
		            x += Integer.parseInt(xe.getProperty("X"));
		            y += Integer.parseInt(xe.getProperty("Y"));
		            robot.mouseMove(x,y);
                }
                else if(tagName.equalsIgnoreCase("MP"))
                {
                	// BUTTONS holds an InputEvent button mask such as BUTTON1_MASK, the form
                	// Robot.mousePress expects, not a button number.
                	int modifier = Integer.parseInt(xe.getProperty("BUTTONS"));
                	robot.mousePress(modifier);
                }
                else if(tagName.equalsIgnoreCase("MR"))
                {
                	int modifier = Integer.parseInt(xe.getProperty("BUTTONS"));
                	robot.mouseRelease(modifier);
                }
                else
                	throw new RuntimeException("Cannot generate event of " +
                	   "type " + tagName);
            }
            }
            finally
            {
            // Runs even when a parse error or unknown tag throws out of the loop, so isRunning()
            // reports false once the thread has stopped for any reason.
            setRunning(false);
            }
        }
    }
}
