/*
 * Fills one polygon, given in data coordinates, in the polygon colour, and reads and writes itself
 * as a POLYGON XML element. The window-space polygon is built on the first display and reused
 * until graphSizeChanged or releaseMemory clears it.
 */
package com.dorvilix.gdevice;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.PrintWriter;

class SGraphPolygon extends SGraphCommand {

    /**
     * Keeps the caller's arrays as given, without copying them.
     */
    SGraphPolygon(float[] x, float[] y) {
        m_ax = x;
        m_ay = y;
    }

    void graphSizeChanged() {
        m_poly = null;
    }


    public void releaseMemory() {
        m_poly = null;
    }

    void display(SCanvasAWT canvas, Graphics g) {

        Rectangle oldClipRectangle = setParClip(canvas, g);
        int colorIndex = getColorInt();
        if (getUseNewColor()) {
            setPolygonColor(canvas, g);
        } else {
            if (canvas.usingPDFColorScheme()) {
                setPolygonColor(canvas, g);
            } else {
                // Colour indices 17 to 116 map linearly onto image colours 1 to 256. Index 66
                // gives 1 + 49*255/99 = 127.2, truncated to 127.
                if ((colorIndex >= 17) && (colorIndex <= 116)) {
                    int index = (int) (1 + ((double) (colorIndex - 17)) * 255 /
                            (116 - 17));
                    g.setColor(canvas.getImageColor(index));
                } else {
                    setPolygonColor(canvas, g);
                }
            }  /*if*/
        } /*if*/

        // The polygon is rebuilt only when the cache is empty, so any change to the data-to-window
        // mapping has to clear it first.
        if (m_poly == null) {
            m_poly = new Polygon();
            for (int iPoint = 0; iPoint < m_ax.length; ++iPoint) {
                int xl = valToWindowX(canvas, m_ax[iPoint]);
                int yl = valToWindowY(canvas, m_ay[iPoint]);
                m_poly.addPoint(xl, yl);
            } /*for*/


        } /*if*/

        g.fillPolygon(m_poly);

        resetClip(canvas, g, oldClipRectangle);
    }


    public String getXMLTag() {
        return "POLYGON";
    }

    public void writeXMLContents(PrintWriter out) {
        XML.writeData(out, "X", m_ax);
        XML.writeData(out, "Y", m_ay);
    }


    public static SGraphCommand createFromXML(XMLElement tag, IDHash ids) {
        float[] x = XML.getFloatArrayData(tag, "X");
        float[] y = XML.getFloatArrayData(tag, "Y");
        return new SGraphPolygon(x, y);
    }

    private float[] m_ax, m_ay; // x and y coords of the points

    /**
     * Transient, so a deserialized command rebuilds it on its first display.
     */
    private transient Polygon m_poly;
}


// end of SGraphPolygon
