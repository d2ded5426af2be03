/*
 * Receives drawing calls for one numbered graphics device and routes them to one of three places:
 * a device from a factory, an in-memory canvas saved as image files, or a command vector sent to
 * the device in batches. The constructor parses "name=value" settings lines, registers the
 * receiver in a static table by device number and picks the mode. File export is used when "file"
 * is set, and batching when the "splus.session.id" system property exists and no file is set.
 * Static methods find receivers by device number and keep a table of standard color schemes for
 * device numbers of zero or below. One shared low-priority thread flushes a receiver's batch once
 * it stops growing, and Wrap closes the device and drops it from the table.
 */
package com.dorvilix.gdevice;

import com.dorvilix.splus.ClientObjectFactory;
import com.dorvilix.splus.SplusSessionImpl;
import com.dorvilix.splus.graph.ExportGraphCommand;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SGraphicsDeviceReceiver {
    private int m_deviceNumber = 0;
    private Properties m_properties = new Properties();
    private boolean m_saveToFile = false;
    private boolean m_saveMultiplePages = false;
    private int m_multiplePageCount = 0;
    private boolean m_multiCanvas = false;
    private SCanvas m_canvas = null;
    private Vector m_canvasVector = null;
    private SGraphicsDevice m_graphicsDevice = null;
    /**
     * Cached lazily by getSGraphicsDeviceFactory and shared by every receiver.
     */
    private static SGraphicsDeviceFactory m_graphicsDeviceFactory = null;
    /**
     * Chooses a local factory when no "splus.session.id" system property is set, otherwise asks
     * the client object factory. Failures are printed and null is returned, and because the field
     * stays null a later call tries again.
     */
    public static SGraphicsDeviceFactory getSGraphicsDeviceFactory() {
	try {
	    if (m_graphicsDeviceFactory == null) {
		if (System.getProperty("splus.session.id") == null) { // no session, use local access
		    m_graphicsDeviceFactory = new SGraphicsLocalDeviceFactoryImplementation();
		} else { // client server access
		    ClientObjectFactory clientObjectFactory =
			SplusSessionImpl.getClientObjectFactory();
		    if (clientObjectFactory == null)
			throw new Exception("Can't instance ClientObjectFactory");
		    m_graphicsDeviceFactory = clientObjectFactory.getSGraphicsDeviceFactory();
		}
		if (m_graphicsDeviceFactory == null)
		    throw new Exception("Can't instance SGraphicsDeviceFactory");
	    }
	} catch (Exception e) {
	    e.printStackTrace(System.out);
	}
	return m_graphicsDeviceFactory;
    }
    /**
     * Maps an Integer device number to its live receiver; entries are added by the constructor and
     * removed by Wrap.
     */
    private static Hashtable m_deviceNumberToReceiver =  new Hashtable();
    private static void addReceiver(int deviceNumber, SGraphicsDeviceReceiver receiver) {
	m_deviceNumberToReceiver.put(new Integer(deviceNumber), receiver);
    }
    private static void removeReceiver(int deviceNumber) {
	m_deviceNumberToReceiver.remove(new Integer(deviceNumber));
    }
    private static SGraphicsDeviceReceiver getReceiver(int deviceNumber) {
	return (SGraphicsDeviceReceiver) m_deviceNumberToReceiver.get(new Integer(deviceNumber));
    }
    /**
     * The device number arrives as a float and is truncated, so 3.9 becomes device 3.
     */
    public SGraphicsDeviceReceiver(float deviceNumber, String settings) {
	m_deviceNumber = (int) deviceNumber;
	addReceiver(m_deviceNumber, this);
	// m_properties contains the settings, one name=value pair per line
	String settings2 = settings == null ? "" : settings;
	// Each pass reads a name from idx up to the next '=' and a value up to the next newline or the
	// end. For example, "file=out##.png\nwidth=400" yields file=out##.png and width=400.
	int idx = 0;
	int idx1 = 0;
	int idx2 = 0;
	while (idx < settings2.length()) {
	    idx1 = idx;
	    idx2 = settings2.indexOf("=", idx1);
	    if (idx2 < 0)
		break;
	    idx = settings2.indexOf("\n", idx2);
	    if (idx < 0)
		idx = settings2.length();
	    String param = settings2.substring(idx1, idx2).trim();
	    String paramValue = settings2.substring(idx2+1, idx).trim();
	    m_properties.setProperty(param, paramValue);
	    // Moves past the newline so the next name starts on the following line; at the end this
	    // pushes idx past the length and ends the loop.
	    idx++; // skip over linefeed
	}
	String fileName = m_properties.getProperty("file", "");
	// Any non-empty "file" switches the receiver to drawing on a local canvas and writing images
	// instead of using a factory device.
	m_saveToFile = fileName.length() != 0;
	m_multiCanvas = m_saveToFile && ExportGraphCommand.multiCanvasSupported(m_properties);
	// A '#' in the file name turns on numbered per-page output, handled in saveCanvasBitmap.
	m_saveMultiplePages = m_saveToFile && fileName.indexOf('#') >= 0;
	// Batching is used only in a session and never while exporting to a file.
	m_useCommandVector = System.getProperty("splus.session.id") != null && !m_saveToFile;
	try {
	    // Sizes are parsed as floats and truncated, so "400.7" gives 400, and a missing size gives
	    // -1. A non-numeric value throws here and is only printed, which leaves m_graphicsDevice
	    // null.
	    int width = (int) Float.parseFloat(m_properties.getProperty("width", "-1"));
	    int height = (int) Float.parseFloat(m_properties.getProperty("height", "-1"));
	    Dimension size = new Dimension(width, height);
	    if (!m_saveToFile) {
		m_graphicsDevice = getSGraphicsDeviceFactory().createGraphicsDevice(size);
	    } else {
		m_canvas = new SCanvas();
		m_canvasVector = new Vector();
		m_graphicsDevice = new SGraphicsLocalDeviceImplementation(m_canvas);
	    }
	    m_graphicsDevice.setDeviceNumber(m_deviceNumber);
	    m_graphicsDevice.setUserSize(size);
	}  catch (Exception e) {
	    System.out.println(e);
	}
    }
    /**
     * Works on a clone of the settings so the per-page "file" override never changes m_properties.
     */
    void saveCanvasBitmap(boolean lastPage) {
	Properties properties = (Properties) m_properties.clone();
	// In multi-canvas mode each finished canvas is kept. A fresh canvas is chained in for the next
	// page, and on the last page every kept canvas is written in one call.
	if (m_multiCanvas) {
			m_canvasVector.addElement(m_canvas);
		if (!lastPage) {
			SCanvas newCanvas = new SCanvas();
			m_canvas.setNewActiveCanvas(newCanvas);
			m_canvas = newCanvas;
		} else {
			ExportGraphCommand.saveMultiCanvas(m_canvasVector, properties);
		}
	} else if (lastPage || m_saveMultiplePages) {
	String fileName = m_properties.getProperty("file", "");
	int idx = fileName.indexOf('#');
	if (idx >= 0) {
		// hashCount is the length of the run of '#' starting at the first one, for example 3 for
		// "plot###.png".
		int hashCount = 0, jdx;
	    for (jdx = idx; jdx < fileName.length(); jdx++) {
		if (fileName.charAt(jdx) != '#')
		    break;
		hashCount++;
	    }
	    String nameExt;
	    // The page counter lives on the receiver, so numbering continues across pages. Counter 1
	    // with 3 hashes gives "plot001.png", and 1234 gives "plot1234.png" because longer numbers
	    // are not cut. Names that already exist are skipped by counting up.
	    do {
		m_multiplePageCount++;
		nameExt = Integer.toString(m_multiplePageCount);
		while (nameExt.length() < hashCount)
		    nameExt = "0" + nameExt;
		String outputFileName = fileName.substring(0, idx) + nameExt + fileName.substring(idx + hashCount);
		properties.setProperty("file", outputFileName);
		File file = new File(outputFileName);
		if (!file.exists()) {
			ExportGraphCommand.saveCanvasBitmap(m_canvas, properties);
		    break; // jump out to avoid infinite loop
		}
	    } while (m_multiplePageCount <= 10000000);
	} else {
		// With multiple pages on and no '#' found, the single configured name is written for each
		// page.
		ExportGraphCommand.saveCanvasBitmap(m_canvas, properties);
	}
	}
    }
    /**
     * Queued commands are flushed first so they reach the device before it is cleared. In file
     * mode a non-empty canvas is saved as a finished page before the clear.
     */
    public void Clear() {
	flushCommandVector();
	if (m_saveToFile && m_canvas != null) {
	    if (!m_canvas.isEmpty())
		saveCanvasBitmap(false);
	}
	try {
	    sendAttributes();
	    m_graphicsDevice.Clear();
	}  catch (Exception e) {
	    System.out.println(e);
	}
    }
    public void SetBackgroundColor() {
	if (m_useCommandVector) {
	    // In batch mode the background change is queued as a clear command instead of being sent
	    // directly.
	    SGraphClear clear = new SGraphClear(false, true);
	    setCommonProperties(clear);
	    addToCommandVector(clear);
	} else {
	try {
	    sendAttributes();
	    m_graphicsDevice.SetBackgroundColor();
	}  catch (Exception e) {
	    System.out.println(e);
	}
	}
    }
    /**
     * Saves the final page, closes the device and nulls it. Any later call on this receiver hits a
     * null device, and the exception is printed.
     */
    public void Wrap() {
	flushCommandVector();
	if (m_saveToFile) {
	    if (m_canvas != null)
		saveCanvasBitmap(true);
	}
	try {
	    sendAttributes();
	    m_graphicsDevice.Wrap();
	    m_graphicsDevice = null;
	}  catch (Exception e) {
	    System.out.println(e);
	}
	// Removal means the static by-number methods no longer find this receiver.
	removeReceiver(m_deviceNumber);
    }
    /**
     * Flushes first so the device shows every queued command before input is read. The result is
     * the number of points copied, the smaller of the array length and the returned count; for
     * example, arrays of 5 and 3 returned points copy 3 and return 3.
     */
    public int ReadPen(float[] x, float[] y) {
	flushCommandVector();
	try {
	    // check input
	    if (x == null || x.length < 1 || y == null || x.length != y.length)
		return 0;
	    int numUnits = x.length;
	    sendAttributes();
	    // The device is expected to return two parallel arrays, x values in row 0 and y values in
	    // row 1.
	    float[][] xy = m_graphicsDevice.ReadPen(numUnits);
	    // check output
	    if (xy == null || xy.length != 2 ||
		xy[0] == null || xy[1] == null || xy[0].length != xy[1].length)
		return 0;
	    int n = Math.min(numUnits, xy[0].length);
	    for (int i=0; i<n; i++) {
		x[i] = xy[0][i];
		y[i] = xy[1][i];
	    }
	    return n;
	}  catch (Exception e) {
	    System.out.println(e);
	}
	return 0;
    }
    public void Lines(float[] x, float[] y) {
	if (m_useCommandVector) {
            // Batched commands take the current attributes, cast to int, so a LineWidth of 2.7
            // becomes 2.
            SGraphLines lines = new SGraphLines(x, y,
                  (int) getAttribute("LineWidth", 1.0f), (int) getAttribute("LineDashType", 1.0f));
	    setCommonProperties(lines);
            addToCommandVector(lines);
            } else {
	try {
	    sendAttributes();
	    m_graphicsDevice.Lines(x, y);
	}  catch (Exception e) {
	    System.out.println(e);
	}
	}
    }
    public void Segments(float[] x1, float[] y1, float[] x2, float[] y2) {
	if (m_useCommandVector) {
        SGraphSegments segments = new SGraphSegments(x1, y1, x2, y2, (int) getAttribute("LineWidth", 1.0f), (int) getAttribute("LineDashType", 1.0f));
	  setCommonProperties(segments);
       addToCommandVector(segments);
            } else {
        try {
            sendAttributes();
            m_graphicsDevice.Segments(x1, y1, x2, y2);
        } catch (Exception e) {
            System.out.println(e);
        }
	}
    }
    public void Polygon(float[] x, float[] y) {
	if (m_useCommandVector) {
            SGraphPolygon polygon = new SGraphPolygon(x, y);
	    setCommonProperties(polygon);
            addToCommandVector(polygon);
            } else {
	try {
	    sendAttributes();
	    m_graphicsDevice.Polygon(x, y);
	}  catch (Exception e) {
	    System.out.println(e);
	}
	}
    }
    public void Points(float[] x, float[] y) {
	if (m_useCommandVector) {
            // The plot character attribute is stored as a float and turned into a char through
            // int.
            SGraphPoints points = new SGraphPoints(x, y, (char) (int) getAttribute("PlotCharacter", 1.0f), getAttribute("FontSize", 1.0f), getAttribute("SymbolSize", 1.0f), getAttribute("FontNumber", 1.0f));
	    setCommonProperties(points);
            addToCommandVector(points);
            } else {
	try {
	    sendAttributes();
	    m_graphicsDevice.Points(x, y);
	}  catch (Exception e) {
	    System.out.println(e);
	}
	}
    }
    public void Text(float x, float y, String text, float justification) {
	if (m_useCommandVector) {
            // Rotation defaults to 0 and sizes to 1 when the attributes were never set.
            float stringRotation = getAttribute("StringRotation", 0.0f);
            float fontSize = getAttribute("FontSize", 1.0f);
	    float fontNumber = getAttribute("FontNumber", 1.0f);
            SGraphText objText = new SGraphText(text, x, y, stringRotation, justification, fontSize, fontNumber);
	    setCommonProperties(objText);
            addToCommandVector(objText);
            } else {
	try {
	    sendAttributes();
	    m_graphicsDevice.Text(x, y, text, justification);
	}  catch (Exception e) {
	    System.out.println(e);
	}
	}
    }
    public void FloatImage(float[] xc, float[] yc, float[] z,
        float zMin, float zMax, float zMissing) {
	if (m_useCommandVector) {
            SGraphImage image = new SGraphImage(xc, yc, z, zMin, zMax, zMissing);
	    setCommonProperties(image);
            addToCommandVector(image);
            } else {
	try {
	    sendAttributes();
            m_graphicsDevice.FloatImage(xc, yc, z, zMin, zMax, zMissing);
        }  catch (Exception e) {
            System.out.println(e);
        }
	}
    }
    public void FloatImageRGBA(float[] xc, float[] yc, float[] z,
        float zMin, float zMax, float zMissing,
        byte[] r, byte[] g, byte[] b, byte[] a) {
	if (m_useCommandVector) {
            SGraphImage image = new SGraphImage(xc, yc, z, zMin, zMax, zMissing, r, g, b, a);
	    setCommonProperties(image);
            addToCommandVector(image);
            } else {
	try {
	    sendAttributes();
            m_graphicsDevice.FloatImageRGBA(xc, yc, z, zMin, zMax, zMissing, r, g, b, a);
        }  catch (Exception e) {
            System.out.println(e);
        }
	}
    }
    /**
     * In batch mode the event is not forwarded; only the pending commands are flushed.
     */
    public void Hook(int event, float[] x, float[] y) {
	if (m_useCommandVector) {
	    flushCommandVector();
	} else {
	try {
	    sendAttributes();
	    m_graphicsDevice.Hook(event, x, y);
	}  catch (Exception e) {
	    System.out.println(e);
	}
	}
    }
    public void Identify(String[] id, String[] name, float[] x, float[] y, float[] hAdjust, float[] vAdjust, boolean box, boolean label) {
	if (m_useCommandVector) {
            SGraphIdentify objIdentify = new SGraphIdentify(x, y, hAdjust, vAdjust, id, name, box, label);
	    setCommonProperties(objIdentify);
            addToCommandVector(objIdentify);
            } else {
	try {
	    sendAttributes();
	    m_graphicsDevice.Identify(id, name, x, y, hAdjust, vAdjust, box, label);
	}  catch (Exception e) {
	    System.out.println(e);
	}
	}
    }

    /**
     * Like the other page accessors, this flushes first so the device's page state includes queued
     * drawing.
     */
    public void setPageTitle(String pageTitle) {
	flushCommandVector();
	try {
	    m_graphicsDevice.setPageTitle(pageTitle);
	} catch (Exception e) {
	    System.out.println(e);
	}

    }
    
    public void setPageTag(String pageTag) {
	flushCommandVector();
	try {
	    m_graphicsDevice.setPageTag(pageTag);
	} catch (Exception e) {
	    System.out.println(e);
	}
    }

    public String getPageTitle() {
	flushCommandVector();
	try {
	    return m_graphicsDevice.getPageTitle();
	} catch (Exception e) {
	    System.out.println(e);
	}
	// An empty string stands for a failed device call.
	return "";
    }

    public String getPageTag() {
	flushCommandVector();
	try {
	    return m_graphicsDevice.getPageTag();
	} catch (Exception e) {
	    System.out.println(e);
	}
	return "";
    }

    public String[] getSelectedTagArray() {
	flushCommandVector();
	try {
	    return m_graphicsDevice.getSelectedTagArray();
	} catch (Exception e) {
	    System.out.println(e);
	}
	return new String[0];
    }

    public void setSelectedTagArray(String[] tagArray) {
	flushCommandVector();
	try {
	    m_graphicsDevice.setSelectedTagArray(tagArray);
	} catch (Exception e) {
	    System.out.println(e);
	}
    }

    /**
     * Keys are lower-cased names and values are Float objects; setAttribute and getAttribute both
     * rely on this.
     */
    private HashMap m_mapAttributes = new HashMap();

     /**
      * Lower-casing makes names match case-insensitively with getAttribute.
      */
     public void setAttribute(String name, float val) {
	m_mapAttributes.put(name.toLowerCase(), new Float(val));
    }

    /**
     * The whole map is sent before every direct drawing call so the device uses the latest
     * attributes.
     */
    private void sendAttributes() {
	try {
	    m_graphicsDevice.setAttributes(m_mapAttributes);
	} catch (Exception e) {
	    System.out.println(e);
	    e.printStackTrace(System.out);
	}
    }
    /**
     * Staging area for one scheme, shared by all devices; the deviceNumber arguments of the name
     * and row setters are not used.
     */
    private static String m_csName = "";
    private static final int COLOR_ROWS = 273;
    private static int[] m_csData = new int[3*COLOR_ROWS];

    public static void setColorSchemeName(int deviceNumber, String s) {
	m_csName = s == null ? "" : s;
    }

    /**
     * Rows are 1-based: row 1 fills indices 0 to 2 and row 273 fills 816 to 818. Rows outside that
     * range are ignored.
     */
    public static void setColorSchemeRow(int deviceNumber, int row, int r, int g, int b) {
	int index = 3 * (row - 1);
	if (index < 0 || index + 2 >= m_csData.length)
	    return;
	m_csData[index] = r;
	m_csData[index+1] = g;
	m_csData[index+2] = b;
    }

    /**
     * Positive numbers go to the live receiver and do nothing when it is missing. Zero or negative
     * numbers store into the standard table at index -deviceNumber.
     */
    public static void setColorSchemeCommit(int deviceNumber) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (deviceNumber > 0 && receiver != null)
	    receiver.setColorScheme(m_csName, m_csData);
	else if (deviceNumber <= 0)
	    setStandardColorScheme(-deviceNumber, m_csName, m_csData);
    }

    public static void setColorScheme(int deviceNumber, String s, int[] data) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (deviceNumber > 0 && receiver != null)
	    receiver.setColorScheme(s, data);
	else if (deviceNumber <= 0)
	    setStandardColorScheme(-deviceNumber, s, data);
    }

    /**
     * A positive number with no receiver yields a zero-filled array of 819 ints.
     */
    public static int[] getColorSchemeInts(int deviceNumber) {
	int[] ints = null;
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (deviceNumber > 0 && receiver != null)
	    ints = receiver.getColorSchemeInts();
	else if (deviceNumber <= 0)
	    ints = getStandardColorSchemeInts(-deviceNumber);
	else
	    ints = new int[COLOR_ROWS * 3];
	return ints;
    }

    public static String getColorSchemeName(int deviceNumber) {
	String s = "";
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (deviceNumber > 0 && receiver != null)
	    s = receiver.getColorSchemeName();
	else if (deviceNumber <= 0)
	    s = getStandardColorSchemeName(-deviceNumber);
	return s;
    }

    public void setColorScheme(String s, int[] data) {
	try {
	    m_graphicsDevice.setColorScheme(s, data);
	} catch (Exception e) {
	    System.out.println(e);
	}
    }
    public int[] getColorSchemeInts() {
	int[] ints = null;
	try {
	    ints = m_graphicsDevice.getColorSchemeInts();
	} catch (Exception e) {
	    System.out.println(e);
	}
	// A failed or null device result is replaced by a zero-filled array of the full scheme size.
	return ints == null ? new int[COLOR_ROWS * 3] : ints;
    }
 
    public String getColorSchemeName() {
	try {
	    return m_graphicsDevice.getColorSchemeName();
	} catch (Exception e) {
	    System.out.println(e);
	}
	return "";
    }

    /**
     * Parallel 1-based tables: slot index-1 holds the scheme or index name for index, and unset
     * slots are null.
     */
    public static Vector m_standardColorSchemes = new Vector();
    public static Vector m_standardColorSchemeIndexNames = new Vector();

    /**
     * Both tables grow to hold index, so storing at 5 in a 2-slot table pads slots 3 and 4 with
     * null.
     */
    public static void setStandardColorScheme(int index, String name, int[] data) {
	ColorScheme colorScheme = new ColorScheme(name, data);
	if (index > getColorSchemeIndexSize())
	    setColorSchemeIndexSize(index);
	m_standardColorSchemes.set(index-1, colorScheme);
    }

    /**
     * An index beyond the table, or an empty slot, yields a zero-filled array.
     */
    public static int[] getStandardColorSchemeInts(int index) {
	if (index <= getColorSchemeIndexSize()) {
	    ColorScheme colorScheme = (ColorScheme) m_standardColorSchemes.get(index-1);
	    if (colorScheme != null)
		return colorScheme.getInts();
	}
	return new int[COLOR_ROWS * 3];
    }

    public static String getStandardColorSchemeName(int index) {
	if (index <= getColorSchemeIndexSize()) {
	    ColorScheme colorScheme = (ColorScheme) m_standardColorSchemes.get(index-1);
	    if (colorScheme != null)
		return colorScheme.getName();
	}
	return "";
    }


    /**
     * setSize pads with nulls or truncates, and both tables are resized together so they stay
     * parallel.
     */
    public static void setColorSchemeIndexSize(int x) {
	m_standardColorSchemes.setSize(x);
	m_standardColorSchemeIndexNames.setSize(x);
    }

    public static int getColorSchemeIndexSize() {
	return m_standardColorSchemes.size();
    }

    public static void setColorSchemeIndexName(int x, String n) {
	if (x > getColorSchemeIndexSize())
	     setColorSchemeIndexSize(x);
	m_standardColorSchemeIndexNames.set(x-1, n);
    }

    public static String getColorSchemeIndexName(int x) {
	if (x <= getColorSchemeIndexSize()) {
		String name = (String) m_standardColorSchemeIndexNames.get(x-1);
	    if (name != null)
		return name;
	}
	return "";
    }

    /**
     * Replaces the local tables with the factory's copies; on failure the old tables may be only
     * partly replaced.
     */
    public static void getColorSchemeClientInfo() {
	try {
	    m_standardColorSchemes = getSGraphicsDeviceFactory().getStandardColorSchemes();
	    m_standardColorSchemeIndexNames =
		getSGraphicsDeviceFactory().getStandardColorSchemeIndexNames();
	} catch (Exception e) {
	    System.out.println(e);
	}
    }

    /**
     * Pushes the local tables to the factory, the reverse of getColorSchemeClientInfo.
     */
    public static void setColorSchemeClientInfo() {
	try {
	    getSGraphicsDeviceFactory().setStandardColorSchemes(m_standardColorSchemes);
	    getSGraphicsDeviceFactory().setStandardColorSchemeIndexNames(m_standardColorSchemeIndexNames);
	} catch (Exception e) {
	    System.out.println(e);
	}
    }

    /**
     * Integer flags become booleans, with any non-zero value meaning true.
     */
    public static void addIdentifyCommand(int deviceNumber, float[] xc, float[] yc, float[] xh, float[] xv, String[] id, String[] name,
				   int flagBox,  int flagLabel) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (receiver != null) {
	    receiver.Identify(id, name, xc, yc, xh, xv,
			   flagBox != 0, flagLabel != 0);
	}
    }

    public static void setPageTitle(int deviceNumber, String pageTitle) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (receiver != null) {
	    receiver.setPageTitle(pageTitle);
	}
    }
    
    public static void setPageTag(int deviceNumber, String pageTag) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (receiver != null) {
	    receiver.setPageTag(pageTag);
	}
    }

    public static String getPageTitle(int deviceNumber) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	return receiver != null ? receiver.getPageTitle() : "";
    }

    public static String getPageTag(int deviceNumber) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	return receiver != null ? receiver.getPageTag() : "";
    }

    public static String[] getSelectedTagArray(int deviceNumber) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	return receiver != null ? receiver.getSelectedTagArray() : new String[0];
    }

    public static void setSelectedTagArray(int deviceNumber, String[] tagArray) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (receiver != null) {
	    receiver.setSelectedTagArray(tagArray);
	}
    }

    /**
     * Only stored and read here.
     */
    private static boolean g_legacyGraphicsMode = false;

    public static void setLegacyGraphicsMode(boolean mode) {
	g_legacyGraphicsMode = mode;
    }

    public static boolean isLegacyGraphicsMode() {
	return g_legacyGraphicsMode;
    }

    /**
     * Error is caught as well as Exception, since failing to reach a display can surface as an AWT
     * error.
     */
    static public boolean checkServerDisplay() {
	boolean rc=true;
	try {
	    Toolkit.getDefaultToolkit();
	} catch(Exception|Error ex) {
	    rc=false;
	}
	    return rc;
	}
	/**
	 * Shown to the user when checkServerDisplay reports no display.
	 */
	static public String BAD_DISPLAY_MSG = 
	    "Cannot create an X-display.\n"+
	    "Check that the specified Xserver allows a connection from this host \n"+
	    "and that DISPLAY is set.\n"+
	    "To use in headless mode, -headless option.\n";

    /**
     * Chosen in the constructor and changeable later through setUseCommandVector for positive
     * device numbers.
     */
    private boolean m_useCommandVector = false;
    private Vector m_commandVector = null;

    public static boolean getUseCommandVector(int deviceNumber) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	return deviceNumber > 0 && receiver != null ? receiver.m_useCommandVector : false;
    }
    public static void setUseCommandVector(int deviceNumber, boolean useCommandVector) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (deviceNumber > 0 && receiver != null)
	    receiver.m_useCommandVector = useCommandVector;
    }
    /**
     * The vector is cleared even when sending fails, so a failed batch is dropped. m_flushCount is
     * increased so the flush thread can see that a flush happened.
     */
    public synchronized void flushCommandVector() {
	if (!m_useCommandVector)
	    return;
	if (m_commandVector != null && !m_commandVector.isEmpty()) {
	    try {
		m_graphicsDevice.sendCommandVector(m_commandVector);
	    }  catch (Exception e) {
		System.out.println(e);
	}
	m_commandVector.clear();
	m_flushCount++;
	}
    }
    /**
     * The vector starts with room for 300 and is sent at once when it passes 280 entries. In that
     * case no background flush is scheduled.
     */
    public void addToCommandVector(SGraphCommand objCommand) {
	synchronized(this) {
	    if (!m_useCommandVector)
		return;
	    if (m_commandVector == null)
		    m_commandVector = new Vector(300);
	    m_commandVector.add(objCommand);
	    if (m_commandVector.size() > 280) {
		flushCommandVector();
		return;
		} 
	    }
	// Only one background flush is pending at a time, and none is scheduled in file mode.
	if (!m_waitingForFlushThread && !m_saveToFile) {
	    notifyFlushThread();
	    }
	}
    /**
     * One thread serves every receiver and is created on first use.
     */
    static FlushThread m_flushThread = null;
    boolean m_waitingForFlushThread = false;
    int m_flushThreadVectorSize = 0;
    int m_flushThreadFlushCount = 0;
    int m_flushCount = 0;
    public static synchronized FlushThread getFlushThread() {
	if (m_flushThread == null)
	    m_flushThread = new FlushThread();
	return m_flushThread;
    }
    /**
     * Records the current size and flush count so the thread can tell later whether the batch kept
     * changing.
     */
    public void notifyFlushThread() {
	synchronized(this) {
	    m_waitingForFlushThread = true;
	    m_flushThreadVectorSize = m_commandVector.size();
	    m_flushThreadFlushCount = m_flushCount;
	    }
	getFlushThread().notifyMe(this);
    }
    /**
     * Flushes only when nothing was added or flushed since the last snapshot; otherwise it takes a
     * new snapshot and waits another round. For example, size 10 then 15 takes a new snapshot, and
     * size 15 again flushes.
     */
    public synchronized void notifyFromFlushThread() {
	if (m_waitingForFlushThread) {
	    if (m_flushThreadVectorSize == m_commandVector.size() &&
		m_flushThreadFlushCount == m_flushCount) {
		flushCommandVector();
		m_waitingForFlushThread = false;
	    } else {
		m_flushThreadVectorSize = m_commandVector.size();
		m_flushThreadFlushCount = m_flushCount;
	    }
	}
    }
    /**
     * Holds the receivers waiting for a delayed flush and polls them about every 250 ms.
     */
    static class FlushThread extends Thread {
	boolean m_threadStarted = false;
	Vector m_notifyReceivers = new Vector();
	FlushThread(){}
	/**
	 * The thread is started under the lock on first use, so it starts once, and notify wakes it if
	 * it is idle.
	 */
	void notifyMe(SGraphicsDeviceReceiver objReceiver) {
	    synchronized(this) {
		m_notifyReceivers.add(objReceiver);
		if (!m_threadStarted) {
		    start();
		    m_threadStarted = true;
		}
		notify();
		}
	    }
	/**
	 * Sleeps without limit while no receiver waits, then always pauses 250 ms before polling. A
	 * batch therefore flushes only after it has been still for at least one pause.
	 */
	public void run() {
	    int msWait = 250;
	    synchronized(this) {
		setPriority(Thread.MIN_PRIORITY);
	    }
	    while (true) {
		try {
		    synchronized(this) {
			if (m_notifyReceivers.isEmpty())
			    this.wait();
			this.wait(msWait);
		    }
		} catch (InterruptedException e) {}
		synchronized(this) {
		    int nReceivers = m_notifyReceivers.size();
		    for (int i=0; i<nReceivers; i++) {
			SGraphicsDeviceReceiver objReceiver =
			    (SGraphicsDeviceReceiver) m_notifyReceivers.elementAt(i);
			objReceiver.notifyFromFlushThread();
			// Receivers that flushed leave the list; the index and count step back so the next
			// element is not skipped.
			if (!objReceiver.m_waitingForFlushThread) {
			    m_notifyReceivers.removeElementAt(i);
			    nReceivers--;
			    i--;
			}
		    }
		}
	    }
	}
    }
    /**
     * Copies the current attribute map into the command before it is queued.
     */
    private void setCommonProperties(SGraphCommand objCommand) {
	objCommand.setCommonProperties(m_mapAttributes);
    }
    /**
     * Returns the default when the attribute was never set; names are lower-cased to match
     * setAttribute.
     */
    private float getAttribute(String attributeName, float defaultValue) {
	Object attribute = m_mapAttributes.get(attributeName.toLowerCase());
	if (attribute == null)
	    return defaultValue;
	return ((Float) attribute).floatValue();
    }


    /**
     * Returns 0 when the device call fails.
     */
    public int getNumberPages() {
	flushCommandVector();
	try {
	    return m_graphicsDevice.getNumberPages();
	}  catch (Exception e) {
	    System.out.println(e);
	}
	return 0;
    }
    /**
     * A device number without a receiver reports 0 pages.
     */
    public static int getNumberPages(int deviceNumber) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	return receiver != null ? receiver.getNumberPages() : 0;
    }


    public String getPagePropertyAction(int page) {
	flushCommandVector();
	try {
	    return m_graphicsDevice.getPagePropertyAction(page);
	}  catch (Exception e) {
	    System.out.println(e);
	}
	return "";
    }
    /**
     * A device number without a receiver yields an empty string.
     */
    public static String getPagePropertyAction(int deviceNumber, int page) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	return receiver != null ? receiver.getPagePropertyAction(page) : "";
    }


    public void setPagePropertyAction(int page, String command) {
	flushCommandVector();
	try {
	    m_graphicsDevice.setPagePropertyAction(page,command);
	}  catch (Exception e) {
	    System.out.println(e);
	}
    }
    public static void setPagePropertyAction(int deviceNumber, int page, String command) {
	SGraphicsDeviceReceiver receiver = getReceiver(deviceNumber);
	if (receiver != null) {
	    receiver.setPagePropertyAction(page, command);
	}
    }	
	
}
