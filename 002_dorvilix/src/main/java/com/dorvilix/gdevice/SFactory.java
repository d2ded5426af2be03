package com.dorvilix.gdevice;

/**
 * The factory SGraphCommand loads by name: lines, segments and text read from SPJ files are
 * drawn with Graphics2D (SCustomLine strokes, rotated fonts).
 */
public class SFactory extends SFactoryAWT
{
	public SFactory() {}

	SGraphCommand createLinesCommandFromXML(XMLElement xml, IDHash idHash) {return SGraphLines.createFromXML(xml, idHash);}
	SGraphCommand createSegmentsCommandFromXML(XMLElement xml, IDHash idHash) {return SGraphSegments.createFromXML(xml, idHash);}
	SGraphCommand createTextCommandFromXML(XMLElement xml, IDHash idHash) {return SGraphText.createFromXML(xml, idHash);}
}
