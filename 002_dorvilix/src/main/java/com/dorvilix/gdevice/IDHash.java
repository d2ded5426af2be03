package com.dorvilix.gdevice;

import java.util.Hashtable;

/** Hashtable of objects looked up by ID while reading XML. */
public class IDHash
extends Hashtable
{

	/** Get the colorScheme in this hashtable for the given key or null. */
	public ColorScheme getColorScheme(String key)
	{
		// Hashtable.get throws NullPointerException on a null key, so null is answered here first.
		if (key == null)
			return null;
		// Lookup is by exact key only. An entry of another type under the same key gives null, not
		// a ClassCastException.
		Object obj = get(key);  // try exact match
		if (obj instanceof ColorScheme)
			return (ColorScheme)obj;
		return null;
	} // getColorScheme

	/** Get the XMLElement in this hashtable for the given key or null. */
	public XMLElement getXMLElement(String key)
	{
		if (key == null)
			return null;
		Object obj = get(key);  // try exact match
		if (obj instanceof XMLElement)
			return (XMLElement)obj;

		return null;
	} // getXMLElement

}
