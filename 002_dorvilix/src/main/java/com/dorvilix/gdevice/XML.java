/*
 * Saves and loads a list of SCanvasAWT drawings as gzip-compressed XML text, and provides the
 * helpers that canvas, command and color scheme code use to write and read single elements.
 * Writing makes two passes over the canvases. The first collects one color scheme and a list of
 * distinct rect settings; the second emits a MULTICANVAS root holding that scheme, one DEFINE per
 * distinct rect, and each canvas. Reading inflates the stream, buffers all characters and parses
 * them into one XMLElement tree. It then registers DEFINE and COLORSCHEME children in an IDHash
 * and builds canvases from CANVAS children that can point at those IDs through REF. Read
 * exceptions are not thrown to the caller; they come back as an error canvas in the returned
 * vector.
 */
package com.dorvilix.gdevice;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class XML
{
	/**
	 * Tag and property names of the file format; the reader compares tag names ignoring case.
	 */
	public static final String MULTICANVAS_TAG 					= "MULTICANVAS";
	public static final String MULTICANVAS_VERSION_PROP_TAG 	= "VERSION";
	public static final String MULTICANVAS_VERSION 				= "1.2";
	public static final String DATA_PROP_TAG 		= "D";
	public static final String COLOR_RED_PROP_TAG 	= "R";
	public static final String COLOR_GREEN_PROP_TAG = "G";
	public static final String COLOR_BLUE_PROP_TAG 	= "B";

	public static final String DEFINE_TAG 		= "DEFINE";
	public static final String DEFINE_ID_PROP_TAG 	= "ID";

	/**
	 * Property through which an element takes missing values from a DEFINE element; see
	 * getStringProperty.
	 */
	public static final String DEFINE_REF_PROP_TAG = "REF";

	public static final String IDENTIFY_TAG = "IDENTIFY";
	public static final String IMAGE_TAG 	= "IMAGE";
	public static final String LINES_TAG 	= "LINES";
	public static final String POINTS_TAG 	= "POINTS";
	public static final String POLYGON_TAG 	= "POLYGON";
	public static final String SEGMENTS_TAG = "SEGMENTS";
	public static final String TEXT_TAG 	= "TEXT";


	public static final String CANVAS_TAG = "CANVAS";
	public static final String COLORSCHEME_TAG = "COLORSCHEME";

	/**
	 * Linear search with SGraphCommand.sameRectProps, returning the index of the first equivalent
	 * entry or -1. writeCanvasVector uses it to keep defineRectVector free of duplicates, so
	 * building that list costs one comparison per stored entry for each command.
	 */
	public static int indexOfMatchingRects(Vector rects, SGraphCommand newRect)
	{
		int N = rects.size();
		for (int i=0;i<N;i++)
		{
			if (newRect.sameRectProps( (SGraphCommand)rects.elementAt(i)))
			{
				return i;
			}
		}
		return -1;
	}
	/**
	 * Builds the DEFINE ID from a position in the rect list, so index 0 gives R0 and index 12
	 * gives R12.
	 */
	public static String getDefineRectTag(int rectNo)
	{
		return "R" + rectNo;
	}
	/**
	 * A null vector writes nothing, not even a gzip header. Any exception is printed to standard
	 * output and then rethrown to the caller.
	 */
	public static void writeCanvasVectorToFile(OutputStream out, Vector canvasVector) throws IOException
	{
		if (canvasVector == null)
		{
			return;
		}
		try
		{
			// The GZIPOutputStream constructor writes the header and can throw. PrintWriter itself
			// does not throw IOException, so its write errors are asked for after the close.
			GZIPOutputStream gzipOut = new GZIPOutputStream(out);

			PrintWriter xmlOut = new PrintWriter(gzipOut);

			XML.writeCanvasVector(xmlOut, canvasVector);
			// Closing the PrintWriter finishes the gzip trailer and also closes out, so the caller
			// cannot write more to that stream afterwards.
			xmlOut.close();
			if (xmlOut.checkError())
			{
				throw new IOException("Writing the graphs failed");
			}

		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw e;
		}

	}
	public static void writeCanvasVector(PrintWriter xmlOut, Vector canvasVector)
	{
		if (canvasVector == null)
		{
			return;
		}

		// Only one color scheme is written, taken from the first canvas, and every canvas refers
		// to it by this fixed ID.
		String colorSchemeRef = "CS1";
		ColorScheme cs = null;
		Vector defineRectVector = new Vector();
		int N = canvasVector.size();
		for (int i=0;i<N;i++)
		{
			Object elt = canvasVector.elementAt(i);
			if (elt instanceof SCanvasAWT)
			{
				SCanvasAWT canvas = (SCanvasAWT)elt;
				if (cs == null)
				{
					cs = canvas.getColorScheme();
				}
				// Every display-list command is compared against the list, so commands that share
				// rect properties collapse into one DEFINE entry.
				Enumeration e = canvas.m_displayList.elements();
				while (e.hasMoreElements())
				{
					SGraphCommand rectCmd = (SGraphCommand)e.nextElement();
					if (XML.indexOfMatchingRects(defineRectVector, rectCmd) < 0)
					{
						defineRectVector.addElement(rectCmd);
					}
				}
			}
		}
		// A vector with no canvas has no color scheme, so nothing at all is printed.
		if (cs == null)
		{
			return;
		}
		// The version value is printed without quotes, unlike string values written through
		// writeString.
		xmlOut.print("<" + MULTICANVAS_TAG + " " + MULTICANVAS_VERSION_PROP_TAG + "=" + MULTICANVAS_VERSION + ">\n");
		cs.writeXML(xmlOut, colorSchemeRef);
		int M = defineRectVector.size();
		for (int i=0;i<M;i++)
		{
			SGraphCommand rectCmd = (SGraphCommand)defineRectVector.elementAt(i);
			// The ID is the entry's position in defineRectVector, and that same vector is handed
			// to each canvas below, so its order must not change between these two loops.
			xmlOut.print("<" + DEFINE_TAG + " " + DEFINE_ID_PROP_TAG + "=" + getDefineRectTag(i) + "");
			rectCmd.writeXMLRectProps(xmlOut);
			xmlOut.print("/>\n");
		}

		// Canvases follow the color scheme and the DEFINEs, in the vector's order; non-canvas
		// elements are skipped here as in the first pass.
		for (int i=0;i<N;i++)
		{
			Object elt = canvasVector.elementAt(i);
			if (elt instanceof SCanvasAWT)
			{
				SCanvasAWT canvas = (SCanvasAWT)elt;
				canvas.writeXML(xmlOut, colorSchemeRef, defineRectVector);
			}
		}
		xmlOut.print("</" + MULTICANVAS_TAG + ">\n");
	}
	/**
	 * Numeric properties are printed bare, as in ' X=3' or ' W=2.5'; only the String overload
	 * quotes and escapes.
	 */
	public static void writeProperty(PrintWriter xmlOut, String tag, float v) {xmlOut.print(" " + tag + "=" + v);}
	public static void writeProperty(PrintWriter xmlOut, String tag, int  v) {xmlOut.print(" " + tag + "=" + v);}
	public static void writeProperty(PrintWriter xmlOut, String tag, String v)
	{
		xmlOut.print(" " + tag + "=");
		writeString(xmlOut, v);
	}
	/**
	 * Splits the array into child elements of at most ten values each, comma-separated in the D
	 * property. For example, 23 values give elements of 10, 10 and 3, and an empty array writes
	 * none. getFloatArrayData joins them back in order.
	 */
	public static void writeData(PrintWriter xmlOut, String tag, float[] v)
	{
		if (v == null)
		{
			return;
		}

		final int MAX_NUM_PER_LINE = 10;

		for (int j=0;j<v.length;j+=MAX_NUM_PER_LINE)
		{
			xmlOut.print("  <" + tag + " " + DATA_PROP_TAG + "=\"");
			for (int i=j;i<v.length && i<j+MAX_NUM_PER_LINE;i++)
			{
				xmlOut.print( (i>j) ? "," : "");
				// Whole values print as integers to keep the text short: 4.0 prints 4 while 4.5
				// prints 4.5. NaN casts to 0, fails the comparison and prints as NaN.
				int iv = (int)v[i];
				if (v[i] == iv)
				{
					xmlOut.print(iv);
				} else {
					xmlOut.print(v[i]);
				}
			}
			xmlOut.print("\"/>\n");
		}
	}
	/**
	 * One child element per string, each escaped by writeString; a null entry is written as an
	 * empty D value.
	 */
	public static void writeData(PrintWriter xmlOut, String tag, String[] v)
	{
		if (v == null)
		{
			return;
		}
		for (int i=0;i<v.length;i++)
		{
			String dStr = v[i];
			xmlOut.print("  <" + tag + " " + DATA_PROP_TAG + "=");
			XML.writeString(xmlOut, dStr);
			xmlOut.print("/>\n");
		}
	}
	public static void writeData(PrintWriter xmlOut, String tag, Color[] v)
	{
		if (v == null)
		{
			return;
		}

		int N =v.length;
		for (int i=0;i<N;i++)
		{
			writeData(xmlOut, tag, v[i]);
		}
	}
	/**
	 * Components are printed as bare integers in 0..255 under R, G and B; alpha is not written.
	 */
	public static void writeData(PrintWriter xmlOut, String tag, Color c)
	{
		if (c ==null)
		{
			return;
		}

		xmlOut.print("  <" + tag + " " + COLOR_RED_PROP_TAG + "=" + c.getRed() + " " + COLOR_GREEN_PROP_TAG + "=" + c.getGreen() + " " + COLOR_BLUE_PROP_TAG +  "=" + c.getBlue() + "/>\n");
	}

	/**
	 * Wraps the value in double quotes and replaces the five XML special characters with entities,
	 * so a<b is written as "a&lt;b"; null is written as an empty quoted string.
	 */
	public static void writeString(PrintWriter xmlOut, String str)
	{
		if (str == null) {str = "";}
		xmlOut.print("\"");
		int N = str.length();
		for (int i=0;i<N;i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
				case '<':  xmlOut.print("&lt;"); break;
				case '>':  xmlOut.print("&gt;"); break;
				case '&':  xmlOut.print("&amp;"); break;
				case '"':  xmlOut.print("&quot;");  break;
				case '\'': xmlOut.print("&apos;"); break;
				default: xmlOut.print(c); break;
			}
		}

		xmlOut.print("\"");
	}
	/**
	 * Serializes one element tree to a String through writeElt; the result has no line breaks
	 * between elements.
	 */
	public static String getXMLString(XMLElement elt)
	{
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		writeElt(out, elt);
		out.flush();
		out.close();
		return sw.toString();
	}
	/**
	 * Writes properties in the order enumeratePropertyNames gives them, always quoted through
	 * writeString. An element without children closes itself; any other element recurses
	 * depth-first into each child before its end tag.
	 */
	public static void writeElt(PrintWriter xmlOut, XMLElement elt)
	{
		if (xmlOut == null || elt == null) {return;}

		xmlOut.print("<" +  elt.getTagName());
		Enumeration propEnum = elt.enumeratePropertyNames();
		while (propEnum.hasMoreElements())
		{
			String propName =(String)propEnum.nextElement();
			xmlOut.print(" " + propName + "=");
			writeString(xmlOut, elt.getProperty(propName));
		}
		if (elt.countChildren() < 1)
		{
			xmlOut.print("/>");
			return;
		}
		xmlOut.print(">");
		Enumeration e = elt.enumerateChildren();
		while (e.hasMoreElements())
		{
			writeElt(xmlOut, (XMLElement)e.nextElement());
		}
		xmlOut.print("</" + elt.getTagName() + ">");
	}
	/**
	 * Opens the file, delegates to the stream version and closes the file in finally. A null name
	 * gives an empty vector, and an open failure gives a vector holding only an error canvas.
	 */
	public static Vector readCanvasVector(String fileName)
	{
		if (fileName == null)
		{
			return new Vector();
		}
		FileInputStream fileIn = null;
		try
		{
			fileIn = new FileInputStream(fileName);
			return readCanvasVector(fileIn);

		} catch (Exception e) {
			e.printStackTrace(System.out);
			Vector canvasVector = new Vector();
			SCanvasAWT errCanvas = SCanvasAWT.createErrorCanvas("Error opening SPJ file: " + e.getLocalizedMessage());
			canvasVector.addElement(errCanvas);
			return canvasVector;
		} finally {
			if (fileIn != null)
			{
				try
				{
					fileIn.close();
				} catch (Exception e) {}
			}
		}
	}
	/**
	 * The GZIPInputStream constructor reads the gzip header, so input that is not gzip fails here
	 * and becomes an error canvas. This method does not close the stream.
	 */
	public static Vector readCanvasVector(InputStream in)
	{
		if (in == null)
		{
			return new Vector();
		}
		try
		{
			GZIPInputStream gzipIn = new GZIPInputStream(in);
			return readCanvasVectorFromXML(gzipIn);

		} catch (Exception e) {
			e.printStackTrace(System.out);
			Vector canvasVector = new Vector();
			SCanvasAWT errCanvas = SCanvasAWT.createErrorCanvas("Error reading SPJ file: " + e.getLocalizedMessage());
			canvasVector.addElement(errCanvas);
			return canvasVector;
		}
	}
	public static Vector readCanvasVectorFromXML(InputStream gzipIn)
	{
		if (gzipIn == null)
		{
			return new Vector();
		}
		Vector canvasVector = new Vector();
		XMLElement nextElt = new XMLElement();
		String errorMessage = null;
		try
		{
			long startTime = System.currentTimeMillis();
			final int BLOCK_SIZE = 4096;
			// Starts with room for two blocks; the growth step below keeps the whole document in
			// one contiguous array, which is what parseCharArray is given with an offset and
			// length.
			char[] chars = new char[BLOCK_SIZE*2];
			int numChars = 0;
			char[] buffer = new char[BLOCK_SIZE];
			int numCharsRead = 0;
			Reader reader = new InputStreamReader(gzipIn);
			System.gc();
			// The loop ends only when read returns -1; a read of zero chars just tries again.
			while (numCharsRead >= 0)
			{
				numCharsRead = reader.read(buffer, 0, buffer.length);
				if (numCharsRead < 1)
				{
					continue;
				}
				if (numChars + numCharsRead > chars.length)
				{
					char[] oldChars = chars;
					// Growing by ten blocks (40960 chars) is always enough for one more read,
					// since a single read returns at most 4096 chars.
					chars = new char[oldChars.length+BLOCK_SIZE*10];
					System.arraycopy(oldChars, 0, chars, 0, oldChars.length);
				}
				// Chars are already decoded with the platform default charset, the same one the
				// writer uses.
				System.arraycopy(buffer, 0, chars, numChars, numCharsRead);
				numChars += numCharsRead;
			}
			long endTime1 = System.currentTimeMillis();
			System.out.println("read " + numChars + " characters in " + ((endTime1-startTime)/(1000.0)) + " seconds");

			nextElt.parseCharArray(chars, 0, numChars, 1);
			long endTime2 = System.currentTimeMillis();
			System.out.println("parsed XML in " + ((endTime2-endTime1)/(1000.0)) + " seconds");
			System.gc();


			// The root tag is compared ignoring case; any other root, or none, throws and ends as
			// an error canvas.
			String nextTag = nextElt.getTagName();
			if (nextTag != null && nextTag.equalsIgnoreCase(MULTICANVAS_TAG))
			{
				String version = nextElt.getProperty(MULTICANVAS_VERSION_PROP_TAG);
				System.out.println("SPJ file version=" + version);

				// The first pass registers every DEFINE element and every parsed ColorScheme under
				// its ID, so a CANVAS can refer to IDs that appear after it in the file. Children
				// without an ID are ignored.
				IDHash idHash = new IDHash();
				Enumeration childEnum = nextElt.enumerateChildren();
				while (childEnum.hasMoreElements())
				{
					XMLElement child = (XMLElement)childEnum.nextElement();
					String childTag = child.getTagName();
					if (childTag == null)
					{
						continue;
					}
					if (childTag.equalsIgnoreCase(XML.DEFINE_TAG))
					{
						String id = child.getProperty(DEFINE_ID_PROP_TAG);
						if (id != null)
						{
							idHash.put(id, child);
						}
					} else if (childTag.equalsIgnoreCase(XML.COLORSCHEME_TAG))
					{
						String id = child.getProperty(DEFINE_ID_PROP_TAG);
						if (id != null)
						{
							idHash.put(id, ColorScheme.createFromXML(child));
						}
					}
				}
				// The second pass builds canvases in document order; a null from createFromXML is
				// skipped without adding an error.
				childEnum = nextElt.enumerateChildren();
				while (childEnum.hasMoreElements())
				{
					XMLElement child = (XMLElement)childEnum.nextElement();
					String childTag = child.getTagName();
					if (childTag == null)
					{
						continue;
					}
					if (childTag.equalsIgnoreCase(XML.CANVAS_TAG))
					{
						SCanvasAWT canvas = SCanvasAWT.createFromXML(child, idHash);
						if ( canvas != null)
						{
							canvasVector.addElement(canvas);
							String title = canvas.getTitle();
							// A title of # is logged without a name; any other title, null
							// included, is logged in quotes.
							if (title != null && title.equals("#"))
							{
								title = "";
							} else {
								title = " \"" + title + "\"";
							}
							System.out.println("read canvas" + title + " with " + canvas.m_displayList.size() + " commands");
						}
					}
				}
			} else {
				throw new Exception("Bad SPJ File Format");
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace(System.out);
			errorMessage = "Error: Out of memory";
		} catch (Exception e) {
			e.printStackTrace(System.out);
			String msg = e.getLocalizedMessage();
			errorMessage = ("Error: " + msg);
		}
		// Canvases read before the failure stay in the vector, and the error canvas is appended
		// after them.
		if (errorMessage != null)
		{
			canvasVector.addElement(SCanvasAWT.createErrorCanvas(errorMessage));
		}
		return canvasVector;
	}
	/**
	 * Always returns numExpected colors, prefilled with black; matching children fill them in
	 * order, and any beyond numExpected are ignored. A component that fails to parse leaves itself
	 * and the ones after it at 0. Values are clamped, so R=300 gives 255 and R=-4 gives 0.
	 */
	public static Color[] getColorData(XMLElement parentElt, String tag, int numExpected)
	{
		Color[] v = new Color[numExpected];
		for (int i=0;i<numExpected;i++)
		{
			v[i] = Color.black;
		}
		int index = 0;
		Enumeration childEnum = parentElt.enumerateChildren();
		while ((index < numExpected) && childEnum.hasMoreElements())
		{
			XMLElement child = (XMLElement)childEnum.nextElement();
			String childTag = child.getTagName();
			if (childTag == null || !childTag.equalsIgnoreCase(tag))
			{
				continue;
			}
			int r = 0;
			int g = 0;
			int b = 0;
			try
			{
				r = Integer.parseInt(child.getProperty(COLOR_RED_PROP_TAG, "0"));
				g = Integer.parseInt(child.getProperty(COLOR_GREEN_PROP_TAG, "0"));
				b = Integer.parseInt(child.getProperty(COLOR_BLUE_PROP_TAG, "0"));
			} catch (Exception e) {}
			if (r < 0) {r = 0;} else if (r > 255) {r = 255;}
			if (g < 0) {g = 0;} else if (g > 255) {g = 255;}
			if (b < 0) {b = 0;} else if (b > 255) {b = 255;}

			v[index++] = new Color(r,g,b);
		}
		return v;
	}
	
	public static String getStringProperty(XMLElement elt, String tag)
	{
		return getStringProperty(elt, tag, null);
	}
	/**
	 * The tag is uppercased before lookup. When the element lacks the property and an idHash is
	 * given, the value is taken from the DEFINE element named by its REF property. That lookup
	 * passes null, so references are followed one level only.
	 */
	public static String getStringProperty(XMLElement elt, String tag, IDHash idHash)
	{
		tag = tag.toUpperCase();
		String prop = elt.getProperty(tag);
		if (prop == null && idHash != null)
		{
			String ref = elt.getProperty(DEFINE_REF_PROP_TAG);
			if (ref != null)
			{
				XMLElement defineElt = idHash.getXMLElement(ref);
				if (defineElt != null)
				{
					prop = getStringProperty(defineElt, tag, null);
				}
			}
		}
		return prop;
	}
	/**
	 * A missing or unparsable value returns 0, so callers cannot tell it apart from a stored 0.
	 */
	public static int getIntProperty(XMLElement elt, String tag, IDHash idHash)
	{
		String s = XML.getStringProperty(elt, tag, idHash);
		try
		{
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Float.valueOf on a missing value throws, so absence also gives 0 here.
	 */
	public static float getFloatProperty(XMLElement elt, String tag, IDHash idHash)
	{
		String s = XML.getStringProperty(elt, tag, idHash);
		try
		{
			return (Float.valueOf(s)).floatValue();
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Sizes the array as commas plus one, then parses each token, storing NaN for tokens that do
	 * not parse: "1,x,3" gives {1, NaN, 3}. A missing or empty value gives one element of 0. A
	 * trailing comma, as in "1,2,", leaves the last of the three elements at 0, because the loop
	 * stops at the end of the string.
	 */
	public static float[] getFloatArrayProperty(XMLElement elt, String tag, IDHash idHash)
	{
		String propVal = XML.getStringProperty(elt, tag, idHash);
		if (propVal == null)
		{
			propVal = "";
		}
		float[] retA = null;
		int numCommas = 0;
		int commaIndex = propVal.indexOf(',');
		while (commaIndex >=0 && commaIndex < propVal.length())
		{
			numCommas++;
			commaIndex = propVal.indexOf(',', commaIndex+1);
		}
		retA = new float[numCommas+1];
		int index = 0;
		for (int i=0;i<retA.length && index < propVal.length();i++)
		{
			String valStr = null;

			int nextIndex = propVal.indexOf(',',index);
			if (nextIndex >= 0)
			{
				valStr = propVal.substring(index,nextIndex);
				index = nextIndex+1;
			} else {
				valStr = propVal.substring(index);
				index = propVal.length();
			}
			retA[i] = Float.NaN;
			try
			{
				retA[i] = (Float.valueOf(valStr)).floatValue();
			} catch (Exception e) {}
		}
		return retA;

	}
	/**
	 * Makes two passes over the children with the given tag. The first sums commas plus one over
	 * their D values to size the array; the second fills it in document order, storing NaN for bad
	 * tokens. D is read without REF lookup. A trailing comma reserves a slot that is never filled,
	 * so later values move up and the end stays 0: "1,2," then "3" gives {1, 2, 3, 0}.
	 */
	public static float[] getFloatArrayData(XMLElement parentElt, String tag)
	{
		float[] retA = null;
		int numExpected = 0;
		Enumeration childEnum = parentElt.enumerateChildren();
		while (childEnum.hasMoreElements())
		{
			XMLElement child = (XMLElement)childEnum.nextElement();
			String childTag = child.getTagName();
			if (childTag == null || !childTag.equalsIgnoreCase(tag))
			{
				continue;
			}
			String valStr = XML.getStringProperty(child, DATA_PROP_TAG);
			if (valStr == null)
			{
				continue;
			}
			int numCommas = 0;
			int commaIndex = valStr.indexOf(',');
			while (commaIndex >=0 && commaIndex < valStr.length())
			{
				numCommas++;
				commaIndex = valStr.indexOf(',', commaIndex+1);
			}
			numExpected += (numCommas + 1);
		}
		retA = new float[numExpected];
		int index = 0;
		childEnum = parentElt.enumerateChildren();
		while (index < numExpected && childEnum.hasMoreElements())
		{
			XMLElement child = (XMLElement)childEnum.nextElement();
			String childTag = child.getTagName();

			if (childTag == null || !childTag.equalsIgnoreCase(tag))
			{
				continue;
			}
			String valStr = XML.getStringProperty(child, DATA_PROP_TAG);

			if (valStr == null)
			{
				continue;
			}
			int strIndex = 0;

			while (index < numExpected && strIndex < valStr.length())
			{
				String valToken = null;

				int nextIndex = valStr.indexOf(',',strIndex);
				if (nextIndex >= 0)
				{
					valToken = valStr.substring(strIndex,nextIndex);
					strIndex = nextIndex+1;
				} else {
					valToken = valStr.substring(strIndex);
					strIndex = valStr.length();
				}
				retA[index] = Float.NaN;
				try
				{
					retA[index] = (Float.valueOf(valToken)).floatValue();
				} catch (Exception e) {}
				index++;
			}
		}

		return retA;

	}


	/**
	 * Uses the same count-then-fill pattern as getFloatArrayData, with one entry per matching
	 * child that has a D property. Children without D are skipped in both passes, so the count and
	 * the filled entries agree.
	 */
	public static String[] getStringArrayData(XMLElement parentElt, String tag)
	{
		String[] retA = null;
		int numExpected = 0;
		Enumeration childEnum = parentElt.enumerateChildren();
		while (childEnum.hasMoreElements())
		{
			XMLElement child = (XMLElement)childEnum.nextElement();
			String childTag = child.getTagName();
			if (childTag == null || !childTag.equalsIgnoreCase(tag))
			{
				continue;
			}
			String valStr = XML.getStringProperty(child, DATA_PROP_TAG);
			if (valStr == null)
			{
				continue;
			}
			numExpected++;
		}
		retA = new String[numExpected];
		int index = 0;
		childEnum = parentElt.enumerateChildren();
		while (index < numExpected && childEnum.hasMoreElements())
		{
			XMLElement child = (XMLElement)childEnum.nextElement();
			String childTag = child.getTagName();

			if (childTag == null || !childTag.equalsIgnoreCase(tag))
			{
				continue;
			}
			String valStr = XML.getStringProperty(child, DATA_PROP_TAG);

			if (valStr == null)
			{
				continue;
			}
			retA[index++] = valStr;
		}

		return retA;

	}



}
