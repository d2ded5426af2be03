package com.dorvilix.gdevice;

import com.dorvilix.splus.SplusSSLClientSocketFactory;
import com.dorvilix.splus.SplusSSLServerSocketFactory;
import com.dorvilix.splus.SplusSession;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.graph.GraphColorsDialog;

import java.awt.Dimension;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/** An implementation of SGraphicsDeviceFactory which allows 
externally run clients to create and control an SGraphicsDevice object.
@see SGraphicsDeviceFactory
*/
public class SGraphicsDeviceFactoryImplementation
  implements SGraphicsDeviceFactory {

  /**
   * Only the session constructor sets this, and devices are then exported over SSL too. It stays
   * null otherwise.
   */
  SplusSession m_session = null;

  /** Create a default factory.
   * @exception java.rmi.RemoteException on failure in 
   * making a remote method call
   */
  public SGraphicsDeviceFactoryImplementation() 
    throws java.rmi.RemoteException {
    // Exports on an anonymous port with RMI's default sockets.
    this(true);
  }

  /** Create a factory, exported or, for SGraphicsLocalDeviceFactoryImplementation, not.
   */
  SGraphicsDeviceFactoryImplementation(boolean export)
    throws java.rmi.RemoteException {
    if (export) {
      UnicastRemoteObject.exportObject(this, 0);
    }
  }

  /** Create a factory exported over SSL sockets for the given session.
   * @param session the SplusSession
   * @exception java.rmi.RemoteException on failure in 
   * making a remote method call
   */
  public SGraphicsDeviceFactoryImplementation(SplusSession session) 
    throws java.rmi.RemoteException {
    // Port 0 lets RMI pick a free port. Calls use the SSL socket factories, and the server side is
    // built from the session.
    UnicastRemoteObject.exportObject(this, 0
      ,new SplusSSLClientSocketFactory(),
      new SplusSSLServerSocketFactory(session)
    );
    m_session = session;
  }

  /** Create a new SGraphicsDevice.
    @param size the size(Dimension) to output.
    @return an SGraphicsDevice instance.
    @see SGraphicsDevice
    */
  public SGraphicsDevice
    createGraphicsDevice(Dimension size) 
    throws RemoteException {
    // The one-argument form always shows the canvas.
    return createGraphicsDevice(size, true);
  }

  /** Create a new SGraphicsDevice.
    @param size the size(Dimension) to output.
    @param showCanvas whether to pop up the window.
    @return an SGraphicsDevice instance.
    @see SGraphicsDevice
    */
  public SGraphicsDevice
    createGraphicsDevice(Dimension size, boolean showCanvas) 
    throws RemoteException {
    SGraphicsDevice device = null;
    // If SCanvas or device construction throws, null is returned. If setUserSize or showNewCanvas
    // throws, the device is still returned. Either way the exception is only printed.
    try {
      SCanvas canvas = new SCanvas();
      device = createDevice(canvas);
      device.setUserSize(size);
      if (showCanvas) {
        SplusSystem.getCanvasHandler().showNewCanvas(canvas);
      }
    } catch(Exception iCanFail) {
      System.out.println(iCanFail);
    }
    return device;
  }

  /** Makes the device for a new canvas: one exported through RMI, over SSL sockets when the
    factory has a session.
    */
  SGraphicsDevice createDevice(SCanvas canvas) throws RemoteException {
    return m_session == null ? new SGraphicsDeviceImplementation(canvas)
      : new SGraphicsDeviceImplementation(canvas, m_session);
  }

  /** Sets the set of standard Color Schemes.
    @param standardColorSchemes Vector containing the
    color scheme information.
    */
  public void setStandardColorSchemes(Vector standardColorSchemes)
    throws RemoteException {
    // Static field, so every factory in this JVM shares the same schemes.
    GraphColorsDialog.m_standardColorSchemes = standardColorSchemes;
  }

  /** Returns the set of standard Color Schemes.
    @return Vector containing the
    color scheme information.
    */
  public Vector getStandardColorSchemes()
    throws RemoteException {
    // A local caller gets the shared Vector itself. A remote caller gets a serialized copy.
    return GraphColorsDialog.m_standardColorSchemes;
  }

  /** Sets the set of standard Color Scheme names.
    @param standardColorSchemeIndexNames Vector identifying the
    color scheme types
    */
  public void setStandardColorSchemeIndexNames(Vector standardColorSchemeIndexNames)
    throws RemoteException {
    GraphColorsDialog.m_standardColorSchemeIndexNames = 
      standardColorSchemeIndexNames;
  }

  /** Returns the set of standard Color Scheme names.
    @return Vector identifying the
    color scheme types
    */
  public Vector getStandardColorSchemeIndexNames()
    throws RemoteException {
    return GraphColorsDialog.m_standardColorSchemeIndexNames;
  }
}
