package com.dorvilix.splus;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 An interface used for redirecting output from the server to the client.
*/

public interface SplusOutputHandler extends Remote {

  /**
   Write the specified string.
   @param s The output message
   @param clientOnly If true then signifies an internal client message.
  */
  void write (String s, boolean clientOnly) throws RemoteException;

}
