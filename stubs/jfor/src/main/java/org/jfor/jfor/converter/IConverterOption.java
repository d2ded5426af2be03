package org.jfor.jfor.converter;

import org.xml.sax.XMLReader;

/** Stand-in for jfor's converter options (jfor is not served). */
public interface IConverterOption {
    ConverterLogChannel getLog();

    void setRtfExternalGraphicCompressionRate(int rate);

    int getRtfExternalGraphicCompressionRate();

    XMLReader getXmlReader() throws Exception;
}
