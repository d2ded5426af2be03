/*
 * Integration tests for ExpressionServiceClient against a local job server with one account.
 * Replies are flat string vectors: 10 column names followed by one row of values, which col reads.
 * The tests cover a waited evaluation, a submitted and a scheduled job polled until done, and a
 * failed evaluation. They also check the error texts for bad credentials, an unknown job and a
 * stopped server.
 */
package com.dorvilix.splus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import jobserver.JobServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Evaluation through ExpressionService and its URL bridge, against the job-server stand-in. */
public class ExpressionServiceClientTest
{
  static JobServer server;
  static String url;

  @BeforeClass
  public static void start() throws Exception
  {
    System.setProperty( "jobserver.users", "test:test" );
    server = JobServer.start( 0 );
    url = "http://localhost:" + server.getPort();
  }

  @AfterClass
  public static void stop()
  {
    server.stop();
  }

  /** The row after the 10 column names: code, created, createdBy, jobId, status, ..., output, spxml. */
  static String col( Vector<String> row, int i )
  {
    // col(row, 2) is the creator, 3 the job id, 4 the status, 6 the error text, 8 the printed
    // output and 9 the XML form. So col(row, 4) reads row.get(14).
    return row.get( 10 + i );
  }

  @Test
  public void evalWaitsForTheResult() throws Exception
  {
    // false makes eval return only after the job ends, so status and output are already filled in.
    Vector<String> row = ExpressionServiceClient.eval( url, "test", "test", "x <- 1:3\nx * 2", "false" );
    assertEquals( "Done", col( row, 4 ) );
    assertEquals( "test", col( row, 2 ) );
    assertEquals( "[1] 2 4 6\n", col( row, 8 ) );
    // The XML is passed as the failure message, so a mismatch prints the whole text.
    assertTrue( col( row, 9 ), col( row, 9 ).contains( "<Item>6</Item>" ) );
  }

  @Test
  public void submittedAndScheduledJobsAreFetchedById() throws Exception
  {
    // Submitted without waiting; the one-second sleep keeps it running while the scheduled job is
    // created.
    Vector<String> job = ExpressionServiceClient.eval( url, "test", "test", "Sys.sleep(1); sum(1:10)", "true" );
    // Three seconds ahead, with the zone in the text, so the scheduled job is still Waiting when
    // the reply arrives.
    String at = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss z" ).format( new Date( System.currentTimeMillis() + 3000 ) );
    Vector<String> scheduled = ExpressionServiceClient.scheduledEval( url, "test", "test", "sqrt(16)", at );
    assertEquals( "Waiting", col( scheduled, 4 ) );
    assertEquals( "[1] 55\n", col( awaitDone( col( job, 3 ) ), 8 ) );
    assertEquals( "[1] 4\n", col( awaitDone( col( scheduled, 3 ) ), 8 ) );
  }

  static Vector<String> awaitDone( String jobId ) throws Exception
  {
    Vector<String> row = null;
    // Polls up to 100 times at 200 ms, about 20 seconds, stopping once the status is Done. A job
    // not done by then is returned as is, and the caller's assertion fails.
    for( int i = 0; i < 100 && ( row == null || !"Done".equals( col( row, 4 ) ) ); i++ )
    {
      Thread.sleep( 200 );
      row = ExpressionServiceClient.getJobByJobId( url, "test", "test", jobId );
    }
    return row;
  }

  @Test
  public void failureComesBackInTheErrorColumn() throws Exception
  {
    Vector<String> row = ExpressionServiceClient.eval( url, "test", "test", "stop('boom')", "false" );
    assertEquals( "Failed", col( row, 4 ) );
    assertEquals( "boom", col( row, 6 ) );
  }

  @Test
  public void wrongPasswordUnknownJobAndStoppedServer() throws Exception
  {
    // Each failure comes back as text in the error column rather than as an exception. The third
    // case starts a server and stops it at once to get the address of a stopped server.
    assertEquals( "Invalid credentials", col( ExpressionServiceClient.eval( url, "test", "wrong", "1", "false" ), 6 ) );
    assertEquals( "Job Does Not Exist On Server",
                  col( ExpressionServiceClient.getJobByJobId( url, "test", "test", "999999" ), 6 ) );
    JobServer stopped = JobServer.start( 0 );
    stopped.stop();
    assertEquals( "Server Not Responding",
                  col( ExpressionServiceClient.eval( "http://localhost:" + stopped.getPort(), "test", "test", "1", "false" ), 6 ) );
  }
}
