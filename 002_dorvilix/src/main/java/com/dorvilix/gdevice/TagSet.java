package com.dorvilix.gdevice;

import java.util.Enumeration;
import java.util.Hashtable;

/** Simple class - stores a set of string tags */
class TagSet
{
	/**
	 * Each tag is both key and value, so the table acts as a set and duplicates collapse.
	 * Enumeration order is unspecified.
	 */
	protected Hashtable m_vecTags = null;

	public TagSet()
	{
		m_vecTags = new Hashtable();
	}

	/** The set as it was at the last clearChanged, to tell a real change from a no-op. */
	protected Hashtable m_unchangedTags = new Hashtable();

	/* true if the set differs from what it was at the last clearChanged */
	public synchronized boolean hasChanged()
	{
		return !m_vecTags.equals(m_unchangedTags);
	}

	/* take the present set as unchanged */
	public synchronized void clearChanged()
	{
		m_unchangedTags = (Hashtable)m_vecTags.clone();
	}

	/////////////////
	// add methods //
	/////////////////

	/* add a tag to the set */
	public synchronized void add(String strNewTag)
	{
		// Null is skipped because a Hashtable rejects null keys.
		if (strNewTag == null) return;
		m_vecTags.put(strNewTag, strNewTag);
	}

	/* add tags to the set */
	public synchronized void add(String []strNewTags)
	{
		if (strNewTags == null) return;
		for (int i = 0; i < strNewTags.length; i++)
			add(strNewTags[i]);
	}

	////////////////////
	// remove methods //
	////////////////////

	/* remove a tag from the set */
	public synchronized void remove(String strTag)
	{
		if (strTag == null) return;
		m_vecTags.remove(strTag);
	}

	/////////////////////
	// toggle methods  //
	/////////////////////

	/* toggle a tag, i.e. if it is contained then remove it, else add it */
	public synchronized void toggle(String strTag)
	{
		if (strTag == null) return;
		// contains, remove and add re-enter this object's monitor. Java monitors are reentrant, so
		// this cannot deadlock.
		if (contains(strTag))
			remove(strTag);
		else
			add(strTag);
	}

	/* toggle a number of tags in the set */
	public synchronized void toggle(String []strTags)
	{
		if (strTags == null) return;
		for (int i = 0; i < strTags.length; i++)
			toggle(strTags[i]);
	}

	/////////////////////////
	// miscellaneous stuff //
	/////////////////////////

	/* clear the tag set */
	public synchronized void clear()
	{
		m_vecTags.clear();
	}

	/* determine if the set is empty */
	public boolean isEmpty()
	{
		return m_vecTags.isEmpty();
	}

	/* determine if a particular tag is set */
	public synchronized boolean contains(String strNewTag)
	{
		return strNewTag != null && m_vecTags.containsKey(strNewTag);
	}

	/////////////////////////////
	// comma delineated string //
	/////////////////////////////

	/* get tags in a comma separated string fashion */
	public synchronized String getTagString()
	{
		String []tags = getSelectedTagArray();
		int numTags = tags.length;
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < numTags; i++)
		{
			// Tags that contain a comma will not survive a round trip through setTagString.
			if (i > 0) sb.append(',');
			sb.append(tags[i]);
		}
		return sb.toString();
	}

	/* set the selected tags according to a comma separated string */
	public synchronized void setTagString(String strTags) 
	{
		// Null or "" clears the whole set.
		if (strTags == null || strTags.equals(""))
		{
			setSelectedTagArray(null);
			return;
		}

		// split strTags into the String array
		int count = 0, len = strTags.length();
		for (int j = 0; j < len; j++)
			if (strTags.charAt(j) == ',') count++;
		// There is one slot per comma plus one. Empty pieces are kept and nothing is trimmed, so
		// "a,b," yields "a", "b" and "".
		String []tags = new String[count+1];
		int k =0;
		int lastpos = 0;
		for (int i = 0; i < len; i++)
		{
			if (strTags.charAt(i) == ',')
			{
				tags[k++] = strTags.substring(lastpos, i);
				lastpos = i + 1;
			}
		}
		tags[k++] = strTags.substring(lastpos);

		setSelectedTagArray(tags);
	}

	//////////////////////
	// string array     //
	/////////////////////

	/** get tags in an array */
	public synchronized String[] getSelectedTagArray()
	{
		int n = m_vecTags.size();
		String []tags = new String[n];
		Enumeration e = m_vecTags.keys();
		for (int i = 0; i < n && e.hasMoreElements(); i++)
			tags[i] = (String)e.nextElement();
		return tags;
	}

	/** replace the tags in the set with those of a string array */
	public synchronized void setSelectedTagArray(String []strTags)
	{
		// Clears first, so a null array leaves the set empty.
		this.clear();
		add(strTags);
	}
}
