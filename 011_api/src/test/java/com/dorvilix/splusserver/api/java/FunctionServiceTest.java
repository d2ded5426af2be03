/*
 * Calls S functions on a local job server through FunctionService, passing a function name, an
 * optional package, named arguments as string arrays and an optional data set. One test checks the
 * output and the code the server stores for the job. Another runs a function on the cars data set,
 * and a third expects ApiException when the server is already stopped.
 */
package com.dorvilix.splusserver.api.java;

import static org.junit.Assert.assertEquals;

import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.exception.api.ApiException;

import java.util.LinkedHashMap;
import java.util.Map;

import jobserver.JobServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Calling an S function with arguments through FunctionService and its URL bridge. */
public class FunctionServiceTest
{
  static JobServer server;

  @BeforeClass
  public static void start() throws Exception
  {
    System.setProperty( "jobserver.users", "test:test" );
    server = JobServer.start( 0 );
  }

  @AfterClass
  public static void stop()
  {
    server.stop();
  }

  @Test
  public void evalsFunctionWithArgumentsAndGetsTheJob() throws Exception
  {
    FunctionService service = new FunctionService( "test", "test", "http://localhost:" + server.getPort() );
    // LinkedHashMap keeps insertion order, which is the order the arguments take in the generated
    // call.
    Map<String, String[]> args = new LinkedHashMap<String, String[]>();
    args.put( "x", new String[] { "1", "5", "9" } );
    args.put( "trim", new String[] { "0" } );
    SplusDataResult result = service.eval( "mean", "base", args, null, Boolean.FALSE );
    assertEquals( SplusStatus.Done, result.getStatus() );
    assertEquals( "[1] 5\n", result.getTextOutput() );
    SplusDataResult job = service.getJob( result.getJobId() );
    // Several values become a c(...) vector, a single value stays bare, and the package becomes a
    // base:: prefix, giving x = c(1, 5, 9), trim = 0.
    assertEquals( "base::mean(x = c(1, 5, 9), trim = 0)", job.getCode() );
  }

  @Test
  public void evalsFunctionOnTheDataSet() throws Exception
  {
    FunctionService service = new FunctionService( "test", "test", "http://localhost:" + server.getPort() );
    Map<String, String[]> args = new LinkedHashMap<String, String[]>();
    args.put( "x", new String[] { "speed" } );
    // No package and the data set cars: the argument speed names its column, whose mean is 15.4.
    SplusDataResult result = service.eval( "mean", null, args, "cars", Boolean.FALSE );
    assertEquals( "[1] 15.4\n", result.getTextOutput() );
  }

  /** A server gone while checking credentials is an error, not a wrong password. */
  @Test( expected = ApiException.class )
  public void credentialsCheckWithTheServerGoneFails() throws Exception
  {
    JobServer gone = JobServer.start( 0 );
    FunctionService service = new FunctionService( "test", "test", "http://localhost:" + gone.getPort() );
    // Stopped before the call, so the check meets a port with nothing listening.
    gone.stop();
    service.validateUserCredentials( "test", "test" );
  }
}
