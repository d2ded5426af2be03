package com.dorvilix.gdevice;

import java.awt.Dimension;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/** A "factory" allowing creation of usable SGraphicsDevices.
  @see SGraphicsDevice
  */
public interface SGraphicsDeviceFactory extends Remote {

  /** Create a new SGraphicsDevice.
    @param size the size of this window
    @return a usable SGraphicsDevice.
    */
    public SGraphicsDevice
      createGraphicsDevice(Dimension size) 
      throws RemoteException;

  /** Create a new SGraphicsDevice.
    @param size of this window.
    @param showCanvas whether to bring up a new SCanvas window
    @return a usable SGraphicsDevice.
    */
    public SGraphicsDevice
      createGraphicsDevice(Dimension size, boolean showCanvas) 
      throws RemoteException;

  /** Sets a Vector containing the 
    standard set of color schemes.
    */
  public void setStandardColorSchemes(Vector standardColorSchemes)
    throws RemoteException;

  /** Returns a Vector containing the 
    standard set of color schemes.
    */
  public Vector getStandardColorSchemes()
    throws RemoteException;

  /** Sets a Vector holding color scheme group index
    names.
    */
  public void setStandardColorSchemeIndexNames(Vector standardColorSchemeIndexNames)
    throws RemoteException;

  /** Returns a Vector holding color scheme group index
    names.
    */
  public Vector getStandardColorSchemeIndexNames()
    throws RemoteException;
}
