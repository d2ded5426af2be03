/*
 * Builds MimetypesFileTypeMap instances, either from the file named mime.types or from a
 * caller-given file name, passing on any IOException from reading it.
 */
package com.dorvilix.splusserver.util;

import java.io.IOException;

import javax.activation.MimetypesFileTypeMap;

public class PropertiesUtil {

	private static final String MIME_TYPES = "mime.types";

	public static MimetypesFileTypeMap getMimeTypesMap() throws IOException {
		return new MimetypesFileTypeMap(MIME_TYPES);
	}

	public static MimetypesFileTypeMap getMimeTypesMap(String mimeTypesMapFile)
			throws IOException {
		return new MimetypesFileTypeMap(mimeTypesMapFile);
	}


}
