package com.dorvilix.splus;

import java.lang.reflect.Array;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

/**
 * 
 * This class starts the SplusSessionFactory.
 * Only one instance of class needs to be running on a given port.
 * 
 *
 *<pre><tt>
 *usage: java -Dsplus.factory.limit=0
 *            com.dorvilix.splus.SplusSessionFactoryStart [portnum]
 *
 *         portnum
 *            Specifies the port number to use for the RMI Registry on the local host.
 *                         default: 1099
 *</tt></pre>  
 *
 */
public class SplusSessionFactoryStart
{

    /* **********************************************************
     * RUN
     * 
     */

    public static void main(String[] args)
    {
        boolean ownRegistry = false;
        int rmiport = 1099; // default port for Java RMI registry

        try
        {
           	// check for command line port setting        	
        	if (Array.getLength(args) > 0) {
        		rmiport = Integer.decode(args[0]).intValue();
        	}        	

            /* Check to see if the RMI registry for this port has already
        	 * been started
        	 * Try to start an external RMI registry if it's not running
        	 */

        	try {
                // record the RMI port for the sessions
        	    System.setProperty("splus.server.rmiport", Integer.toString(rmiport));
            } catch (Exception security) {
            	security.printStackTrace();
            	System.exit(1);
            }

            try {
                LocateRegistry.createRegistry(rmiport);
                System.out.println("RMI registry started on port: "+rmiport);
                ownRegistry = true;
       			(new Thread(new Runnable() {
   	        		public void run() {
	                    boolean keepalive = true;

	                    while (keepalive)
	                    {
	                        try
	                        {
	                        	Thread.currentThread().sleep(24 * 60 * 60 * 1000);	// keep alive for a day
	                        }
	                        catch (Exception e)
	                    	{
	                    		// do nothing
	                    	}
                    	}
	        		}
    			})).start();

            } catch (RemoteException e) {
            	// RMI registry already running - try to bind to it
            	try {
            		// lookup within already activated session
    	            SplusSessionFactory testFactory = (SplusSessionFactory) Naming.lookup("rmi://"+InetAddress.getLocalHost().getHostName()+":"+rmiport+"/SplusSessionServer");
        	        System.out.println("Session server already running");
            	    System.exit(0);
            	} catch (Exception p) {
            		if (!(p instanceof NotBoundException)) {
            			throw p;
            		}
            		// activate new session server 
            	}
            }

            // Instantiate the implementation of factory interface
            int licenseLimit = 0;
            String licenseLimitString = System.getProperty("splus.factory.limit");
        	if (licenseLimitString != null && licenseLimitString.length() > 0) {
        		licenseLimit = Integer.decode(System.getProperty("splus.factory.limit")).intValue();
        	}
        	
            // in SSL mode the factory asks for the keystore password here and hands it to its sessions
            String ssl = System.getProperty("splus.use.ssl");
            SplusSessionFactoryFloor factory = (ssl != null && ssl.equals("true"))
                ? new SplusSessionFactoryFloor(rmiport, ownRegistry, licenseLimit, true)
                : new SplusSessionFactoryFloor(rmiport, ownRegistry, licenseLimit);
    
            // Register the implementation bound to the name on the local
            // machines RMI registry
            Naming.rebind("rmi://"+InetAddress.getLocalHost().getHostName()+":"+rmiport+"/SplusSessionServer", factory);
            System.out.println("Session server started");

        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
