/*
 * Input stream whose reads are forwarded to a FileInputStreamProxy obtained from an SplusSession
 * for the named file. The superclass is opened on a local Welcome.html only so that it is
 * constructed with a real file. Each read, skip, available, close and finalize call goes to the
 * proxy. Every exception is turned into an IOException that keeps only the message.
 */
package com.dorvilix.splus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RemoteFileInputStream extends FileInputStream
{
    FileInputStreamProxy stream;

    private static String sep = System.getProperty( "file.separator", "/" );
    /**
     * Resolved once at class load from splus.shome, for example "<shome>/java/jre/Welcome.html"
     * with "/" as the separator.
     */
    private static String dummyName = 
	System.getProperty( "splus.shome" ) + sep + "java" + sep + "jre" + sep + "Welcome.html";

    public RemoteFileInputStream( String name, 
				  SplusSession session ) throws FileNotFoundException
    { 
        // If this local file is missing, FileNotFoundException is thrown here, before the session
        // is asked for the remote stream.
        super( dummyName );
	try {
	    // On failure the exception is printed, the local file is closed and the cause is
	    // reported as FileNotFoundException.
	    stream = session.getFileInputStream( name );
	} catch (Exception e) {
	    System.out.println( e );
	    try {
		super.close();
	    } catch (IOException ce) {
	    }
	    FileNotFoundException fnf = new FileNotFoundException( e.getMessage() );
	    fnf.initCause( e );
	    throw fnf;
	}
	    
    }

    public int available() throws IOException
    {
	try {
	    return stream.available();
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }


    public void close() throws IOException
    {
	try {
	    stream.close();
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	} finally {
	    // Runs even if the remote close fails, so the local descriptor opened in the constructor
	    // is released.
	    super.close();
	}
    }

    public void finalize() throws IOException
    {
	try {
	    stream.finalize();
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }

    public int read() throws IOException
    {
	try {
	    return stream.read();
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }

    public int read( byte[]b ) throws IOException
    {
	try {
	    int count = stream.read( b );
	    // The remote read cannot fill the caller's array, so the bytes are fetched in a second
	    // call. The returned array must be exactly b.length long, or an IOException is raised, and
	    // then all of it is copied into b.
	    byte []data = stream.getReadByteValues()	;
	    if (data.length != b.length) {
		throw new IOException( "Buffer lengths do not match." );
	    }
	    for (int i = 0; i<b.length; i++) 
		b[i] = data[i];
	    return count;
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }


    public int read( byte[]b, int off, int len) throws IOException
    {
	try {
	    int count = stream.read( b, off, len );
	    byte []data = stream.getReadByteValues()	;
	    if (data.length != b.length) {
		throw new IOException( "Buffer lengths do not match." );
	    }
	    for (int i = 0; i<b.length; i++) 
		b[i] = data[i];
	    return count;
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }

    public long skip( long n) throws IOException
    {
	try {
	    return stream.skip( n );
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }


}
