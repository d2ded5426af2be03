package com.dorvilix.gdevice;

import com.dorvilix.splus.SplusSSLClientSocketFactory;
import com.dorvilix.splus.SplusSSLServerSocketFactory;
import com.dorvilix.splus.SplusSession;

import java.awt.Dimension;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class is our implementation of the graphic device.
 */

public class SGraphicsDeviceImplementation implements SGraphicsDevice{

//constructor
/** Constructs a SGraphicsDeviceImplementation.
*/
public SGraphicsDeviceImplementation(SCanvas canvas)  throws RemoteException{
	// This exports the object on an anonymous port with the default RMI sockets.
	this(canvas, true);
}


public SGraphicsDeviceImplementation(SCanvas canvas, SplusSession session)  throws RemoteException{
	// Port 0 lets RMI pick an anonymous port. Calls arrive over the SSL socket factories tied to
	// the session.
	UnicastRemoteObject.exportObject(this, 0, new SplusSSLClientSocketFactory(), new SplusSSLServerSocketFactory(session));
	addCanvas(canvas);
}

/**
 * Without export, a device for a canvas in this process (SGraphicsLocalDeviceImplementation).
 */
SGraphicsDeviceImplementation(SCanvas canvas, boolean export)  throws RemoteException{
	if (export){
		UnicastRemoteObject.exportObject(this, 0);
	}
	addCanvas(canvas);
}

/**
  * Erase the device. Method corresponds to SDevice Clear.
  */
public void Clear() throws RemoteException{
   // Any nonzero value counts as true, for example 2.0 gives true.
   boolean newTop = (getAttribute("NewTopLevelExpression", 0.0f) != 0.0f);
   sendGraphCommand(new SGraphClear(newTop));
}

/**
  * Set the background color from the attributes BgColorR, BgColorG, BgColorB and BgColorA.
  */
public void SetBackgroundColor() throws RemoteException{
   SGraphClear clearCmd = new SGraphClear(false, true);
   setCommonProperties(clearCmd);
   sendGraphCommand(clearCmd);
}

/**
  * End this graphics device. Wraps the current canvas and
  * completely decouples it from the graphics device.
  * Equivalent to SDevice Wrap.
  */
public void Wrap() throws RemoteException{
   if (m_canvas != null){
      // The canvas is wrapped before removeCanvas, because removeCanvas clears m_canvas and
      // detaches it from this device.
      m_canvas.wrap();
      removeCanvas(m_canvas);
   }
}

/**
  * Reads pen values from the current canvas, or returns null if there is none.
  */
public float[][] ReadPen(int maxPoints) throws RemoteException{
   float[][] values = null;
   if (m_canvas != null){
      // The clear command carries the current color and the clip, plot and user rectangles for the
      // canvas. Its newTop flag is always false here.
      SGraphClear clearCmd = new SGraphClear(false);
      setCommonProperties(clearCmd);
      values = m_canvas.readPen(maxPoints, clearCmd);
   }
   return(values);
}

/**
  * Draw lines. This is the corresponding SPlus/SPDF function.
  */
public void Lines(float[] x, float[] y) throws RemoteException{
    // Width and dash type are truncated by the int cast, so a LineWidth of 2.7 becomes 2.
    SGraphLines linesCommand = new SGraphLines(x, y,
	 (int)getAttribute("LineWidth", 1.0f), (int)getAttribute("LineDashType", 1.0f));
    //set common properties
	setCommonProperties(linesCommand);
    sendGraphCommand(linesCommand);
}

/**
  * Draw segments. This is the corresponding SPlus/SPDF function.
  */
public void Segments(float[] x1, float[] y1, float[] x2, float[] y2) throws RemoteException{
    SGraphSegments segCommand = new SGraphSegments(x1, y1, x2, y2,
	 (int)getAttribute("LineWidth", 1.0f), (int)getAttribute("LineDashType", 1.0f));
    //set common properties
	setCommonProperties(segCommand);
    sendGraphCommand(segCommand);
}

/**
  * Draw a Polygon. This is the corresponding SPlus/SPDF function.
  */
public void Polygon(float[] x, float[] y) throws RemoteException{
    SGraphPolygon polyCommand = new SGraphPolygon(x, y);
    //set common properties
	setCommonProperties(polyCommand);
    sendGraphCommand(polyCommand);
}

/**
  * Draw points. This is the corresponding SPlus/SPDF function.
  */
public void  Points(float[] x, float[] y) throws RemoteException{
    // The float is truncated to an int and then used as a char code. For example, 65.0 becomes
    // 'A'.
    SGraphPoints pointsCommand = new SGraphPoints(x, y,
	 (char)(int)getAttribute("PlotCharacter", 1.0f), getAttribute("FontSize", 1.0f),
     getAttribute("SymbolSize", 1.0f), getAttribute("FontNumber", 1.0f));
    //set common properties
	setCommonProperties(pointsCommand);
    sendGraphCommand(pointsCommand);
}

/**
  * Draw Text. This is the corresponding SPlus/SPDF function.
  */
public void Text(float x, float y, String strText, float alignment) throws RemoteException{
	float degreesRotation = getAttribute("StringRotation", 0.0f);
	float fontSize = getAttribute("FontSize", 1.0f);
	float fontNumber = getAttribute("FontNumber", 1.0f);
	SGraphText textCommand = new SGraphText(strText, x, y, degreesRotation,
			alignment, fontSize, fontNumber);
        //set common properties
	setCommonProperties(textCommand);
	sendGraphCommand(textCommand);
}

/**
  * Render float image. This is the corresponding SPlus/SPDF function.
  */
public void FloatImage(float[] x, float[] y, float[] z, float zMin, float zMax, float zMissing) throws RemoteException{
    SGraphImage imageCommand = new SGraphImage(x, y, z, zMin, zMax, zMissing);
        //set common properties
	setCommonProperties(imageCommand);
	sendGraphCommand(imageCommand);
}

/**
  * Render float image with its own color table. This is the corresponding SPlus/SPDF function.
  */
public void FloatImageRGBA(float[] x, float[] y, float[] z, float zMin, float zMax, float zMissing,
		byte[] r, byte[] g, byte[] b, byte[] a) throws RemoteException{
    SGraphImage imageCommand = new SGraphImage(x, y, z, zMin, zMax, zMissing, r, g, b, a);
	setCommonProperties(imageCommand);
	sendGraphCommand(imageCommand);
}

public void Hook(int mode, float[] x, float[] y) throws RemoteException{
   //not implemented
}

/**
  * Identify. This is the corresponding SPlus/SPDF function.
  */
public void Identify(String[] labels, String[] actions, float[] x1,
			float[] y1, float[] x2, float[] y2, boolean isPolygons, boolean isOneRegion)
			throws RemoteException{
	SGraphIdentify idCommand = new SGraphIdentify(x1, y1, x2, y2,
			labels, actions, isPolygons, isOneRegion);
    //set common properties
	setCommonProperties(idCommand);
	sendGraphCommand(idCommand);
}

/**
  * Send a vector of commands to be executed. Multiple
  * commands can be sent in one RMI call.
  */
public void sendCommandVector(Vector commandVector) throws RemoteException{
   // With no current canvas the whole vector is silently dropped.
   if (m_canvas != null){
	   Vector commands = new Vector(commandVector.size());
	   for (int i = 0; i < commandVector.size(); i++){
		   Object command = commandVector.elementAt(i);
		   // A background clear from SetBackgroundColor sets the canvas background; it is not drawn.
		   if (command instanceof SGraphClear){
			   if (!commands.isEmpty()){
				   m_canvas.add(commands);
				   commands = new Vector(commandVector.size());
			   }
			   m_canvas.add((SGraphCommand)command);
		   } else {
			   commands.addElement(command);
		   }
	   }
	   m_canvas.add(commands);
   }
}

//set the title/tag of the displayed page to the title/tag specified
/**
  * Set the title of the device.
  */
public void setPageTitle(String title) throws RemoteException{
   if (m_canvas != null){
	   m_canvas.setTitle(title);
   }
}

/**
  * Set the page selection tag of the device.
  */
public void setPageTag(String tag) throws RemoteException{
   if (m_canvas != null){
      m_canvas.setTag(tag);
   }
}

/**
  * Returns the title of the device.
  */
public String getPageTitle() throws RemoteException{
    // Returns an empty string, not null, when there is no canvas.
    return((m_canvas != null) ? m_canvas.getTitle():"");
}

/**
  * Returns the page selection tag of the device.
  */
public String getPageTag() throws RemoteException{
    return((m_canvas != null) ? m_canvas.getTag():"");
}

/**
  * Get array of currently selected tags.
  */
public String[] getSelectedTagArray() throws RemoteException{
   // Returns an empty array, not null, when there is no canvas.
   return((m_canvas != null) ? m_canvas.getSelectedTagArray():new String[0]);
}

/**
  * Set the selected tags.
  */
public void setSelectedTagArray(String[] tagA) throws RemoteException{
   if (m_canvas != null){
      m_canvas.setSelectedTagArray(tagA);
   }
}

/**
  * Get S device number
  */
public int getDeviceNumber()throws RemoteException{
	return m_deviceNumber;
}

/**
  * Set S device number. For later reference.
  */
public void setDeviceNumber(int devNum) throws RemoteException{
	m_deviceNumber = devNum;
}

/**
  * Set attributes
  */
public void setAttributes(HashMap attrbMap)throws RemoteException{
   // The map replaces the previous attributes entirely. Names it lacks fall back to each caller's
   // default.
   m_mapAttributes = attrbMap;
}

/**
  * Get the current canvas, or null if there is none.
  */
public SCanvas getCanvas()throws RemoteException{
   return m_canvas;
}

/**
  * Makes the given canvas the current one and attaches it to this device.
  */
public void addCanvas(SCanvas canvas)throws RemoteException{
	// The current canvas is replaced even when the argument is null. A previous canvas stays in
	// m_canvasList and stays attached to this device.
	m_canvas = canvas;
   if (m_canvas != null){
      // Adding the same canvas twice puts it in the list twice. removeElement drops only the first
      // occurrence.
      m_canvasList.addElement(m_canvas);
      m_canvas.setGraphicsDevice(this);
      // A newly added canvas picks up the scheme and size already set, so the order of set and add
      // calls doesn't matter.
      m_canvas.setColorScheme(m_colorScheme);
      m_canvas.setUserSize(m_userSize);
   }
}

/**
  * Remove the canvas and detach it from this device.
  */
public void removeCanvas(SCanvas canvas)throws RemoteException{
	// Removing a canvas that is not the current one leaves m_canvas unchanged.
	if (m_canvas == canvas){
		m_canvas = null;
	}
   if (canvas != null){
      canvas.setGraphicsDevice(null);
      m_canvasList.removeElement(canvas);
   }
}

/**
  * Set the associated color scheme.
  */
public void setColorScheme(ColorScheme colorScheme)throws RemoteException{
	 // The new scheme is pushed to every attached canvas, not only the current one.
	 m_colorScheme = colorScheme;
    //update the color scheme of the associated canvases (if any)
    for (int iCanvas = 0; iCanvas < m_canvasList.size(); iCanvas++){
		  ((SCanvas)m_canvasList.elementAt(iCanvas)).setColorScheme(m_colorScheme);
    }
}

/**
  * Get the associated color scheme.
  */
public ColorScheme getColorScheme()throws RemoteException{
	return m_colorScheme;
}

/**
  * Set the associated color scheme. Equivalent to other setColorScheme
  * but for passing arrays rather than object parameters.
  */
public void setColorScheme(String strName, int[] colorInts)throws RemoteException{
    setColorScheme(new ColorScheme(strName, colorInts));
}

/**
  * Gets the associated color scheme ints, or null if there is no color scheme.
  */
public int[] getColorSchemeInts()throws RemoteException{
	return (m_colorScheme == null) ? null : m_colorScheme.getInts();
}

/**
  * Gets the associated color scheme name, or an empty string if there is no color scheme.
  */
public String getColorSchemeName()throws RemoteException{
	return (m_colorScheme == null) ? "":m_colorScheme.getName();
}

/**
  * Sets the associated user size. The default is width 1024 and height 768.
  */
public void setUserSize(Dimension userSize)throws RemoteException{
   m_userSize = userSize;
    //update the user size of the associated canvases (if any)
    for (int iCanvas = 0; iCanvas < m_canvasList.size(); iCanvas++){
		  ((SCanvas)m_canvasList.elementAt(iCanvas)).setUserSize(m_userSize);
    }
}

/**
  * Gets the associated user size.
  */
public Dimension getUserSize()throws RemoteException{
	return m_userSize;
}

/**
  * Get the number of canvases (pages) of this device.
  */
public int getNumberPages() throws RemoteException{
	return m_canvasList.size();
}

/**
  * Get the property action of a page, one-based; "" if there is no such page or action.
  */
public String getPagePropertyAction(int pageNumber) throws RemoteException{
	if (pageNumber < 1 || pageNumber > m_canvasList.size()){
		return "";
	}
	String action = ((SCanvas)m_canvasList.elementAt(pageNumber-1)).getPropertyAction();
	return (action == null) ? "":action;
}

/**
  * Set the property action of a page, one-based. Pages that do not exist are ignored.
  */
public void setPagePropertyAction(int pageNumber, String action) throws RemoteException{
	if (pageNumber >= 1 && pageNumber <= m_canvasList.size()){
		((SCanvas)m_canvasList.elementAt(pageNumber-1)).setPropertyAction(action);
	}
}

//protected/private methods

//miscel methods
/**
  * Sends the given command to the current canvas if there is one.
  */
private void sendGraphCommand(SGraphCommand command){
	// Commands are silently dropped when no canvas is attached.
	if (m_canvas != null){
		m_canvas.add(command);
	}
}

/**
  * Sets the properties on the given command that must
  * always be set in the same way.
  */
private void setCommonProperties(SGraphCommand command){
    // Color, the user RGBA color, the background color of a clear, and the clip, plot and user
	// bounds, as the receiver sets them on commands it sends in a vector.
	command.setCommonProperties(m_mapAttributes);
}

/**
  * Gets the attribute with the specified name. If
  * the attribute is not found, the default specified
  * by the caller is returned.
  */
private float getAttribute(String name, float defaultValue){
   // Keys are looked up in lower case, so the map passed to setAttributes must hold lower-case
   // keys, and each value must be a Float or the cast fails. A null map here throws
   // NullPointerException.
   Object value = m_mapAttributes.get(name.toLowerCase());
   return (value == null) ? defaultValue:((Float)value).floatValue();
}

//private data members
private int m_deviceNumber = 0;
private SCanvas m_canvas = null;
/**
 * Holds every attached canvas, including ones that are no longer current, so scheme and size
 * changes reach them all.
 */
private java.util.Vector m_canvasList = new java.util.Vector();
private ColorScheme m_colorScheme = null;
/**
 * The default user size is 1024 by 768 until setUserSize is called.
 */
private Dimension m_userSize = new Dimension(1024, 768);
private HashMap m_mapAttributes = new HashMap();
};
