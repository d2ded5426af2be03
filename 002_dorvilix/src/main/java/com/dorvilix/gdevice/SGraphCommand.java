package com.dorvilix.gdevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * Defines a drawing command.  This class is abstract.  Each command defines
 * the command parameters and specifies a display() method that makes the
 * appropriate Java AWT system calls.  Generally, the user does not need to
 * be concerned with the SGraphCommand classes.
 */
abstract class SGraphCommand implements Serializable {
	/** command parameters */
	float
		/** clipping window for this command (0.0 to 1.0). Default = full window */
		m_clipX=0f, m_clipY=0f, m_clipWidth=1f, m_clipHeight=1f,
		/** plot window for this command (0.0 to 1.0). Default = full window */
		m_plotX=0f, m_plotY=0f, m_plotWidth=1f, m_plotHeight=1f,
		/** usr coord window for this command (userX,userY,userWidth,userHeight). Default = (0.0,0.0,1.0,1.0) */
		m_usrX=0f, m_usrY=0f, m_usrWidth=1f, m_usrHeight=1f;
	int
		/** command color. Default = foreground */
		m_iColor = 1;

	/** Initialized to false.  If true then the next four fields are the definition of the user
	 * selected color, otherwise they are ignored. */
	boolean m_useNewColor = false;
	/** Red-byte of user defined color.  Initialized to zero. Only valid when m_useNewColor true. */
	int m_newColorR = 0;
	/** Green-byte of user defined color.  Initialized to zero. Only valid when m_useNewColor true. */
	int m_newColorG = 0;
	/** Blue-byte of user defined color.  Initialized to zero. Only valid when m_useNewColor true. */
	int m_newColorB = 0;
	/** Alpha-byte of user defined color.  Initialized to 0xFF. Only valid when m_useNewColor true. */
	int m_newColorA = 0xFF;

    /** Returns true if this graph command is using a user defined color. */
	public boolean getUseNewColor() { return m_useNewColor; }
    /** Returns the red color component of the user defined color.  Only valid if getUseNewColor()=true. */
	public int getNewColorR() { return m_newColorR; }
    /** Returns the green color component of the user defined color.  Only valid if getUseNewColor()=true. */
	public int getNewColorG() { return m_newColorG; }
    /** Returns the blue color component of the user defined color.  Only valid if getUseNewColor()=true. */
	public int getNewColorB() { return m_newColorB; }
    /** Returns the alpha component of the user defined color.  Only valid if getUseNewColor()=true. */
	public int getNewColorA() { return m_newColorA; }
	/** Returns a Color object corresponding to the user defined color values. */
	public Color getNewColor() { return getFactory().createColor(m_newColorR, m_newColorG, m_newColorB, m_newColorA); }

	/** Draws the command on the canvas. */
	abstract void display(SCanvasAWT canvas, Graphics g);
	/** Draws the command on a printer or other print device. */
	void print(SCanvasAWT canvas, Graphics g) {display(canvas, g);}
	/** Draws the active regions of the command. */
	void highlightActiveRegions(SCanvasAWT canvas, Graphics g, TagSet tagSet) {}
	/**
	 * Returns an array of Tagset tags that intersect with the specified Rectangle object.
	 * If no tags intersect the rectangle, then null is returned.
	 * @param r The rectangle defined in user coordinates.
	 * @return Returns the sequence of tag names that intersect with (the active regions or origin of) this command.
	 */
	public String[] getIntersectingTags(java.awt.Rectangle r, SCanvasAWT canvas) {return null;}

    SGraphCommand getAWT() {return this;}

	// returns the canvas cordinate given the user coordinate
	int valToWindowX(SCanvasAWT canvas, float val) { return Math.round(canvas.getWidth()*(m_plotX + m_plotWidth*((val-m_usrX)/m_usrWidth)));}
	/**
	 * Maps a user value into the plot window, then scales by the canvas size. For width 400, plot
	 * 0.1+0.8, user 0+10 and val 5: 400*(0.1+0.8*0.5)=200. A zero user width or height divides by
	 * zero. Larger Y values map to larger pixel rows.
	 */
	int valToWindowY(SCanvasAWT canvas, float val) {return Math.round(canvas.getHeight()*(m_plotY + m_plotHeight*((val-m_usrY)/m_usrHeight)));}
	// returns the user coordinate given the canvas coordinate
	float windowToValX(SCanvasAWT canvas, int pixel) {
		// Inverse of valToWindowX. Pixel 200 on a 400-wide canvas gives (0.5-0.1)/0.8*10 = 5 with
		// the settings above. A zero plot width divides by zero.
		return m_usrX + m_usrWidth*(((float)pixel/(float)canvas.getWidth()) - m_plotX )/m_plotWidth;
	}
	float windowToValY(SCanvasAWT canvas, int pixel) {
		return m_usrY + m_usrHeight*(((float)pixel/(float)canvas.getHeight()) - m_plotY)/m_plotHeight;
	}
	// returns the canvas coordinate from a fraction of the plot width or height
	int fracToWindowX(SCanvasAWT canvas, float frac) {return Math.round(canvas.getWidth() *frac);}
	int fracToWindowY(SCanvasAWT canvas, float frac) {return Math.round(canvas.getHeight() *frac);}

	/** reads common graphical parameters from the hashmap */
	public void setCommonProperties(HashMap attrs) {
		// Names are lowercased before lookup, so map keys must be lowercase. Values must be Float
		// or the cast fails.
		m_iColor = (int)getAttribute(attrs, "color", 1);
		// Any nonzero value turns the user-defined colour on.
		m_useNewColor = getAttribute(attrs, "usenewcolor", 0) != 0f ? true : false;
		m_newColorR =  getRGBAttribute(attrs, "newcolorr", 0);
		m_newColorG =  getRGBAttribute(attrs, "newcolorg", 0);
		m_newColorB =  getRGBAttribute(attrs, "newcolorb", 0);
		m_newColorA =  getRGBAttribute(attrs, "newcolora", 255);

		// Only SGraphClear carries a background colour; black and opaque when absent.
		if (this instanceof SGraphClear) {
			SGraphClear clearCommand = (SGraphClear) this;
			clearCommand.m_bgColorR =  getRGBAttribute(attrs, "bgcolorr", 0);
			clearCommand.m_bgColorG =  getRGBAttribute(attrs, "bgcolorg", 0);
			clearCommand.m_bgColorB =  getRGBAttribute(attrs, "bgcolorb", 0);
			clearCommand.m_bgColorA =  getRGBAttribute(attrs, "bgcolora", 255);
		}

		// default is screen
		setClip(getAttribute(attrs, "ClipX1", 0f), getAttribute(attrs, "ClipY1", 0f),
			getAttribute(attrs, "ClipX2", 1f), getAttribute(attrs, "ClipY2", 1f));
		// Attributes hold corners (X1,Y1,X2,Y2); the setters turn them into origin plus size.
		// Missing corners default to the full 0..1 window.
		setPlotRect(getAttribute(attrs, "PlotX1", 0f), getAttribute(attrs, "PlotY1", 0f),
			getAttribute(attrs, "PlotX2", 1f), getAttribute(attrs, "PlotY2", 1f));
		setUsrRect(getAttribute(attrs, "UsrX1", 0f), getAttribute(attrs, "UsrY1", 0f),
			getAttribute(attrs, "UsrX2", 1f), getAttribute(attrs, "UsrY2", 1f));
	}

	private float getAttribute(HashMap attrs, String attrName, float defVal) {
		Object obj = attrs.get(attrName.toLowerCase());
		return obj == null ? defVal : ((Float) obj).floatValue();
	}

	/**
	 * Clamps to 0..255 and then truncates: 12.7 becomes 12, -3 becomes 0, 300 becomes 255.
	 */
	private int getRGBAttribute(HashMap attrs, String attrName, float defVal) {
		defVal = getAttribute(attrs, attrName, defVal);
		if (defVal<0f) defVal = 0f;
		else if (defVal>255f) defVal = 255f;
		return (int)defVal;
	}



	/** sets the command color, sets m_useNewColor to false */
	public void setMyColor(int colorNum) {setMyColor(colorNum, false, 0, 0, 0, 0xFF);}
	/** sets the command color, whether to use the user defined color, and the user defined color components */
	public void setMyColor(int colorNum, boolean useNewColor, int r, int g, int b, int a) {
		m_iColor = colorNum;
		m_useNewColor = useNewColor;
		m_newColorR = goodColorNum(r);
		m_newColorG = goodColorNum(g);
		m_newColorB = goodColorNum(b);
		m_newColorA = goodColorNum(a);
	}
	private int goodColorNum(int r) {
		if (r<0) r = 0;
		else if (r>255) r = 255;
		return r;
	}

	/** Specifies the screen region clipped to this command (units are fraction of window dimensions 0.0 to 1.0) */
	public void setClip(float x, float y, float x2, float y2) {
		// Takes two corners but stores origin and size. If x2 is less than x, the width is
		// negative.
		m_clipX = x;
		m_clipY = y;
		m_clipWidth = x2-x;
		m_clipHeight = y2-y;
	}
	/**
	 * A new rectangle on each call, in origin-and-size form.
	 */
	public SCanvasRectangle getClipRect() {return new SCanvasRectangle(m_clipX, m_clipY, m_clipWidth, m_clipHeight);}
	/** Sets the plot position of a plot.  Note, the coordinates are 0.0 to 1.0 fractions of the overall window */
	protected void setPlotRect(float x, float y, float x2, float y2) {
		m_plotX = x;
		m_plotY = y;
		m_plotWidth = x2-x;
		m_plotHeight = y2-y;
	}
	public SCanvasRectangle getPlotRect() {return new SCanvasRectangle(m_plotX, m_plotY, m_plotWidth, m_plotHeight);}

	/** Sets the user coord range of the command. */
	protected void setUsrRect(float x, float y, float x2, float y2) {
		m_usrX = x;
		m_usrY = y;
		m_usrWidth = x2-x;
		m_usrHeight = y2-y;
	}
	public SCanvasRectangle getUsrRect() {return new SCanvasRectangle(m_usrX, m_usrY, m_usrWidth, m_usrHeight);}

	/**
	 * Copies colour and all three rectangles. Subclass fields such as the SGraphClear background
	 * are not copied.
	 */
	public void setCommonProperties(SGraphCommand scg) {
		this.m_iColor = scg.m_iColor;
		this.m_useNewColor = scg.m_useNewColor;
		this.m_newColorR = scg.m_newColorR;
		this.m_newColorG = scg.m_newColorG;
		this.m_newColorB = scg.m_newColorB;
		this.m_newColorA = scg.m_newColorA;

		this.m_clipX = scg.m_clipX;
		this.m_clipY = scg.m_clipY;
		this.m_clipWidth = scg.m_clipWidth;
		this.m_clipHeight = scg.m_clipHeight;
		this.m_plotX = scg.m_plotX;
		this.m_plotY =scg.m_plotY;
		this.m_plotWidth = scg.m_plotWidth;
		this.m_plotHeight = scg.m_plotHeight;
		this.m_usrX = scg.m_usrX;
		this.m_usrY = scg.m_usrY;
		this.m_usrWidth = scg.m_usrWidth;
		this.m_usrHeight = scg.m_usrHeight;
	}

	// set the graphics color from the canvas colors for this command
	void setColor(SCanvasAWT canvas, Graphics g) { g.setColor(canvas.getPaletteColor(this));}
	void setTextColor(SCanvasAWT canvas, Graphics g) { g.setColor(canvas.getTextColor(this));}
    void setLineColor(SCanvasAWT canvas, Graphics g) { g.setColor(canvas.getLineColor(this)); }
    void setPolygonColor(SCanvasAWT canvas, Graphics g) { g.setColor(canvas.getPolygonColor(this)); }
	int getColorInt() { return m_iColor;
	}

	void graphSizeChanged() {}
	public void releaseMemory() {}

	// region of window that is the current clipping rectangle in device coordinates
	Rectangle getClipBounds(SCanvasAWT canvas) {
		// The +1 keeps both edge pixels. For a 400-pixel canvas and a clip of 0..1, x1=0 and
		// x2=400, giving a width of 401.
		int x1, y1, x2, y2;
		x1 = fracToWindowX(canvas, m_clipX);
		x2 = fracToWindowX(canvas, m_clipX + m_clipWidth);
		y1 = fracToWindowY(canvas, m_clipY);
		y2 = fracToWindowY(canvas, m_clipY + m_clipHeight);
		return new Rectangle(x1, y1, x2-x1+1, y2-y1+1);
	}

	// Defines a paired clip for this command and returns the current clipping region.
	// The new clip region will be the intersection of the parent clip and this command's clip.
	// The normal order of method calls should be:
	// 		rect = setParClip();
	//		-------- draw the component
	//		resetClip(rect);
	Rectangle setParClip(SCanvasAWT canvas, Graphics g) {
		// Save the clip in force before narrowing it so resetClip can restore it. A null clip
		// means none is set, so the whole canvas becomes the region to restore.
		Rectangle r = g.getClipBounds();
		if (r == null) r = new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight());
		int x1, y1, x2;
		x1 = fracToWindowX(canvas, m_clipX);
		x2 = fracToWindowX(canvas, m_clipX + m_clipWidth);
		y1 = fracToWindowY(canvas, m_clipY);
		// clipRect intersects with the existing clip, so a command can only shrink the drawable
		// area, never widen a parent's clip.
		g.clipRect(x1, y1, x2-x1+1, fracToWindowY(canvas, m_clipY + m_clipHeight)-y1+1);
		return r;
	}
	// restore the clipping region to its original state. See setParClip() above
	void resetClip(SCanvasAWT canvas, Graphics g, Rectangle r) {
		// A null rectangle leaves the clip unchanged.
		if (r!=null) g.setClip(r.x, r.y, r.width, r.height);
	}

	/**
	 * Commands cannot be hit unless a subclass overrides this and getHit.
	 */
	public boolean canHit() {return false;}
	public SCanvasHit getHit(SCanvasAWT canvas, int x, int y) {return null;}

	///// methods for createImage
	static Component m_createImageComponent = null;
	/**
	 * The Frame is never shown, but addNotify gives it a native peer. Without a peer,
	 * Component.createImage returns null. The Frame is created once and reused until createImage
	 * discards it.
	 */
	public static Component getCreateImageComponent() {
		if (m_createImageComponent == null) {
			Frame f = new Frame();
			f.addNotify();
			m_createImageComponent = f;
		}
		return m_createImageComponent;
	}
	public static Image createImage(ImageProducer imProducer) {
		Component c = getCreateImageComponent();
		Image image = null;
		// Up to five attempts, and each failure discards the shared Frame, builds a fresh one and
		// sleeps 3, 6, 9, 12 then 15 ms (45 ms at most). Interrupts during the sleep are
		// swallowed. If every attempt returns null, a RuntimeException is thrown rather than
		// returning null.
		for (int i=0; image==null && i<5; i++) {
			image = c.createImage(imProducer);
			if (image !=null) break; // just in case
			try {
				if (c instanceof Frame) ((Frame) c).dispose();
				m_createImageComponent = null;
				c = getCreateImageComponent();
				Thread.yield();
				Thread.sleep(3*(i+1));
			} catch (Exception e) {}
		}
		if (image ==null) throw new RuntimeException("SGraphCommand.createImage(ImageProducer) failed");
		return image;
	}
	public static Image createImage(int width, int height) {
		Component c = getCreateImageComponent();
		Image image = null;
		// Same retry policy as createImage(ImageProducer): five attempts with growing sleeps, then
		// a RuntimeException.
		for (int i=0; image==null && i<5; i++) {
			image = c.createImage(width, height);
			if (image !=null) break; // just in case
			try {
				if (c instanceof Frame) ((Frame) c).dispose();
				m_createImageComponent = null;
				c = getCreateImageComponent();
				Thread.yield();
				Thread.sleep(3*(i+1));
			} catch (Exception e) {}
		}
		if (image ==null) throw new RuntimeException("SGraphCommand.createImage(int,int) failed");
		return image;
	}
	/////////////// start of methods for XML
	/** Writes this command to an XML output stream that can be read back in at a later time. */
	public void writeXML(PrintWriter out, Vector deRefList) {
		// Output order is tag, subclass properties, COLOR, optional RGBA, then either REF or the
		// three rectangles, then contents. When a matching rectangle set is found in deRefList,
		// REF replaces CLIP, PLOT and USR.
		String tag = getXMLTag();
		out.print("<"+tag);
		writeXMLProperties(out);

		out.print(" COLOR=" + m_iColor);
		if (m_useNewColor) out.print(" RGBA=\"" + createRGBAString(m_newColorR, m_newColorG, m_newColorB, m_newColorA) + "\"");
		int ref = XML.indexOfMatchingRects(deRefList, this);
		if (ref >= 0) out.print(" REF=" + XML.getDefineRectTag(ref));
		else writeXMLRectProps(out);

		out.println(">");
		writeXMLContents(out);
		out.println("</"+tag+">");
	}

	/**
	 * Alpha is written only when not FF: (255,128,0,255) gives "#FF8000", and alpha 128 gives
	 * "#FF800080".
	 */
	public static String createRGBAString(int r, int g, int b, int a) {
		StringBuffer buf = new StringBuffer("#");
		buf.append(int2hexbyte(r));
		buf.append(int2hexbyte(g));
		buf.append(int2hexbyte(b));
		String aStr = int2hexbyte(a);
		if (!aStr.equals("FF")) buf.append(aStr);
		return buf.toString();
	}

	/** If str is a valid rgba string that is of the form "#rrggbb" or "#rrggbbaa" then this returns an array of four integers (ints)
	 *  containing integer values (0-255) of the rgba string.  The array is (r,g,b,a).  If aa is missing a=255 is returned.
	 *  If str is not valid then null is returned. */
	public static int[] readRGBAString(String str) {
		// Needs "#" plus six hex digits. Case is ignored because the string is uppercased. Eight
		// characters is treated as no alpha, and anything past the ninth is ignored. "#ff8000"
		// gives {255,128,0,255}.
		if (str==null || !str.startsWith("#") || str.length()<7) return null;
		str = str.toUpperCase();
		int r = hexbyte2int(str.substring(1, 3));
		int g = hexbyte2int(str.substring(3, 5));
		int b = hexbyte2int(str.substring(5, 7));

		int a = str.length()<9 ? 0xFF : hexbyte2int(str.substring(7, 9));
		if (r<0 || g<0 || b<0 || a<0) return null;
		else return new int[] {r, g, b, a};
	}

	private static final String m_hexChars = "0123456789ABCDEF";
	/** returns an integer (0<=n<=255) for the supplied hex characters */
	public static int hexbyte2int(String hexbyte) {
		// Exactly two hex characters, else -1. "7F" gives 7*16+15=127.
		if (hexbyte==null || hexbyte.length()!=2) return -1;
		int a = m_hexChars.indexOf(hexbyte.substring(0, 1));
		int b = m_hexChars.indexOf(hexbyte.substring(1, 2));
		return a>=0 && b >=0 ? a*16+b : -1;
	}
	/** returns two hex characters for the supplied integer (0<=n<=255) */
	public static String int2hexbyte(int n) {
		// -1 wraps to 255 ("FF"), and anything above 255 is written as "FF".
		if (n<0) n += 256;
		if (n>255) n = 255;
		int a = (n>>4) & 0xf;
		int b = n & 0xf;
		return m_hexChars.substring(a, a+1) + m_hexChars.substring(b, b+1);
	}

	/** writes the rectangle coordinates (plot, user, clip) to an XML stream. */
	public void writeXMLRectProps(PrintWriter out) {
		// Writes origin and size, not corners. createFromXML adds them back together.
		out.print(" CLIP=\"" + m_clipX + "," + m_clipY +"," + m_clipWidth + "," + m_clipHeight + "\"");
		out.print(" PLOT=\"" + m_plotX + "," + m_plotY +"," + m_plotWidth + "," + m_plotHeight + "\"");
		out.print(" USR=\"" + m_usrX + "," + m_usrY +"," + m_usrWidth + "," + m_usrHeight + "\"");
	}

	/** returns true if a command has the same rectangular definitions (clip, plot, and usr coords) as this command. */
	public boolean sameRectProps(SGraphCommand com) {
		// Exact float equality, so rectangles must match bit for bit to share a REF.
		return m_clipX == com.m_clipX && m_clipY == com.m_clipY && m_clipWidth == com.m_clipWidth && m_clipHeight == com.m_clipHeight &&
			m_plotX == com.m_plotX && m_plotY == com.m_plotY && m_plotWidth == com.m_plotWidth && m_plotHeight == com.m_plotHeight &&
			m_usrX == com.m_usrX && m_usrY == com.m_usrY && m_usrWidth == com.m_usrWidth && m_usrHeight == com.m_usrHeight;
	}

	public void writeXMLProperties(PrintWriter out) {}
	public void writeXMLContents(PrintWriter out) {}
	/** Returns the XML tag text for this command */
	public String getXMLTag() {return "UNDEFINED";}

	/**
	 * Tag match ignores case. An unknown or missing tag returns null and no properties are read.
	 */
	public static SGraphCommand createFromXML(XMLElement ele, IDHash chash) {
		SGraphCommand com = null;
		String tag = ele.getTagName();
		if (tag !=null) {
			if (tag.equalsIgnoreCase("IDENTIFY")) com = SGraphIdentify.createFromXML(ele, chash);
			else if (tag.equalsIgnoreCase("IMAGE")) com = SGraphImage.createFromXML(ele, chash);
			else if (tag.equalsIgnoreCase("LINES")) com = getFactory().createLinesCommandFromXML(ele, chash);
			else if (tag.equalsIgnoreCase("POINTS")) com = SGraphPoints.createFromXML(ele, chash);
			else if (tag.equalsIgnoreCase("POLYGON")) com = SGraphPolygon.createFromXML(ele, chash);
			else if (tag.equalsIgnoreCase("SEGMENTS")) com = getFactory().createSegmentsCommandFromXML(ele, chash);
			else if (tag.equalsIgnoreCase("TEXT")) com = getFactory().createTextCommandFromXML(ele, chash);
		}
		if (com!=null) {
			int color = XML.getIntProperty(ele, "COLOR", chash);
			int rgba[] = readRGBAString(XML.getStringProperty(ele, "RGBA", chash));
			// A missing or malformed RGBA leaves the command on its palette colour with the user
			// colour turned off.
			if (rgba ==null) com.setMyColor(color);
			else com.setMyColor(color, true, rgba[0], rgba[1], rgba[2], rgba[3]);

			float[] clip = XML.getFloatArrayProperty(ele, "CLIP", chash);
			float[] plot = XML.getFloatArrayProperty(ele, "PLOT", chash);
			float[] usr = XML.getFloatArrayProperty(ele, "USR", chash);
			// Stored sizes become corners again for the setters. Arrays shorter than four are
			// ignored and the defaults stay.
			if (clip!=null && clip.length>=4) com.setClip(clip[0], clip[1], clip[0]+clip[2], clip[1]+clip[3]);
			if (plot!=null && plot.length>=4) com.setPlotRect(plot[0], plot[1], plot[0]+plot[2], plot[1]+plot[3]);
			if (usr!=null && usr.length>=4) com.setUsrRect(usr[0], usr[1], usr[0]+usr[2], usr[1]+usr[3]);
		}
		return com;
	}

	//// factory method
	private static SFactoryAWT m_factory = null;
	public static void setFactory(SFactoryAWT factory) {m_factory = factory;}
	/**
	 * Loaded lazily by reflection. Any failure, including a missing class or one that is not an
	 * SFactoryAWT, falls back to SFactoryAWT. Passing null to setFactory causes a reload on the
	 * next call.
	 */
	public static SFactoryAWT getFactory() {
		if (m_factory == null) {
			// load the factory by name, falling back to SFactoryAWT
			try {
				String base = "com.dorvilix.gdevice.";
				String factoryClass = base+"SFactory";
				m_factory = (SFactoryAWT) Class.forName(factoryClass).getConstructor().newInstance();
			} catch (Throwable e) {
			}
			if (m_factory == null) m_factory = new SFactoryAWT();
		}
		return m_factory;
	}
}
