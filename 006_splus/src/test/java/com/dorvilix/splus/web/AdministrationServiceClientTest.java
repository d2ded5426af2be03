/*
 * Integration tests that start a local job server on port 0, address it through the port it
 * reports, and share it across the class until it is stopped once at the end. They create jobs
 * with ExpressionServiceClient and check listing, interrupt, purge, lookup by id and server time
 * through AdministrationServiceClient. A second account and an account whose name has a space
 * check that listings are split by user.
 */
package com.dorvilix.splus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvilix.splusserver.exception.JobDoesNotExistException;

import java.util.Vector;

import jobserver.JobServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job administration through AdministrationService and its URL bridge, against the stand-in. */
public class AdministrationServiceClientTest
{
  static JobServer server;
  static String url;

  @BeforeClass
  public static void start() throws Exception
  {
    // Three accounts as name:password pairs, set before the server starts.
    System.setProperty( "jobserver.users", "test:test,ann:pw,ann lee:pw" );
    server = JobServer.start( 0 );
    url = "http://localhost:" + server.getPort();
  }

  @AfterClass
  public static void stop()
  {
    server.stop();
  }

  @Test
  public void listsInterruptsAndPurgesTheUsersJobs() throws Exception
  {
    // Another user's job is created first, so the listing below must leave it out. The 20 entries
    // are 10 column names plus one row of 10 values, and index 13 is the job id.
    ExpressionServiceClient.eval( url, "ann", "pw", "1", "false" );
    // true returns without waiting, so the 60-second job is still running when it is interrupted.
    String id = ExpressionServiceClient.eval( url, "test", "test", "Sys.sleep(60)", "true" ).get( 13 );
    Vector<String> jobs = AdministrationServiceClient.getJobsByUser( url, "test", "test" );
    assertEquals( 20, jobs.size() );
    assertEquals( id, jobs.get( 13 ) );
    assertTrue( AdministrationServiceClient.interrupt( url, "test", "test", id ) );
    // Index 14 is the status column of the single row.
    assertEquals( "Interrupted", AdministrationServiceClient.getJobByJobId( url, "test", "test", id ).get( 14 ) );
    assertTrue( AdministrationServiceClient.purgeByJobId( url, "test", "test", id ) );
    // A second purge of the same id returns false.
    assertFalse( AdministrationServiceClient.purgeByJobId( url, "test", "test", id ) );
    // Only the 10 column names remain once the user's only job is gone.
    assertEquals( 10, AdministrationServiceClient.getJobsByUser( url, "test", "test" ).size() );
  }

  @Test
  public void listsTheJobsOfAUserWithASpaceInTheName() throws Exception
  {
    // The name with a space must pass through the URL bridge, and the listing holds just this
    // user's one job, not the job of the account without the space.
    String id = ExpressionServiceClient.eval( url, "ann lee", "pw", "1", "false" ).get( 13 );
    Vector<String> jobs = AdministrationServiceClient.getJobsByUser( url, "ann lee", "pw" );
    assertEquals( 20, jobs.size() );
    assertEquals( id, jobs.get( 13 ) );
  }

  @Test(expected = JobDoesNotExistException.class)
  public void unknownJobIsThrown() throws Exception
  {
    // An id without a job must surface as JobDoesNotExistException rather than an empty reply.
    AdministrationServiceClient.getJobByJobId( url, "test", "test", "999999" );
  }

  @Test
  public void serverTimeIsTheServersClock() throws Exception
  {
    String time = AdministrationServiceClient.getServerTime( url, "test", "test" );
    // The reply is parsed with the client's own date pattern and must lie within 5 seconds of the
    // local clock.
    long ms = new java.text.SimpleDateFormat( WebServiceClientUtilities.DATE_TIME_PATTERN ).parse( time ).getTime();
    assertTrue( time, Math.abs( ms - System.currentTimeMillis() ) < 5000 );
  }
}
