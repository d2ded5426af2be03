package com.dorvilix.gdevice;

import java.awt.Color;

/**
 * Makes the graph commands read from SPJ files and the colors they draw with, for plain AWT
 * drawing. SFactory makes the Graphics2D commands instead.
 * @see SGraphCommand#getFactory()
 */
public class SFactoryAWT
{
	public SFactoryAWT() {}

	public Color createColor(int r, int g, int b, int a) {return new Color(r, g, b, a);}

	SGraphCommand createLinesCommandFromXML(XMLElement xml, IDHash idHash) {return SGraphLinesAWT.createFromXML(xml, idHash);}
	SGraphCommand createSegmentsCommandFromXML(XMLElement xml, IDHash idHash) {return SGraphSegmentsAWT.createFromXML(xml, idHash);}
	SGraphCommand createTextCommandFromXML(XMLElement xml, IDHash idHash) {return SGraphTextAWT.createFromXML(xml, idHash);}
}
