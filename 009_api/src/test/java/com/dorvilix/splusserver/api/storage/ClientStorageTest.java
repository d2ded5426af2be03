/*
 * Starts a job server with the single user test:test and points dir at its WebDAV root. The one
 * test takes a folder named box through creation, upload, copy, a refused and an accepted move, a
 * property round trip, listing and deletion, using a ClientStorage logged in as test.
 */
package com.dorvilix.splusserver.api.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvilix.webdavaccess.client.WebdavInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import jobserver.JobServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Storage operations of ClientStorage through WebdavClient, against the stand-in's folder. */
public class ClientStorageTest
{
  static JobServer server;
  static String dir;

  @BeforeClass
  public static void start() throws Exception
  {
    System.setProperty( "jobserver.users", "test:test" );
    // Port 0 with the URL built from getPort lets the server run on whatever port it is given.
    server = JobServer.start( 0 );
    dir = "http://localhost:" + server.getPort() + "/SplusServer/webdav";
  }

  @AfterClass
  public static void stop()
  {
    server.stop();
  }

  @Test
  public void foldersCopiesMovesPropertiesAndDeletes() throws Exception
  {
    ClientStorage storage = new ClientStorage( "test", "test" );
    File local = File.createTempFile( "storage", ".txt" );
    Files.write( local.toPath(), "abc".getBytes( "UTF-8" ) );
    assertTrue( storage.createFolder( dir + "/box" ) );
    assertTrue( storage.isCollection( dir + "/box" ) );
    assertTrue( storage.uploadFile( dir + "/box/a.txt", local ) );
    assertTrue( storage.copy( dir + "/box/a.txt", dir + "/box/b.txt", false ) );
    // b.txt cannot replace the existing a.txt because overwrite is false, and the server answers
    // 412 Precondition Failed.
    assertFalse( storage.move( dir + "/box/b.txt", dir + "/box/a.txt", false ) );
    assertEquals( 412, storage.getStatusCode() );
    assertTrue( storage.move( dir + "/box/b.txt", dir + "/box/c.txt", false ) );
    assertTrue( storage.setProperties( dir + "/box/c.txt", new String[] { "reviewer" }, new String[] { "ann" } ) );
    assertEquals( Arrays.asList( "ann" ), storage.findProperties( dir + "/box/c.txt", new String[] { "reviewer" } ) );
    Vector<WebdavInfo> list = storage.getList( dir + "/box" );
    // a.txt and c.txt remain, since b.txt was moved to c.txt.
    assertEquals( 2, list.size() );
    assertEquals( "c.txt", list.get( 1 ).getName() );
    // The three bytes of abc uploaded above.
    assertEquals( 3, list.get( 1 ).getContentLength() );
    assertTrue( storage.delete( dir + "/box" ) );
    // Deleting the folder removed the file inside it as well.
    assertFalse( storage.exists( dir + "/box/a.txt" ) );
  }
}
