/*
 * Each WebDAV operation builds an HttpURL, with the user and password as its userinfo when a user
 * was given, opens a WebdavResource on it and calls one library method. Most operations then pass
 * through done, which copies the resource's status into the shared fields and closes the resource.
 * The property operations instead build PROPFIND or PROPPATCH requests themselves and run them
 * with execute, which records the status in the same fields. doMkcol chains a MKCOL with a
 * PROPPATCH, so what is recorded is the later request's status.
 */
package com.dorvilix.webdavaccess.client;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.PropertyName;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.methods.PropFindMethod;
import org.apache.webdav.lib.methods.PropPatchMethod;

/**
 * WebDAV operations on full resource URLs, over the Slide WebDAV library. Each call opens the
 * resource afresh; the status of the last request is kept for getCurrentStatusCode/Message.
 */
public class WebdavClient implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Null means no credentials go into the URL; the password is only sent together with a user.
   */
  private String mUser = null;
  private String mPassword = null;
  /**
   * Stays 0 until the first request returns.
   */
  private int mStatusCode = 0;
  private String mStatusMessage = null;

  public WebdavClient()
  {
  }

  public WebdavClient( final String user, final String password )
  {
    mUser = user;
    mPassword = password;
  }

  private WebdavResource open( final String url ) throws IOException
  {
    HttpURL httpUrl = new HttpURL( url );
    if( mUser != null )
    {
      httpUrl.setUserinfo( mUser, mPassword );
    }
    return new WebdavResource( httpUrl );
  }

  /**
   * Java evaluates the result argument before the call, so the recorded status is that of the
   * request the caller just made; the resource is closed only after its status is read.
   */
  private boolean done( final WebdavResource resource, final boolean result ) throws IOException
  {
    mStatusCode = resource.getStatusCode();
    mStatusMessage = resource.getStatusMessage();
    resource.close();
    return result;
  }

  public boolean doCopy( final String src, final String dst, final boolean overwrite )
    throws IOException
  {
    WebdavResource r = open( src );
    r.setOverwrite( overwrite );
    // Only the path of dst is used, so its scheme, host and port are ignored and the copy targets
    // the server of src.
    return done( r, r.copyMethod( new HttpURL( dst ).getPath() ) );
  }

  public boolean doMove( final String src, final String dst, final boolean overwrite )
    throws IOException
  {
    WebdavResource r = open( src );
    r.setOverwrite( overwrite );
    // As in doCopy, only dst's path counts; with overwrite false an existing target makes the
    // server refuse, which ClientStorageTest sees as 412.
    return done( r, r.moveMethod( new HttpURL( dst ).getPath() ) );
  }

  public Vector findProperties( final String url, final String[] names ) throws IOException
  {
    // Defaults to the DAV: namespace with no prefix.
    return findProperties( url, names, "DAV:", null );
  }

  /**
   * The values of the named properties of the resource, in the given namespace (the prefix is
   * chosen by the library).
   */
  public Vector findProperties( final String url, final String[] names, final String namespaceUri,
                                final String prefix ) throws IOException
  {
    WebdavResource r = open( url );
    Vector<PropertyName> props = new Vector<PropertyName>();
    for( String name : names )
    {
      // Every requested property is put under the one namespace given.
      props.add( new PropertyName( namespaceUri, name ) );
    }
    // Depth 0 asks for the resource's own properties only, not those of its children.
    PropFindMethod m = new PropFindMethod( r.getPath(), DepthSupport.DEPTH_0, props.elements() )
    {
      public void addRequestHeaders( final HttpState s, final HttpConnection c ) throws IOException
      {
        super.addRequestHeaders( s, c );
        // Sets Content-Length to the length of the XML body this method built.
        setRequestHeader( "Content-Length", String.valueOf( getRequestContentLength() ) );
      }
    };
    execute( r, m );
    Vector<String> values = new Vector<String>();
    // Reads only the response entry for this resource's path and turns each property into its
    // string value, in the order the response lists them.
    for( Enumeration e = m.getResponseProperties( r.getPath() ); e.hasMoreElements(); )
    {
      values.add( ( (Property) e.nextElement() ).getPropertyAsString() );
    }
    // No done here, because execute has already recorded the PROPFIND status.
    r.close();
    return values;
  }

  public boolean setProperties( final String url, final String[] names, final String[] values )
    throws IOException
  {
    return setProperties( url, names, values, "DAV:" );
  }

  private boolean setProperties( final String url, final String[] names, final String[] values,
                                 final String namespaceUri ) throws IOException
  {
    WebdavResource r = open( url );
    PropPatchMethod m = new PropPatchMethod( r.getPath() )
    {
      public void addRequestHeaders( final HttpState s, final HttpConnection c ) throws IOException
      {
        super.addRequestHeaders( s, c );
        setRequestHeader( "Content-Length", String.valueOf( getRequestContentLength() ) );
      }
    };
    for( int i = 0; i < names.length; i++ )
    {
      // Names and values are paired by index, all under prefix P; a values array shorter than
      // names throws ArrayIndexOutOfBoundsException before any request is sent.
      m.addPropertyToSet( names[ i ], values[ i ], "P", namespaceUri );
    }
    int status = execute( r, m );
    r.close();
    // Any 2xx counts as success, including the 207 Multi-Status that PROPPATCH answers with in
    // WebDAV.
    return status >= 200 && status < 300;
  }

  /**
   * Runs a method that sends an XML body. Slide 2.1 sets the Content-Length of such a body only
   * under httpclient 2 (elsewhere it sends the body chunked unannounced), so the two methods
   * above set it themselves.
   */
  private int execute( final WebdavResource r, final HttpMethod m ) throws IOException
  {
    // Runs the method on the resource's session and stores the code and reason text in the fields
    // done fills, so getCurrentStatusCode also covers property calls.
    mStatusCode = r.getSessionInstance( r.getHttpURL() ).executeMethod( m );
    mStatusMessage = m.getStatusText();
    return mStatusCode;
  }

  public boolean doDownloadFile( final String url, final File file ) throws IOException
  {
    WebdavResource r = open( url );
    // The body of the GET is written into file.
    return done( r, r.getMethod( file ) );
  }

  public boolean doUploadFile( final String url, final File file ) throws IOException
  {
    WebdavResource r = open( url );
    // Sends the content of file as the PUT body.
    return done( r, r.putMethod( file ) );
  }

  /**
   * Makes the folder, then sets the given properties (in the given namespace) on it; none when
   * names is null.
   */
  public boolean doMkcol( final String url, final String[] names, final String[] values,
                          final String namespaceUri ) throws IOException
  {
    WebdavResource r = open( url );
    boolean made = done( r, r.mkcolMethod() );
    // && binds tighter than ?:, so properties are set only when MKCOL succeeded and names is
    // non-null; in that case the PROPPATCH result and status replace those of MKCOL.
    return made && names != null ? setProperties( url, names, values, namespaceUri ) : made;
  }

  public boolean doDelete( final String url ) throws IOException
  {
    WebdavResource r = open( url );
    return done( r, r.deleteMethod() );
  }

  public Vector<WebdavInfo> getList( final String url ) throws IOException
  {
    WebdavResource r = open( url );
    Vector<WebdavInfo> list = new Vector<WebdavInfo>();
    // One WebdavInfo per child, in the order the library lists them; the folder itself is not
    // included.
    for( WebdavResource child : r.listWebdavResources() )
    {
      list.add( info( child ) );
    }
    // Called only to record the status and close; its result is discarded.
    done( r, true );
    return list;
  }

  public WebdavInfo getInfo( final String url ) throws IOException
  {
    WebdavResource r = open( url );
    // A missing resource gives null rather than an info with empty fields.
    WebdavInfo info = r.exists() ? info( r ) : null;
    done( r, true );
    return info;
  }

  private static WebdavInfo info( final WebdavResource r )
  {
    return new WebdavInfo( r.getDisplayName(), r.isCollection(), r.getGetContentLength(),
                           r.getGetLastModified() );
  }

  public boolean doExists( final String url ) throws IOException
  {
    WebdavResource r = open( url );
    return done( r, r.exists() );
  }

  public boolean doIsCollection( final String url ) throws IOException
  {
    WebdavResource r = open( url );
    return done( r, r.isCollection() );
  }

  public int getCurrentStatusCode()
  {
    return mStatusCode;
  }

  public String getCurrentStatusMessage()
  {
    return mStatusMessage;
  }
}
