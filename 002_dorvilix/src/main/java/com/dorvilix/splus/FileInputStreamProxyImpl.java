/*
 * Serves reads of a file on this side of an RMI connection by forwarding each call to one
 * FileInputStream opened at construction. Because RMI copies array arguments, the read(byte[]...)
 * methods keep the filled buffer so the caller can fetch it with getReadByteValues, while
 * read(int) returns the bytes directly.
 */
package com.dorvilix.splus;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class FileInputStreamProxyImpl
    extends UnicastRemoteObject
    implements FileInputStreamProxy {

    FileInputStream stream = null;
    /**
     * Empty until the first buffer read, so getReadByteValues returns a zero-length array before
     * then.
     */
    private byte[] lastByteValues = new byte[0];

    public FileInputStreamProxyImpl (String name, boolean isSSL)
	throws FileNotFoundException, RemoteException {

	// Exports on an anonymous port (0) through the SSL socket factories; the one-argument
	// constructor uses the default export instead.
	super (0, new SplusSSLClientSocketFactory(),
	       new SplusSSLServerSocketFactory());
	stream = new FileInputStream(name);
    }

    public FileInputStreamProxyImpl (String name)
	throws FileNotFoundException, RemoteException {

	stream = new FileInputStream(name);
    }

    public int available() throws IOException, RemoteException {

	return stream.available();
    }

    public void close() throws IOException, RemoteException {

	stream.close();
    }

    public void finalize() throws IOException, RemoteException {
    }

    public FileDescriptor getFD() throws IOException, RemoteException {

	return stream.getFD();
    }

    public int read() throws IOException, RemoteException {

	return stream.read();
    }

    public int read(byte[] b) throws IOException, RemoteException {
	int temp = stream.read(b);
	// Holds the buffer just filled, replacing the one kept from any earlier call.
	lastByteValues = b;
	return temp;
    }

    public int read(byte[] b, int off, int len)
	throws IOException, RemoteException {

	int temp = stream.read(b, off, len);
	lastByteValues = b;
	return temp;
    }

    /**
     * Reads at most n bytes, capped at what available() reports. When available() reports 0, one
     * byte is requested, which may block until data or end of file arrives. For example, n=10 with
     * 4 available asks for 4, and if 3 arrive the result is trimmed to 3. At end of file the read
     * returns -1 and an empty array comes back.
     */
    public byte[] read(int n) throws IOException, RemoteException {
	if(n < 1)
	    throw new IllegalArgumentException("Number of bytes to read must be at least one.");
	int avail = stream.available();
	int len = (avail > 0) ? Math.min(n, avail) : 1;
        byte[] buf = new byte[len];
        int num = stream.read(buf, 0, len);
        if(num < 1)
	    buf = new byte[0];
	else {
	    byte[] temp = buf;
	    buf = new byte[num];
	    System.arraycopy(temp, 0, buf, 0, num);
	}
	return buf;
    }

    public long skip(long n) throws IOException, RemoteException {
	return stream.skip(n);
    }

    public byte[] getReadByteValues() {
	return lastByteValues;
    }
}
