/*
 * Remote interface that mirrors FileInputStream so a file opened on the serving side can be read
 * over RMI. Since RMI copies array arguments, a caller's buffer is never filled; read(int) returns
 * the bytes instead, and getReadByteValues fetches the filled copy.
 */
package com.dorvilix.splus;

import java.io.FileDescriptor;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface FileInputStreamProxy extends Remote {
    int available() throws IOException, RemoteException;
    void close() throws IOException, RemoteException;
    void finalize() throws IOException, RemoteException;
    FileDescriptor getFD() throws IOException, RemoteException;
    int read() throws IOException, RemoteException;
    int read(byte[] b) throws IOException, RemoteException;
    byte[] read(int n) throws IOException, RemoteException;
    int read(byte[] b, int off, int len) throws IOException, RemoteException;
    long skip(long n) throws IOException, RemoteException;
    // Returns the buffer passed to the last read(byte[]...) call
    byte[] getReadByteValues() throws RemoteException; 
}
