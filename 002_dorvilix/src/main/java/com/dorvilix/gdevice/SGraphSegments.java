/*
 * Draws line segments with the SCustomLine drawer built from the canvas dash pattern, in place of
 * the base AWT line type. getAWT converts the command back to a plain SGraphSegmentsAWT.
 */
package com.dorvilix.gdevice;

class SGraphSegments extends SGraphSegmentsAWT {

    SGraphSegments(float[] x1, float[] y1, float[] x2, float[] y2, int width,
                   int dash) {
        super(x1, y1, x2, y2, width, dash);
    }

    /**
     * The base class calls this factory lazily from display.
     */
    SCustomLineAWT getCustomLine(SCanvasAWT canvas) {
        return new SCustomLine(canvas.getLineDashes(m_dash),
                m_width);
    }

    SGraphCommand getAWT() {
        // The AWT copy shares the coordinate arrays with this command.
        SGraphSegmentsAWT seg = new SGraphSegmentsAWT(m_x1, m_y1, m_x2, m_y2, m_width, m_dash);
        seg.setCommonProperties(this);
        return seg;
    }


    public static SGraphCommand createFromXML(XMLElement tag, IDHash ids) {
        int width = XML.getIntProperty(tag, "WIDTH", ids);
        int dash = XML.getIntProperty(tag, "DASH", ids);
        float x1[] = XML.getFloatArrayData(tag, "X1");
        float y1[] = XML.getFloatArrayData(tag, "Y1");
        float x2[] = XML.getFloatArrayData(tag, "X2");
        float y2[] = XML.getFloatArrayData(tag, "Y2");
        return new SGraphSegments(x1, y1, x2, y2, width, dash);
    }
}
