/*
 * Declares FileOutputStream's public operations as a remote interface, so that a file stream held
 * in another process can be driven through RMI. Every method may throw RemoteException as well as
 * the stream's own IOException.
 */
package com.dorvilix.splus;

import java.io.FileDescriptor;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface FileOutputStreamProxy extends Remote {
    void close() throws IOException, RemoteException;
    void finalize() throws IOException, RemoteException;
    FileDescriptor getFD() throws IOException, RemoteException;
    void write(byte[] b) throws IOException, RemoteException;
    void write(byte[] b, int off, int len) throws IOException, RemoteException;
    void write(int b) throws IOException, RemoteException;
    void flush() throws IOException, RemoteException;
}
