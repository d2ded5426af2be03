package com.dorvilix.gdevice;

import java.awt.Dimension;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

/** Methods for drawing graphics primitives onto an SCanvas
  * @see SCanvas
  */
public interface SGraphicsDevice extends Remote {

  /** Clear this SCanvas.  This should clear ANY existing
    Wrap, Lines, Points, or Text objects.  This has NO effect
    on Identify commands.
    */
  public void Clear() throws RemoteException;

  /** Clears the SCanvas and sets the background color.
    */
  public void SetBackgroundColor() throws RemoteException;

  /**
   * Per the Clear contract above, Clear removes any existing Wrap along with Lines, Points and
   * Text, while Identify settings survive. Like every method here it is a remote call and may
   * throw RemoteException.
   */
  public void Wrap() throws RemoteException;

  /**
    Read back points picked with the pen on the current canvas.
    @param maxPoints the most points to read
    @return the x and y USER coordinates, or null if none were read.
  */
  public float[][] ReadPen(int maxPoints) throws RemoteException;

  /** Draw a line onto the SCanvas using the current pen settings.
    Makes use of the current USER coordinate system, which ranges from 0.0 to
    1.0 on both the X and Y axes, with the origin at the lower left corner.
    @param x an array of X USER coordinates from 0.0 to 1.0
    @param y an array of Y USER coordinates from 0.0 to 1.0
    */
  public void Lines(float[] x, float[] y) throws RemoteException;

  /** Draw a series of line segments onto the SCanvas using the
    current pen settings.
    This handles breaks in lines (segments)
    (e.g. for contour lines or regions that are not part of the same polygon.
    Makes use of the current USER coordinate system, which ranges from 0.0 to
    1.0 on both the X and Y axes, with the origin at the lower left corner.
    @param x0 an array of X USER coordinates from 0.0 to 1.0
    @param y0 an array of Y USER coordinates from 0.0 to 1.0
    @param x1 an array of X USER coordinates from 0.0 to 1.0
    @param y1 an array of Y USER coordinates from 0.0 to 1.0
    */
  public void Segments(float[] x0, float[] y0, float[] x1, float[] y1) 
    throws RemoteException;

  /** Draw an ORIENTED polygon on the SCanvas using the current pen settings.
        The fill color of the polygon will control whether the polygon is drawn
        to the screen. If no fill color is in use, nothing will be drawn for the
        polygon.
    Makes use of the current USER coordinate system, which ranges from 0.0 to
    1.0 on both the X and Y axes, with the origin at the lower left corner.
    @param x an array of X USER coordinates from 0.0 to 1.0
    @param y an array of Y USER coordinates from 0.0 to 1.0
    */
  public void Polygon(float[] x, float[] y) throws RemoteException;

  /** Draw points for each XY pair onto the SCanvas using the
    current pen settings.
    Makes use of the current USER coordinate system, which ranges from 0.0 to
    1.0 on both the X and Y axes, with the origin at the lower left corner.
    @param x an array of X USER coordinates from 0.0 to 1.0
    @param y an array of Y USER coordinates from 0.0 to 1.0
    */
  public void Points(float[] x, float[] y) throws RemoteException;

  /** Draw text onto the SCanvas using the
    current pen settings.
    Makes use of the current USER coordinate system, which ranges from 0.0 to
    1.0 on both the X and Y axes, with the origin at the lower left corner.
    @param x the X USER coordinate at which to place the text, from 0.0 to 1.0
    @param y the Y USER coordinate at which to place the text, from 0.0 to 1.0
    @param text the text to be drawn on the canvas.
    @param justification horizontal justification of the text, as a fraction of its width
    */
  public void Text(
    float x, 
    float y, 
    String text, 
    float justification) 
    throws RemoteException;

 /** Draw a floating-point color image on the screen.
    Note that the color of an image cannot be controlled by the pen settings.
    Instead, <b>SGraphicsDevice</b> supplies individual pixel colors.

    @param x an array of X USER coordinates from 0.0 to 1.0
      at which source data are centered
    @param y an array of Y USER coordinates from 0.0 to 1.0
      at which source data are centered
    @param img the image values
    @param clip_lo lower clipping value
    @param clip_hi upper clipping value
    @param missing_color colorcode used for missing values
    */
  public void FloatImage(
    float[] x,
    float[] y,
    float[] img, 
    float clip_lo,     
    float clip_hi, 
    float missing_color
    )
    throws RemoteException;

  /**
   * Draw a floating-point image using explicit color maps.
   *
   * @param x at which source data are centered
   * @param y at which source data are centered
   * @param img the image values
   * @param clip_lo lower clipping value
   * @param clip_hi upper clipping value
   * @param missing_color colorcode used for missing values
   * @param r data for red color map
   * @param g data for green color map
   * @param b data for blue color map
   * @param a data for alpha channel
   * @exception java.rmi.RemoteException on failure in 
   * making a remote method call
   */
  public void FloatImageRGBA(
    float x[], 
    float y[], 
    float img[],
    float clip_lo,
    float clip_hi,
    float missing_color,
    byte r[],
    byte g[],
    byte b[],
    byte a[])
  throws RemoteException;


  /**
   * A <b>hook</b> indicates the current mouse position with two
   * lines: one vertical and one horizontal.
   *
   * @param n number of points
   * @param x an array of X USER coordinates from 0.0 to 1.0
   * @param y an array of Y USER coordinates from 0.0 to 1.0
   * @exception java.rmi.RemoteException on failure in 
   * making a remote method call
   */
  public void Hook( int n, float x[], float y[] )
  throws RemoteException;

  /** Allows setting/changing of Identify parameters.  Corresponding
    elements of name, tag, x, y, halfwidth, and halfheight describe
    one identifiable object.

    @param name name of events.
    @param tag tags of the objects
    @param x an array of relative WINDOW X coordinates from 0.0 - 1.0
    @param y an array of relative WINDOW Y coordinates from 0.0 - 1.0
    @param halfwidth half widths of the objects
    @param halfheight half heights of the objects
    @param highlight if true, highlight identifiable objects as the mouse passes over them.
    @param click_to_select if true, allow mouse selections by clicking.
    */
  public void Identify(
    String[] name,
    String[] tag,
    float[] x, 
    float[] y, 
    float[] halfwidth, 
    float[] halfheight, 
    boolean highlight,
    boolean click_to_select) 
    throws RemoteException;

  /**
    Set the Page title to something more descriptive.
    This graphics page title is shown to the user in the
    page navigator section of the 
    SCanvas. 
    Use the SCanvas.addGraphicsDevice()
    method to add this SGraphicsDevice to an SCanvas.
    @param pageTitle string
    */
  public void setPageTitle(String pageTitle) 
    throws RemoteException;

  /**
    Set the Page tag to identify this page.
    This page tag is a short string used to identify this
    page, and to show this page in the feedback string
    sent to the client after a mouse click on this page.
    @param pageTag string
    */
  public void setPageTag(String pageTag) 
    throws RemoteException;

  /**
    Get the Page title for an instance of SGraphicsDevice
    @return page title string
    */
  public String getPageTitle() 
    throws RemoteException;

  /**
    Get the Page tag for an instance of SGraphicsDevice
    This page tag is a short string used to identify this
    page in the feedback string
    sent after a mouse click on this page.
    @return page tag string
    */
  public String getPageTag() 
    throws RemoteException;

  /**
    Get the tags for any selected objects.
    @return a String[] array of object tags
    */
  public String[] getSelectedTagArray() 
    throws RemoteException;

  /**
    Set the tags for an object to be selected.
    @param tagArray  A String array of object tags.
    */
  public void setSelectedTagArray(String tagArray[]) 
    throws RemoteException;

  /**
    Set the Java graphics and plot device attibute modes 
    of operation for this Java graphics device.
    @param attribMap map of attributes
    */
  public void setAttributes(HashMap attribMap) 
    throws RemoteException;

  /**
    Gets the Java Graphics device number for an instance
    of SGraphicsDevice.
    @return an integer device number  
    */
  public int getDeviceNumber() 
    throws RemoteException;

  /**
    Sets the Java Graphics device number for an instance
    of SGraphicsDevice.
    @param deviceNumber the device number
    */
  public void setDeviceNumber(int deviceNumber) 
    throws RemoteException;

  /**
    Get an instance of SCanvas from an SGraphicsDevice
    that is currently being used by one or more graphics pages.
    @return SCanvas object
    */
  public SCanvas getCanvas() 
    throws RemoteException;

  /**
    Add an instance of SCanvas to an SGraphicsDevice
    that is being used by one or more graphics pages.
    This method allows multiple pages to share a single
    SCanvas instance.
    @param canvas the SCanvas
    */
  public void addCanvas(SCanvas canvas) 
    throws RemoteException;

  /**
    Remove an instance of SCanvas from an SGraphicsDevice
    that is being used by one or more graphics pages.
    @param canvas the SCanvas
    */
  public void removeCanvas(SCanvas canvas) 
    throws RemoteException;

  /**
    Set a new color scheme on a page.
    These colors correspond to the colors used for
    lines, points, fills, and symbols.
    @param colorScheme (ColorScheme class)
    */
  public void setColorScheme(ColorScheme colorScheme)
    throws RemoteException;

  /**
    Get the color scheme of a page.
    @return colorScheme (ColorScheme class)
    */
  public ColorScheme getColorScheme()
    throws RemoteException;

  /**
    This method sets the color scheme name and the integer
    array together.
    @param name
    @param colorInts integer array of RGB color codes.
    */
  public void setColorScheme(String name, int[] colorInts)
    throws RemoteException;

  /**
    Get the color scheme of a page.
    @return colorScheme as an integer array of RGB color codes
    */
  public int[] getColorSchemeInts()
    throws RemoteException;

  /**
    Get the color scheme name of a page.
    @return colorSchemeName
    */
  public String getColorSchemeName()
    throws RemoteException;

  /**
    This sets the proposed width and height of a
    Java graphics device.
    @param size is a Java Dimension object with the width
    and the height.
    */
  public void setUserSize(Dimension size)
    throws RemoteException;

  /**
    This gets the user size of a
    Java graphics device.
    @return size is a Java Dimension object with the width
    and the height.
    */
  public Dimension getUserSize()
    throws RemoteException;

  /**
    Send a vector of SGraphCommand objects to the Java graphics engine.
    This vector of SGraphCommand objects form an
    executable graphics "stream" for SCanvas.
    @param commandVector vector of commands
    */
  public void sendCommandVector(Vector commandVector) 
    throws RemoteException;

  /**
    Get the number of pages in a graphics device.
    @return number of pages
    */
  public int getNumberPages()
    throws RemoteException;

  /** Get a property action for an SGraphicsPage.
    @param pageNumber one-based page position number.
    @return click action string.
  */
  public String getPagePropertyAction(int pageNumber) 
    throws RemoteException;

  /** Set the Property action for a specified page number.
    @param pageNumber one-based page position number.
    @param action click action "javascript:getPixelX('plot2')".
  */
  public void setPagePropertyAction(int pageNumber, String action) 
    throws RemoteException;

}
