/*
 * Part of the job-server stand-in (see JobServer): answers the SOAP 1.1 (rpc/encoded) calls that
 * the Axis clients AdminServiceWSClient, ExpressionServiceWSClient and FunctionServiceWSClient
 * send to /SplusServer/services/{AdminService,ExpressionService,FunctionService}, with the same
 * jobs and reply bodies as the HTTP API.
 */
package jobserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses each request body as a SOAP envelope, takes the operation from the local name of the
 * first element inside Body, and collects that element's child values in order; an href argument
 * is resolved to the Body child with the matching id, and an xsi:nil argument becomes null.
 * validateUserCredentials only reports whether a user came with the request, without a 401, while
 * every other operation without a user gets a 401 Basic challenge. Any exception, including an
 * unknown operation, comes back as a soapenv:Server fault with status 500.
 */
class Soap
{
  private final JobServer server;

  Soap( JobServer server )
  {
    this.server = server;
  }

  void handle( HttpExchange ex, String service, String user ) throws IOException
  {
    String op = null;
    String ns = null;
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware( true );
      Element envelope = f.newDocumentBuilder().parse( new ByteArrayInputStream( JobServer.body( ex ) ) )
                          .getDocumentElement();
      Element call = firstElement( firstElement( envelope, "Body" ), null );
      op = call.getLocalName();
      ns = call.getNamespaceURI();
      List<String> args = new ArrayList<String>();
      for( Node n = call.getFirstChild(); n != null; n = n.getNextSibling() )
      {
        if( n instanceof Element )
        {
          Element arg = (Element) n;
          // Axis sends some values (e.g. Boolean) as a multiRef elsewhere in the body: href="#id0"
          if( arg.hasAttribute( "href" ) )
          {
            arg = multiRef( call.getParentNode(), arg.getAttribute( "href" ).substring( 1 ) );
          }
          args.add( "true".equals( arg.getAttributeNS( "http://www.w3.org/2001/XMLSchema-instance", "nil" ) )
                    ? null : arg.getTextContent() );
        }
      }
      if( op.equals( "validateUserCredentials" ) )
      {
        respond( ex, ns, op, "boolean", String.valueOf( user != null ) );
      }
      else if( user == null )
      {
        ex.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"SplusServer\"" );
        JobServer.reply( ex, 401, "text/plain", "" );
      }
      else if( op.equals( "getUserRoles" ) )
      {
        // a String[] as Axis reads it: a SOAP-encoded array of xsd:string
        StringBuilder items = new StringBuilder();
        for( String role : server.roles.get( user ) )
        {
          items.append( "<item xsi:type=\"xsd:string\">" ).append( JobServer.escape( role ) ).append( "</item>" );
        }
        respondXml( ex, ns, op, "xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string["
                 + server.roles.get( user ).length + "]\"", items.toString() );
      }
      else
      {
        respond( ex, ns, op, "string", call( ex, service, op, args, user ) );
      }
    }
    catch( Exception e )
    {
      String fault = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
                     + JobServer.escape( String.valueOf( e.getMessage() ) ) + "</faultstring></soapenv:Fault>";
      JobServer.reply( ex, 500, "text/xml", envelope( fault ) );
    }
  }

  private String call( HttpExchange ex, String service, String op, List<String> a, String user )
    throws Exception
  {
    if( op.equals( "getJob" ) )
    {
      Map<String, List<String>> q = JobServer.query( null );
      q.put( "jobId", a.subList( 0, 1 ) );
      return server.api( ex, "/api/administration/getJob", q, user );
    }
    if( op.equals( "getJobs" ) )
    {
      return server.jobsXml( a.get( 0 ) );
    }
    if( op.equals( "interrupt" ) || op.equals( "purge" ) )
    {
      return String.valueOf( server.interrupt( a.get( 0 ), op.equals( "purge" ) ) );
    }
    if( op.equals( "eval" ) && service.equals( "ExpressionService" ) )
    {
      return server.xml( server.submit( ex, user, a.get( 0 ), JobServer.query( "async=" + a.get( 1 ) ) ) );
    }
    if( op.equals( "eval" ) && service.equals( "FunctionService" ) )
    {
      // arguments: function, package, parameters as a query string, input data, async
      String fn = a.get( 1 ) == null || a.get( 1 ).isEmpty() ? a.get( 0 ) : a.get( 1 ) + "/" + a.get( 0 );
      return server.xml( server.submit( ex, user, JobServer.call( fn, JobServer.query( a.get( 2 ) ) ),
                                        JobServer.query( "async=" + a.get( 4 ) ) ) );
    }
    throw new IllegalArgumentException( "No operation " + op + " in " + service );
  }

  private static Element multiRef( Node body, String id )
  {
    for( Node n = body.getFirstChild(); n != null; n = n.getNextSibling() )
    {
      if( n instanceof Element && id.equals( ( (Element) n ).getAttribute( "id" ) ) )
      {
        return (Element) n;
      }
    }
    throw new IllegalArgumentException( "No multiRef " + id );
  }

  private static Element firstElement( Element parent, String localName )
  {
    for( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() )
    {
      if( n instanceof Element && ( localName == null || localName.equals( n.getLocalName() ) ) )
      {
        return (Element) n;
      }
    }
    throw new IllegalArgumentException( "No " + localName + " element" );
  }

  private static void respond( HttpExchange ex, String ns, String op, String type, String value )
    throws IOException
  {
    respondXml( ex, ns, op, "xsi:type=\"xsd:" + type + "\"", JobServer.escape( value ) );
  }

  private static void respondXml( HttpExchange ex, String ns, String op, String typeAttributes, String content )
    throws IOException
  {
    String body = "<ns1:" + op + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                  + " xmlns:ns1=\"" + JobServer.escape( ns ) + "\"><" + op + "Return " + typeAttributes + ">"
                  + content + "</" + op + "Return></ns1:" + op + "Response>";
    JobServer.reply( ex, 200, "text/xml", envelope( body ) );
  }

  private static String envelope( String body )
  {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
           + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
           + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
           + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
           + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"><soapenv:Body>" + body
           + "</soapenv:Body></soapenv:Envelope>";
  }
}
