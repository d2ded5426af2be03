package com.dorvilix.splus;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 Default implementation of SplusOutputHandler.
*/

public class SplusOutputHandlerImpl extends UnicastRemoteObject
  implements SplusOutputHandler {

 
  /**
  Constructor
  @exception RemoteException RMI Exception
  */
  public SplusOutputHandlerImpl() throws RemoteException {
  } 

  /**
  Constructor
  @param session SplusSession object
  @exception RemoteException RMI Exception
  */ 
  public SplusOutputHandlerImpl(SplusSession session) throws RemoteException {
    // Use SSL socket factories.

    super(0,new SplusSSLClientSocketFactory(),
          new SplusSSLServerSocketFactory(session));
  }

  /**
   Write the specified string.
   @param s The output message
   @param clientOnly If true then signifies an internal client message.
  */
  synchronized public void write(String s, boolean clientOnly)
  {
    SplusSystem.getEngineQueryHandler().writeEngineOutput(s,clientOnly);
  }
  
}
