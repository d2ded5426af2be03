/*
 * Starts a help viewer process whose main method works out the help host, launches the viewer on
 * its own thread and then drives it with text commands. The host comes from the splus.help.host
 * property or, in client mode when that is unset, from a dialog. It is split into the host and
 * link system properties. A pipe connects the main thread's writer to a SplusHelpViewer reading on
 * a second thread. The main thread sends one addHelpset per argument and then openJhelp, and after
 * that sleeps to keep the process alive.
 */
package com.dorvilix.splus;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;

import javax.help.HelpSetException;
import javax.swing.JOptionPane;

public class SplusHelpViewer extends SplusEJhelp
{
  private static final String errMsg = 
    "Help System Startup Failed\n" +
    "Possible Solutions:\n" +
    "1) Check that your help web server is set up.\n" +
    "2) Try using http://www.helpserver.example as\n" +
    "   your help server.";

  public SplusHelpViewer(InputStream in)
    throws HelpSetException, MalformedURLException
  {
    // Commands arrive as lines from the given stream, and replies go to System.out.
    super(new BufferedReader(new InputStreamReader(in)),
          new PrintWriter(System.out));
  }

  public static void main(String args[])
  {
    // Mark the help viewer as running
    System.setProperty("splus.help.viewer.running", "true");

    try 
    {
      // get host and link name from System property
      String hostname = System.getProperty("splus.help.host");
      // The dialog appears only when no host is configured and splus.client.mode is set.
      if ((hostname == null || hostname.length() == 0) &&
          (System.getProperty("splus.client.mode") != null)) 
      {
        boolean retry = true;
        while (retry) {
          hostname = JOptionPane.showInputDialog(null, 
                                             "Help Host URL:",
                                             "S-PLUS Help Viewer",
                                             JOptionPane.QUESTION_MESSAGE);
          // A null result means the dialog was cancelled, which ends the loop; an empty entry
          // shows an error and prompts again.
          if (hostname == null || hostname.length()>0) {
            retry = false;
          } else {
            JOptionPane.showMessageDialog(null, 
              "A help host URL must be specified to use \n" +
              "the help viewer in client/server mode.",
              "No URL Specified",
              JOptionPane.ERROR_MESSAGE);
          }
        } 
        // Cancelling the dialog exits with status 0.
        if (hostname == null || hostname.length()==0) {
          System.exit(0);
        } 
      }

      if (hostname != null) { 
        String helplink = null;

        if (hostname.toLowerCase().startsWith("http://")) {
          hostname = hostname.substring(7);
        } 

        if (hostname.length() > 0) {
          int index = hostname.indexOf("/");
          if (index != -1) { 
            helplink = hostname.substring(index+1);
            hostname = hostname.substring(0,index);
            // An empty link, from input ending in a slash, is not stored as a property.
            if (helplink.length() > 0) {
              System.setProperty("splus.server.helplink",helplink);
            } else {
              helplink = "";
            } 
          } 
          if (hostname != null && hostname.length() > 0) {
            System.setProperty("splus.server.host",hostname);
          } 
        } 
      } 

      // pipe that feeds commands to the help viewer
      PipedOutputStream pipedOutput = new PipedOutputStream();
      // This is final so the anonymous Runnable can read from the end that the writer below feeds.
      final PipedInputStream pipedInput = 
        new PipedInputStream(pipedOutput);

      // writer for sending commands into the pipe
      PrintWriter output =
        new PrintWriter(pipedOutput);

      // Start JavaHelp engine in a separate thread
      Thread t = new Thread(new Runnable() {
          public void run() {
            try {
              // create a help viewer that reads from the pipe
              new SplusHelpViewer(pipedInput).readingInput();
            } catch (Exception e) {
	        // Any failure while building or running the viewer shows errMsg and ends the process
	        // with status 1.
	        JOptionPane.showMessageDialog(null, 
                  errMsg,
		  "Help Viewer Error", JOptionPane.ERROR_MESSAGE);
	        System.exit(1);
            }
          } 
      });
      t.start();

      // Add the helpsets from the command line
      for (int i = 0; i < args.length; i++) { 
        // For example, "/docs/main.hs" gives dirname "/docs/" and hsname "main.hs"; with no slash,
        // dirname is "" and hsname is the whole argument.
        String dirname = args[i].substring(0,args[i].lastIndexOf("/")+1);
        String hsname = args[i].substring(args[i].lastIndexOf("/")+1);
        // Each name is wrapped in "&" delimiters.
        output.print("addHelpset &" + dirname + "& &" + hsname + "&\n");
        // Flushing pushes each command through the pipe at once, so the reader thread sees it.
        output.flush();
      } 
      // Open the Help System
      output.print("openJhelp\n");
      output.flush();
      boolean keepRunning = true;
      // This loop never ends, so the process runs until something calls System.exit.
      while (keepRunning) { 
        Thread.currentThread().sleep(1000000);
      } 
    } catch (Exception e) {
      JOptionPane.showMessageDialog(null, e.toString(),
                                    "Help Viewer Error",JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
  }
}
