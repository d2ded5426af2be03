package com.dorvilix.gdevice;

import java.rmi.RemoteException;

/**
 * The graphics device factory for an engine in this process: the same factory as
 * SGraphicsDeviceFactoryImplementation, but neither it nor its devices are exported through RMI.
 */
public class SGraphicsLocalDeviceFactoryImplementation extends SGraphicsDeviceFactoryImplementation {

  public SGraphicsLocalDeviceFactoryImplementation() throws RemoteException {
    super(false);
  }

  SGraphicsDevice createDevice(SCanvas canvas) throws RemoteException {
    return new SGraphicsLocalDeviceImplementation(canvas);
  }
}
