package com.dorvilix.splus;

/**
   Class that defines the structure of an entry retrieved by the
    registry server, with a header line and a one-line text form for
    listing session choices.

*/

public class SplusSessionListEntry extends SplusConnectSpec
{
  private String userID = null;
  private String workDir = null;
  private String displayTo = null;
  private String licenseHost = null;

  /**
     SplusSessionListEntry constructor stores the user ID, current dir.,
     Xdisplay, and server hostname of an entry returned by the registry server.
  
     @param userID s-plus user ID
     @param workDir engine current working directory
     @param displayTo host machine targeted for graphics display
     @param licenseHost SPLIS license host string
     @param sessionID session pid
     @param sessionHost hostname of the server
     @param helpHost host machine providing .html help files
     @param port port number of the session
  */

  public SplusSessionListEntry(String userID, String workDir, String displayTo, String licenseHost, String sessionID ,String sessionHost ,String helpHost , int port)
  {
    // This one hands the given port to the superclass, so entries built here carry the port
    // given by the server.
    super(sessionID, sessionHost, helpHost, port);
    this.userID = userID;
    this.workDir = workDir;
    this.displayTo = displayTo;
    this.licenseHost = licenseHost;
  }

  /**
     SplusSessionListEntry constructor stores the user ID, current dir.,
    Xdisplay, and server hostname of an entry returned by the registry server.
  
     @param userID s-plus user ID
     @param workDir engine current working directory
     @param displayTo host machine targeted for graphics display
     @param licenseHost SPLIS license host string
     @param s connect spec whose session ID, session host, help host
     and port are copied
  */
  public SplusSessionListEntry(String userID, String workDir, String displayTo, String licenseHost, SplusConnectSpec s)
  {
    // The port of s is passed on, so getPort() reports the session's port.
    super(s.getSessionID(),s.getSessionHost(),s.getHelpHost(),s.getPort());
    this.userID = userID;
    this.workDir = workDir;
    this.displayTo = displayTo;
    this.licenseHost = licenseHost;
  }

  /**
     Set the S-PLUS user ID for this session list entry.
  
     @param userID s-plus user ID
  */
  public void setUserID(String userID)
  {
    this.userID = userID;
  }

  /**
     Get the S-PLUS user ID for this session list entry.
  
     @return a String containing the session user ID
  */
  public String getUserID()
  {
    return this.userID;
  }

  /**
     Sets the current session working directory for this session list entry.
  
     @param workDir session current working directory string
  */
  public void setWorkDir(String workDir)
  {
    this.workDir = workDir;
  }

  /**
     Gets the current session working directory for this session list entry.
  
     @return a String containing the current working directory as reported
     by the server
  */
  public String getWorkDir()
  {
    return this.workDir;
  }

  /**
     Sets the SPLIS license host string for this session list entry.
  
     @param licenseHost SPLIS license host string
  */

  public void setLicenseHost(String licenseHost)
  {
    this.licenseHost = licenseHost;
  }

  /**
     Gets the SPLIS license host string for this session.
  
     @return a String containing the SPLIS license host string as reported by
     the server
  */

  public String getLicenseHost()
  {
    return this.licenseHost;
  }

  /**
     Sets the host targeted for the output of X Windows graphical displays.
  
     @param displayTo host targeted for graphics display
  */
  public void setDisplayTo(String displayTo)
  {
    this.displayTo = displayTo;
  }

  /**
     Gets the host targeted for the output of X Windows graphical displays.
  
     @return a String containing the displayTo host.
  */
  public String getDisplayTo()
  {
    return this.displayTo;
  }

  /**
     Returns a line of table headers describing the fields.
  
     @return a String giving the proper table headings for the output of this
     class instance.
  */
  public String getHeader()
  {
    // The column order must match toString(). "Host:port" is one column because host and port are
    // joined with a colon there. Only the header ends in a newline.
    return (new String("SessionID UserID Host:port Xserver Helphost CWD\n"));
  }

  /**
     Returns the fields of this entry as one space-separated line, in the
     order given by getHeader().
  */
  public String toString()
  {
    // Null fields print as "null", so the line always has six space-separated parts. Example:
    // session 12, user u1, host hostA, port 8080, display :0, help host hostB, directory /tmp
    // gives "12 u1 hostA:8080 :0 hostB /tmp".
    return (new String(this.getSessionID() + " "
                       + this.getUserID() + " "
                       + this.getSessionHost() + ":" + this.getPort()+ " "
                       + this.getDisplayTo() + " "
                       + this.getHelpHost() + " "
                       + this.getWorkDir()));
  }

}
