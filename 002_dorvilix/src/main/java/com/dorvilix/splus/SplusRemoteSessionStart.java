package com.dorvilix.splus;

import java.net.InetAddress;
import java.rmi.Naming;

/**
Class used to start a remote session.
*/
public class SplusRemoteSessionStart {

  /**
  Startup a remote session.
  @param args command-line arguments passed to the session
  */  
  public static void main(String[] args) {
    try {
      SplusSessionImpl obj;
      String ssl = System.getProperty("splus.use.ssl");
      if (ssl != null && ssl.equals("true")) {
        obj = new SplusSessionImpl(args,true);
      } else {
        obj = new SplusSessionImpl(args);
      }
      Naming.rebind("rmi://" + 
                    InetAddress.getLocalHost().getHostName() + 
                    ":" +
                    System.getProperty("splus.server.rmiport") + 
                    "/" + System.getProperty("splus.session.id"), obj);
      System.out.println("Remote session started");

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
