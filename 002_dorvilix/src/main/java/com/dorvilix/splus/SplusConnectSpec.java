/*
 * Holds what a client needs to reach a session: session ID, session host, RMI port and help host,
 * plus an error code and report that can be set afterwards. Every shorter constructor delegates to
 * the four-argument one. Omitted values default as follows: the port is 1099, the help host is the
 * session host, and the session host is this machine's name.
 */
package com.dorvilix.splus;

public class SplusConnectSpec implements java.io.Serializable
{
    private String     sessionHost = null ;
    private int        rmiPort     = 0 ;
    private String     sessionID   = null ;
    private String     helpHost    = null ;
    private String     errorReport = null ;
    private int        errorCode   = 0 ;
    
    /**
     * Codes for setErrorCode; errorCode starts at 0, which none of these codes use.
     */
    public static final int BAD_USER_LOGIN
        = 1 ;
    public static final int BAD_SHOME
        = 2 ;
    public static final int BAD_CWD
        = 3 ;
    public static final int SPLUS_STARTUP_ERROR
        = 4 ;
    public static final int SPLUS_LICENSE_ERROR
        = 5 ;
    public static final int TELNET_ERROR
        = 6 ;
    
    public SplusConnectSpec (String sessionID , String sessionHost , 
        String helpHost, int rmiPort)
    {
        this.sessionID   = sessionID ;
        this.sessionHost = sessionHost ;
        this.helpHost    = helpHost ;
        this.rmiPort     = rmiPort ;
    }
    public SplusConnectSpec (String sessionID , 
                             String sessionHost , 
                             String helpHost)
    {
        // 1099 is the standard RMI registry port.
        this(sessionID, sessionHost, helpHost, 1099);
    }

    public SplusConnectSpec(String sessionID, String sessionHost, int rmiPort)
    {
        // Without a separate help host, help is looked up on the session host.
        this(sessionID, sessionHost, sessionHost, rmiPort);
    }

    public SplusConnectSpec(String sessionID, String sessionHost)
    {
        this(sessionID, sessionHost, sessionHost, 1099);
    }

    public SplusConnectSpec(String sessionID, int rmiPort)
    throws java.net.UnknownHostException
    {
    	// Looks up this machine's host name, which throws UnknownHostException if the local name
    	// cannot be resolved.
    	this(sessionID, java.net.InetAddress.getLocalHost().getHostName(), rmiPort);
    }

    public SplusConnectSpec(String sessionID)
    throws java.net.UnknownHostException
    {
    	this(sessionID, java.net.InetAddress.getLocalHost().getHostName(), 1099);
    }
    
    public void     setPort (int rmiPort) { this.rmiPort = rmiPort ; }
    public int      getPort () { return this.rmiPort ; }
    public void     setErrorCode (int code) { this.errorCode = code ; }
    public int      getErrorCode () { return this.errorCode ; }
    public void     setSessionHost (String host) { this.sessionHost = host ; }
    public String   getSessionHost () { return this.sessionHost ; }
    public void     setSessionID (String id) { this.sessionID = id ; }
    public String   getSessionID () { return this.sessionID ; }
    public void     setHelpHost (String host) { this.helpHost = host ; }
    public String   getHelpHost () { return this.helpHost ; }
    public void     setErrorReport (String report) 
    { 
        this.errorReport = report ; 
    }
    public String   getErrorReport () { return this.errorReport ; }
}
