/*
 * A polyline command that behaves like SGraphLinesAWT except for its line object: it overrides
 * getCustomLine to draw with an SCustomLine built from the same dash and width.
 */
package com.dorvilix.gdevice;

/**
 * A polyline drawn with an SCustomLine.
 */
class SGraphLines extends SGraphLinesAWT
{
    SGraphLines(float[] x, float[] y, int width, int dash)
    {
	super(x, y, width, dash);
    }
    SCustomLineAWT getCustomLine(SCanvasAWT sc)
    {
	return new SCustomLine(sc.getLineDashes(m_dash), m_width);
    }
    SGraphCommand getAWT()				// plain SGraphLinesAWT copy of this command
    {
	// Array references are passed directly, so the copy shares vertex data with this command.
	SGraphLinesAWT g = new SGraphLinesAWT(m_x,m_y,m_width,m_dash);
	g.setCommonProperties(this);
	return g;
    }
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //
    //  XML IO METHODS
    //
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    public static SGraphCommand createFromXML(XMLElement xml, IDHash idhash)
    {
	// Reads the same WIDTH, DASH, X and Y entries as SGraphLinesAWT, but builds this subclass.
	int width = XML.getIntProperty(xml, "WIDTH", idhash);
	int dash = XML.getIntProperty(xml, "DASH", idhash);
	float x[] = XML.getFloatArrayData(xml, "X");
	float y[] = XML.getFloatArrayData(xml, "Y");
	return new SGraphLines(x, y, width, dash);
    }
}
