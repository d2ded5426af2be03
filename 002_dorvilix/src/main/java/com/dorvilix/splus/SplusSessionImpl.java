package com.dorvilix.splus;

import com.dorvilix.splus.client.ClientLoginDialog;
import com.dorvilix.splus.eclipse.SplusEclipseSessionImpl;
import com.dorvilix.splus.util.StringUtilities;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * 
 * The class SplusSessionImpl instantiates a single S-PLUS thread and provides access
 * to it, allowing for client-server communication via Java RMI. 
 *
 */

public class SplusSessionImpl  extends UnicastRemoteObject implements SplusSession {

	/* ********************************************************************
	 * 
	 *                        PRIVATE FIELDS
	 * 
	 *********************************************************************
	 */

	private SplusFifo stdinPipeO = null;
    private SplusFifo stdoutPipeI = null;
    private SplusFifo stderrPipeI = null;
    private SplusFifo dataToSplus = null;
    private SplusFifo dataToJava = null;
    private Thread sPlus;
    private ThreadGroup splusGroup; 

    private native int raiseInterrupt();

	/* ********************************************************************
	 * 
	 *                        CONSTRUCTORS
	 * 
	 *********************************************************************
	 */
    
    public SplusSessionImpl(String args[], boolean useSSL) throws RemoteException 
    {
    	super(0, new SplusSSLClientSocketFactory(), new SplusSSLServerSocketFactory());
    	this.init(args);    	
    }
    
    public SplusSessionImpl(String args[]) throws RemoteException
    {
		this.init(args);    		    	    	
   }

    public SplusSessionImpl() throws RemoteException {
    	
    	this(new String[] {});
    	
    }	

    /**
     * The initialization shared between the constructors.
     * 
     * @param 	args		Argument array 
     *  
     */
    
    public void init(String args[]) throws RemoteException {

    	// set timeout
    	queryTimeout = defaultTimeout;
    	try {
    		String qto = System.getProperty("splus.query.timeout", "");
	    	if (!qto.equals("")) {
		      queryTimeout = Integer.decode(qto).intValue();
	    	} 
        } catch (Exception ee) {
        	// keep the default timeout
        }
        // set up comm channels    	
    	try {	
            // make named pipes to S-PLUS thread
			stdinPipeO = new SplusFifo('w');  		//  Java --> S
			stdoutPipeI = new SplusFifo('r');		// S --> Java
			stderrPipeI = new SplusFifo('r');          // S --> Java
			dataToSplus = new SplusFifo('w');
			dataToJava = new SplusFifo('r');
			try {
                // open the input pipes for reading, these will block until the 
                // thread is created in S-PLUS and the thread opens the commstreams.
                //
                stdoutPipeI.open();
                stderrPipeI.open();

                // start S-PLUS in it's own thread group ""Engine""
                // define the commstreams in its startup
                //
                splusGroup =  new ThreadGroup("Engine");
		
                sPlus = new Thread (splusGroup, new SplusThread (stdinPipeO.getName(),
						                                         stdoutPipeI.getName(),
						                                         stderrPipeI.getName(),
						                                         dataToSplus.getName(),
						                                         dataToJava.getName(),
						                                         args));
                sPlus.setName("S-PLUS: pipes to engine");
                sPlus.start();
                
                // open the rest of the pipes for writing
                //
                stdinPipeO.open();
                
                // open the data channels.
                // These will block until S-PLUS is up and running.
                //
				dataToSplus.open();
				dataToJava.open();

	            if (isRemote()) {
		            Thread clientHealthThread = new Thread(new Runnable() {
		            	public void run() {
				    	    boolean keepalive = true;
		            		while (keepalive == true) {
				    	        try
							    {
						    	    // Check Client and shutdown the session if it is dead. 
				    	            // This works as the RMI reference to the Client goes dead.
					                Thread.currentThread().sleep(30000);	// 30 seconds.
									if (clientObjectFactory != null) {
					                	clientObjectFactory.isAlive();
									}
	        					} 
				    	        catch (Exception e)
	        					{
							        // Client is dead, shutdown this session
				    		       try {
					                    sessionExit();
				    		       } catch (Exception q) {
				    		    	   
				    		       }
	        					}
				    	    } 
		            	}
		            });
		            clientHealthThread.setName("S-PLUS: client health & status");
		            clientHealthThread.start();
	            }

            } catch (Exception e) { 
            	System.out.println(e.toString()); 
            	throw new RemoteException("S-PLUS engine could not be started", e);
            }
		} catch (Exception e) {
	   		 e.printStackTrace();
	   		 throw (e instanceof RemoteException) ? (RemoteException) e
	   				 : new RemoteException("S-PLUS engine pipes could not be created", e);
		}
    }

	/* ********************************************************************
	 * 
	 *          GENERAL FIFO R/W INTERFACE FOR SESSION MANAGER
	 * 
	 *********************************************************************
	 */
	
	/**
	 * Direct form of writing to S-PLUS's stdin pipe.
	 * Low level routine intended for session manager.
	 */
	public void writeSplusIn(String expr) throws RemoteException {
		if (stdinPipeO != null) {
			stdinPipeO.write(expr);
		}
	}
	
	/**
	 * Direct form of writing to S-PLUS's DATA Input pipe.
	 * Low level routine intended for session manager.
	 */
	public void writeSplusData(String expr) throws RemoteException {
		if (dataToSplus != null) {
			dataToSplus.write(expr);
		}
	}
	
	/**
	 * Direct form of reading from S-PLUS's stdout pipe.
	 * Low level routine intended for session manager.
	 */
	 public String readSplusOut() throws RemoteException {
	 	
	 	String message = "";
	 	
	 	if (stdoutPipeI != null) {
	 		message = stdoutPipeI.readString();
	 	}
	 	return message;
	 }
	
	/**
	 * Direct form of reading from S-PLUS's stderr pipe.
	 * Low level routine intended for session manager.
	 */
	public String readSplusErr() throws RemoteException {
		String message = "";
		if (stderrPipeI != null) {
			message = stderrPipeI.readString();
		}
		return message;
	}

	/* ********************************************************************
	 * 
	 *                        HIGH LEVEL EVAL INTERFACE
	 * 
	 *********************************************************************
	 */
	 
	// Defaults for evalDataQuery()
	//
	private final boolean 	defaultOutput =	false;
	private final boolean 	defaultResult =	true;
	private final boolean 	defaultErrors =	true;
	private final boolean 	defaultWarnings =	true;
	private final boolean 	defaultExpr =	false;
	private final int 		defaultTimeout = 2;
	private final boolean 	defaultPing =	true;
	private final boolean 	defaultParse =	true;
	
	// True while an engine ping is in progress
	//
	private static volatile boolean engineBusy = false;
	private int queryTimeout = 0;
	
	public SplusDataResult evalDataQuery(String query,
	                                      boolean Output,
									      boolean Result,
									      boolean Errors,
									      boolean Warnings,
									      boolean Expr,
									      int timeout,
									      boolean pingfirst, 
									      boolean parse) 
	              throws RemoteException,  SplusEngineBusyException, 
					     SplusIncompleteExpressionException			      
		{
		// check if the engine has been Pinged and gone away
		//
		synchronized (SplusSessionImpl.class) {
			if (engineBusy) {
				throw new SplusEngineBusyException("S-PLUS engine is being pinged.");
			}
			// claim the engine for the ping
			engineBusy = pingfirst;
		}
		// The default is to ping and check for Busy.
		// This can be disabled. 
		//
		if (pingfirst) {
			// Throw sjava.send.results(cmd=expression) to see if the engine is busy already.
			//
			// Spawn a thread to read data channel immediately so reads block (for the timeout), which is
			// better than loosing data and/or losing reads (after timeout) and thrashing the sjava_data_n pipe.
			//
			// Begin read thread
			Thread clientPingThread = new Thread(new Runnable() {
				public void run() {
        			try {
						dataToJava.flushDataChan();
						dataToSplus.write("sjava.send.results(cmd=expression())\n");
						dataToJava.readData();						
					} catch (Exception e) { 
					    
						String message = e.toString();
						System.out.println(message);
					}	
					engineBusy = false;
				}
	        });
			clientPingThread.setName("S-PLUS: ping engine");
	        clientPingThread.start(); // Read immediately.
	        
	        int then = 0;
	        int timeoutMS = 1000 * timeout;
        	while (engineBusy) {
				try {
				    Thread.currentThread().sleep(5);
				} catch (Exception e) {
				    // do nothing
				}
	        	then = then+5;
	        	// Throw up if timing out.
	        	if (then > timeoutMS) {
			        String errormessage = "Query timed out (after " + Integer.toString(timeout) +
							      			" seconds) waiting for engine ping to complete.";    		
			        throw new SplusEngineBusyException(errormessage);			        
	        	}	
	        }
        	// Thread now clear and ready wrt this read.
		}
		
		// Build the command to pass to dataToSplus Pipe
		//		
		SplusDataResult result = null;
		
		String formatedQuery = StringUtilities.escapeSpecialCharacters(query);
		
		String cmd = "sjava.send.results(cmd=" + 
				           "\""+formatedQuery+"\"" + ","; 
		cmd = cmd + "Output=";
		cmd = cmd + ((Output == true) ? "T," : "F,");
		cmd = cmd + "Result=";
		cmd = cmd + ((Result == true) ? "T," : "F,");
		cmd = cmd + "Errors=";
		cmd = cmd + ((Errors == true) ? "T," : "F,");
		cmd = cmd + "Warnings=";
		cmd = cmd + ((Warnings == true) ? "T," : "F,");
		cmd = cmd + "Expr=";
		cmd = cmd + ((Expr == true) ? "T," : "F,");
		cmd = cmd + ")\n";
						      		
		String parsetest = "sjava.send.results(cmd=expression(parseClass(parseSome(textConnection('"+formatedQuery+"\n'), n=999))))\n";
		
		if (parse) {
			boolean parsecomplete = true;
			try {
				dataToJava.flushDataChan();
				dataToSplus.write(parsetest);
				result = dataToJava.readData();
				parsecomplete = result.getStringData()[0].equals("complete");
				if (parsecomplete) {
					// now run the query
					//
					dataToJava.flushDataChan();
					dataToSplus.write(cmd);
					result = dataToJava.readData();											
				} else {
					result = new SplusDataResult(null, null, null, null);
				}			
			} catch (Exception e) { 
			    
				String message = e.toString();
				System.out.println(message);
				throw new RemoteException(message, e);
			}
			if (!parsecomplete) {
		        String incompletemessage = "Incomplete expression.\nCheck for mismatched quotes or parentheses.";    		
        		throw new SplusIncompleteExpressionException(incompletemessage);			        					
			}
		} else {
			try {
				dataToJava.flushDataChan();
				dataToSplus.write(cmd);
				result = dataToJava.readData();					
			} catch (Exception e) { 
			    
				String message = e.toString();
				System.out.println(message);
				throw new RemoteException(message, e);
			}	
		}							      
												  			  
	  	return result;
	}
	
		
	public SplusDataResult evalDataQuery(String query) 
				   throws RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {
	    return this.evalDataQuery(query, 
						 false, 		
						 true, 		
						 true,		
	                     true,  	
						 false,	
						 queryTimeout,	
						 true, true);
	}

	public SplusDataResult evalDataQuery(String query, int timeout) 
			   throws RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {
    return this.evalDataQuery(query, 
					 false, 		
					 true, 		
					 true,		
                     true,  	
					 false,	
					 timeout,	
					 true, true);
	}	
	
	public SplusDataResult evalDataQuery(String query,			                             
								         boolean pingfirst, 
								         boolean parse) 
			   throws RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {
    return this.evalDataQuery(query, 
					 false, 		
					 true, 		
					 true,		
                     true,  	
					 false,	
					 queryTimeout,	
					 pingfirst, parse);
	}	

	public SplusDataResult evalDataQuery(String query,			                             
							             int timeout, 
							             boolean pingfirst, 
							             boolean parse) 			   
			throws RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {
    return this.evalDataQuery(query, 
					 false, 		
					 true, 		
					 true,		
                     true,  	
					 false,	
					 timeout,	
					 pingfirst, parse);
	}	
	
	public SplusDataResult evalDataQuery(String query,
			                             boolean output,
			                             boolean result,
			                             boolean errors,
			                             boolean warnings,
			                             boolean expr)
				   throws RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {
		return this.evalDataQuery(query, 
								 output,
								 result,
								 errors,
								 warnings,
								 expr,
								 queryTimeout,
								 true, true);
	}

	public SplusDataResult evalDataQuery(String query,
                             boolean output,
                             boolean result,
                             boolean errors,
                             boolean warnings,
                             boolean expr,
                             int timeout)
    throws RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException {
		return this.evalDataQuery(query, 
		 output,
		 result,
		 errors,
		 warnings,
		 expr,
		 timeout,
		 true, true);
	}
	
	
	public SplusDataResult evalDataQuery(String query,
			                             boolean output,
			                             boolean result,
			                             boolean errors,
			                             boolean warnings,
			                             boolean expr,
			                             boolean pingfirst,
			                             boolean parse)
				throws RemoteException, SplusEngineBusyException, SplusIncompleteExpressionException  {
		return this.evalDataQuery(query, 
								 output,
								 result,
								 errors,
								 warnings,
								 expr,
								 queryTimeout,
								 pingfirst, parse);
	}	
	
	private static boolean g_pendingInterrupt = false;
	public void Interrupt() throws RemoteException {
		if (!g_pendingInterrupt) {			
			g_pendingInterrupt = true;
			Thread InterruptThread = new InterruptThread();
			InterruptThread.setName("S-PLUS: interrupt engine");
			InterruptThread.start();
		}
	}
	
	  private class InterruptThread extends Thread {

		  public InterruptThread() { }

		  public void run() {
			  
				int result = raiseInterrupt();
				if (result != 0) {
					System.out.println("Error in interrupting SplusSession");
				}
				return;		
			}
		  }

	/* ********************************************************************
	 * 
	 *                   GRAPHICAL CLIENT SUPPORT FUNCTIONS
	 * 
	 *********************************************************************
	 */

    public void setClientObjectFactory(ClientObjectFactory c) throws RemoteException {
    	clientObjectFactory = c;
    }

    private static ClientObjectFactory clientObjectFactory = null ;

    // ECLIPSE PLUG-INS NEED THE CLIENTS AVAILABLE INSIDE THE SERVER
    public static ClientObjectFactory getClientObjectFactory() {
    	// ECLIPSE PLUGINS raw java
    	ClientObjectFactory localClientObjectFactory = SplusEclipseSessionImpl.getClientObjectFactory();
    	if (localClientObjectFactory != null) { return localClientObjectFactory; }
        	
    	// REMOTE 
        return clientObjectFactory;
    }    
        
    /* ********************************************************************
     * 
     *               FILE STREAM SUPPORT FUNCTIONS
     * 
     ********************************************************************* 
     */
 		
 	
    public FileInputStreamProxy getFileInputStream(String name) throws FileNotFoundException, RemoteException { 	
    	return new FileInputStreamProxyImpl(name);
    }
    
    public FileOutputStreamProxy getFileOutputStream(String name) throws FileNotFoundException, RemoteException { 	
    	return new FileOutputStreamProxyImpl(name);
    }

    /* ********************************************************************
     * 
     *                     OUTPUT DISPATCHER
     * 
     ********************************************************************* 
     */

    // Output handler set and mechanism to poll the ouptut and do Threading. 
	public void startPollOutput(final SplusOutputHandler outputHandler) {
		Thread SplusPollOutputThread = new Thread(new Runnable() {
        	public void run() {
	        	pollOutput(outputHandler);
        	}
        });
        SplusPollOutputThread.setName("S-PLUS: poll output");
        SplusPollOutputThread.start();	
	}
	
	public void pollOutput(SplusOutputHandler outputHandler) {
		boolean lastread = true;
		String message = "";
		while(true) {	
			boolean iserror = false;
            String output = "";
	        try {
	        	if (lastread != true) {
				    Thread.currentThread().sleep(50);	// 50 ms 
	        	} else {
	        		Thread.currentThread().yield(); // task swap
	            }
            } catch (Exception e) { 
                // do nothing
            }
			try{
                message = readSplusOut();
			} catch (Exception e) { 
				System.out.println(e);
			}

			// Loop on the streams until both empty 
            //
            while ((message.length() > 0) && (output.length() < 100000)) {
				 // just output so appand to cumulation.
				 output = output + message;
				try{
	                message = readSplusOut();
				} catch (Exception e) { 
					System.out.println(e);
				}
			} 
			 if (message.length() > 0) {
			 	
			 	 // current out is never terminated so just cumulate.
			 	 output = output + message;
			 	
			 } else {
			 	 // Check stderr
			 	
		         try{
		         	message = readSplusErr();
                } catch (Exception e) { 
                	System.out.println(e);
                }
				 while (message.length() > 0) {
					 // There is new error output to cumulate.  Store it.
                    if (message.length() > 1)
                        iserror=true;
					output = output + message;
					 // Check for more error stream, but do not break;
					 // there might be STDOUT too.
					try{
						message = readSplusErr();
					} catch (Exception e) { 
						System.out.println(e);
					}
				 }			 
			 }
             
             if (output.length() > 0) {
                lastread = true;
                // Check for error & output
                try { if (output.indexOf("Interrupt") > -1) { g_pendingInterrupt = false; } 
                      outputHandler.write(output, iserror); 
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isRemote()) {
                    	sessionExit();
                    } else {
                    	System.exit(1);               
                    }
                }
			 } else {
                // neither had data so loop waiting for next time
    			lastread = false;
             }
        } // end while
	}
	
	/* ********************************************************************
	 * 
	 *                  SESSION STATE AND SHUTDOWN
	 * 
	 *********************************************************************
	 */
	static String id = null;
	
	static boolean remote = true;
 
 	public boolean isRemote() {
 		if (id == null) {
 			id = System.getProperty("splus.session.id");
 			if (id == null || id.length() == 0) {
 			   	remote = false;
 			}
 		}
 		return remote;    	
 	}

	boolean clientExitFlag = true;
    
    static {
    	String OS_NAME = System.getProperty("os.name", "unknown").toLowerCase();
    	if (!(OS_NAME.indexOf("windows")>=0 || OS_NAME.startsWith("mac") || System.getProperty("splus.client.mode","").equals("true"))) {
    		System.loadLibrary("SplusExecGui");    			
    	}
    }
    
   public void sessionExit(boolean doClientExit) {
	   	if (!doClientExit) clientExitFlag = false;
		if (isRemote()) {
			try {
	        	finalize(); 	
			} catch (Throwable e) {
				// do nothing
			}
			System.exit(0);
		}
    }	

   public void sessionExit() {
	   	sessionExit(true);
   }

   protected void finalize() throws Throwable {

	   if (isRemote()) {
    		String portS = System.getProperty("splus.server.rmiport","1099");
			int rmiport = 0;
    		try {
			    rmiport = Integer.parseInt(portS);
			} catch (NumberFormatException n) {
		    	// 0 skips unregistering the session
			}
			if (rmiport != 0) {
		    	// Unregister from the local session factory
		    	SplusSessionFactoryFloor.getFactory(rmiport).unregisterSession(System.getProperty("splus.session.id"));
		    }
		    if (clientExitFlag) {
		    	SplusSessionImpl.clientShutdown();
		    }
	    }
	}

    public static void clientShutdown() {
		try {
	    	getClientObjectFactory().shutdown();
	    } catch(Exception e) {
	    	// ignore, this keeps the gui from keeping the JVM open if it hard crashes
    	}
    }
    
   public static SplusSession getRemoteSession(boolean isEvent, ClientObjectFactory factory, String args[]) {	    
    	SplusSession session = null;

    	session = loginWithSystemProperties(args);    	
	    
    	// Without the login dialog a failed login ends the program
    	if (session == null && !isEvent) {

			System.out.println("S-PLUS session login using system properties failed.");
			System.out.println("Check settings and network status.");
    	    System.exit(0);
    	}

    	if (session == null) {
    		ClientLoginDialog clientLoginDialog = new ClientLoginDialog();	    
    		clientLoginDialog.setFactoryArgs(args);
    		// This gets the session from a popup window
    		clientLoginDialog.show();

	    	session = clientLoginDialog.getSession();
    		if (session == null) {
		    	System.exit(0);
    		}
	        if (System.getProperty("splus.help.off") == null) {
    	        System.setProperty("splus.help.off", clientLoginDialog.getHelpOff());
	        }
    	}

    	try {
		    if (factory != null) {
    			session.setClientObjectFactory(factory);    		    	
		    } else if ("true".equals(System.getProperty("splus.use.ssl"))) {
    			// SSL exports the client's objects with socket factories bound to the session
    			session.setClientObjectFactory(new ClientObjectFactoryImpl(session));
		    } else {
    			session.setClientObjectFactory(new ClientObjectFactoryImpl());    		    	
		    }
    	} catch (java.rmi.RemoteException e) {
    		System.out.println("Error in registering ClientObjectFactory");
    		e.printStackTrace();
    	}      	      
    	
     	return session;
    }

   protected static SplusSession loginWithSystemProperties(String args[]) {
	    SplusLogin splusLogin = null;
	    SplusSession session = null;
    	String host;
    	String user;
    	String pass;
    	int rmiport;
    	String cwd;
    	String display;
    	String prompt;

	
    	host = System.getProperty("splus.server.host");
    	user = System.getProperty("splus.server.username");
    	pass = System.getProperty("splus.server.password");

        if (pass != null && user != null && host!= null) {
        	String portS = System.getProperty("splus.server.rmiport","1099");
        	cwd = System.getProperty("splus.server.cwd","");
        	display = System.getProperty("splus.xserver.display","");
            prompt = System.getProperty("splus.server.prompt", "");
        	
    		try {
	        	rmiport = Integer.parseInt(portS);
    	    } catch (NumberFormatException n) {
        		// no session, the caller falls back to the login dialog
        		return null;
	        }
	        
			try {
				splusLogin = new SplusLogin();
				session = splusLogin.newSession(host, user, pass, rmiport, cwd, display, prompt, "", args);			
			} catch (SplusLogin.SplusLoginException e) {
				// do nothing
				// if you get here try to call the ClientLoginDialog from a UI thread.
			} catch (SplusLogin.SplusLoginFatalException e) {
				// do nothing
			}	    	
		} 
    	return session;
    }

   public String getCertFilename() throws java.rmi.RemoteException {
    	return SplusSSLServerSocketFactory.getCertfile();
    }
    	
    public char[] getCertAccess() throws java.rmi.RemoteException {
    	return SplusSSLServerSocketFactory.getAccess();
    }
    	
    public ClientUtilities getClientUtilities() throws java.rmi.RemoteException {
    	return new ClientUtilitiesImpl();
    }

}
