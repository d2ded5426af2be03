package com.dorvilix.splus;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.client.ServerFileSystemView;
import com.dorvilix.splus.commands.CommandsWindow;
import com.dorvilix.splus.graph.GraphWindow;
import com.dorvilix.splus.report.ReportWindow;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Top level S-PLUS window; attaches to the engine and runs the session.
 */

public class SplusGui
  extends JFrame
  implements Runnable, SplusCanvasHandler,
             SplusEngineQueryHandler, SplusHelpQueryHandler, SplusServerFileHandler{

  // Main window component constants
  public static final int WINDOW_WIDTH  = 700;
  public static final int WINDOW_HEIGHT = 400;
  private static final int INITIAL_WIDTH = 800;
  private static final int INITIAL_HEIGHT = 600;

  // Class variables
  private String      textPaste;
  private boolean     waitingOnSplusOutput = false;
  InputStream         origIn;
  PrintStream         origOut;
  PrintStream         origErr;
  private SplusSession  splusSession = null;
  private FileSystemView m_fileSystemView = null;

  // Container
  JDesktopPane          desktop;

  // Menubars and toolbars.
  SplusMainActionListener mainActionListener;
  SplusMainMenuBar      mainMenuBar;
  SplusMainToolBar      mainToolBar;

  // Specific windows
  ReportWindow          reportWindow;
  CommandsWindow        commandsWindow;
  public SplusSession getSplusSession() {
    return splusSession;
  }
  ObjectsSummaryWindow  objectsSummaryWindow = null;
  SplusHelpManagerInstanceImpl helpManager;

  WindowArranger        m_wa;

  // Singleton instance
  private static SplusGui defaultGui;

  // General components
  Cursor savedCurrentCursor;
  Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

  // misc
  String[] clArgs;

  /**
   * Only the exact lowercase value "true" enables pipes. An unset property also counts as "true",
   * and so does "TRUE" nowhere.
   */
  public static boolean getSplusUsePipes() {
    String usePipes = System.getProperty("splus.use.pipes", "true");
    return usePipes.equals("true");
  }

  /*
   * Constructor.  Creates the top level UI.
   */
  SplusGui(InputStream origIn, PrintStream origOut, PrintStream origErr,
           String[] clArgs) {
    super("S-PLUS");

    setSize(INITIAL_WIDTH, INITIAL_HEIGHT);

    this.clArgs = clArgs;
    // start in the S_MYSWORK directory, or the current directory
    File dir  = null;
    try {
        // S_MYSWORK takes precedence over user.dir. The finally block falls back to "." whenever
        // dir is still null.
        if (System.getProperty("S_MYSWORK") != null) {
            dir = new File(System.getProperty("S_MYSWORK"));
        } else {
            dir = new File(System.getProperty("user.dir"));
        }
    } finally {
        if (dir == null) {
            dir = new File(".");
        }
    }
    // The cross-platform look and feel is set before run() builds any Swing component. If setting
    // it fails, the platform default stays in effect.
    try {
        UIManager.setLookAndFeel(
            UIManager.getCrossPlatformLookAndFeelClassName());
    } catch (Exception ex) {
        // continue with the default look and feel
    }

    this.origIn  = origIn;
    this.origOut = origOut;
    this.origErr = origErr;
  }

  /*
   * Start method.
   */
  public void
  run() {
    // Set before any help lookup. SplusHelpManager tests splus.gui to decide whether to ask this
    // frame's help query handler for its manager.
    System.setProperty("splus.gui", "true");

    JWindow splashWindow = new JWindow();
    Dimension dim = splashWindow.getToolkit().getScreenSize();
    int splashWidth = 500;
    int splashHeight = 330;
    // Centres the splash. For a 1280x1024 screen and a 500x330 splash this gives (390, 347).
    splashWindow.setBounds((dim.width - splashWidth) / 2,
                           (dim.height - splashHeight) / 2,
                           splashWidth, splashHeight);
    splashWindow.getContentPane().add(new Splash());
    // pack() resizes the window to the Splash's preferred size, so only the top-left corner from
    // setBounds is kept.
    splashWindow.pack();
    splashWindow.setVisible(true);

    // With splus.shome unset, the path becomes the absolute "/java/res/app.gif".
    ImageIcon icon =
      new ImageIcon(System.getProperty("splus.shome", "") + "/java/res/app.gif");
    setIconImage(icon.getImage());

    // Initialize the active document marker
    ActiveDocument.Init(this);

    // Store this instance as the default and register it with
    // SplusSystem as the default container for AWT components.
    defaultGui = this;
    // Once defaultGui is set, the static clear/save helpers stop being no-ops.
    SplusSystem.setDefaultFrame(this);
    SplusSystem.setEngineQueryHandler(this);
    SplusSystem.setHelpQueryHandler(this);
    SplusSystem.setCanvasHandler(this);
    SplusSystem.setServerFileHandler(this);

    // Exit the application when the main window is closed.
    addWindowListener(new WindowListener() {
      // Closing the main window ends the whole JVM through exit().
      public void windowClosing(WindowEvent e) { exit(); }
      public void windowClosed(WindowEvent e) { }
      public void windowOpened(WindowEvent e) { }
      public void windowIconified(WindowEvent e) { }
      public void windowDeiconified(WindowEvent e) { }
      public void windowActivated(WindowEvent e) { }
      public void windowDeactivated(WindowEvent e) { }
    });

    // Create desktop
    desktop = new JDesktopPane();
    getContentPane().add(desktop);

    m_wa = new WindowArranger(desktop);

    // Create main display windows
    commandsWindow  = new CommandsWindow(this);

    // Create action listener and menubar
    mainActionListener = new SplusMainActionListener(this);
    SplusSystem.setMainActionListener(mainActionListener);

    mainMenuBar = new SplusMainMenuBar(mainActionListener, m_wa);
    setJMenuBar(mainMenuBar);
    SplusSystem.setMainMenuBar(mainMenuBar);
    mainToolBar = new SplusMainToolBar(mainActionListener);
    getContentPane().add(mainToolBar, BorderLayout.NORTH);
    SplusSystem.setMainToolBar(mainToolBar);

    // The Commands window is added first, so it takes the cascade offset (0, 0). The report
    // window, added next, gets (25, 25).
    addWindow(commandsWindow);
    commandsWindow.show();

    // Create report window.  If the user wants to see it, reveal it
    // on the screen when an entry is appended.
    reportWindow = new ReportWindow(this);
    // Stays hidden until processDialogCommand appends non-blank text to it.
    reportWindow.setVisible(false);
    addWindow(reportWindow);

    savedCurrentCursor = this.getCursor();

    // Marked running before the engine is attached. The static flag is never cleared in this
    // class.
    m_guiRunning = true;
    // pack() may change the frame size, so setSize restores 800x600. On a 1280x1024 screen the
    // frame is placed at (240, 212).
    pack();
    setSize(INITIAL_WIDTH, INITIAL_HEIGHT);
    setLocation((dim.width - INITIAL_WIDTH) / 2,
                (dim.height - INITIAL_HEIGHT) / 2);

    // Handle modifier key events
    getRootPane().addKeyListener(new SplusAltKeyListener(this));

    // Attach to S-PLUS.
    try {
      // Any value of splus.client.mode selects the remote session here. The later checks treat
      // only the exact value "true" as client mode. Locally, Windows always uses
      // SplusWinSessionImpl, and other systems use pipes unless splus.use.pipes is something other
      // than "true".
      if (System.getProperty("splus.client.mode") == null) {
          if (System.getProperty("os.name", "").toLowerCase().indexOf("windows") >= 0) {
              splusSession = new SplusWinSessionImpl(clArgs);
          } else if (getSplusUsePipes()) {
            splusSession = new SplusSessionImpl(clArgs);
          } else {
              // Set before the session is constructed.
              System.setProperty("splus.interactive.commandline", "T");
              splusSession = new SplusWinSessionImpl(clArgs);
              ((SplusWinSessionImpl)splusSession).addListener(new LocalWinSessionListener());
          }
      } else {
          // client mode
          // with null, getRemoteSession makes the client's object factory (from the session in SSL mode)
          splusSession = SplusSessionImpl.getRemoteSession(true, null, clArgs);
      }
    } catch(Exception e) {
        System.out.println(e);
        e.printStackTrace();
        exit();
    }

    // empty query first, with a timeout
    processDataQuery("", 10000);

    // load the menu library, with a timeout
    processDataQuery("library(menu);invisible(NULL)", 10000);

    File fDir = null;
    // In client mode the start directory comes from the server. If that lookup throws, setCwd
    // receives null.
    if (System.getProperty("splus.client.mode", "").equals("true")) {
        try {
            fDir = getServerFileSystemView().getHomeDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } else {
        fDir = new File(System.getProperty("S_MYSWORK", System.getProperty("user.dir")));
    }
    SplusSystem.setCwd(fDir);

    // Initialize the help system on a worker thread.
    (new Thread() {
            // helpManager is assigned on this worker thread. Until it finishes, exit() and
            // getHelpManagerInstance() may see null.
            public void run() {
                try {
                    // Any non-empty splus.help.off value builds the manager in its second mode and
                    // skips help.start.
                    if (System.getProperty("splus.help.off", "").length() == 0) {
                        helpManager = new SplusHelpManagerInstanceImpl(
                            commandsWindow, true);
                        processDataQuery("help.start(visible = F)", 60);
                    } else {
                        helpManager = new SplusHelpManagerInstanceImpl(
                            commandsWindow, false);
                    }
                } catch (Exception e) {
                    System.err.println("Could not create HelpSet");
                }
            }
        }).start();

    // The main frame is shown before the splash is disposed, so there is never a moment with no
    // window on screen.
    show();
    splashWindow.dispose();

    // Start polling S-PLUS output.
    try {
      // If output polling cannot start, the application exits immediately.
      splusSession.startPollOutput(new SplusOutputHandlerImpl());
    } catch(Exception e) {
        e.printStackTrace();
      exit();
    }

    // check the session periodically and exit when it fails.
    boolean running = true;
    // This loop never ends on its own. It wakes every 300000 ms (5 minutes) and uses isRemote() as
    // a liveness probe. Any exception from that probe ends the application.
    while (running) {
        try {
           Thread.sleep(300000);
        } catch (Exception e) {
        }

        try {
            splusSession.isRemote();
        } catch (Exception re) {
            re.printStackTrace();
            this.exit();
        }
    }
  }


  // Add a window to the desktop.
  public void
  addWindow(JInternalFrame iframe) {

    // Cascades new frames in steps of 25 pixels, cycling through six positions. For example, the
    // 7th frame (depth 6) is placed back at (0, 0). The count includes hidden frames.
    int depth = desktop.getAllFrames().length;
    int offset = (depth % 6) * 25;

    iframe.setLocation(offset, offset);
    desktop.add(iframe);
  }


  public void addGraphWindow(GraphWindow graphWindow) {
      addWindow(graphWindow);
  }

  /**
   * Evaluate a dialog command, sending its output to the Report window
   * or the Commands window according to the user's options.
   */
  public void
  processDialogCommand(String command) {

    // The six-argument processDataQuery takes this same lock again. Java monitors are reentrant,
    // so this thread does not block itself.
    synchronized(m_engineQueryLock) {
        String outputPref = SplusOptionsManager.getOption(
        "textOutputWindow");
        // An empty option or "Report Window" sends output to the report. Any other value sends the
        // command to the Commands window instead.
        boolean useReport = outputPref.equals("")
        || outputPref.equals("Report Window");

        String echo = SplusOptionsManager.getOption(
        "echoCommand");
        // Echo is enabled only for the exact, case-sensitive values "T" or "TRUE".
        boolean doEcho = echo.equals("T") || echo.equals("TRUE");

    if (useReport) {
// evaluate the expression
        Cursor saveCursor = getCursor();
        setCursor(waitCursor);
        SplusDataResult result
        = processDataQuery(command, true, false, true, true, true);
        StringBuffer outbuf = new StringBuffer();

        // The cursor is restored only if it is still the wait cursor, so a cursor changed
        // meanwhile is left alone.
        if ( result == null) {
            if (getCursor().getType() == Cursor.WAIT_CURSOR) {
                setCursor(saveCursor);
            }
            return;
        }

        if (doEcho) {
            if (result.hasExpression()) {
                outbuf = outbuf.append("Command:\n"
                + result.getExpression() + "\n");
            }
        }

        if (result.hasOutput()) {
            outbuf = outbuf.append(result.getOutput());
        }
        if (result.hasError()) {
            outbuf = outbuf.append(result.getError());
        }
        if (result.hasWarning()) {
            String[] warning = result.getWarning();
            // The header is written only when at least one warning exists. Each warning is
            // indented by two spaces.
            if (warning.length > 0) {
                outbuf.append("Warning messages:" + "\n");
            }
            for (int i=0; i<warning.length; i++) {
                outbuf = outbuf.append("  " + warning[i]);
            }
        }
        // Whitespace-only output neither appends to the report nor reveals it.
        if (outbuf.toString().trim().length() > 0) {
            reportWindow.append(outbuf.toString());
            if (!reportWindow.isVisible()) {
                reportWindow.setVisible(true);
            }
            // A closed report frame is no longer on the desktop and must be re-added through
            // showReportWindow.
            if (reportWindow.isClosed()) {
                showReportWindow();
            }
        }
        if (getCursor().getType() == Cursor.WAIT_CURSOR) {
            setCursor(saveCursor);
        }
    } else {
//evaluate the expression
        commandsWindow.processCommand(command + "\n", doEcho);
    }
	}
  }

  /**
   * Process a command in the System.in input stream
   */
  public void
  processCommand(String command) {

    commandsWindow.processCommand(command + "\n", true);
  }

  // Evaluate the command, return nothing.
  public String
  evaluateCommand(String command) {

    // The saved cursor is restored later by writeEngineOutput. Output arrives asynchronously, so
    // this method always returns "".
    savedCurrentCursor = commandsWindow.getCursor();
    commandsWindow.setCursor(waitCursor);
    try {
      splusSession.writeSplusIn(command);
    } catch(Exception e) {
        String errorMsg = e.toString();
        System.out.println(errorMsg);
    }
    // The flag is set even when the write above failed.
    waitingOnSplusOutput = true;
    return "";
  }

    // Write engine output to the commands window.
    public void
    writeEngineOutput(String text, boolean updateCursor) {
        // Restores the Commands window cursor only when asked to and when the Commands window
        // currently shows the wait cursor.
        if ( updateCursor && commandsWindow.getCursor().getType() == Cursor.WAIT_CURSOR) {
            commandsWindow.setCursor(savedCurrentCursor);
        }
        commandsWindow.append(text);
        // The first output after evaluateCommand clears the flag and pauses 4 ms.
        if ( waitingOnSplusOutput == true ) {
            waitingOnSplusOutput = false;
            try {
                Thread.sleep(4);
            } catch (Exception e) { }
        }
    }

  // For data queries
  private static String engineBusyText =
      "The S-PLUS computation engine is not responding.\n" +
      "This condition may be caused by one of the following:\n\n" +
      "1)  The Commands window is waiting for input.\n" +
      "2)  Another S-PLUS operation is already in progress.\n" +
      "3)  Other processes are preempting S-PLUS.\n" +
      "4)  Low memory is causing thrashing in virtual memory.\n\n";
  private static String engineBusyTitle =
      "Data Query Error:  Engine Busy";
  /**
   * Serialises engine queries. The overloads that take a timeout do not use this lock.
   */
  private Object m_engineQueryLock = new Object();

  /**
   * Submit a query for S-PLUS to perform in its local engine.
   * @return If error is encountered, an empty SplusDataResult is returned.
   */
  public SplusDataResult
  processDataQuery(String query) {
      // Each handled engine error shows a modal dialog and returns an empty result rather than
      // null.
      synchronized(m_engineQueryLock) {
        try {
            return splusSession.evalDataQuery(query);
        } catch(SplusEngineBusyException e) {
            JOptionPane.showMessageDialog(this, engineBusyText,
            engineBusyTitle, JOptionPane.ERROR_MESSAGE);
            return new SplusDataResult(null, null, null, null);
        } catch(com.dorvilix.splus.SplusIncompleteExpressionException
        e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                "Data Query Error:  Incomplete Expression",
                JOptionPane.ERROR_MESSAGE);
                return new SplusDataResult(null, null, null, null);
            } catch(RemoteException e) {
                JOptionPane.showMessageDialog(this,
                    "Problem contacting engine:\n" + e.getMessage(),
                    "Data Query Error:  Remote Exception",
                    JOptionPane.ERROR_MESSAGE);
                return new SplusDataResult(null, null, null, null);
            }
      }
  }
  /**
   * This overload does not take m_engineQueryLock. It is used during startup and by the help
   * thread.
   */
  public SplusDataResult
  processDataQuery(String query, int timeout) {
      try {
          return splusSession.evalDataQuery(query, timeout);
      } catch(SplusEngineBusyException e) {
          JOptionPane.showMessageDialog(this, engineBusyText,
                                        engineBusyTitle, JOptionPane.ERROR_MESSAGE);
          return new SplusDataResult(null, null, null, null);
      } catch(com.dorvilix.splus.SplusIncompleteExpressionException e) {
          JOptionPane.showMessageDialog(this, e.getMessage(),
                                        "Data Query Error:  Incomplete Expression",
                                        JOptionPane.ERROR_MESSAGE);
          return new SplusDataResult(null, null, null, null);
      } catch(RemoteException e) {
          JOptionPane.showMessageDialog(this,
                                        "Problem contacting engine:\n" + e.getMessage(),
                                        "Data Query Error:  Remote Exception",
                                        JOptionPane.ERROR_MESSAGE);
          return new SplusDataResult(null, null, null, null);
      }
  }

  public SplusDataResult
  processDataQuery(String query, boolean expression, boolean output,
                   boolean error, boolean warning, boolean visible) {
    synchronized(m_engineQueryLock) {
        try {
          return splusSession.evalDataQuery(query, expression, output,
                                            error, warning, visible);
        } catch(SplusEngineBusyException e) {
          JOptionPane.showMessageDialog(this, engineBusyText,
              engineBusyTitle, JOptionPane.ERROR_MESSAGE);
          return new SplusDataResult(null, null, null, null);
        } catch(com.dorvilix.splus.SplusIncompleteExpressionException
        e) {
          JOptionPane.showMessageDialog(this, e.getMessage(),
                "Data Query Error:  Incomplete Expression",
                JOptionPane.ERROR_MESSAGE);
          return new SplusDataResult(null, null, null, null);
        } catch(RemoteException e) {
          JOptionPane.showMessageDialog(this,
              "Problem contacting engine:\n" + e.getMessage(),
              "Data Query Error:  Remote Exception",
              JOptionPane.ERROR_MESSAGE);
          return new SplusDataResult(null, null, null, null);
        }
    }
  }

public SplusDataResult
    processDataQuery(String query, boolean expression, boolean output,
                     boolean error, boolean warning, boolean visible, int timeout) {
    try {
        return splusSession.evalDataQuery(query, expression, output, error,
                                          warning, visible, timeout);
    } catch(SplusEngineBusyException e) {
        JOptionPane.showMessageDialog(this, engineBusyText,
                                      engineBusyTitle, JOptionPane.ERROR_MESSAGE);
        return new SplusDataResult(null, null, null, null);
    } catch(com.dorvilix.splus.SplusIncompleteExpressionException e) {
        JOptionPane.showMessageDialog(this, e.getMessage(),
                                      "Data Query Error:  Incomplete Expression",
                                      JOptionPane.ERROR_MESSAGE);
        return new SplusDataResult(null, null, null, null);
    } catch(RemoteException e) {
        JOptionPane.showMessageDialog(this,
                                      "Problem contacting engine:\n" + e.getMessage(),
                                      "Data Query Error:  Remote Exception",
                                      JOptionPane.ERROR_MESSAGE);
        return new SplusDataResult(null, null, null, null);
    }
}

  /**
   * Display help topics of the given view in the Jhelp viewer
   */
  public void
  displayHelpView(String view) {
      processDataQuery("help.start(view=\"" + view + "\")");
  }

  /**
   * Display a topic in the Jhelp viewer
   */
  public void
  displayHelpOnTopic(String topic) {
    try {
        // help.start() runs first so the viewer exists before the topic is displayed.
        processDataQuery("help.start()");
        processDataQuery("displayJhelp(\"" + topic + "\")");
    } catch (Exception e) {
        System.err.println("Could not enable HelpSet for " + topic);
    }
  }

  // Display the commands window on the screen.
  public void showCommandsWindow() {
    showInternalFrame(commandsWindow);
  }

  // Display report window on the screen.
  public void showReportWindow() {
    showInternalFrame(reportWindow);
  }

  // Display objects summary window on the screen.  Create a new object
  // if necessary.
  public void showObjectsSummaryWindow() {
    // Created lazily on first request and reused afterwards.
    if(objectsSummaryWindow == null) {
      objectsSummaryWindow = new ObjectsSummaryWindow(this);
      addWindow(objectsSummaryWindow);
    }
    showInternalFrame(objectsSummaryWindow);
  }

  // Display an internal frame on the desktop.
  private void showInternalFrame(JInternalFrame iframe) {
    // A closed internal frame has been removed from the desktop. It must be re-added before
    // setClosed(false) and show() can make it visible.
    if(iframe.isClosed()) {
      desktop.add(iframe);
      iframe.show();
      try {
        iframe.setClosed(false);
      } catch(PropertyVetoException e) {
        System.out.println(e);
      }
    } else  {
      iframe.show();
    }
  }

  // Wrapper for interrupting Splus
  public void interruptSplus() {
    try {
      splusSession.Interrupt();
    } catch(Exception e) {
      System.out.println(e);
    }
  }

  // Exit the application.
  public void exit() {
    // helpManager may still be null if the help thread has not finished. All exceptions are
    // swallowed so that System.exit always runs.
    try {

      // close any open help viewer before ending the session.
      if (helpManager != null) helpManager.closeJhelp();
      splusSession.sessionExit();
    } catch(Exception e0) { }
    System.exit(0);
  }

  public void showNewCanvas(SCanvas newCanvas) {
      // show window
      GraphWindow graphWindow = new GraphWindow(this, newCanvas);
  }


  static boolean m_guiRunning = false;
  public static boolean getGuiRunning() {
      return m_guiRunning;
  }

  /**
   * Returns null unless the active internal frame is a GraphWindow.
   */
  public SCanvas getActiveCanvas() {
      GraphWindow gw;
      JInternalFrame frame = ActiveDocument.get();

      if (frame != null && frame instanceof GraphWindow) {
          gw = (GraphWindow) frame;
          return gw.getCanvas();
      } else {
          return null;
      }
  }
// determine if the internal frame of the active graph device corresponds
// to the current Splus active device.
  public SCanvas getCurrentDeviceCanvas() {
        // Asks the engine for the current device number and returns the canvas of the desktop
        // graph window with that number. It returns null if the result is empty, the number is
        // below 1, no window matches, or any exception occurs.
        try {
            SplusEngineQueryHandler engine =
                SplusSystem.getEngineQueryHandler();
            String data[] = engine.processDataQuery("as.character(dev.cur())").getStringData();
            if (data == null || data.length < 1) {
                return null;            // received default values
            }
            // A non-numeric reply throws NumberFormatException, which the catch below turns into a
            // null return.
            int curDevNumber = Integer.parseInt(data[0]);
            if (curDevNumber < 1) {
                return null;            // received default values
            }
            // Searches the singleton's desktop rather than this instance's.
            JInternalFrame frames[] = defaultGui.desktop.getAllFrames();
            for (int i=0; i < frames.length; i++) {
                JInternalFrame frame = frames[i];
                if (frame instanceof GraphWindow) {
                    SCanvas canvas = ((GraphWindow)frame).getCanvas();
                    if (canvas.getDeviceNumber() == curDevNumber) {
                        return canvas.getGraphicsDevice().getCanvas();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
  }


  // Whether this window is waiting on engine output
  public boolean WaitingOnOutput() {
    return waitingOnSplusOutput;
  }

  // Return the help manager instance
  public SplusHelpManagerInstance getHelpManagerInstance() {
    return helpManager;
  }

  /**
   * Created once and cached. If the client-mode RemoteException occurs, the field stays null and
   * the next call retries.
   */
  public FileSystemView getServerFileSystemView() {
    if (m_fileSystemView == null) {
      if (System.getProperty("splus.client.mode", "").equals("true")) {
        try {
          m_fileSystemView = new ServerFileSystemView(
            getSplusSession().getClientUtilities());
        } catch (RemoteException ex) {
          ex.printStackTrace();
        }
      } else {
        m_fileSystemView = FileSystemView.getFileSystemView();
      }
    }
    return m_fileSystemView;
  }

  /**
   * Construct a file input stream using the engine's local JVM
   * @param name the file path
   * @return The input stream
   * @exception java.io.FileNotFoundException when file isn't found
   */
  public FileInputStream getServerFileInputStream(String name) throws
    FileNotFoundException {
    // Only the exact value "true" routes file access through the session.
    if (System.getProperty("splus.client.mode", "").equals("true")) {
      return new RemoteFileInputStream(name, getSplusSession());
    } else {
      return new FileInputStream(name);
    }

  }

  /**
   * Construct a file output stream using the engine's local JVM
   * @param name the file path
   * @return The output stream
   * @exception java.io.FileNotFoundException when file isn't found
   */
  public FileOutputStream getServerFileOutputStream(String name) throws
    FileNotFoundException, IOException {
    if (System.getProperty("splus.client.mode", "").equals("true")) {
        return new RemoteFileOutputStream(name, getSplusSession());
    } else {
        return new FileOutputStream(name);
    }
  }

  /**
   * Clear the Commands history from any application code.
   * This is static so that it doesn't fail and raise exceptions when no GUI is
   * present.
   */
  static public void clearDefaultCommandsWindow() {
    // Does nothing until run() has stored defaultGui or before the window exists.
    if (defaultGui != null && defaultGui.commandsWindow != null) {
        defaultGui.commandsWindow.clear();
    }
  }

  /**
   * Export the Commands history from any application code.
   * This is static so that it doesn't fail and raise exceptions when no GUI
   * is present.
   *
   * @param name String with name of the file to contain the history
   * @exception java.io.FileNotFoundException when file isn't found
   * @exception java.io.IOException when io failure
   */
  static public void saveDefaultCommandsWindow(String name) throws
      FileNotFoundException, IOException {
      if (defaultGui != null && defaultGui.commandsWindow != null) {
          defaultGui.commandsWindow.save(name);
      }
    }

    /**
    * Clear the Report history from any application code.
    * This is static so that it doesn't fail and raise exceptions when no GUI is
    * present.
    */
    static public void clearDefaultReportWindow() {
        if (defaultGui != null && defaultGui.reportWindow != null) {
            defaultGui.reportWindow.clear();
        }
    }

    /**
    * Export the Report history from any application code.
    * This is static so that it doesn't fail and raise exceptions when no GUI
    * is present.
    *
    * @param name String with name of the file to contain the history
    * @exception java.io.FileNotFoundException when file isn't found
    * @exception java.io.IOException when io failure
    */
    static public void saveDefaultReportWindow(String name) throws
        FileNotFoundException, IOException {
        if (defaultGui != null && defaultGui.reportWindow != null) {
            defaultGui.reportWindow.save(name);
        }
    }

    private class LocalWinSessionListener implements com.dorvilix.splus.SplusWinSessionListener {
        public LocalWinSessionListener() {}

        //  QUIT_PERFORMED notifies of splus exit, just exit in such case.
        public void eventOccurred(SplusWinSessionEvent splusEvent) {
            // Ends the JVM directly, without calling exit(), so the help viewer is not closed and
            // sessionExit is not called.
            if (splusEvent.getType() == SplusWinSessionEvent.QUIT_PERFORMED)
                System.exit(0);
        }
    }
}
