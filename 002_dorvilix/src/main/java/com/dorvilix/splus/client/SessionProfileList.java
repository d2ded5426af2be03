package com.dorvilix.splus.client;

import com.dorvilix.gdevice.XMLElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/** Manages a list of session profiles. */
public class SessionProfileList extends LinkedList {

	private String saveFileName;
	private void 		setSaveFileName() {
		// For a home of /home/me on Unix this gives /home/me/.splusclientrc.
		saveFileName=System.getProperty("user.home")
		+System.getProperty("file.separator")
		+".splusclientrc";
	} ;

	/**
	 * Constructs a new SessionProfileList by loading
	 * the list contained in the ".splusclientrc" file if it exists.
	 * The file is located in the user's home directory.
	 *
	 */
	public SessionProfileList()
	{
		// initialize here with user home
		setSaveFileName();

		// now load the session profiles
		load();
	}

	/** Returns an array of 0 or more profile names.
	 *
	 *  @return <code>String[]</code> Array of profile name
	 */
	public String[]	getProfileNames() {
		// Names come back in list order, so s[i] names get(i); an empty list gives a zero-length
		// array.
		String[] s= new String[this.size()];
		for (int i=0;i<s.length;i++) {
			s[i] = ((SessionProfile)(this.get(i))).getProfileName();
		}
		return s;
	}

	/** Loads all session profiles from ".splusclientrc" file. */
	public synchronized void load() {
		try
		{
			File file = new File(this.saveFileName);
			if (file.exists())
			{
				// Profiles are appended without clearing, so calling load again duplicates every
				// entry.
				FileReader reader = new FileReader(file);
				try
				{
					this.addAll(readXML(reader));
				}
				finally
				{
					reader.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Saves all session profiles to the ".splusclientrc" file */
	public synchronized void store() {

		try
		{
			// Opening the stream truncates any existing file, and the whole list is then
			// rewritten.
			FileOutputStream out = new FileOutputStream(this.saveFileName);
			PrintWriter			 pout = new PrintWriter(out);

			this.writeXML(pout);
			pout.close();
		}
		catch (Exception e)
		{
			// Failures are only printed, so callers are not told the save failed.
			e.printStackTrace(System.out);
		}
	}

	/** Writes this session profile list as XML to a PrintWriter. */
	protected void	writeXML(PrintWriter out)
	{
		if (out == null)
			return;

		out.println("<SessionProfileList VERSION = \"1.0\">");

		for (Iterator iter = this.iterator(); iter.hasNext(); )
		{
			SessionProfile profile = (SessionProfile) iter.next();

			profile.writeXML(out);
		}
		out.println("</SessionProfileList>");
	}

	/** Reads XML from a Reader and returns array of session profile objects. */
	protected Vector readXML(Reader in) {
		Vector v = new Vector();

		try
		{
			if (in != null)
			{
				XMLElement xml = new XMLElement();

				xml.parseFromReader(in);
				// A root with any other tag yields an empty vector. Children with other tags are
				// skipped. A parse error returns whatever was collected before it.
				if (xml.getTagName().equalsIgnoreCase("SessionProfileList"))
				{
					Enumeration iter = xml.enumerateChildren();

					while (iter.hasMoreElements())
					{
						XMLElement elem = (XMLElement) iter.nextElement();

						if (elem.getTagName().equalsIgnoreCase("SessionProfile"))
							v.add(new SessionProfile(elem));
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return v;
	}

}
