/*
 * Part of the job-server stand-in (see JobServer): the server's WebDAV folder /SplusServer/webdav,
 * backed by a folder of this machine. PROPFIND (depth 0/1), GET, PUT, MKCOL, COPY, MOVE, DELETE
 * and PROPPATCH, as far as the Slide WebDAV client of WebDAVClient and WebdavClient uses them.
 * Properties set by PROPPATCH are kept in memory. A PROPFIND on a missing path answers an empty
 * multistatus (as the clients need before PUT or MKCOL of a new resource).
 */
package jobserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Dav
{
  private static final String PREFIX = JobServer.CONTEXT + "/webdav";
  private final JobServer server;
  /** path -> ("{namespace}name" -> value) */
  private final Map<String, Map<String, String>> props = new ConcurrentHashMap<String, Map<String, String>>();

  Dav( JobServer server )
  {
    this.server = server;
  }

  void handle( HttpExchange ex, String rawPath ) throws IOException
  {
    String path = trim( URLDecoder.decode( rawPath.replace( "+", "%2B" ), "UTF-8" ) );
    File file = new File( server.davRoot, path );
    String method = ex.getRequestMethod();
    // Slide 2.1 on httpclient 3 sends the body of its own PROPFIND unannounced (chunked, with
    // neither length nor transfer encoding); closing after each reply drops what is left of it.
    ex.getResponseHeaders().set( "Connection", "close" );
    if( method.equals( "PROPFIND" ) )
    {
      propfind( ex, path, file );
    }
    else if( method.equals( "GET" ) )
    {
      if( !file.isFile() )
      {
        JobServer.reply( ex, 404, "text/plain", "" );
        return;
      }
      ex.getResponseHeaders().set( "Content-Type", "application/octet-stream" );
      ex.sendResponseHeaders( 200, file.length() == 0 ? -1 : file.length() );
      OutputStream out = ex.getResponseBody();
      Files.copy( file.toPath(), out );
      out.close();
    }
    else if( method.equals( "PUT" ) )
    {
      boolean existed = file.exists();
      byte[] data = JobServer.body( ex );
      if( !file.getParentFile().isDirectory() )
      {
        JobServer.reply( ex, 409, "text/plain", "" );
        return;
      }
      Files.write( file.toPath(), data );
      JobServer.reply( ex, existed ? 204 : 201, "text/plain", "" );
    }
    else if( method.equals( "MKCOL" ) )
    {
      // A request body is ignored, where WebDAV answers a MKCOL body it does not support with 415.
      JobServer.reply( ex, file.exists() ? 405 : file.mkdir() ? 201 : 409, "text/plain", "" );
    }
    else if( method.equals( "DELETE" ) )
    {
      if( !file.exists() )
      {
        JobServer.reply( ex, 404, "text/plain", "" );
        return;
      }
      delete( file );
      props.keySet().removeIf( p -> p.equals( path ) || p.startsWith( path + "/" ) );
      JobServer.reply( ex, 204, "text/plain", "" );
    }
    else if( method.equals( "COPY" ) || method.equals( "MOVE" ) )
    {
      copyOrMove( ex, path, file, method.equals( "MOVE" ) );
    }
    else if( method.equals( "PROPPATCH" ) )
    {
      proppatch( ex, path, file );
    }
    else if( method.equals( "OPTIONS" ) )
    {
      ex.getResponseHeaders().set( "DAV", "1" );
      ex.getResponseHeaders().set( "Allow", "OPTIONS, GET, PUT, DELETE, MKCOL, COPY, MOVE, PROPFIND, PROPPATCH" );
      JobServer.reply( ex, 200, "text/plain", "" );
    }
    else
    {
      JobServer.reply( ex, 405, "text/plain", "" );
    }
  }

  private static String trim( String path )
  {
    return path.endsWith( "/" ) ? path.substring( 0, path.length() - 1 ) : path;
  }

  private void propfind( HttpExchange ex, String path, File file ) throws IOException
  {
    List<String> wanted = null;
    byte[] body = JobServer.body( ex );
    if( body.length > 0 )
    {
      Element root = parse( body );
      NodeList prop = root.getElementsByTagNameNS( "DAV:", "prop" );
      // With no prop element (allprop or propname), every property comes back with its value;
      // WebDAV answers propname with the names alone.
      if( prop.getLength() > 0 )
      {
        wanted = new ArrayList<String>();
        for( Node n = prop.item( 0 ).getFirstChild(); n != null; n = n.getNextSibling() )
        {
          if( n instanceof Element )
          {
            wanted.add( "{" + n.getNamespaceURI() + "}" + n.getLocalName() );
          }
        }
      }
    }
    StringBuilder b = new StringBuilder( "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" );
    if( file.exists() )
    {
      String href = ex.getRequestURI().getRawPath();
      response( b, href, path, file, wanted );
      // Any Depth other than "0", including infinity or a missing header, lists just the immediate
      // children; WebDAV reads a missing Depth as infinity and walks the whole tree.
      if( file.isDirectory() && !"0".equals( ex.getRequestHeaders().getFirst( "Depth" ) ) )
      {
        File[] children = file.listFiles();
        java.util.Arrays.sort( children );
        for( File child : children )
        {
          response( b, ( href.endsWith( "/" ) ? href : href + "/" ) + URLEncoder.encode( child.getName(), "UTF-8" )
                      .replace( "+", "%20" ), path + "/" + child.getName(), child, wanted );
        }
      }
    }
    JobServer.reply( ex, 207, "text/xml", b.append( "</D:multistatus>" ).toString() );
  }

  private void response( StringBuilder b, String href, String path, File file, List<String> wanted )
  {
    Map<String, String> all = new java.util.LinkedHashMap<String, String>();
    all.put( "{DAV:}displayname", "<D:displayname>" + JobServer.escape( file.getName() ) + "</D:displayname>" );
    all.put( "{DAV:}resourcetype", file.isDirectory() ? "<D:resourcetype><D:collection/></D:resourcetype>"
                                                       : "<D:resourcetype/>" );
    all.put( "{DAV:}getcontentlength", "<D:getcontentlength>" + ( file.isDirectory() ? 0 : file.length() )
                                       + "</D:getcontentlength>" );
    all.put( "{DAV:}getlastmodified", "<D:getlastmodified>" + DateTimeFormatter.RFC_1123_DATE_TIME.format(
      Instant.ofEpochMilli( file.lastModified() ).atOffset( ZoneOffset.UTC ) ) + "</D:getlastmodified>" );
    all.put( "{DAV:}getcontenttype", "<D:getcontenttype>" + ( file.isDirectory() ? "httpd/unix-directory"
                                     : "application/octet-stream" ) + "</D:getcontenttype>" );
    int i = 0;
    for( Map.Entry<String, String> p : props.getOrDefault( path, new ConcurrentHashMap<String, String>() ).entrySet() )
    {
      String ns = p.getKey().substring( 1, p.getKey().indexOf( '}' ) );
      String name = p.getKey().substring( p.getKey().indexOf( '}' ) + 1 );
      String prefix = "P" + i++;
      all.put( p.getKey(), "<" + prefix + ":" + name + " xmlns:" + prefix + "=\"" + JobServer.escape( ns ) + "\">"
                           + JobServer.escape( p.getValue() ) + "</" + prefix + ":" + name + ">" );
    }
    b.append( "<D:response><D:href>" ).append( JobServer.escape( href ) ).append( "</D:href><D:propstat><D:prop>" );
    for( Map.Entry<String, String> p : all.entrySet() )
    {
      // A wanted property that is not known is left out, where WebDAV reports it in a separate
      // propstat with status 404.
      if( wanted == null || wanted.contains( p.getKey() ) )
      {
        b.append( p.getValue() );
      }
    }
    b.append( "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>" );
  }

  private void proppatch( HttpExchange ex, String path, File file ) throws IOException
  {
    if( !file.exists() )
    {
      JobServer.reply( ex, 404, "text/plain", "" );
      return;
    }
    Map<String, String> mine = props.computeIfAbsent( path, k -> new ConcurrentHashMap<String, String>() );
    StringBuilder names = new StringBuilder();
    for( Node op = parse( JobServer.body( ex ) ).getFirstChild(); op != null; op = op.getNextSibling() )
    {
      if( !( op instanceof Element ) )
      {
        continue;
      }
      Element prop = (Element) ( (Element) op ).getElementsByTagNameNS( "DAV:", "prop" ).item( 0 );
      for( Node n = prop.getFirstChild(); n != null; n = n.getNextSibling() )
      {
        if( n instanceof Element )
        {
          String key = "{" + n.getNamespaceURI() + "}" + n.getLocalName();
          if( "set".equals( op.getLocalName() ) )
          {
            // Only the property's text is kept, so any XML markup inside the value is lost; WebDAV
            // keeps dead property values as XML.
            mine.put( key, n.getTextContent() );
          }
          else
          {
            mine.remove( key );
          }
          names.append( "<P:" ).append( n.getLocalName() ).append( " xmlns:P=\"" )
               .append( JobServer.escape( n.getNamespaceURI() ) ).append( "\"/>" );
        }
      }
    }
    JobServer.reply( ex, 207, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">"
                     + "<D:response><D:href>" + JobServer.escape( ex.getRequestURI().getRawPath() ) + "</D:href>"
                     + "<D:propstat><D:prop>" + names + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat>"
                     + "</D:response></D:multistatus>" );
  }

  private void copyOrMove( HttpExchange ex, String path, File file, boolean move ) throws IOException
  {
    String dest = ex.getRequestHeaders().getFirst( "Destination" );
    String destRaw = dest == null ? "" : URI.create( dest ).getRawPath();
    if( !file.exists() || !destRaw.startsWith( PREFIX ) )
    {
      JobServer.reply( ex, !file.exists() ? 404 : 502, "text/plain", "" );
      return;
    }
    String to = trim( URLDecoder.decode( destRaw.substring( PREFIX.length() ).replace( "+", "%2B" ), "UTF-8" ) );
    File target = new File( server.davRoot, to );
    boolean existed = target.exists();
    if( existed && "F".equalsIgnoreCase( ex.getRequestHeaders().getFirst( "Overwrite" ) ) )
    {
      JobServer.reply( ex, 412, "text/plain", "" );
      return;
    }
    if( existed )
    {
      delete( target );
    }
    if( move )
    {
      Files.move( file.toPath(), target.toPath() );
    }
    else
    {
      // The Depth header is not read, so a copy always takes the whole tree, where WebDAV lets
      // Depth 0 copy a collection without its members.
      Path from = file.toPath();
      try( Stream<Path> all = Files.walk( from ) )
      {
        for( Path p : all.collect( Collectors.toList() ) )
        {
          Files.copy( p, target.toPath().resolve( from.relativize( p ) ), StandardCopyOption.COPY_ATTRIBUTES );
        }
      }
    }
    // Only properties recorded under the exact path follow the resource; those of members below a
    // copied or moved collection stay under their old paths, where WebDAV carries them along.
    if( props.containsKey( path ) )
    {
      props.put( to, new ConcurrentHashMap<String, String>( move ? props.remove( path ) : props.get( path ) ) );
    }
    JobServer.reply( ex, existed ? 204 : 201, "text/plain", "" );
  }

  private static void delete( File file ) throws IOException
  {
    try( Stream<Path> all = Files.walk( file.toPath() ) )
    {
      for( Path p : all.sorted( Comparator.reverseOrder() ).collect( Collectors.toList() ) )
      {
        Files.delete( p );
      }
    }
  }

  private static Element parse( byte[] body ) throws IOException
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware( true );
      return f.newDocumentBuilder().parse( new ByteArrayInputStream( body ) ).getDocumentElement();
    }
    catch( Exception e )
    {
      throw new IOException( e );
    }
  }
}
