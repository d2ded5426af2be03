package com.dorvilix.gdevice;

import java.io.IOException;

/**
 * The XML element the graph files, session profiles and recordings are read into: NanoXML Lite's
 * element, whose children are of this class and whose attribute values may also be written
 * without quotes (VERSION=1.2, R=255), as XML, SCanvasAWT and ColorScheme write them.
 */
public class XMLElement extends nanoxml.XMLElement
{
	protected nanoxml.XMLElement createAnotherElement()
	{
		return new XMLElement();
	}

	protected void scanString(StringBuffer string) throws IOException
	{
		char ch = readChar();
		if (ch == '\'' || ch == '"')
		{
			unreadChar(ch);
			super.scanString(string);
			return;
		}
		// An unquoted value runs to the next blank, '>' or "/>".
		while (ch > ' ' && ch != '>' && ch != '/')
		{
			string.append(ch);
			ch = readChar();
		}
		if (string.length() == 0)
		{
			throw expectedInput("' or \"");
		}
		unreadChar(ch);
	}
}
