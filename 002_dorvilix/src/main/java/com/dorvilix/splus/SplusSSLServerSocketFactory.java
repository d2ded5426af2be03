package com.dorvilix.splus;

import com.dorvilix.splus.util.FileUtilities;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.server.RMIServerSocketFactory;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

public class SplusSSLServerSocketFactory implements RMIServerSocketFactory, Serializable {
     
  private SplusSession m_session = null;
  private String m_port = null;
  private String m_host = null;
  
  static SSLServerSocketFactory serverSocketFactory = null;
  static String certfile = null;
  static String password = null;
  
  public SplusSSLServerSocketFactory() {
  }
 
  public SplusSSLServerSocketFactory(SplusSession session) {
    m_session = session;
  }

  /**
   * This class attempts to erase characters on the echo line of the
   * console.
   */
  
  private class MaskingThread extends Thread {
    private volatile boolean stop;
    private String prompt;
 
  /**
	  * Begin masking until asked to stop.
   */
    public MaskingThread(String prompt) {
      this.stop = false;
      this.prompt = prompt;
    }
    
	  /**
	   * Instruct the thread to stop masking.
	   */
	  
    public void stopMasking() {
      this.stop = true;
    }
    
	  /**
	   * Repeatedly redraw the prompt to hide typed characters.
	   */
	  
	  public void run() {
      while (!stop) {
        System.out.print("\r" + prompt + "   \b\b\b");
        try {
          Thread.sleep(50);
        } catch(InterruptedException e) {
        }
      }
    }
    
  }

  /**
   * This method prompts the user for a password and returns it as a
   * char[].
   */
  
  private char[] getPassword(String prompt) throws IOException {
    CharArrayWriter c = new CharArrayWriter();
	  
    MaskingThread m = new MaskingThread(prompt);
    Thread mt = new Thread(m);
    mt.start();
	  
	  int echochar;
	  while (true) {
      echochar = System.in.read();
      // Actually this stopMasking is run a few milliseconds before
      // the password appears on screen.
      m.stopMasking();
      if (echochar == -1) { // end of stream
        break;
      }

      if (echochar == '\r') {
		    echochar = (char) System.in.read();
		    if (echochar == '\n') { // end of line
          break;
        } else {
           continue;
         }
      } else if (echochar == '\n') { // another platform's EOL
        break;
      } else {
        c.write(echochar);
		  }
    }
	  
    char[] ret = c.toCharArray();

    // in idea, this next part should also be done in a finally clause.
    c.reset();

    return ret;
  }

  static String getP() {
    return password;
  }

  static char[] readP(String p) {
    // Decode the scrambled password: undo the per-character offsets,
    // then copy it out in reverse order while clearing the work array.

    char[] cp = p.toCharArray();
	  char[] copy = new char[cp.length];
	  
	  for(int i = cp.length-1; i > 0; i--) {
      int gen = Character.getNumericValue(cp[i-1]);
		  cp[i] = (char) (cp[i] + (gen%2 == 0 ? -1 : 1));
    }
	  
	  cp[0] -= 1;
	  
	  int j = 0;
	  
	  for(int i = cp.length; i-- > 0; j++) {
      copy[j] = cp[i];
		  cp[i] = (char) 0;
    }
    
    return copy;
  }


  // various ways to query server for access
  public static char[] getAccess() {
    String v = System.getProperty("splus.ssl.access");
    if (v != null && v.equals("true")) {
      return getPasswordFromSessionFactory();
    } else {
      return readP(getP());
    } 
  } 
    
  public static String getCertfile() {
    return certfile;
  }
 
  public ServerSocket createServerSocket(int port) throws IOException {
    String v = System.getProperty("splus.client.mode");
    if (v != null) {
      return createClientSideServerSocket(port);
    } 

    if (serverSocketFactory==null) {
      char[] k1passwd = null;

      try {
        SSLContext c = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        KeyStore ks = KeyStore.getInstance("JKS");
      
        // find and check the certificate file; 
        String h = InetAddress.getLocalHost().getHostName();
        if (h == null || h.length() == 0) {
          System.out.println("Cannot determine hostname in createServerSocket");
          System.exit(1);         
        } 
        certfile = System.getProperty("splus.ssl.keystore");
        if (certfile == null || certfile.length() == 0) {
          certfile = System.getProperty("splus.shome") + "/adm/spkey." + h;
          // use multiple keystores for multiple servers on one host
          String p = System.getProperty("splus.server.rmiport");
          if (p != null && p.length() != 0) {
            try {
              // try decoding the number as a sanity check
              int tmp = Integer.decode(p).intValue();
              String alternateFile = certfile + "." + p;
              File afp = new File(alternateFile);
              if (afp.exists()) {
                if (afp.canRead()) {
                  certfile = alternateFile;
                } else {
                  System.out.println("Warning: read access to keystore, \"" +
                                     alternateFile + "\", is denied.  " +
                                     "Trying keystore \"" + certfile + "\".");
                } 
              } /* if afp.exists ... */
            } catch (Exception e) {
              // do nothing
            } 
          } 
        } 
        File certificate = new File(certfile);
        if (!certificate.exists()) {
          System.out.println("Cannot find keyfile, \"" + certfile + 
                             "\", in createServerSocket.");
          System.exit(1);
        }
        // confirm accessibility, exit if not readable.
        if (!certificate.canRead()) {
          System.out.println("Cannot read keyfile, \"" + certfile + 
                             "\", in createServerSocket.");
          System.exit(1);
        }

        // Will not prompt for key if password retrieved from SessionFactory
        v = System.getProperty("splus.ssl.access");
        if (v != null && v.equals("true")) {
          k1passwd = getPasswordFromSessionFactory();
        } else {
          try {
            k1passwd = getPassword("Enter password:");
            
            // copy the password into c in reverse order
            char[] rev = new char[k1passwd.length];
            int j = 0;
            
            for(int i = k1passwd.length; i-- > 0; j++) {
              rev[j] = k1passwd[i];
            }
            
            for (int i = 0; i < rev.length; i++) {
              int k = i == 0 ? 0 : Character.getNumericValue(rev[i-1]); 
              rev[i] = (char)(rev[i] + (i == 0 ? 1 : k % 2 == 0 ? 1 : -1));
            }
            
            password = new String(rev);
            
          } catch (Exception e) {
            System.out.println("Error while reading password:");
            e.printStackTrace();
            System.exit(1);
          }
        }

        try {
          FileInputStream kin = new FileInputStream(certfile);
          try {
            ks.load(kin, k1passwd);
          } finally {
            kin.close();
          }
          kmf.init(ks, k1passwd);
        } catch (Exception e) {
          // Eliminate clear text of password.
          for (int i=0; i < k1passwd.length; i++) {
            k1passwd[i] = '\0';
          }
          // now tell user about failure.
          System.err.println("SSL init failed.  Check your password.");
          e.printStackTrace();
          System.exit(1);
        }
        
        // Eliminate clear text of password.
        for (int i=0; i < k1passwd.length; i++) {
          k1passwd[i] = '\0';
        }

        c.init(kmf.getKeyManagers(),
               null,
               null);

        serverSocketFactory = c.getServerSocketFactory();

      } catch (Exception e) {
        System.err.println("SSL Factory init failed.");
        e.printStackTrace();
        System.exit(1);
      }
    }
 
    return serverSocketFactory.createServerSocket(port);
  }

  /** Get the keystore password from the session factory. */
  static char[] getPasswordFromSessionFactory() {
    SplusSessionFactory factory = null;
    String hostname = null;
    String port = System.getProperty("splus.server.rmiport");
    if (port == null || port.length()==0) {
      System.out.println("Bogus port when getting keystore");
      System.exit(1);
    } 
    try {
      hostname = InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      System.out.println("Failed host lookup in getPasswordFromSessionFactory");
      System.exit(1);
    } 
    String SessionFactoryURL = "rmi://" + hostname + ':' + port + "/SplusSessionServer";
    try {      
      factory = 
        (SplusSessionFactory) Naming.lookup(SessionFactoryURL);      
    } catch (Exception e) {
      System.out.println("Factory not found when getting keystore");
      System.exit(1);
    } 
    char access[] = null;    
    try {
      access = factory.getAccess();

    } catch (Exception e) {
      System.out.println("Access denied when getting keystore");
      System.exit(1);
    } 
    return access;
  } 

  /**
   Used on the client.
  */
  public ServerSocket createClientSideServerSocket(int port) throws IOException 
  {
    SSLServerSocketFactory ssf = null;
    
    if(m_session == null) {
      System.out.println("Session object not set in createClientSideServerSocket");
      System.exit(1);
    }

    try {      
      SSLContext c = null;
      KeyManagerFactory kmf = null;

      c = SSLContext.getInstance("TLS");
      kmf = KeyManagerFactory.getInstance("SunX509");
      KeyStore ks = KeyStore.getInstance("JKS");
      
      // get the certificate from the server
      File certfile = getCertfileFromSession();  

      char[] k2passwd = m_session.getCertAccess();

      // Following should be try {} catch {} finally
      try {
        FileInputStream kin = new FileInputStream(certfile.getCanonicalPath());
        try {
          ks.load(kin, k2passwd);
        } finally {
          kin.close();
        }
        kmf.init(ks, k2passwd);
      } catch (Exception e) {
          for (int i=0; i < k2passwd.length; i++) {
            k2passwd[i] = '\0';
          }
          certfile.delete();
          System.err.println("SSL init failed on client.  Check your password.");
          e.printStackTrace();
          System.exit(1);
      }

      for (int i=0; i < k2passwd.length; i++) {
        k2passwd[i] = '\0';
      }
      certfile.delete();

      c.init(kmf.getKeyManagers(),
             null, /* null for intermediate TrustManager */
             null); /* use default source of randomness   */

      ssf = c.getServerSocketFactory();

    } catch (Exception e) {
      System.err.println("Client-side SSL Factory init failed.");
      e.printStackTrace();
      System.exit(1);
    }
 
    return ssf.createServerSocket(port);
  }

  // Ask the server for the name of a file and then
  // retrieve the file
  File getCertfileFromSession() {
    File rv = null;
    FileInputStream in = null;
    File out = null;
    FileOutputStream fos = null;
    try {
      // call the method on the session object
      in = new RemoteFileInputStream(m_session.getCertFilename(), m_session);

      // dump the file bits onto the local disk
      String homedir = System.getProperty("user.home");
      if (homedir == null || homedir.length()==0) {
        System.out.println("Can't find user.home in getCertfileFromSession");
        System.exit(1);
      } 
      out = File.createTempFile(".spcert",null,new File(homedir));
      fos = new FileOutputStream(out);
      
      FileUtilities.transferBytes(in,fos);
      
      // close the streams
      in.close();
      fos.close();

      rv = out;

    } catch (Exception e) {
      try {
        if (in != null) in.close();
      } catch (IOException ioe) {
      }
      try {
        if (fos != null) fos.close();
      } catch (IOException ioe) {
      }
      if (out != null) out.delete();
      System.out.println("Failure aquiring cert file from server");
      e.printStackTrace();
      System.exit(1);
    }

    return rv;
  }

}
