/*
 * Output stream whose writes, flush, close and finalize are forwarded to a FileOutputStreamProxy
 * obtained from an SplusSession for the named file. The superclass holds a local file only so that
 * it can be constructed. Every proxy exception becomes an IOException carrying only the message.
 */
package com.dorvilix.splus;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RemoteFileOutputStream extends FileOutputStream
{
    FileOutputStreamProxy stream;

    public RemoteFileOutputStream( String name, 
				   SplusSession session ) throws 
				   FileNotFoundException, 
				   IOException
    { 
        // FileOutputStream creates or truncates this file in the working directory; no data is
        // written to it.
        super( "./delete.me" );
	try {
	    stream = session.getFileOutputStream( name );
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
	    // In the finally block, so the local file is closed even when the remote close fails.
	    super.close();
	}
    }

    protected void finalize() throws IOException
    {
	try {
	    stream.finalize();
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }

    public void write( byte[] b ) throws IOException
    {
	try {
	    stream.write( b );
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }

    public void write( byte[] b, int off, int len ) throws IOException
    {
	try {
	    stream.write( b, off, len );
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }

    public void write( int b) throws IOException
    {
	try {
	    stream.write( b );
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}
    }


    public void flush() throws IOException 
    {
	try {
	    stream.flush();
	} catch (Exception e) {
	    throw new IOException( e.getMessage() );
	}

    }


}
