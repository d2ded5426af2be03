/*
 * Renders a grid of Z values as filled colored cells on an AWT canvas, and reads and writes the
 * grid as an IMAGE XML element. The constructor decides once whether a fast path applies: both
 * vertex axes must be close to evenly spaced, and every Z must lie inside the range and differ
 * from the missing value. display tries displayQuickImage first. That path maps each cell to a
 * color index, stores the indices in a byte or int array, mirrors the array to match the screen
 * direction of the axes, and draws it as one scaled image. If the fast path throws, display falls
 * back to displaySlowImage, which fills one rectangle per cell and leaves missing cells undrawn.
 */
package com.dorvilix.gdevice;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.PrintWriter;

/**
 * Draw a grid of Z values as colors.<ul>
 * <li>All grid vertices (corners) are given.  The number of vertices (i.e. corners) is one more in each dimension than are the points.
 * <li>You may specify RGBA color tables; the Z value selects the color table entry.
 * <li>If a Z value is missing (specified missing value, or beyond specified [zmin,zmax]) then no color is displayed and the
 * background shows thru.
 */
class SGraphImage extends SGraphCommand
{
    /**
     * m_az holds one value per cell in row-major order with X varying fastest, so both drawing
     * paths expect its length to be (m_ax.length-1)*(m_ay.length-1).
     */
    private float m_ax[],m_ay[],
	m_az[];				// X,Y for grid vertices, Z for the cells between them
    /**
     * The Z range is inclusive at both ends; a value outside it, or equal to m_zMissing, counts as
     * missing and is left undrawn.
     */
    private float m_zMissing,m_zMin,m_zMax;
    /**
     * Parallel color tables indexed by color number; the constructor keeps either all four set
     * with equal lengths or all four null.
     */
    private byte[] m_colorR,m_colorG,m_colorB,m_colorA;
    private boolean m_useRGBA;
    // Optimization attempts:
    private boolean m_useQuickImage = false;
    /**
     * The index caches are built on the first quick draw and kept; each flag records whether its
     * cache is currently mirrored in X or Y, and m_quickImage is the AWT image built from the
     * cache in use.
     */
    private transient byte[] m_quickImageBytes = null;
    private transient boolean m_quickImageBytesFlippedX = false;
    private transient boolean m_quickImageBytesFlippedY = false;
    private transient int[]  m_quickImageInts = null;
    private transient boolean m_quickImageIntsFlippedX = false;
    private transient boolean m_quickImageIntsFlippedY = false;
    private transient Image  m_quickImage = null;
    
    /**
     * Only the built image is dropped; the index arrays depend on cell order, not on window size,
     * so they are kept and the next quick draw recreates the image from them.
     */
    void graphSizeChanged()
    {
	m_quickImage = null;
    }
    public void releaseMemory()
    {
	m_quickImage = null;
	m_quickImageBytes = null;
    }

    public SGraphImage( float ax[],float ay[],float az[],float zmin,float zmax,float zmissing)
    { this( ax, ay, az, zmin, zmax, zmissing,null,null,null,null); }
    
    public SGraphImage( float ax[],float ay[],float az[],float zmin,float zmax,float zmissing,
			byte[] colorR,byte[] colorG,byte[] colorB,byte[] colorA)
    {
	super();
	m_zMin = zmin;
	m_zMax = zmax;
	m_zMissing = zmissing;
	// Widening an empty range by one unit keeps the colorScale division in the drawing code from
	// dividing by zero; zmin = zmax = 3 becomes [3,4].
	if (m_zMin == m_zMax) m_zMax = m_zMin + 1;
	m_ax = ax;
	m_ay = ay;
	m_az = az;
	// RGBA mode needs all four tables non-null, non-empty and of one length; any other input falls
	// back to the canvas image colors without error.
	m_useRGBA = ((colorR != null) && (colorG != null) && (colorB != null) && (colorA != null) &&
		     ((colorR.length > 0) &&
		      (colorR.length == colorG.length) &&
		      (colorR.length == colorB.length) &&
		      (colorR.length == colorA.length)));
	if (m_useRGBA)
	{
	    m_colorR = colorR;
	    m_colorG = colorG;
	    m_colorB = colorB;
	    m_colorA = colorA;
	}
	else
	{
	    m_colorR = null;
	    m_colorG = null;
	    m_colorB = null;
	    m_colorA = null;
	}
	// The quick path draws every cell, so it is allowed only when no cell would be blank and the
	// cells can be stretched evenly as one image.
	m_useQuickImage = (regularScale(m_ax) && regularScale(m_ay) && !anyMissingPixels(m_az,m_zMin,m_zMax,m_zMissing));
    }
    /**
     * Absolute spacings let descending axes pass; e.g. x = {0,1,2,3.2} has mean spacing 1.067 and
     * allowed range 0.96..1.173, so the last step of 1.2 fails and the method returns false.
     */
    boolean regularScale(float[] x)	// regular is every spacing within 10% of the mean spacing
    {
	int nx = x.length;
	float d = (x[nx-1] - x[0]) / (nx-1);
	if (d < 0) d = -d;
	float fudge = .10f;
	float dmin = d * (1-fudge);
	float dmax = d * (1+fudge);
	for (int i = 1; i < nx; i++)
	{
	    float thisd = x[i] - x[i-1];
	    if (thisd < 0) thisd = -thisd;
	    if ((thisd < dmin) || (thisd > dmax)) return false;
	}
	return true;
    }
    /**
     * Uses the same missing test as displaySlowImage and returns on the first cell that would be
     * left blank.
     */
    boolean anyMissingPixels(float[] z, float zmin, float zmax, float zmissing)
    {
	for (float f : z) if ((f == zmissing) || (f < zmin) || (f > zmax)) return true;
	return false;
    }
    void display(SCanvasAWT sc,Graphics g)
    {
	// The clip is set before either path and restored afterwards; exceptions are swallowed inside,
	// so the reset always runs.
	Rectangle r = setParClip(sc,g);

	try
	{
	    boolean displayDone = false;
	    // The inner catch isolates failures of the quick path so the slow path still gets a chance
	    // to draw.
	    try
	    {
		if (m_useQuickImage)
		{
		    displayQuickImage(sc,g);
		    displayDone = true;
		}
	    }
	    catch (Throwable t)
	    {
		// ignore it, display the SLOW image
	    }
	    if (!displayDone)
		displaySlowImage(sc,g);
	}
	catch (Throwable t)
	{
	    // ignore it
	}

	resetClip(sc,g,r);
    }
    /**
     * Without an RGBA table, Z spans the ColorScheme.NUMBER_IMAGE_COLORS canvas image colors.
     */
    int getNumColors(){ return (m_useRGBA) ? (m_colorR.length) : ColorScheme.NUMBER_IMAGE_COLORS; }
    void displaySlowImage(SCanvasAWT sc,Graphics g)
    {
	int nx = m_ax.length;
	int ny = m_ay.length;
	int awtx[] = new int[nx];
	int awty[] = new int[ny];
	int i,j;
	for (i = 0; i < awtx.length; i++) awtx[i] = valToWindowX(sc,m_ax[i]);
	for (i = 0; i < awty.length; i++) awty[i] = valToWindowY(sc,m_ay[i]);
	int ipixel = 0;
 	// Maps the Z range onto color indices; e.g. zMin 0, zMax 10 and 256 colors give a scale of
 	// 25.6, so z = 5 selects index 128.
 	float colorScale = (getNumColors() / (m_zMax-m_zMin));
	for (j = 0; j < awty.length-1; j++)
	{
	    int y,dy;
	    y = awty[j];
	    // dy is negative when window Y decreases as data Y grows; starting at the other vertex
	    // gives fillRect a positive height.
	    dy = awty[j+1]-y;		// could be negative!
	    if (dy < 0)
	    {
		y = awty[j+1];
		dy = -dy;
	    }
	    // ipixel advances once per cell across each row and carries over between rows, matching
	    // the row-major layout of m_az.
	    for (i = 0; i < awtx.length-1; i++,ipixel++)
	    {
		float z = m_az[ipixel];
		if ((z != m_zMissing) && (z >= m_zMin) && (z <= m_zMax))
		{
		    Color c;
		    int x,dx;
		    x = awtx[i];
		    dx = awtx[i+1]-x;	// could be negative!
		    if (dx < 0)
		    {
			x = awtx[i+1];
			dx = -dx;
		    }
		    if (m_useRGBA)
		    {
			// At z = zMax the index equals the table length, e.g. 4 for a 4-entry table;
			// getColorIntFromByteArray clamps it to the last entry.
			int ic = (int)((z-m_zMin)*colorScale);
			int r = getColorIntFromByteArray(m_colorR, ic);
			int gg = getColorIntFromByteArray(m_colorG, ic);
			int b = getColorIntFromByteArray(m_colorB, ic);
			int a = getColorIntFromByteArray(m_colorA, ic);

			c = getFactory().createColor(r,gg,b,a);
		    }
		    else 
		    {
			// The canvas image color is requested one above the computed level.
			c = sc.getImageColor(1+(int)((z-m_zMin)*colorScale));
		    }
		    g.setColor(c);
		    g.fillRect(x, y, dx, dy);

		}
	    }
	}
    }
    /**
     * Clamps the index into the array and returns the byte as unsigned 0..255; e.g. a stored -1
     * yields 255.
     */
    int getColorIntFromByteArray(byte[] array, int i)
    {
	int ic;
	if (i < 0)
	    ic = 0;
	else if (i >= array.length)
	    ic = array.length - 1;
	else
	    ic = i;
	int c = array[ic];
	if (c < 0)
	    c += 256;
	return c;
    }
    /**
     * The image is drawn at the top-left of the cells' screen bounding box with a positive size;
     * axis direction is handled by mirroring the cached indices, not the drawing.
     */
    void displayQuickImage(SCanvasAWT sc,Graphics g)
    {
	int ulx = valToWindowX(sc,m_ax[0]);
	int lrx = valToWindowX(sc,m_ax[m_ax.length-1]);
	int uly = valToWindowY(sc,m_ay[0]);
	int lry = valToWindowY(sc,m_ay[m_ay.length-1]);
	int wx = Math.abs(lrx-ulx);
	int ht = Math.abs(lry-uly);
	int x0 = Math.min(ulx,lrx);
	int y0 = Math.min(uly,lry);
	if (m_useRGBA)
	    displayQuickImageRGBA(sc,g,ulx,lrx,uly,lry,wx,ht,x0,y0);
	else
	    displayQuickImageBytes(sc,g,ulx,lrx,uly,lry,wx,ht,x0,y0);
    }
    void displayQuickImageBytes(SCanvasAWT sc,Graphics g,int ulx,int lrx,int uly,int lry,
				int wx, int ht, int x0, int y0)
    {
	if (m_quickImageBytes == null)
	{
	    // Z is clamped into range first, so indices run from 0 to getNumColors(); the second clamp
	    // caps them at 255 to fit a byte, e.g. z = zMax with 256 colors gives 256, which is stored
	    // as 255.
	    int len = m_az.length;
	    m_quickImageBytes = new byte[len];
 	    float colorScale = (getNumColors() / (m_zMax-m_zMin));
	    for (int i = 0; i < len; i++)
	    {
		float z = m_az[i];
		if (z < m_zMin)
		    z = m_zMin;
		else if (z > m_zMax)
		    z = m_zMax;
		int ztemp = (int)((z-m_zMin)*colorScale);
		if (ztemp < 0)
		    ztemp = 0;
		else if (ztemp > 255)
		    ztemp = 255;
		m_quickImageBytes[i] = (byte)ztemp;
	    }
	    m_quickImageBytesFlippedX = false;
	    m_quickImageBytesFlippedY = false;
	}
	// Each call passes the required mirrored state; the flip methods swap data only when it
	// differs from the current state.
	QuickImageBytesFlipX(lrx < ulx);
	QuickImageBytesFlipY(lry < uly);
	// Create the image if needed
	if (m_quickImage == null)
	{
	    // The image has one pixel per cell; drawImage stretches it to wx by ht on screen.
	    IndexColorModel icm = sc.getImageIndexColorModel();
	    int width = m_ax.length-1;
	    int height = m_ay.length-1;
	    MemoryImageSource mis = new MemoryImageSource(width,height,icm,m_quickImageBytes,0,width);
	    m_quickImage = createImage(mis);
	}
	g.drawImage(m_quickImage,x0,y0,wx,ht,null);
    }
    /**
     * Swaps columns in place; e.g. width 5 swaps 0 with 4 and 1 with 3 and leaves column 2. A
     * mirror is its own inverse, so toggling the flag stays correct, and the image is dropped
     * because it was built from the old order.
     */
    void QuickImageBytesFlipX(boolean mustFlip)
    {
	if (m_quickImageBytesFlippedX == mustFlip) return;
	int width = m_ax.length-1;
	int hwidth = width/2;
	int height = m_ay.length-1;
	for (int y = 0; y < height; y++)
	{
	    int base = y*width;
	    for (int x = 0; x < hwidth; x++)
	    {
		int b1 = base + x;
		int b2 = base + (width-x-1);
		byte temp = m_quickImageBytes[b1];
		m_quickImageBytes[b1] = m_quickImageBytes[b2];
		m_quickImageBytes[b2] = temp;
	    }
	}
	m_quickImageBytesFlippedX = mustFlip;
	m_quickImage = null;
    }
    /**
     * Swaps rows top to bottom in place, using the same toggling logic as the column flip; with an
     * odd height the middle row is left as it is.
     */
    void QuickImageBytesFlipY(boolean mustFlip)
    {
	if (m_quickImageBytesFlippedY == mustFlip) return;
	int width = m_ax.length-1;
	int height = m_ay.length-1;
	int hheight = height/2;
	for (int y = 0; y < hheight; y++)
	{
	    int base1 = y*width;
	    int base2 = (height-y-1)*width;
	    for (int x = 0; x < width; x++)
	    {
		int b1 = base1 + x;
		int b2 = base2 + x;
		byte temp = m_quickImageBytes[b1];
		m_quickImageBytes[b1] = m_quickImageBytes[b2];
		m_quickImageBytes[b2] = temp;
	    }
	}
	m_quickImageBytesFlippedY = mustFlip;
	m_quickImage = null;
    }
    /**
     * The RGBA variant stores int indices into the caller's tables and clamps them to numColors-1
     * rather than 255, so z = zMax lands on the last table entry.
     */
    void displayQuickImageRGBA(SCanvasAWT sc,Graphics g,int ulx,int lrx,int uly,int lry,
			       int wx, int ht, int x0, int y0)
    {
	if (m_quickImageInts == null)
	{
	    int len = m_az.length;
	    m_quickImageInts = new int[len];
	    int numColors = getNumColors();
 	    float colorScale = (numColors / (m_zMax-m_zMin));
	    for (int i = 0; i < len; i++)
	    {
		float z = m_az[i];
		if (z < m_zMin)
		    z = m_zMin;
		else if (z > m_zMax)
		    z = m_zMax;
		int ztemp = (int)((z-m_zMin)*colorScale);
		if (ztemp < 0)
		    ztemp = 0;
		else if (ztemp >= numColors)
		    ztemp = numColors-1;
		m_quickImageInts[i] = ztemp;
	    }
	    m_quickImageBytesFlippedX = false;
	    m_quickImageBytesFlippedY = false;
	}
	QuickImageIntsFlipX(lrx < ulx);
	QuickImageIntsFlipY(lry < uly);
	// Create the image if needed
	if (m_quickImage == null)
	{
	    // The index color model is built from the four RGBA tables, so a stored index selects that
	    // table entry.
	    IndexColorModel icm = sc.getImageIndexColorModel(m_colorR, m_colorG, m_colorB, m_colorA);
	    int width = m_ax.length-1;
	    int height = m_ay.length-1;
	    MemoryImageSource mis = new MemoryImageSource(width,height,icm,m_quickImageInts,0,width);
	    m_quickImage = createImage(mis);
	}
	g.drawImage(m_quickImage,x0,y0,wx,ht,null);
    }
    /**
     * Same column mirror as QuickImageBytesFlipX, applied to the int cache and its own flag.
     */
    void QuickImageIntsFlipX(boolean mustFlip)
    {
	if (m_quickImageIntsFlippedX == mustFlip) return;
	int width = m_ax.length-1;
	int hwidth = width/2;
	int height = m_ay.length-1;
	for (int y = 0; y < height; y++)
	{
	    int base = y*width;
	    for (int x = 0; x < hwidth; x++)
	    {
		int b1 = base + x;
		int b2 = base + (width-x-1);
		int temp = m_quickImageInts[b1];
		m_quickImageInts[b1] = m_quickImageInts[b2];
		m_quickImageInts[b2] = temp;
	    }
	}
	m_quickImageIntsFlippedX = mustFlip;
	m_quickImage = null;
    }
    /**
     * Same row mirror as QuickImageBytesFlipY, applied to the int cache and its own flag.
     */
    void QuickImageIntsFlipY(boolean mustFlip)
    {
	if (m_quickImageIntsFlippedY == mustFlip) return;
	int width = m_ax.length-1;
	int height = m_ay.length-1;
	int hheight = height/2;
	for (int y = 0; y < hheight; y++)
	{
	    int base1 = y*width;
	    int base2 = (height-y-1)*width;
	    for (int x = 0; x < width; x++)
	    {
		int b1 = base1 + x;
		int b2 = base2 + x;
		int temp = m_quickImageInts[b1];
		m_quickImageInts[b1] = m_quickImageInts[b2];
		m_quickImageInts[b2] = temp;
	    }
	}
	m_quickImageIntsFlippedY = mustFlip;
	m_quickImage = null;
    }
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //
    //  XML IO METHODS
    //
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    public String getXMLTag() { return "IMAGE"; }
    /**
     * Writes m_zMax as stored, which is already widened when the constructor received an empty
     * range.
     */
    public void writeXMLProperties(PrintWriter pw)
    {
	XML.writeProperty(pw, "ZMIN", m_zMin);
	XML.writeProperty(pw, "ZMAX", m_zMax);
	XML.writeProperty(pw, "ZMISS", m_zMissing);
    }
    /**
     * The color table, when present, is written as one string per entry built from unsigned
     * channel values.
     */
    public void writeXMLContents(PrintWriter pw)
    {
	XML.writeData(pw, "X", m_ax);
	XML.writeData(pw, "Y", m_ay);
	XML.writeData(pw, "Z", m_az);
	if (m_useRGBA)
	{
	    int len = m_colorR.length;
	    String[] s = new String[len];
	    for (int i = 0; i < len; i++)
	    {
		int r = getColorIntFromByteArray(m_colorR, i);
		int g = getColorIntFromByteArray(m_colorG, i);
		int b = getColorIntFromByteArray(m_colorB, i);
		int a = getColorIntFromByteArray(m_colorA, i);
		s[i] = createRGBAString(r, g, b, a);
	    }
	    XML.writeData(pw, "C", s);
	}
    }
    /**
     * Properties and data are read back under the same names writeXMLContents uses; when C is
     * absent or empty the tables stay null and the constructor uses canvas colors.
     */
    public static SGraphCommand createFromXML(XMLElement xml, IDHash idhash)
    {
	float zmin = XML.getFloatProperty(xml, "ZMIN", idhash);
	float zmax = XML.getFloatProperty(xml, "ZMAX", idhash);
	float zmiss = XML.getFloatProperty(xml, "ZMISS", idhash);
	float x[] = XML.getFloatArrayData(xml, "X");
	float y[] = XML.getFloatArrayData(xml, "Y");
	float z[] = XML.getFloatArrayData(xml, "Z");
	// We expect ALL of r,g,b, and a OR NONE of r,g,b,a.
	byte[] r = null, g = null, b = null, a = null;
	String[] s = XML.getStringArrayData(xml, "C");
	if ((s != null) && (s.length > 0))
	{
	    int len = s.length;
	    r = new byte[len];
	    g = new byte[len];
	    b = new byte[len];
	    a = new byte[len];
	    for (int i = 0; i < len; i++)
	    {
		int[] rgba = readRGBAString(s[i]);
		if (rgba == null)
		{
		    // Malformed RGBA string.  Use black.
		    rgba = new int[] {0, 0, 0, 0xFF};
		}
		// Casting keeps the low 8 bits; getColorIntFromByteArray turns them back into 0..255 when
		// they are read.
		r[i] = (byte)rgba[0];
		g[i] = (byte)rgba[1];
		b[i] = (byte)rgba[2];
		a[i] = (byte)rgba[3];
	    }
	}
	return new SGraphImage(x, y, z, zmin, zmax, zmiss, r, g, b, a);
    }
}
