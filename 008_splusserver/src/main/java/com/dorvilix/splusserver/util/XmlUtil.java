/*
 * Unmarshals XML strings into objects with Castor, using the shared mapping from
 * ServerPropertyManager; the SplusDataResult variant then replaces its text output and error with
 * the raw CDATA content cut directly from the XML string.
 */
package com.dorvilix.splusserver.util;

import com.dorvilix.splusserver.configuration.ServerPropertyManager;
import com.dorvilix.splusserver.domain.SplusDataResult;

import java.io.StringReader;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class XmlUtil {

    @SuppressWarnings("unchecked")
	public static Object unmarshal(Class clazz, String xml) throws MarshalException,
	MappingException, ValidationException {
        Unmarshaller unm = new Unmarshaller(clazz);
        unm.setMapping(ServerPropertyManager.getXmlMapping());
        StringReader sr = new StringReader(xml);
        return unm.unmarshal(sr);
    }

    public static SplusDataResult unmarshalSplusDataResult(String xml) throws MarshalException,
            MappingException, ValidationException {
        Unmarshaller unm = new Unmarshaller(SplusDataResult.class);
        unm.setMapping(ServerPropertyManager.getXmlMapping());
        StringReader sr = new StringReader(xml);
        SplusDataResult sResult = (SplusDataResult) unm.unmarshal(sr);

        /*
         * Text output and error are read directly from their CDATA sections
         * in the raw XML.
         */
        if (sResult.hasTextOutput())
        	sResult.setTextOutput(getCdata("SplusTextOutput", xml));
        // Each field is replaced only when the unmarshalled result reports it present, and
        // getCdata may still set it to null if no CDATA section is found.
        if (sResult.hasError())
        	sResult.setError(getCdata("SplusError", xml));

        return sResult;
    }

    /**
     * Finds the first <tag> and the first </tag> by plain string search, so an opening tag with
     * attributes, such as <SplusError x="1">, does not match and gives null.
     */
    static String getCdata(String tag, String xml) {
        String result = null;
        String beginTag = String.format("<%s>", tag);
        String endTag = String.format("</%s>", tag);
        int beginIndex = xml.indexOf(beginTag);
        int endIndex = xml.indexOf(endTag);
        if (beginIndex > -1 && endIndex > -1) {
            beginIndex += beginTag.length();
            String tagContent = xml.substring(beginIndex, endIndex);
            String beginCdata = "<![CDATA[";
            String endCdata = "]]>";
            // Within the tag, the first CDATA section is returned as is: for
            // <SplusError><![CDATA[oops]]></SplusError> the result is oops.
            beginIndex = tagContent.indexOf(beginCdata);
            endIndex = tagContent.indexOf(endCdata);
            if (beginIndex > -1 && endIndex > -1) {
                beginIndex += beginCdata.length();
                result = tagContent.substring(beginIndex, endIndex);
            }
        }
        return result;
    }
}
