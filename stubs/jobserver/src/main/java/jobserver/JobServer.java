/*
 * Stand-in for the statistics job server (web application "SplusServer") that the clients of
 * parts 006-011 call; the real server cannot be had. It serves on localhost only:
 *   /SplusServer/api/...          the HTTP GET API the *BridgeUrl classes call (XML replies),
 *   /SplusServer/services/...     the SOAP operations of the Axis *WSClient classes,
 *   /SplusServer/webdav/...       a folder over WebDAV (Dav.java).
 * Each job's S code runs in R (Rscript, runjob.R); jobs are kept in memory.
 * Settings (system properties): jobserver.port (8080), jobserver.users ("user:password,..." or
 * "user:password:role+role,..."), jobserver.usersFile (a properties file user=password or
 * user=password:role+role), jobserver.webdav (the served folder, default a new temporary folder),
 * jobserver.firstJobId (1), jobserver.rscript (Rscript).
 */
package jobserver;

import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class JobServer
{
  static final String CONTEXT = "/SplusServer";
  static final String NOT_AUTHENTICATED = "<authentication status=\"false\" />";

  /** A job and what it gave back; status codes as the clients read them. */
  static class Job
  {
    final String id, code, user, created;
    volatile String status = "0", out = "", err = "", warnings = "", value = null, resultsDir;
    volatile Process process;

    Job( String id, String code, String user )
    {
      this.id = id;
      this.code = code;
      this.user = user;
      this.created = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss z" ).format( new Date() );
    }
  }

  final HttpServer http;
  final Map<String, String> users = new ConcurrentHashMap<String, String>();
  final Map<String, String[]> roles = new ConcurrentHashMap<String, String[]>();
  final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
  final AtomicLong nextId = new AtomicLong( Long.getLong( "jobserver.firstJobId", 1 ) );
  final ScheduledExecutorService pool = Executors.newScheduledThreadPool( 4 );
  final File davRoot, script;
  final Dav dav;
  final Soap soap;

  public static void main( String[] args ) throws IOException
  {
    JobServer server = start( Integer.getInteger( "jobserver.port", 8080 ) );
    System.out.println( "Job server stand-in on http://localhost:" + server.getPort() + CONTEXT
                        + ", WebDAV folder " + server.davRoot );
  }

  /** Starts the stand-in on the given port of localhost (0: a free port). */
  public static JobServer start( int port ) throws IOException
  {
    return new JobServer( port );
  }

  JobServer( int port ) throws IOException
  {
    for( String pair : System.getProperty( "jobserver.users", "" ).split( "," ) )
    {
      if( pair.contains( ":" ) )
      {
        addUser( pair.substring( 0, pair.indexOf( ':' ) ), pair.substring( pair.indexOf( ':' ) + 1 ) );
      }
    }
    if( System.getProperty( "jobserver.usersFile" ) != null )
    {
      Properties p = new Properties();
      p.load( new FileInputStream( System.getProperty( "jobserver.usersFile" ) ) );
      for( String user : p.stringPropertyNames() )
      {
        addUser( user, p.getProperty( user ) );
      }
    }
    String root = System.getProperty( "jobserver.webdav" );
    davRoot = root != null ? new File( root ) : Files.createTempDirectory( "jobserver-webdav" ).toFile();
    davRoot.mkdirs();
    script = File.createTempFile( "runjob", ".R" );
    script.deleteOnExit();
    InputStream in = JobServer.class.getResourceAsStream( "runjob.R" );
    Files.copy( in, script.toPath(), StandardCopyOption.REPLACE_EXISTING );
    in.close();
    dav = new Dav( this );
    soap = new Soap( this );
    http = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
    http.setExecutor( Executors.newCachedThreadPool() );
    http.createContext( CONTEXT + "/", this::handle );
    http.start();
  }

  /** A user of the settings: "password" or "password:role+role". */
  private void addUser( String user, String value )
  {
    int colon = value.indexOf( ':' );
    users.put( user, colon < 0 ? value : value.substring( 0, colon ) );
    roles.put( user, colon < 0 ? new String[ 0 ] : value.substring( colon + 1 ).split( "\\+" ) );
  }

  public int getPort()
  {
    return http.getAddress().getPort();
  }

  public File getWebdavRoot()
  {
    return davRoot;
  }

  public void stop()
  {
    http.stop( 0 );
    pool.shutdownNow();
    for( Job job : jobs.values() )
    {
      if( job.process != null )
      {
        job.process.destroyForcibly();
      }
    }
  }

  void handle( HttpExchange ex ) throws IOException
  {
    try
    {
      String path = ex.getRequestURI().getRawPath().substring( CONTEXT.length() );
      Map<String, List<String>> q = query( ex.getRequestURI().getRawQuery() );
      String user = user( ex );
      if( path.equals( "/api/public/ping" ) )
      {
        reply( ex, 200, "text/plain", "true" );
      }
      else if( path.equals( "/api/authentication/validateUserCredentials" ) )
      {
        Map<String, List<String>> form = query( new String( body( ex ), StandardCharsets.UTF_8 ) );
        boolean ok = valid( first( form, "j_username" ), first( form, "j_password" ) );
        reply( ex, 200, "text/xml", "<authentication status=\"" + ok + "\" />" );
      }
      else if( path.startsWith( "/api/" ) )
      {
        reply( ex, 200, "text/xml", user == null ? NOT_AUTHENTICATED : api( ex, path, q, user ) );
      }
      else if( path.startsWith( "/services/" ) )
      {
        soap.handle( ex, path.substring( "/services/".length() ), user );
      }
      else if( path.equals( "/webdav" ) || path.startsWith( "/webdav/" ) )
      {
        if( user == null )
        {
          ex.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"SplusServer\"" );
          reply( ex, 401, "text/plain", "" );
        }
        else
        {
          dav.handle( ex, path.substring( "/webdav".length() ) );
        }
      }
      else
      {
        reply( ex, 404, "text/plain", "Not found" );
      }
    }
    catch( RuntimeException e )
    {
      e.printStackTrace();
      reply( ex, 500, "text/plain", "HTTP Status 500 - " + e );
    }
    finally
    {
      ex.close();
    }
  }

  /** The GET API of the bridges: one reply body per operation. */
  String api( HttpExchange ex, String path, Map<String, List<String>> q, String user )
  {
    String id = first( q, "jobId" );
    if( path.equals( "/api/expression/eval" ) )
    {
      return xml( submit( ex, user, first( q, "cmd" ), q ) );
    }
    if( path.equals( "/api/expression/getJob" ) || path.equals( "/api/administration/getJob" )
        || path.equals( "/api/function/getJob" ) )
    {
      Job job = id == null ? null : jobs.get( id );
      return job == null ? new JobDoesNotExistException().getXml() : xml( job );
    }
    if( path.equals( "/api/administration/getJobs" ) )
    {
      return jobsXml( first( q, "userId" ) );
    }
    if( path.equals( "/api/administration/interrupt" ) )
    {
      return "<value>" + interrupt( id, false ) + "</value>";
    }
    if( path.equals( "/api/administration/purge" ) )
    {
      return "<value>" + interrupt( id, true ) + "</value>";
    }
    if( path.equals( "/api/administration/getServerTime" ) )
    {
      return "<value>" + System.currentTimeMillis() + "</value>";
    }
    if( path.startsWith( "/api/function/" ) && path.length() > "/api/function/".length() )
    {
      return xml( submit( ex, user, call( path.substring( "/api/function/".length() ), q ), q ) );
    }
    return new GenericException( "Unknown operation " + path ).getXml();
  }

  /** S code calling function "[pkg/]fn" with the arguments of the query (values are S code), within its dataSet. */
  static String call( String function, Map<String, List<String>> args )
  {
    StringBuilder code = new StringBuilder( function.replace( "/", "::" ) ).append( "(" );
    String sep = "";
    for( Map.Entry<String, List<String>> arg : args.entrySet() )
    {
      if( arg.getKey().isEmpty() || arg.getKey().equals( "async" ) || arg.getKey().equals( "at" )
          || arg.getKey().equals( "dataSet" ) )
      {
        continue;
      }
      List<String> v = arg.getValue();
      code.append( sep ).append( arg.getKey() ).append( " = " )
          .append( v.size() == 1 ? v.get( 0 ) : "c(" + String.join( ", ", v ) + ")" );
      sep = ", ";
    }
    code.append( ")" );
    // the function runs with the columns of the data set in reach, as with(data, expr) does
    return args.containsKey( "dataSet" ) ? "with(" + first( args, "dataSet" ) + ", " + code + ")" : code.toString();
  }

  /** Makes a job; runs it now and waits, runs it in the background (async) or at a time (at). */
  Job submit( HttpExchange ex, String user, String code, Map<String, List<String>> q )
  {
    Job job = new Job( String.valueOf( nextId.getAndIncrement() ), code, user );
    job.resultsDir = "http://" + ex.getRequestHeaders().getFirst( "Host" ) + CONTEXT + "/webdav/jobs/" + job.id;
    jobs.put( job.id, job );
    String at = first( q, "at" );
    if( at != null )
    {
      long delay = Math.max( 0, Long.parseLong( at ) - System.currentTimeMillis() );
      pool.schedule( () -> run( job ), delay, TimeUnit.MILLISECONDS );
    }
    else if( Boolean.parseBoolean( first( q, "async" ) ) )
    {
      pool.submit( () -> run( job ) );
    }
    else
    {
      run( job );
    }
    return job;
  }

  void run( Job job )
  {
    try
    {
      File work = new File( davRoot, "jobs/" + job.id );
      File tmp = Files.createTempDirectory( "job" + job.id ).toFile();
      work.mkdirs();
      File code = new File( tmp, "code.S" );
      Files.write( code.toPath(), job.code.getBytes( StandardCharsets.UTF_8 ) );
      ProcessBuilder pb = new ProcessBuilder( System.getProperty( "jobserver.rscript", "Rscript" ), "--vanilla",
                                              script.getPath(), work.getAbsolutePath(), code.getAbsolutePath(),
                                              tmp.getAbsolutePath() );
      pb.redirectErrorStream( true ).redirectOutput( new File( tmp, "rscript.log" ) );
      synchronized( job )
      {
        if( !job.status.equals( "0" ) )
        {
          return;
        }
        job.status = "1";
        job.process = pb.start();
      }
      int exit = job.process.waitFor();
      synchronized( job )
      {
        if( job.status.equals( "-2" ) )
        {
          return;
        }
        job.out = read( new File( tmp, "out.txt" ) );
        job.err = read( new File( tmp, "err.txt" ) ).trim();
        job.warnings = read( new File( tmp, "warn.txt" ) ).trim();
        job.value = new File( tmp, "value.xml" ).exists() ? read( new File( tmp, "value.xml" ) ).trim() : null;
        if( exit != 0 && job.err.isEmpty() )
        {
          job.err = read( new File( tmp, "rscript.log" ) ).trim();
        }
        job.status = job.err.isEmpty() ? "2" : "-1";
      }
    }
    catch( IOException | InterruptedException e )
    {
      job.err = String.valueOf( e );
      job.status = "-1";
    }
  }

  /** Stops a waiting or running job; purge also forgets it. */
  boolean interrupt( String id, boolean purge )
  {
    Job job = id == null ? null : purge ? jobs.remove( id ) : jobs.get( id );
    if( job == null )
    {
      return false;
    }
    synchronized( job )
    {
      boolean live = job.status.equals( "0" ) || job.status.equals( "1" );
      if( live )
      {
        job.status = "-2";
        if( job.process != null )
        {
          job.process.destroyForcibly();
        }
      }
      return purge || live;
    }
  }

  static String read( File file ) throws IOException
  {
    return file.exists() ? new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 ) : "";
  }

  String xml( Job job )
  {
    synchronized( job )
    {
      StringBuilder b = new StringBuilder( "<SplusDataResult" );
      attr( b, "jobId", job.id );
      attr( b, "status", job.status );
      attr( b, "created", job.created );
      attr( b, "createdBy", job.user );
      attr( b, "resultsDir", job.resultsDir );
      attr( b, "hasError", String.valueOf( !job.err.isEmpty() ) );
      attr( b, "hasTextOutput", String.valueOf( !job.out.isEmpty() ) );
      attr( b, "hasWarnings", String.valueOf( !job.warnings.isEmpty() ) );
      attr( b, "hasReturnValue", String.valueOf( job.value != null ) );
      b.append( "><SplusCode>" ).append( cdata( job.code ) ).append( "</SplusCode>" );
      if( !job.out.isEmpty() )
      {
        b.append( "<SplusTextOutput>" ).append( cdata( job.out ) ).append( "</SplusTextOutput>" );
      }
      if( !job.err.isEmpty() )
      {
        b.append( "<SplusError>" ).append( cdata( job.err ) ).append( "</SplusError>" );
      }
      if( !job.warnings.isEmpty() )
      {
        b.append( "<SplusWarnings>" ).append( cdata( job.warnings ) ).append( "</SplusWarnings>" );
      }
      if( job.value != null )
      {
        b.append( "<SplusReturnValue>" ).append( job.value ).append( "</SplusReturnValue>" );
      }
      return b.append( "</SplusDataResult>" ).toString();
    }
  }

  String jobsXml( String user )
  {
    StringBuilder b = new StringBuilder( "<SplusJobs>" );
    for( Job job : new TreeMap<Long, Job>( byNumber() ).values() )
    {
      if( user == null || user.equals( job.user ) )
      {
        b.append( xml( job ) );
      }
    }
    return b.append( "</SplusJobs>" ).toString();
  }

  private Map<Long, Job> byNumber()
  {
    Map<Long, Job> m = new LinkedHashMap<Long, Job>();
    for( Job job : jobs.values() )
    {
      m.put( Long.valueOf( job.id ), job );
    }
    return m;
  }

  static void attr( StringBuilder b, String name, String value )
  {
    b.append( ' ' ).append( name ).append( "=\"" ).append( escape( value ) ).append( '"' );
  }

  static String cdata( String s )
  {
    return "<![CDATA[" + s.replace( "]]>", "]]]]><![CDATA[>" ) + "]]>";
  }

  static String escape( String s )
  {
    return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
  }

  boolean valid( String user, String password )
  {
    return user != null && password != null && password.equals( users.get( user ) );
  }

  /** The user of a valid HTTP Basic authorization, else null. */
  String user( HttpExchange ex )
  {
    String auth = ex.getRequestHeaders().getFirst( "Authorization" );
    if( auth == null || !auth.startsWith( "Basic " ) )
    {
      return null;
    }
    String pair = new String( Base64.getDecoder().decode( auth.substring( 6 ).trim() ), StandardCharsets.UTF_8 );
    int colon = pair.indexOf( ':' );
    return colon > 0 && valid( pair.substring( 0, colon ), pair.substring( colon + 1 ) )
      ? pair.substring( 0, colon ) : null;
  }

  static Map<String, List<String>> query( String raw ) throws UnsupportedEncodingException
  {
    Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
    for( String pair : raw == null ? new String[ 0 ] : raw.split( "&" ) )
    {
      int eq = pair.indexOf( '=' );
      String name = URLDecoder.decode( eq < 0 ? pair : pair.substring( 0, eq ), "UTF-8" );
      String value = eq < 0 ? "" : URLDecoder.decode( pair.substring( eq + 1 ), "UTF-8" );
      q.computeIfAbsent( name, k -> new ArrayList<String>() ).add( value );
    }
    return q;
  }

  static String first( Map<String, List<String>> q, String name )
  {
    return q.containsKey( name ) ? q.get( name ).get( 0 ) : null;
  }

  static byte[] body( HttpExchange ex ) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    InputStream in = ex.getRequestBody();
    byte[] buf = new byte[ 8192 ];
    for( int n; ( n = in.read( buf ) ) > 0; )
    {
      b.write( buf, 0, n );
    }
    return b.toByteArray();
  }

  static void reply( HttpExchange ex, int code, String type, String body ) throws IOException
  {
    byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
    ex.getResponseHeaders().set( "Content-Type", type + "; charset=UTF-8" );
    ex.sendResponseHeaders( code, bytes.length == 0 ? -1 : bytes.length );
    OutputStream out = ex.getResponseBody();
    out.write( bytes );
    out.close();
  }
}
