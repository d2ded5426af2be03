/*
 * Supplies SSL client sockets for RMI. The default SSLSocketFactory is fetched on first use and
 * kept in a static field shared by all instances.
 */
package com.dorvilix.splus;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SplusSSLClientSocketFactory 
  implements RMIClientSocketFactory, Serializable 
{

  static SSLSocketFactory factory = null;

  public Socket createSocket(String host,
                             int port) throws IOException {
    SSLSocket socket = null;
    // If fetching the default factory fails, the process exits with status 1.
    if (factory==null) {
      try {
        factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      } catch (Exception e) {
        System.out.println("Failed to get SSLSocketFactory Instance for client!");
        e.printStackTrace();
        System.exit(1);
      }
    }
    socket = (SSLSocket) factory.createSocket(host,port);
    return socket;
  }
                             
}
