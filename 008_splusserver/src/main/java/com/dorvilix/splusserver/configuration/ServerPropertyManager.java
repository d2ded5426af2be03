/*
 * Loads the Castor XML mapping from the classpath resource mapping.xml once, when the class is
 * initialised, and hands that shared Mapping object to callers such as the XML unmarshalling
 * helpers.
 */
package com.dorvilix.splusserver.configuration;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.Mapping;
import org.springframework.core.io.ClassPathResource;
import org.xml.sax.InputSource;

public class ServerPropertyManager {

	private static ClassPathResource mResource = new ClassPathResource(
			"mapping.xml");

	private static Log log = LogFactory.getLog(ServerPropertyManager.class);

	private static Mapping xmlMapping = new Mapping();
	private static Boolean xmlMappingLoaded = Boolean.FALSE;
	static {
		try {
			xmlMapping.loadMapping(new InputSource(mResource.getInputStream()));
			xmlMappingLoaded = Boolean.TRUE;
		} catch (IOException e) {
			log.error("Could not load mapping.xml", e);
		}
	}

	public static Mapping getXmlMapping() {
		// If the static load failed, each call tries the load again, so a later call can still
		// pick up the mapping.
		if (!xmlMappingLoaded)
			try {
				xmlMapping.loadMapping(new InputSource(mResource
						.getInputStream()));
				xmlMappingLoaded = Boolean.TRUE;
			} catch (IOException e) {
			}
		return xmlMapping;
	}

}
