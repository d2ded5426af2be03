package com.dorvilix.splus;

import com.dorvilix.splus.client.SessionProfile;

import java.rmi.Naming;
import java.rmi.NotBoundException;

/**
 * This is a utility class for logging into an S-PLUS (RMI) Server.
 * <p>To use, create an instance of this class and then call the <code>newSession()</code>
 * method with an appropriate <code><a href="client/SessionProfile.html">SessionProfile</a></code>
 * and password.  If the <code>SessionProfile</code> object and password are valid, the method
 * will return a <code><a href="SplusSession.html">SplusSession</a></code> object.
 * <p>This class can also be used to listen to the progress of a remote S-PLUS initialization.
 * The textual progress of such a request may be obtained by calling <code>getProgressText()</code>.
 * To register an update code block for this progress timeline, call the
 * <code>setProgressUpdateCode()</code> method.
 **/
public class SplusLogin
{
  /**
   * Inner, non-static class, so an instance needs an enclosing SplusLogin.
   */
  public class SplusLoginException extends Exception
  {
    public SplusLoginException(String strMsg)
    {
      super(strMsg);
    }
  }


  public class SplusLoginFatalException extends Exception
  {
    public SplusLoginFatalException(String strMsg)
    {
      super(strMsg);
    }
  }


  /** Line separator used in messages.
   **/
  private static final String s_strEOL = "\n";

  
  /**
   * Obtain an S-PLUS Session using the session profile provided and the given
   * password.  If this is the first session on the given S-PLUS server,
   * the appropriate initialization steps will be executed as well.
   * @param profile A session profile.
   * @param strPassword The password for the profile.
   * @return the S-PLUS Session obtained from the specified profile.
   * @throws SplusLoginException If the login request has bad data.
   * @throws SplusLoginFatalException If the login was bad enough that we should
   * follow-up with a shut-down of this instance.
   **/
  public SplusSession newSession(SessionProfile profile, String strPassword, String[] astrArgs)
   throws SplusLoginException, SplusLoginFatalException
  {
    // 1099 is the standard RMI registry port. It is replaced only when the profile gives a
    // non-empty port string, and a non-numeric string is reported as a login error.
    int iRMIPort = 1099; // default port

    if (profile.getServerRmiport().length() > 0)
    {
      try
      {
        iRMIPort = Integer.parseInt(profile.getServerRmiport());
      }
      catch (NumberFormatException nfe)
      {
        throw new SplusLoginException("RMI Port must be an integer");
      }
    }

    // The profile's session arguments go in front as a single element. For example, "-q" plus
    // {"a","b"} gives {"-q","a","b"}. A null array counts as empty here but is passed on as null
    // when the profile has no arguments.
    if (profile.getSessionArgs().length() > 0)
    {
      if (astrArgs == null)
      {
        astrArgs = new String[0];
      }

      String[] astrNewArgs = new String[ astrArgs.length + 1 ];

      astrNewArgs[0] = profile.getSessionArgs();

      for (int i = 0; i < astrArgs.length; ++i)
      {
        astrNewArgs[i+1] = astrArgs[i];
      }

      astrArgs = astrNewArgs;
    }

    return this.newSession(
      profile.getServerHost(),
      profile.getUserName(),
      strPassword,
      iRMIPort,
      profile.getServerCwd(),
      profile.getXserverDisplay(),
      profile.getServerPrompt(),
      profile.getServerTelnetScript(),
      astrArgs
    );
  }


  /**
   * Obtain an S-PLUS Session using the host name, user name, and password specified.
   * If this is the first session on the given S-PLUS server,
   * the appropriate initialization steps will be executed.
   * For new uses, the method of choice for obtaining a session is through the
   * <code>newSession(SessionProfile, String, String[])</code> method.
   * @param strHost Network name of the host.
   * @param strUserName The user name of the account to be used.
   * @param strPassword The password for the profile.
   * @return the S-PLUS Session obtained from the specified profile.
   * @throws SplusLoginException If the login request has bad data.
   * @throws SplusLoginFatalException If the login was bad enough that we should
   * follow-up with a shut-down of this instance.
   **/
  public SplusSession newSession(String strHost, String strUserName, String strPassword)
   throws SplusLoginException, SplusLoginFatalException
  {
    // The empty strings are replaced with real defaults by the full overload.
    return this.newSession(
      strHost,
      strUserName,
      strPassword,
      1099, // RMI port -- default
      "",   // Use local default
      "",   // Use local default
      "",
      "",
      new String[0]
    );
  }


  /**
   * Obtain an S-PLUS Session using the program arguments provided.
   * If this is the first session on the given S-PLUS server,
   * the appropriate initialization steps will be executed.
   * For new uses, the method of choice for obtaining a session is through the
   * <code>newSession(SessionProfile, String, String[])</code> method.
   * @param strHost Network name of the host.
   * @param strUserName The user name of the account to be used.
   * @param strPassword The password for the profile.
   * @param iRMIPort The port of the server's RMI "services".
   * @param strCwd The directory to be used as the Current Working Directory (CWD) in S-PLUS.
   * @param strXServerDisplay The X-Server Display to be used.
   * @param strSplusPrompt The S-PLUS prompt.
   * @param strTelnetScript a script to execute after starting telnet.
   * @param astrArgs The arguments to be passed onto the S-PLUS session for initialization.
   * @return the S-PLUS Session obtained from the specified profile.
   * @throws SplusLoginException If the login request has bad data.
   * @throws SplusLoginFatalException If the login was bad enough that we should
   * follow-up with a shut-down of this instance.
   **/
  public SplusSession newSession(
    String strHost,
    String strUserName,
    String strPassword,
    int    iRMIPort,
    String strCwd,
    String strXServerDisplay,
    String strSplusPrompt,
    String strTelnetScript,
    String[] astrArgs)
   throws SplusLoginException, SplusLoginFatalException
  {
    // Give the defaults here so that the arguments will contain real values.

    if (strCwd.length() == 0)
    {
      // Empty strings become defaults: "." for the working directory, "<local host name>:0.0" for
      // the display, and a single space for the prompt. Null arguments throw NullPointerException.
      strCwd = ".";
    }

    if (strXServerDisplay.length() == 0)
    {
      try
      {
        strXServerDisplay = java.net.InetAddress.getLocalHost().getHostName() + ":0.0";
      }
      catch (java.net.UnknownHostException uhe)
      {
        throw new SplusLoginException(
          "Unable to determine a default X Server Display.\nPlease provide one explicitely."
        );
      }
    }

    if (strSplusPrompt.length() == 0)
    {
      strSplusPrompt = " ";
    }

    // The help host is a JVM-wide system property, set only when unset or empty, so it keeps the
    // first host used.
    String strHelpHost = getHelpHost();
    if (strHelpHost == null || strHelpHost.length() == 0)
    {
      strHelpHost = strHost;
      setHelpHost(strHelpHost);
    }

    // Let's contact the S-PLUS session factory...
    setProgressText("Contacting the session factory...");

    // Obtain the Session Server:
    LookupThread thrdLookup = new LookupThread(strHost, iRMIPort);
    // The registry lookup runs on its own thread so that a hanging lookup is bounded by the 10
    // second join. An interrupt only ends the wait early.
    thrdLookup.start();

    try
    {
      // Wait for 10 seconds:
      thrdLookup.join(10000);
    }
    catch (InterruptedException ie)
    {
      // ignore.
    }

    // A lookup still running after the wait is treated as a fatal, unreachable host; the thread is
    // left running.
    if (thrdLookup.isAlive())
    {
      throw new SplusLoginFatalException(
        "The host \"" + strHost + "\" is not responding." + s_strEOL +
        "Make sure that this machine is accessible from the network."
      );
    }

    // Throws SplusLoginException carrying the lookup thread's error message when no factory was
    // found.
    SplusSessionFactory factory = thrdLookup.getFactory();

    // Create a new session based on the given profile:
    setProgressText("Creating a session...");

    SplusConnectSpec splusConnection = null;

    // The RMI port is also passed as the session port. "Bad login" and "Too many sessions" in the
    // message are recoverable errors; any other failure is fatal.
    try
    {
      // Port is the session port
      splusConnection = factory.getSession(
        String.valueOf(iRMIPort),
        strUserName,
        strPassword,
        strCwd,
        strXServerDisplay,
        strHelpHost,
        strSplusPrompt,
        strTelnetScript,
        astrArgs
      );
    }
    catch (Exception ex)
    {
      if (ex.getMessage() != null && ex.getMessage().indexOf("Bad login") != -1)
      {
        throw new SplusLoginException(
          "Remote session login failed." + s_strEOL +
          "Make sure that the username and password are correct."
        );
      }
      else if (ex.getMessage() != null && ex.getMessage().indexOf("Too many sessions") != -1)
      {
        throw new SplusLoginException(
          "The server has reached its session limit." + s_strEOL +
          "Try again later or contact the server administrator for help."
        );
      }
      else
      {
        throw new SplusLoginFatalException(
         "Network configuration error:" + s_strEOL + s_strEOL +
         "\tMake sure that the server has a well-defined" + s_strEOL +
         "\tIP address (other than 127.0.0.1)"
        );
      }
    }

    // Wait until the Session Server is up and running:
    setProgressText("Connecting to the session...");

    String urlBuilder = "rmi://" + strHost + ':' + iRMIPort + '/' +
      splusConnection.getSessionID();

    Exception lastException = null;

    // Retries about once a second, up to 30 times, while the new session is not yet bound. Any
    // other exception stops at once and is reported as a non-fatal error; running out of tries is
    // a fatal timeout.
    for (int iTry = 0; iTry < 30; iTry++)
    {
      try
      {
        return (SplusSession) Naming.lookup(urlBuilder);
      }
      catch (java.rmi.NotBoundException nbe)
      {
        // short, nasty wait
        try { Thread.sleep(1000); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); lastException = ie; break; }
      }
      catch (Exception ex)
      {
        lastException = ex;
        break;
      }
    }

    if (lastException != null)
    {
      throw new SplusLoginException("Unexpected error during session connection!");
    }

    throw new SplusLoginFatalException(
      "Timeout occured while acquiring remote session." + s_strEOL +
      "Either the session failed at startup or the startup was too slow."
    );
  }


  protected Runnable m_runUpdateGui = null;


  /**
   * Use the Runnable provided as the "update code" that will be called
   * every time the text obtained through calling <code>getProgressText()</code>
   * has changed.
   * @param run A set of code that will likely update some component on the GUI
   * to reflect the current progress text.
   * @see #getProgressText() SplusLogin.getProgressText()
   **/
  public void setProgressUpdateCode(Runnable run)
  {
    m_runUpdateGui = run;
  }


  protected String m_strProgress = null;
  protected Object m_lock = new Object();


  /**
   * Retrieve the progress text at any time during the remote initialization
   * process.
   * This method is particularly useful in conjunction with the
   * <code>setProgressUpdateCode()</code> method.
   * @return The most recent progress text.
   * @see #setProgressUpdateCode(java.lang.Runnable) SplusLogin.setProgressUpdateCode()
   **/
  public String getProgressText()
  {
    String strRet = null;

    // The progress text is locked because the login thread writes it while the GUI thread reads
    // it.
    synchronized (m_lock)
    {
      strRet = m_strProgress;
    }

    return strRet;
  }


  /**
   * Call this method as often as possible to keep the user abreast of the
   * progress.
   **/
  protected void setProgressText(String strProgress)
  {
    synchronized (m_lock)
    {
      m_strProgress = strProgress;
    }

    if (m_runUpdateGui != null)
    {
      // The update code runs later on the Swing event thread, so it should read getProgressText();
      // the text may have changed again by then.
      javax.swing.SwingUtilities.invokeLater(m_runUpdateGui);
    }
  }


  protected class LookupThread extends Thread
  {
    public LookupThread(String strHost, int iPort)
    {
      m_strLookupURL = "rmi://" + strHost + ':' + iPort + "/SplusSessionServer";
    }

    public void run()
    {
      // Each handled failure leaves m_factory null with a message. An unchecked exception ends the
      // thread with both fields null.
      try
      {
        m_factory = (SplusSessionFactory) Naming.lookup(m_strLookupURL);
      }
      catch (java.net.MalformedURLException mue)
      {
        m_strErrorMsg =
          "Could not access RMI host" + s_strEOL +
          "Bad URL:  \"" + m_strLookupURL + '"' + s_strEOL +
          "Check server hostname and rmi port.";
      }
      catch (java.rmi.RemoteException re)
      {
        m_strErrorMsg =
          "RMI server not responding at" + s_strEOL +
          "  \"" + m_strLookupURL + '"' + s_strEOL +
          "Make sure that the hostname is correct and " +
          "that an RMI server has been started.";
      }
      catch (NotBoundException e)
      {
        m_strErrorMsg =
          "The S-PLUS session factory is not responding" + s_strEOL +
          "Make sure that an S-PLUS session factory is running on host" +
          s_strEOL + "  \"" + m_strLookupURL + '"';
      }
    }

    public SplusSessionFactory getFactory()
     throws SplusLoginException
    {
      // Called after join, so the fields written by run() are visible here.
      if (m_factory == null)
      {
        throw new SplusLoginException(m_strErrorMsg);
      }

      return m_factory;
    }

    protected String m_strErrorMsg = null;
    protected SplusSessionFactory m_factory = null;
    protected String m_strLookupURL;
  }


  /**
   * The property key to set and retrieve the help host via the 
   * <code>java.lang.System.getProperty()</code> and accompanying
   * methods.
   **/
  public final static String HELP_HOST_PROPERTY = "splus.help.host";


  /**
   * Sets the name of the SplusSession's host (e.g. &quot;helphost.example&quot;), so
   * that the SplusSession can start a help server.
   * TODO: This should really be done by the server (therefore automatically)
   **/
  public static String setHelpHost(String strNewHost)
  {
    // Returns the previous value. The setting is shared by the whole JVM.
    return System.setProperty(HELP_HOST_PROPERTY, strNewHost);
  }


  /**
   * Retrieves the system property that's used to managed the help host.
   **/
  public static String getHelpHost()
  {
    return System.getProperty(HELP_HOST_PROPERTY);
  }
}
