/*
 * Feeds SAX events for an XSL-FO document into FOP's default handler, which the constructor sets
 * up with RTF output; each RTF byte reaches the writer as one char from 0 to 255. FOP's INFO
 * events go to the info writer, WARN to warn, and every other severity to error.
 */
package org.jfor.jfor.converter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.parsers.SAXParserFactory;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.events.Event;
import org.apache.fop.events.EventFormatter;
import org.apache.fop.events.EventListener;
import org.apache.fop.events.model.EventSeverity;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stand-in for jfor's XSL-FO to RTF converter (jfor is not served): a SAX handler for an XSL-FO
 * document that hands it on to FOP's RTF output and writes the RTF to the writer. FOP's events go
 * to the options' log channel by severity.
 */
public class Converter implements ContentHandler {
    private final ContentHandler fo;

    public Converter(final Writer writer, IConverterOption option) throws Exception {
        final ConverterLogChannel log = option.getLog();
        OutputStream out = new OutputStream() {
            public void write(int b) throws IOException {
                writer.write(b & 0xff);
            }
        };
        Fop fop = FopFactory.newInstance(new File(".").toURI()).newFop(MimeConstants.MIME_RTF, out);
        fop.getUserAgent().getEventBroadcaster().addEventListener(new EventListener() {
            public void processEvent(Event event) {
                EventSeverity s = event.getSeverity();
                int level = s == EventSeverity.INFO ? ConverterLogChannel.INFO
                    : s == EventSeverity.WARN ? ConverterLogChannel.WARN : ConverterLogChannel.ERROR;
                log.log(level, EventFormatter.format(event));
            }
        });
        fo = fop.getDefaultHandler();
    }

    /** Options whose log writes each level to its writer (null for none). */
    public static IConverterOption createConverterOption(Writer debug, Writer info, Writer warn, Writer error) {
        final ConverterLogChannel log = new ConverterLogChannel(debug, info, warn, error);
        return new IConverterOption() {
            private int rate = 80;

            public ConverterLogChannel getLog() {
                return log;
            }

            public void setRtfExternalGraphicCompressionRate(int rate) {
                this.rate = rate;
            }

            public int getRtfExternalGraphicCompressionRate() {
                return rate;
            }

            public XMLReader getXmlReader() throws Exception {
                return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            }
        };
    }

    public void setDocumentLocator(Locator locator) { fo.setDocumentLocator(locator); }
    public void startDocument() throws SAXException { fo.startDocument(); }
    public void endDocument() throws SAXException { fo.endDocument(); }
    public void startPrefixMapping(String prefix, String uri) throws SAXException { fo.startPrefixMapping(prefix, uri); }
    public void endPrefixMapping(String prefix) throws SAXException { fo.endPrefixMapping(prefix); }
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException { fo.startElement(uri, localName, qName, atts); }
    public void endElement(String uri, String localName, String qName) throws SAXException { fo.endElement(uri, localName, qName); }
    public void characters(char[] ch, int start, int length) throws SAXException { fo.characters(ch, start, length); }
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException { fo.ignorableWhitespace(ch, start, length); }
    public void processingInstruction(String target, String data) throws SAXException { fo.processingInstruction(target, data); }
    public void skippedEntity(String name) throws SAXException { fo.skippedEntity(name); }
}
