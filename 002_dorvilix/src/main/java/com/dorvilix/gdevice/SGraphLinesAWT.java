/*
 * Draws a polyline through data-space vertices with a width and dash style, and writes itself as a
 * LINES XML element. On its first display it builds the line object through getCustomLine, which
 * subclasses override. It converts the vertices to window pixels once and caches them until
 * graphSizeChanged or releaseMemory clears them, then draws inside the parent clip.
 */
package com.dorvilix.gdevice;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.PrintWriter;

/**
 * Draw a polyline in 2D.
 */
class SGraphLinesAWT extends SGraphCommand
{
    float m_x[],m_y[];			// X,Y of the polyline vertices
    /**
     * m_dash is passed to sc.getLineDashes to choose the dash pattern.
     */
    int m_width,m_dash;
    SGraphLinesAWT(float[] x,float[] y,int width,int dash)
    {
	super();
	m_x = x;
	m_y = y;
	m_width = width;
	m_dash = dash;
    }
    void graphSizeChanged()
    {
	m_xpoints = null;
	m_ypoints = null;
    }
    public void releaseMemory()
    {
	m_xpoints = null;
	m_ypoints = null;
    }
    void display(SCanvasAWT sc,Graphics g)
    {
	// The line object is created on the first display and kept; unlike the point arrays, it is not
	// cleared by graphSizeChanged or releaseMemory.
	if (m_line == null)
	    m_line = getCustomLine(sc);
	
	// The loop indexes m_y by the length of m_x, so both arrays must have at least as many entries
	// as m_x.
	if (m_xpoints == null)
	{
	    int len = m_x.length;
	    m_xpoints = new int[len];
	    m_ypoints = new int[len];
	    for (int i = 0; i < len; i++)
	    {
		m_xpoints[i] = valToWindowX(sc,m_x[i]);
		m_ypoints[i] = valToWindowY(sc,m_y[i]);
	    }
	}
	Rectangle r = setParClip(sc,g);
	setLineColor(sc,g);
	m_line.drawPolyline(g,m_xpoints,m_ypoints,m_xpoints.length);
	resetClip(sc,g,r);
    }
    
    SCustomLineAWT getCustomLine(SCanvasAWT sc)
    {
	return new SCustomLineAWT(sc.getLineDashes(m_dash), m_width);
    }
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //
    //  XML IO METHODS
    //
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    public String getXMLTag() { return "LINES"; }
    public void writeXMLProperties(PrintWriter pw)
    {
	XML.writeProperty(pw, "WIDTH", m_width);
	XML.writeProperty(pw, "DASH", m_dash);
    }
    public void writeXMLContents(PrintWriter pw)
    {
	XML.writeData(pw, "X", m_x);
	XML.writeData(pw, "Y", m_y);
    }
    public static SGraphCommand createFromXML(XMLElement xml, IDHash idhash)
    {
	int width = XML.getIntProperty(xml, "WIDTH", idhash);
	int dash = XML.getIntProperty(xml, "DASH", idhash);
	float x[] = XML.getFloatArrayData(xml, "X");
	float y[] = XML.getFloatArrayData(xml, "Y");
	return new SGraphLinesAWT(x, y, width, dash);
    }
    /**
     * Window-pixel caches, transient and rebuilt on the next display after a resize so they follow
     * the new value-to-window mapping.
     */
    private transient int     m_xpoints[]=null,m_ypoints[]=null;
    private transient SCustomLineAWT m_line = null;
}
