/*
 * Runs S-PLUS queries for the GUI through one lazily started, shared session. Creating the single
 * static instance registers it with SplusSystem as the engine query handler and the server file
 * handler, and every query or dialog command it receives goes through eval. System properties pick
 * the session: without splus.client.mode, a local session chosen by operating system; with it, a
 * remote session plus a canvas panel for its graphics. File streams follow the same local or
 * remote split.
 */
package com.dorvilix.splus;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.client.ServerFileSystemView;
import com.dorvilix.splus.graph.CanvasTabbedPane;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.JComponent;
import javax.swing.filechooser.FileSystemView;

public class SplusUserApp implements SplusEngineQueryHandler,
                                     SplusServerFileHandler
{
  static SplusSession m_splusSession = null;
  static CanvasTabbedPane m_canvasPanel = null;
  /**
   * m_evalSync guards m_evalInProgress. Together they make eval refuse a second call that starts
   * while one is still running, rather than queueing it.
   */
  static Object m_evalSync = new Object();
  static boolean m_evalInProgress = false;
  private static FileSystemView m_fileSystemView = null;

  private static SplusUserApp theApp = new SplusUserApp();

  private SplusUserApp()
  {
    //prepare handlers for calls from S-PLUS tools to the engine
    SplusSystem.setEngineQueryHandler(this);
    SplusSystem.setServerFileHandler(this);
  }

  static SplusSession getSession()
  {
    // If startSession fails, it only prints the exception, so this can still return null. eval
    // checks for that case.
    if (m_splusSession == null)
      startSession(new String[0]);
    return m_splusSession;
  }

  /**
     Used by interface objects to begin a session with S, if none has been
     started yet.  In client mode a remote session is opened and a canvas
     panel is created for its graphics.
   */
  public static void startSession(String[] args)
  {
    try
    {
      if (m_splusSession == null) {
        // Here the mere presence of splus.client.mode selects client mode, whatever its value. The
        // file methods below require the property to equal "true".
        if(System.getProperty("splus.client.mode") == null) // server
        {
          if (System.getProperty("os.name", "")
              .toLowerCase().indexOf("windows") < 0)
          {
            m_splusSession = new SplusSessionImpl(args);
          }
          else {
            m_splusSession = new SplusWinSessionImpl(args);
          }
        } else { // client
          if(System.getProperty("splus.server.password") == null) {

          String useEncryption = System.getProperty("splus.use.ssl");
          // When SSL is requested, no ClientObjectFactoryImpl is passed. Any other value of
          // splus.use.ssl, or none, passes a new one.
          if(useEncryption != null && useEncryption.equals("true")){
                m_splusSession = SplusSessionImpl.
                    getRemoteSession(true,null,args);
          } else {
                m_splusSession = SplusSessionImpl.
                    getRemoteSession(true, new ClientObjectFactoryImpl(),
                                     args);
          }

          } else {
            String useEncryption = System.getProperty("splus.use.ssl");
            if(useEncryption != null && useEncryption.equals("true")){
                m_splusSession = SplusSessionImpl.
                    getRemoteSession(false,null,args);
            } else {
                m_splusSession = SplusSessionImpl.
                    getRemoteSession(false, new ClientObjectFactoryImpl(),
                                     args);
            }
            // A NoSuchMethodException is ignored, so session start goes on if the runtime lacks
            // addShutdownHook. Other failures are printed but do not stop it either.
            try {
              // register a shutdown hook that ends the session, looked up
              // through reflection
              Runtime runtime = Runtime.getRuntime();
              Class[] parms = {Class.forName("java.lang.Thread")};
              Object[] args1 = {new Thread(new Runnable() {
              public void run() {
                  endSession(false);
                }
              })
              };
              runtime.getClass().getMethod("addShutdownHook", parms).invoke(runtime, args1);
            }
            catch (NoSuchMethodException nsme)
            {
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }

          m_canvasPanel = new CanvasTabbedPane(false);
          new SplusMinGui(false) {
            public void showNewCanvas(SCanvas canvas)
            {
              m_canvasPanel.removeAllTabs();
              m_canvasPanel.setActiveCanvas(canvas);
              m_canvasPanel.addCanvasTab(canvas);
            }
          };
        }
      }

    }catch (Exception e)
    {
      e.printStackTrace(System.out);
    }
  }

  static void endSession(boolean force)
  {
    // Only client sessions are ended here. In server mode this does nothing, and the session
    // reference is kept.
    if (m_splusSession != null
        && System.getProperty("splus.client.mode") != null)
    {
      try
      {
        // Errors from sessionExit are swallowed so the reference is still cleared, and the next
        // getSession starts a new session.
        m_splusSession.sessionExit(force);
      }catch(Exception e)
      {
      } //ignore error
      m_splusSession = null;
    }
  }

  public static SplusDataResult eval(String query)
  {
    // The defaults are: no merged print, error and result windows shown, result window scrolled,
    // and foreground evaluation.
    return eval(query,false,true,true,true,false);
  }

  public static SplusDataResult eval(String query, boolean mergePrint, boolean showErrorWindow, boolean showResultWindow, boolean scrollResultWindow, boolean background)
  {
    String errorMessage="unknown error";
    synchronized (m_evalSync) {
      // The flag is tested and set under the lock, so two threads cannot both pass. The second
      // caller gets a RuntimeException instead of waiting.
      if(m_evalInProgress) {
        throw new RuntimeException("SplusUserApp.eval called while eval " +
                                   "in progress");
      }
      m_evalInProgress = true;
    }
    try {
      if (getSession() == null)
        throw new Exception("Can't access S-PLUS session");
      // Braces around the query make several statements evaluate as one block.
      return getSession().evalDataQuery("{" + query + "}",mergePrint,showErrorWindow,showResultWindow,scrollResultWindow,background);
    } catch (Exception e) {
      // Any failure, including a missing session, becomes an error result instead of an exception.
      // The finally block clears the flag on both paths.
      errorMessage=e.getLocalizedMessage();
    }
    finally {
      synchronized (m_evalSync) {
        m_evalInProgress = false;
      }
    }
    // For example, a query failing with message "timeout" yields output "", error
    // "SplusUserApp.eval error: timeout", the query echoed back, and no warnings.
    return new SplusDataResult("",
                               "SplusUserApp.eval error: " +
                               errorMessage,
                               query, new String[]{});
  }

  /**
   * This method returns the canvas panel for the session, starting the
   * session first if needed.  The panel is only created in client mode.
   * @return the canvas panel, or null if none was created
   */
  public static JComponent getGraph()
  {
    getSession();
    return m_canvasPanel;
  }


  public FileSystemView getServerFileSystemView()
  {
    // The view is built once and cached. If remote construction throws RemoteException, the view
    // stays null and a later call tries again.
    if(m_fileSystemView == null) {
      if(System.getProperty("splus.client.mode", "").equals("true"))
      {
        try {
          m_fileSystemView = new ServerFileSystemView(
              getSession().getClientUtilities());
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }else {
        m_fileSystemView = FileSystemView.getFileSystemView();
      }
    }
    return m_fileSystemView;
  }

  public FileInputStream getServerFileInputStream(String fname) throws
      FileNotFoundException
  {
    if(System.getProperty("splus.client.mode", "").equals("true"))
    {
      return new RemoteFileInputStream(fname,getSession());
    } else {
      return new FileInputStream(fname);
    }
  }

  public FileOutputStream getServerFileOutputStream(String fname) throws
      FileNotFoundException, IOException
  {
    if(System.getProperty("splus.client.mode", "").equals("true"))
    {
      return new RemoteFileOutputStream(fname,getSession());
    } else {
      return new FileOutputStream(fname);
    }
  }

  public SplusDataResult processDataQuery(String query)
  {
    return eval(query);
  }

  public SplusDataResult processFileChooserDataQuery(String query)
  {
    return eval(query);
  }
    
  public SplusDataResult processDataQuery(String query, int outputFmt)
  {
    return eval(query);
  }

  public void processDialogCommand(String command)
  {
    eval(command);
  }

  public void writeEngineOutput(String text, boolean isError)
  {
  }
}
