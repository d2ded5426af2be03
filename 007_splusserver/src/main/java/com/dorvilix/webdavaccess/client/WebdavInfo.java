/*
 * Immutable snapshot of one resource's name, collection flag, size and last-modified time, filled
 * by WebdavClient from the library's resource and returned by its getList and getInfo.
 */
package com.dorvilix.webdavaccess.client;

import java.io.Serializable;

/**
 * What a WebDAV folder listing tells of one resource.
 */
public class WebdavInfo implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * The display name the server reports, not the full URL, as c.txt in ClientStorageTest.
   */
  private final String mName;
  private final boolean mCollection;
  private final long mContentLength;
  private final long mLastModified;

  public WebdavInfo( final String name, final boolean collection, final long contentLength,
                     final long lastModified )
  {
    mName = name;
    mCollection = collection;
    mContentLength = contentLength;
    mLastModified = lastModified;
  }

  public String getName() { return mName; }
  public boolean isCollection() { return mCollection; }
  public long getContentLength() { return mContentLength; }
  public long getLastModified() { return mLastModified; }
}
