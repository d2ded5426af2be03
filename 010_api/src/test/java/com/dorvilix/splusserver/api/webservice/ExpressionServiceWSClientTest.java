/*
 * Runs the SOAP client against a local job server with two users. The first test logs in as test,
 * evaluates 2^10 and unmarshals the returned XML with the client itself, then fetches the job
 * again by id and parses it with XmlUtil. The second test reads ann's roles.
 */
package com.dorvilix.splusserver.api.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.util.XmlUtil;

import jobserver.JobServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Axis (SOAP) client of the expression service, built with a URL, against the stand-in. */
public class ExpressionServiceWSClientTest
{
  static JobServer server;

  @BeforeClass
  public static void start() throws Exception
  {
    // Entries are comma-separated user:password pairs, with optional roles joined by plus, as with
    // ann's BU and ADMIN.
    System.setProperty( "jobserver.users", "test:test,ann:pw:BU+ADMIN" );
    server = JobServer.start( 0 );
  }

  @AfterClass
  public static void stop()
  {
    server.stop();
  }

  @Test
  public void evaluatesAndFetchesTheJob() throws Exception
  {
    ExpressionServiceWSClient client = new ExpressionServiceWSClient( "http://localhost:" + server.getPort() );
    client.setUserName( "test" );
    client.setPassword( "test" );
    assertEquals( true, client.validateUserCredentials() );
    // eval returns the job as XML text, which unmarshal turns into an object of the given class,
    // hence the cast.
    SplusDataResult done = (SplusDataResult) client.unmarshal( SplusDataResult.class, client.eval( "2^10", false ) );
    assertEquals( SplusStatus.Done, done.getStatus() );
    SplusDataResult again = XmlUtil.unmarshalSplusDataResult( client.getJob( done.getJobId() ) );
    assertEquals( "2^10", again.getCode() );
    assertEquals( "[1] 1024\n", again.getTextOutput() );
  }

  @Test
  public void getsTheUserRoles() throws Exception
  {
    ExpressionServiceWSClient client = new ExpressionServiceWSClient( "http://localhost:" + server.getPort() );
    client.setUserName( "ann" );
    client.setPassword( "pw" );
    // Roles come back in the order they are listed in jobserver.users.
    assertArrayEquals( new String[] { "BU", "ADMIN" }, client.getUserRoles() );
  }
}
