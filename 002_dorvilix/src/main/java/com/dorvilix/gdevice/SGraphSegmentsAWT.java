/*
 * Draws a batch of independent line segments, each from (x1,y1) to (x2,y2) in data coordinates,
 * with one width and dash style, and reads and writes itself as a SEGMENTS XML element. The line
 * drawer comes from getCustomLine on the first display and is reused afterward.
 */
package com.dorvilix.gdevice;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.PrintWriter;

class SGraphSegmentsAWT extends SGraphCommand {

    SGraphSegmentsAWT(float[] x1, float[] y1, float[] x2, float[] y2, int width,
                      int dash) {
        m_x1 = x1;
        m_y1 = y1;
        m_x2 = x2;
        m_y2 = y2;
        m_dash = dash;
        m_width = width;
    }

    public void display(SCanvasAWT canvas, Graphics g) {

        // The drawer is created once, so the width and dash in force at the first display stay in
        // effect. Subclasses change the drawer by overriding getCustomLine.
        if (m_line == null) {
            m_line = getCustomLine(canvas);
        }
        Rectangle oldClipRectangle = setParClip(canvas, g);

        setLineColor(canvas, g);

        // The segment count comes from m_x1, so the other three arrays must be at least as long.
        for (int iData = 0; iData < m_x1.length; ++iData) {
            int xx1 = valToWindowX(canvas, m_x1[iData]);
            int xx2 = valToWindowX(canvas, m_x2[iData]);
            int yy1 = valToWindowY(canvas, m_y1[iData]);
            int yy2 = valToWindowY(canvas, m_y2[iData]);
            m_line.drawLine(g, xx1, yy1, xx2, yy2);

        } /*for*/

        resetClip(canvas, g, oldClipRectangle);
    }

    SCustomLineAWT getCustomLine(SCanvasAWT canvas) {
        return new SCustomLineAWT(canvas.getLineDashes(m_dash), m_width);
    }

    public String getXMLTag() {
        return "SEGMENTS";
    }

    public void writeXMLProperties(PrintWriter out) {
        XML.writeProperty(out, "WIDTH", m_width);
        XML.writeProperty(out, "DASH", m_dash);
    }

    public void writeXMLContents(PrintWriter out) {
        XML.writeData(out, "X1", m_x1);
        XML.writeData(out, "Y1", m_y1);
        XML.writeData(out, "X2", m_x2);
        XML.writeData(out, "Y2", m_y2);
    }


    public static SGraphCommand createFromXML(XMLElement tag, IDHash ids) {
        int width = XML.getIntProperty(tag, "WIDTH", ids);
        int dash = XML.getIntProperty(tag, "DASH", ids);
        float x1[] = XML.getFloatArrayData(tag, "X1");
        float y1[] = XML.getFloatArrayData(tag, "Y1");
        float x2[] = XML.getFloatArrayData(tag, "X2");
        float y2[] = XML.getFloatArrayData(tag, "Y2");
        return new SGraphSegmentsAWT(x1, y1, x2, y2, width, dash);
    }

    // data
    float[] m_x1, m_y1, m_x2, m_y2; // coordinates of the ends
    int m_dash;
    int m_width;

    /**
     * A transient cache, rebuilt on the first display after deserialization.
     */
    transient SCustomLineAWT m_line = null;
}
