/*
 * Server-side remote object that opens one FileOutputStream at construction and forwards each
 * remote call straight to it, so clients write to a file on this host.
 */
package com.dorvilix.splus;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class FileOutputStreamProxyImpl extends UnicastRemoteObject implements FileOutputStreamProxy
{
    /**
     * Set by both constructors. FileOutputStream throws FileNotFoundException if the file cannot
     * be opened, so a constructed object starts with an open stream.
     */
    FileOutputStream stream = null;
    
    // Server-side constructor needing SSL
    public FileOutputStreamProxyImpl( String filename, boolean sslFlag ) throws FileNotFoundException, RemoteException {
        // Port 0 exports on an anonymous port; the client factory is sent with the stub, so
        // callers connect over SSL.
        super( 0, new SplusSSLClientSocketFactory(), new SplusSSLServerSocketFactory() );
        
        stream = new FileOutputStream(filename);
    }
    

    // Server-side constructor not needing SSL
    public FileOutputStreamProxyImpl( String filename ) throws FileNotFoundException, RemoteException {
	super();

	stream = new FileOutputStream(filename);
    }
    
    
    public void close() throws IOException, RemoteException {
	stream.close();
    }
    
    
    /**
     * This object's garbage collection does not close the stream, so callers must call close().
     */
    public void finalize() throws IOException, RemoteException {
	// Don't allow the finalizer to close the stream!
    }
    
    
    public FileDescriptor getFD() throws IOException, RemoteException {
	return stream.getFD();
    }
    
    
    public void write(byte[] b) throws IOException, RemoteException {
	stream.write(b);
    }
    
    
    public void write(byte[] b, int offset, int length) throws IOException, RemoteException {
	stream.write(b, offset, length);
    }
    
    
    public void write(int b) throws IOException, RemoteException {
	stream.write(b);
    }
    
    
    public void flush() throws IOException, RemoteException {
	stream.flush();
    }
    
}
