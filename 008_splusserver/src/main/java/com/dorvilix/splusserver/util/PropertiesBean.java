/*
 * Serializable holder, under the bean name "properties", of the MIME type map used to look up
 * content types; the map can be set directly, built from a file path via PropertiesUtil, or loaded
 * from a Spring Resource.
 */
package com.dorvilix.splusserver.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.activation.MimetypesFileTypeMap;

import org.springframework.core.io.Resource;

public class PropertiesBean implements Serializable {

	private static final long serialVersionUID = ISerializableIds.PROPERTIES_BEAN;

	public static final String BEAN_NAME = "properties";

	private Resource mMimeTypesFile = null;
	private MimetypesFileTypeMap mMimeTypesMap = null;

	public MimetypesFileTypeMap getMimeTypesMap() {
		return mMimeTypesMap;
	}

	public void setMimeTypesMap(MimetypesFileTypeMap mimeTypesMap) {
		mMimeTypesMap = mimeTypesMap;
	}

	public void setMimeTypesMap(String mimeTypesMapFile) throws IOException {
		mMimeTypesMap = PropertiesUtil.getMimeTypesMap(mimeTypesMapFile);
	}

	public Resource getMimeTypesFile() {
		return mMimeTypesFile;
	}

	public void setMimeTypesFile(Resource mimeTypesFile) throws IOException {
		mMimeTypesFile = mimeTypesFile;
		// A resource that does not exist is still recorded but leaves the previous map unchanged;
		// the stream is closed even if parsing fails.
		if (mMimeTypesFile.exists()) {
			InputStream in = mMimeTypesFile.getInputStream();
			try {
				mMimeTypesMap = new MimetypesFileTypeMap(in);
			} finally {
				in.close();
			}
		}
	}

}
