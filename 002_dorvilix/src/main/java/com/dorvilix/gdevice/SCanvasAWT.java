package com.dorvilix.gdevice;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A drawing surface that supports S-PLUS plotting commands.
 * The drawing surface is based on order of drawing commands.
 * Each drawing command also has an associated coordinate frame.
 * Use of an SCanvasAWT to paint on an AWT graphics device:
 * <pre>
 *	Graphics g = ...;
 *	SCanvasAWT canvas = new SCanvasAWT();
 *  Vector vec = new Vector();
 *      vec.addElement(command);
 *	canvas.add(vec);
 *	canvas.paint(g);
 * </pre>
 * The drawing surface logical size for S-PLUS is (0,0)x(WIDTH,HEIGHT).
 * The width and height can be set and queried.
 */


@SuppressWarnings({"rawtypes", "unchecked"})
public class SCanvasAWT implements Serializable
{
	/** Default drawing surface logical size. */
	public static final int SPLUS_DISPLAY_WIDTH  = 512;
	public static final int SPLUS_DISPLAY_HEIGHT = 384;

	// The origin always stays 0,0. Only setSize changes the width and height.
	private Rectangle m_graphRect = new Rectangle(0,0,SPLUS_DISPLAY_WIDTH,SPLUS_DISPLAY_HEIGHT);

	// List order is drawing order, so later commands paint over earlier ones.
	Vector m_displayList = new Vector();

	// Title for this canvas
	protected String m_title = "#";
	public String getTitle() { return m_title; }
	public void setTitle(String t) { m_title = t; }

	// Tag for this canvas
	protected String m_tag = "";
	public String getTag() { return m_tag; }
	public void setTag(String t) { m_tag = t; }

	public boolean isEmpty() {
		return m_displayList.isEmpty();
	}

	/**
	 * Convert a fractional size to graph location along x.
	 */
	int fracToGraphX(float fracX) { return (int)(fracX*getWidth()); }

	/**
	 * Convert a fractional size to graph location along y.
	 */
	int fracToGraphY(float fracY) { return (int)(fracY*getHeight()); }

	/**
	 * Convert a graph location along x to the corresponding fractional size.
	 */
	float graphToFracX(int gX) { return (float)gX/(float)getWidth(); }

	/**
	 * Convert a graph location along y to the corresponding fractional size.
	 */
	float graphToFracY(int gY) { return (float)gY/(float)getHeight(); }

	/**
	 * Set the canvas size (== drawing surface logical size).
	 * We default to 512x384.
	 */
	public void setSize(int w, int h) {
		// Zero restores the default size. Other values, negative ones included, are taken as
		// given.
		if ( w == 0 ) w = SPLUS_DISPLAY_WIDTH;
		if ( h == 0 ) h = SPLUS_DISPLAY_HEIGHT;

		// Commands are notified only when the size really changes.
		boolean changed =
			( m_graphRect.width != w || m_graphRect.height != h );

		if ( changed ) {
			m_graphRect.width = w;
			m_graphRect.height = h;
			graphSizeChanged();
		}
	}
	/** Notify all drawing commands that the graph size has changed. */
	public void graphSizeChanged() {
		int numberCommands = m_displayList.size();
		for (int i = 0; i < numberCommands; i++) {
			SGraphCommand cmd = (SGraphCommand) m_displayList.elementAt(i);
			cmd.graphSizeChanged();
		}
	}

	/** Get the canvas width. */
	public int getWidth() {
		return m_graphRect.width;
	}

	/** Get the canvas height. */
	public int getHeight() {
		return m_graphRect.height;
	}

	/**
	 * Adds a drawing command to the display list.
	 */
	public void add (SGraphCommand dcmd) {
		synchronized(this) {
			m_displayList.addElement(dcmd);
			// Any change to the list drops the hit-test cache so getSmallestPlotRegionCommand
			// rebuilds it.
			m_uniqueRegionCommands = null;
		}
	}

	public void add (Vector v) {
		synchronized(this) {
			if ( v == null ) return;
			int n = v.size();
			// Growing the list once, with 10 spare slots, avoids repeated reallocation while the
			// batch is appended.
			m_displayList.ensureCapacity(m_displayList.size() + n + 10);
			for(int i=0; i<n; i++) {
				SGraphCommand cmd = (SGraphCommand)v.elementAt(i);
				m_displayList.addElement(cmd);
			}
			m_uniqueRegionCommands = null;
		}
	}

	// Counter for getClearCount, initialized to zero
	protected int m_clearCount = 0;

	/**
	 * Get clear count.
	 * <br>Used to catch changes to canvas that are not the result of add/clear methods.
	 * @return the clear count.
	 */
	public synchronized int getClearCount() {
		// The count goes up on every clear, so a caller can spot a clear between two reads even
		// when the command count ends up the same.
		return m_clearCount;
	}
	/**
	 * Get the number of drawing commands in this canvas.
	 * @return the number of drawing commands.
	 */
	public synchronized int getNumberCommands() {
		return m_displayList.size();
	}
	/**
	 * Clear the current drawing commands.
	 * <br>Removes all drawing commands and increments the clear count.
	 */
	public synchronized void clear() {
		// Update clear count
		++m_clearCount;

		m_displayList.removeAllElements();
		m_uniqueRegionCommands = null;
	}
	/**
	 * Paint from scratch.
	 */
	public void paint(Graphics dg) {
		paint(dg,0);
	}
	/**
	 * Paint the drawing commands starting with the start element.
	 * @param dg		the drawing surface.
	 * @param start the start drawing command.
	 */
	public synchronized void paint(Graphics dg,  int start) {
		// Any start below 1, negative included, repaints the background and all commands. A higher
		// start draws only the later commands over what is already there.
		if ( start < 1 ) {
			// Essentially clear the drawing surface
			dg.setColor(getBackgroundColor());
			dg.fillRect(0,0,getWidth(),getHeight());
			start = 0;
		}
		int n = m_displayList.size();
		// Paint the commands
		for(int i=start; i<n; i++) {
			SGraphCommand dcmd = (SGraphCommand)m_displayList.elementAt(i);
			// A failing command is skipped so the rest still draw. Stack traces appear only in
			// debug mode.
			try {
				dcmd.display(this,dg);
			}
			catch (Throwable x) {
				// Catch non display problems to allow for future attempts.
				if ( getDebug() ) x.printStackTrace();
			}
		}
		flushGraphics(dg);
	}
	/**
	 * Highlight the active regions of all drawing commands for the given tag set.
	 * @param dg		the drawing surface.
	 * @param ts the tag set.
	 */
	public synchronized void paintSelections(Graphics dg, TagSet ts) {
		// Paint the commands
		int n = m_displayList.size();
		// Highlights are drawn over the current picture; the background is not cleared here.
		for(int i=0; i<n; i++) {
			SGraphCommand dcmd = (SGraphCommand)m_displayList.elementAt(i);
			try {
				dcmd.highlightActiveRegions(this,dg,ts);
			}
			catch (Throwable x) {
				// Catch non display problems to allow for future attempts.
				if ( getDebug() ) x.printStackTrace();
			}
		}
	}

	/**
	 * Print canvas.
	 * @param dg		the drawing surface.
	 */
	public synchronized void print(Graphics dg) {
		// Essentially clear the drawing surface
		dg.setColor(getBackgroundColor());
		// Printing always starts from a cleared background and uses each command's print, not
		// display.
		dg.fillRect(0, 0, getWidth(), getHeight());
		int n = m_displayList.size();
		// Paint the commands
		for(int i=0; i<n; i++) {
			SGraphCommand dcmd = (SGraphCommand)m_displayList.elementAt(i);
			try {
				dcmd.print(this,dg);
			}
			catch (Throwable x) {
				// Catch non display problems to allow for future attempts.
				if ( getDebug() ) x.printStackTrace();
			}
		}
		flushGraphics(dg);
	}

	// Color scheme for drawing
	private static ColorScheme m_defaultColorScheme = new ColorScheme();
	// The default scheme is one static instance shared by every canvas that has no scheme of its
	// own.
	private ColorScheme m_colorScheme = m_defaultColorScheme;
	public ColorScheme getColorScheme() {
		// Fall back to the default scheme if none is set
		if ( m_colorScheme == null )
			m_colorScheme = m_defaultColorScheme;
		return m_colorScheme;
	}
	public void setColorScheme(ColorScheme cs)
	{
		// Null falls back to the default. Commands are then told through the same notification
		// used for a size change.
		m_colorScheme = cs == null ? m_defaultColorScheme : cs;
		graphSizeChanged();
	}

	// A page's own color scheme (its tag's PDF color spec), drawn with in place of the scheme
	// above while set; and the viewer's background color. Both are set by the viewer.
	private transient ColorScheme m_altColorScheme = null;
	private transient Color m_altBackgroundColor = null;
	public ColorScheme getAltColorScheme() { return m_altColorScheme; }
	public void setAltColorScheme(ColorScheme cs) { m_altColorScheme = cs; }
	public void setAltBackgroundColor(Color c) { m_altBackgroundColor = c; }
	public boolean usingPDFColorScheme() { return m_altColorScheme != null; }
	private ColorScheme getDrawingColorScheme() {
		return m_altColorScheme != null ? m_altColorScheme : getColorScheme();
	}

	// Background color set by the graphics device (SetBackgroundColor); null when not set.
	Color m_bgColor = null;
	int m_bgColorR = 0, m_bgColorG = 0, m_bgColorB = 0, m_bgColorA = 255;
	public void setBackgroundRGBA(int r, int g, int b, int a) {
		m_bgColorR = r;
		m_bgColorG = g;
		m_bgColorB = b;
		m_bgColorA = a;
		m_bgColor = new Color(r, g, b, a);
	}
	public void clearBackgroundRGBA() {
		m_bgColor = null;
	}

	/**
	 * The device's background color wins, then the page's own scheme, then the viewer's
	 * background color, then the color scheme's.
	 */
	public Color getBackgroundColor() {
		if ( m_bgColor != null ) return m_bgColor;
		if ( m_altColorScheme == null && m_altBackgroundColor != null ) return m_altBackgroundColor;
		return getDrawingColorScheme().getBackgroundColor();
	}
	public Color getPaletteColor(int i) {
		return getDrawingColorScheme().getPaletteColor(i);
	}
	public Color getImageColor(int i) {
		return getDrawingColorScheme().getImageColor(i);
	}
	public Color getTextColor(int i) {
		return getDrawingColorScheme().getTextColor(i);
	}
	// A command's colors: its own RGBA color when it has one, else its pen in the scheme.
	public Color getPaletteColor(SGraphCommand cmd) {
		return cmd.getUseNewColor() ? cmd.getNewColor() : getPaletteColor(cmd.getColorInt());
	}
	public Color getTextColor(SGraphCommand cmd) {
		return cmd.getUseNewColor() ? cmd.getNewColor() : getTextColor(cmd.getColorInt());
	}
	public Color getLineColor(SGraphCommand cmd) {
		return cmd.getUseNewColor() ? cmd.getNewColor() : getDrawingColorScheme().getLineColor(cmd.getColorInt());
	}
	public Color getPolygonColor(SGraphCommand cmd) {
		return cmd.getUseNewColor() ? cmd.getNewColor() : getDrawingColorScheme().getPolygonColor(cmd.getColorInt());
	}
	public IndexColorModel getImageIndexColorModel() {
		return getDrawingColorScheme().getImageIndexColorModel();
	}
	// An image's own color table.
	public IndexColorModel getImageIndexColorModel(byte[] r, byte[] g, byte[] b, byte[] a) {
		return new IndexColorModel(8, r.length, r, g, b, a);
	}

	// Line dash patterns; values alternate on, then off, then on ...
	static int[][] m_dashesArrays =
	{
		null,						// index = 0 => No styling
		{2,4},
		{4,3,2,3},
		{8,3},
		{2,2,4,2,2,2,2,2},
		{2,2,8,2},
		{2,2,2,2,2,5},
		{4,4}
	};
	/**
	 * Return the array for a numbered (1-based) line dash.
	 */
	int[] getLineDashes(int dashNbr) {
		// Dash numbers below 1 are solid. Others wrap over the 8 entries: 3 gives index 2,
		// {4,3,2,3}. Both 1 and 9 give index 0, which is null and so also solid.
		if ( dashNbr < 1 ) return null;
		int index = (dashNbr - 1) % m_dashesArrays.length;
		return m_dashesArrays[index];
	}

	// Font lookup hashtable
	static Hashtable m_fontHash = new Hashtable(5);
	static final float m_defaultFontSize = 12.0f;
	// Set the fonts numbers allowed for mapping to SCanvasAWT drawing
	static String[] m_fontNames =
	{
		"SansSerif",
		"SansSerif",
		"SansSerif",
		"Serif",
		"Serif",
		"Serif",
	};
	static int[] m_fontStyles =
	{
		Font.PLAIN,
		Font.ITALIC,
		Font.BOLD,
		Font.PLAIN,
		Font.ITALIC,
		Font.BOLD,
	};

	static final int GREEK_FONT_NUMBER = 13;

	synchronized Font getFont(float s, float fn) {
		// Scale the font with the canvas; the size is kept between 1 and 32.
		int size = (int)(s*m_defaultFontSize*Math.min(getWidth()/(float)SPLUS_DISPLAY_WIDTH,getHeight()/(float)SPLUS_DISPLAY_HEIGHT));
		int findex = 0;
		// Font number 13 always uses index 0. Other numbers are 1-based and wrap over six entries:
		// 5 gives index 4, Serif italic, and 8 gives index 1. Zero or less gives index 0.
		if ( fn != GREEK_FONT_NUMBER ) findex =  Math.max(0,(int)fn-1)%m_fontNames.length;
		int newSize = Math.max(1, size);
		newSize = Math.min(32, newSize);
		// The key is unique because the size is at most 32 and the index is below 6. The cache is
		// static and shared by all canvases.
		Integer key = new Integer(1000*findex+newSize);
		Font ft = (Font)m_fontHash.get(key);
		if ( ft == null)
		{
			ft = new Font(m_fontNames[findex],m_fontStyles[findex],newSize);
			m_fontHash.put(key, ft);
		}

		return ft;
	}

	/**
	 * Map the text to the Greek letter range when the Greek font number is used.
	 */
	String getFontText(String s, float fn) {
		if ( s != null && fn == GREEK_FONT_NUMBER ) {
			char[] chars = new char[s.length()];
			for (int i = 0; i < s.length(); i++) {
				// Each character is shifted so that 'A' (65) becomes char 913, the start of the
				// Greek capitals. Other characters shift by the same 848.
				chars[i] = (char)(s.charAt(i) + 913 - 65);
			}
			return new String(chars);
		}
		return s;
	}

	// Measure a string so that font metric errors surface here, where they are ignored.
	private static void flushGraphics(Graphics g)
	{
		try
		{
			FontMetrics fm = null;
			if (g != null) fm = g.getFontMetrics();
			// Measuring a string forces font metric work here, where any failure is swallowed.
			if (g != null) fm.stringWidth("abc");
		}
		catch ( Throwable x )
		{
			// ignored
		}
	}

	// Cache commands with unique rects for hit testing.
	private transient Vector m_uniqueRegionCommands = null;
	/**
	 * Return the command for the smallest plot region containing
	 * the specified point.
	 */
	public synchronized SGraphCommand getSmallestPlotRegionCommand(int x, int y) {
		if ( m_uniqueRegionCommands == null ) {
			// Cache commands with unique rects.
			Vector vec = new Vector();
			Vector rset = new Vector();
			// Initialize once
			int numberCommands = m_displayList.size();
			for(int i=0; i<numberCommands; i++) {
				SGraphCommand dcmd = (SGraphCommand)m_displayList.elementAt(i);
				SCanvasRectangle r = dcmd.getPlotRect();
				// Commands whose plot rects are equal share one slot, which keeps the latest
				// command in the position of the first.
				int pos = rset.lastIndexOf(r);
				if ( pos < 0 ) {
					vec.addElement(dcmd);
					rset.addElement(r);
				}
				else {
					// Just store the latest match
					vec.setElementAt(dcmd,pos);
				}
			}
			m_uniqueRegionCommands = vec;
		}
		// Use stored commands with unique rects
		float xPixel = x/(float)getWidth();
		float yPixel = y/(float)getHeight();
		float minArea = Float.MAX_VALUE;
		SGraphCommand minCmd = null;
		int numberCommands = m_uniqueRegionCommands.size();
		for(int i=0; i<numberCommands; i++) {
			SGraphCommand dcmd = (SGraphCommand)m_uniqueRegionCommands.elementAt(i);
			SCanvasRectangle r = dcmd.getPlotRect();
			if ( r.contains(xPixel,yPixel) ) {
				// Abs allows for rects with negative extent. With strict less-than, an equal area
				// keeps the earlier command.
				float area = Math.abs(r.getWidth() * r.getHeight());
				if ( area < minArea ) {
					minArea = area;
					minCmd = dcmd;
				}
			}
		}
		return minCmd;
	}
	/**
	 * Return the point in 'world' coordinates
	 * for the specified graph location.
	 */
	public SCanvasPoint getValueFromPoint(Point pixelPoint) {
		if( pixelPoint == null )
			return null;
		return getValueFromPoint( pixelPoint.x, pixelPoint.y );
	}
	/**
	 * Return the point in 'world' coordinates
	 * for the specified graph location.
	 */
	public SCanvasPoint getValueFromPoint(int x, int y) {
		// Get the graph command that has a plot area containing the pixel
		SGraphCommand gCmd = getSmallestPlotRegionCommand(x,y);
		return getValueFromPoint(gCmd, x, y);
	}

	/**
	 * Return the point in 'value' graph coordinates
	 * for the specified graph location.
	 */
	public SCanvasPoint getValueFromPoint(SGraphCommand gCmd, Point pixelPoint) {
		if( pixelPoint == null )
			return null;
		return getValueFromPoint( gCmd, pixelPoint.x, pixelPoint.y );
	}
	/**
	 * Return the point in 'value' graph coordinates
	 * for the specified graph location.
	 */
	public SCanvasPoint getValueFromPoint(SGraphCommand gCmd, int x, int y) {
		// A null command, for example when no plot region contains the point, gives null.
		if ( gCmd == null ) return null;
		// Convert screen coordinates to 'value' (world) coordinates
		float fx = gCmd.windowToValX(this,x);
		float fy = gCmd.windowToValY(this,y);
		return new SCanvasPoint(fx,fy);
	}


	// This returns the same instance, not a copy.
	public SCanvasAWT createSCanvasAWT() { return this; }
	/**
	 * Print a string at the specified 'graphical' position on the Graphics passed in.
	 */
	public void printString(Graphics dg, String msg, int x, int y) {
		SGraphTextAWT.paintTextPixels(dg,msg,x,y,0.0f,0.0f,false);
	}
	/**
	 * Return the hit information located at specified point.
	 */
	public SCanvasHit getHit(Point pixelPoint) {
		if( pixelPoint == null )
			return null;
		return getHit( pixelPoint.x, pixelPoint.y );
	}
	/**
	 * Return the hit information located at specified point.
	 */
	public SCanvasHit getHit(int x, int y) {
		int size = m_displayList.size();
		// The scan runs from the last command back, so the topmost drawn hit wins.
		for (int index = size - 1; index >= 0; index--)
		{
			SGraphCommand dcmd = (SGraphCommand) m_displayList.elementAt(index);
			SCanvasHit hitResult = dcmd.getHit(this, x, y);
			if (hitResult != null)
				return hitResult;
		}
		return null;
	}

	public String[] getIntersectingTags( Rectangle rect ) {
		String[] tags;
		int size = m_displayList.size();
		Vector  tagVector = new Vector();
		for (int index = 0; index < size; index++)
		{
			SGraphCommand dcmd = (SGraphCommand) m_displayList.elementAt(index);
			tags = dcmd.getIntersectingTags(rect, this);
			if ( tags != null ) {
				for( int inner=0; inner < tags.length; inner++)
					tagVector.addElement(tags[inner]);
			}
		}
		// Tags are gathered in display order, and duplicates are kept.
		tags = new String[ tagVector.size() ];
		tagVector.copyInto(tags);
		return tags;
	}

	public void writeXML(PrintWriter wtr, String colorSchemeName, Vector tagVector)
	{
		wtr.print("<CANVAS");
		XML.writeProperty(wtr,"COLORSCHEME",colorSchemeName);
		XML.writeProperty(wtr,"TITLE",getTitle());
		XML.writeProperty(wtr,"TAG",getTag());
		// An unset user size is written as -1.
		XML.writeProperty(wtr,"USERWIDTH",getUserSize().width);
		XML.writeProperty(wtr,"USERHEIGHT",getUserSize().height);
		wtr.print(">\n");

		// write out the commands associated with the drawing
		int numberCommands = m_displayList.size();
		for(int i=0; i<numberCommands; i++)
		{
			SGraphCommand gPlotCmd = (SGraphCommand)m_displayList.elementAt(i);
			gPlotCmd.writeXML(wtr, tagVector);
		}

		wtr.print("</CANVAS>\n");
	}

	public static SCanvasAWT createFromXML(XMLElement xml, IDHash idHash)
	{
		// Get the coloring scheme
		ColorScheme colorScheme = idHash.getColorScheme( XML.getStringProperty(xml,"COLORSCHEME",idHash) );
		String title = XML.getStringProperty(xml,"TITLE",idHash);
		String tag = XML.getStringProperty(xml,"TAG",idHash);

		SCanvasAWT aCanvas = new SCanvasAWT();
		if (title != null)
			aCanvas.setTitle(title);
		if (tag != null)
			aCanvas.setTag(tag);
		if (colorScheme != null)
			aCanvas.setColorScheme(colorScheme);

		String userWidthStr = XML.getStringProperty(xml,"USERWIDTH",idHash);
		String userHeightStr = XML.getStringProperty(xml,"USERHEIGHT",idHash);
		// Width or height stays -1 when the value is missing or does not parse.
		Dimension currentSize = new Dimension(-1, -1);
		if (userWidthStr != null)
		{
			try
			{
				currentSize.width = Integer.parseInt(userWidthStr);
			}
			catch (Exception e) {}
		}
		if (userHeightStr != null)
		{
			try
			{
				currentSize.height = Integer.parseInt(userHeightStr);
			}
			catch (Exception e) {}
		}
		aCanvas.setUserSize(currentSize);

		for(Enumeration e=xml.enumerateChildren(); e.hasMoreElements();)
		{
			XMLElement chre = (XMLElement)e.nextElement();

			// PAGEINFO values override the top-level title, tag and scheme, but only those it
			// actually supplies.
			if ( chre.getTagName().equalsIgnoreCase("PAGEINFO") ) {
				// Get the coloring scheme, title, and tag from the page info
				colorScheme = idHash.getColorScheme( XML.getStringProperty(chre,"COLORSCHEME") );
				title = XML.getStringProperty(chre,"TITLE");
				tag = XML.getStringProperty(chre,"TAG");
				if (title != null)
					aCanvas.setTitle(title);
				if (tag != null)
					aCanvas.setTag(tag);
				if (colorScheme != null)
					aCanvas.setColorScheme(colorScheme);
			}
			else
			{
				SGraphCommand gPlotCmd = SGraphCommand.createFromXML(chre,idHash);
				// Children that do not yield a command are skipped.
				if (gPlotCmd != null)
					aCanvas.add(gPlotCmd);
			}
		}
		return aCanvas;
	}
	public static SCanvasAWT createErrorCanvas(String erMsg) {
		SCanvasAWT cvs = new SCanvasAWT();

		if ( erMsg == null ) erMsg = "unknown error";
		int len = erMsg.length();

		// Try to break on word boundaries.
		int x = 0;
		// Start printing below the title.
		float fy = 0.25f;
		// Lines are at most 50 characters and break after the last space. Rows start at 0.25 and
		// step by 0.10, so at most 8 lines fit and the rest of the message is dropped.
		while ( fy < 1.0f && x < len ) {
			String line = erMsg.substring(x);
			if ( line.length() > 50 ) {
				line = line.substring(0,50);
				int pos = line.lastIndexOf(" ");
				// Requiring pos > 0 means every line holds at least one character, so the loop
				// always advances.
				if ( pos > 0 ) {
					line = line.substring(0,pos+1);
				}
			}
			x += line.length();
			// Plot this line
			cvs.add(new SGraphTextAWT(line, 0.5f,fy,0.0f,0.5f,1.0f,1.0f));
			fy += 0.10f;
		}
		return cvs;
	} // createErrorCanvas

	private Dimension m_userSize = new Dimension (-1, -1);
	public void setUserSize(Dimension userSize)
	{
		m_userSize = userSize;
	}
	public Dimension getUserSize()
	{
		return m_userSize;
	}
	public Dimension getBestFitSize(Dimension availableSize)
	{
		return getMaxFitSize(m_userSize, availableSize);
	}
	public static Dimension getMaxFitSize(Dimension max, Dimension available)
	{
		// One side of the available size is cut to match max's aspect ratio. With max 400x300 and
		// 1000x500 available, the ratio 2 > 1.333 gives 666x500. Non-positive sizes fall back to
		// 4:3.
		float maxRatio = 1.33333f;  // default aspect ratio, about 4:3
		if (max.width >= 1 && max.height >= 1)
		{
			maxRatio = (float) max.width / max.height;
		}
		float availableRatio = 1.33333f; // default aspect ratio again
		if (available.width >= 1 && available.height >= 1)
		{
			availableRatio = (float) available.width / available.height;
		}

		int width = available.width;
		int height = available.height;
		if (availableRatio > maxRatio)
		{
			width = (int) (height * maxRatio);
		}
		else if (availableRatio < maxRatio)
		{
			height = (int) (width / maxRatio);
		}

		return new Dimension(width, height);
	}

	// Transient, so the tag set is not serialized. The hit cache likewise comes back null and is
	// rebuilt on demand.
	private transient TagSet m_canvasTagSet = null;
	public void setCanvasTagSet(TagSet ts)
	{
		m_canvasTagSet = ts;
	}
	/** convenience method -- get selected tags from contained TagSet, if any */
	public String[] getSelectedTagArray()
	{
		// With no tag set, an empty array is returned, never null.
		return m_canvasTagSet == null ? new String[0] :  m_canvasTagSet.getSelectedTagArray();
	}
	/** convenience method -- select tags contained in TagSet, if any */
	public void setSelectedTagArray(String[] tags)
	{
		// The tag set is created on first use.
		if (m_canvasTagSet == null)
			m_canvasTagSet = new TagSet();
		m_canvasTagSet.setSelectedTagArray(tags);
	}

	public SCanvas createSCanvas()
	{
		// Create the S canvas
		SCanvas cvs = new SCanvas();
		cvs.setTag(getTag());
		cvs.setTitle(getTitle());
		cvs.setSize(getWidth(),getHeight());
		cvs.add(m_displayList);
		return cvs;
	}


	// Set once the page has loaded the SPJ page its tag embeds (applets only).
	private transient boolean m_hasEmbeddedFileData = false;
	public boolean hasEmbeddedFileData() {
		return m_hasEmbeddedFileData;
	}
	/** Show the given canvas's drawing on this page. */
	public void loadEmbeddedCanvas(SCanvasAWT embeddedCanvas) {
		m_hasEmbeddedFileData = true;
		clear();
		add(embeddedCanvas.m_displayList);
		setColorScheme(embeddedCanvas.getColorScheme());
	}

	private URL m_documentBase = null;
	public void setDocumentBase(URL documentBase)
	{
		m_documentBase = documentBase;
	}
	public URL getDocumentBase()
	{
		return m_documentBase;
	}


	private boolean m_clipIdentify = true;
	public void setClipIdentify(boolean val) {
		m_clipIdentify = val;
	}
	public boolean getClipIdentify() {
		return m_clipIdentify;
	}

	private boolean m_debug = false;
	public void setDebug(boolean val) {
		m_debug = val;
	}
	public boolean getDebug() {
		return m_debug;
	}


	private boolean m_inApplet = false;
	public void setInApplet(boolean val) {
		m_inApplet = val;
	}
	public boolean getInApplet() {
		return m_inApplet;
	}

	// Release heavy structures internally that can be
	// reclaimed to reduce memory pressure.
	public void releaseMemory() {
		synchronized(this) {
			// The hit cache is dropped along with per-command memory, and null entries are
			// skipped.
			m_uniqueRegionCommands = null;
			int n = m_displayList.size();
			for(int i=0; i<n; i++) {
				SGraphCommand cmd = (SGraphCommand)m_displayList.elementAt(i);
				if ( cmd != null ) cmd.releaseMemory();
			}
		}
	}
}
