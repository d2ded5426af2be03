package com.dorvilix.gdevice;

import java.rmi.RemoteException;

/**
 * The graphics device for an engine in this process and for file devices: the same device as
 * SGraphicsDeviceImplementation, but not exported through RMI.
 */
public class SGraphicsLocalDeviceImplementation extends SGraphicsDeviceImplementation {

public SGraphicsLocalDeviceImplementation(SCanvas canvas) throws RemoteException{
	super(canvas, false);
}
}
