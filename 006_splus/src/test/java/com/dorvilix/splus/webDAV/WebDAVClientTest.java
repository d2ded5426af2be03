/*
 * Integration test of WebDAVClient against the WebDAV folder of a local job server with one
 * account. It checks that the path is a folder and uploads a temporary file, then confirms the
 * file exists and is the folder's only entry. It downloads the file beside the original and
 * compares the text, and finally checks that a wrong password makes exists return false.
 */
package com.dorvilix.splus.webDAV;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jobserver.JobServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** File transfer over WebDAV (Slide) against the stand-in's folder. */
public class WebDAVClientTest
{
  static JobServer server;
  static String base;

  @BeforeClass
  public static void start() throws Exception
  {
    System.setProperty( "jobserver.users", "test:test" );
    server = JobServer.start( 0 );
    base = "http://localhost:" + server.getPort();
  }

  @AfterClass
  public static void stop()
  {
    server.stop();
  }

  @Test
  public void uploadsListsAndDownloads() throws Exception
  {
    // The test expects this folder to start empty: foo.txt must be absent before the upload and
    // the only entry after it.
    String dir = base + "/SplusServer/webdav";
    File local = File.createTempFile( "upload", ".txt" );
    // Written as UTF-8 and read back with the same charset, so the comparison is exact.
    Files.write( local.toPath(), "x <- 1\n".getBytes( "UTF-8" ) );
    assertTrue( WebDAVClient.isFolder( base, "test", "test", dir ) );
    assertFalse( WebDAVClient.exists( base, "test", "test", dir + "/foo.txt" ) );
    assertTrue( WebDAVClient.uploadFile( base, "test", "test", dir + "/foo.txt", local.getPath() ) );
    assertTrue( WebDAVClient.exists( base, "test", "test", dir + "/foo.txt" ) );
    assertArrayEquals( new String[] { "foo.txt" }, WebDAVClient.getFolderContents( base, "test", "test", dir ) );
    File back = new File( local.getPath() + ".back" );
    assertTrue( WebDAVClient.downloadFile( base, "test", "test", dir + "/foo.txt", back.getPath() ) );
    assertEquals( "x <- 1\n", new String( Files.readAllBytes( back.toPath() ), "UTF-8" ) );
    // A wrong password makes exists report false rather than throw.
    assertFalse( WebDAVClient.exists( base, "test", "wrong", dir ) );
  }
}
