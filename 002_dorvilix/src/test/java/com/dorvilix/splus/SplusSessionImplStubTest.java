package com.dorvilix.splus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A client looks a session up in an RMI registry on this machine, as SplusLogin does, and gets the
 * session's rmic stub; its calls must reach the session's methods (the stub's method hashes match
 * the com.dorvilix signatures). The registry port is splus.server.rmiport, else a free port.
 */
public class SplusSessionImplStubTest {

    /** The session without its engine: only init, which starts the engine, is left out. */
    static class SessionWithoutEngine extends SplusSessionImpl {
        SessionWithoutEngine() throws java.rmi.RemoteException {
        }

        public void init(String[] args) {
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Registry registry;
    private static SessionWithoutEngine server;
    private static String url;

    @BeforeClass
    public static void startSession() throws Exception {
        // no engine library in this JVM, and stubs that point at this machine
        System.setProperty("splus.client.mode", "true");
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int port = Integer.getInteger("splus.server.rmiport", 0).intValue();
        if (port == 0) {
            ServerSocket s = new ServerSocket(0);
            port = s.getLocalPort();
            s.close();
        }
        registry = LocateRegistry.createRegistry(port);
        server = new SessionWithoutEngine();
        url = "rmi://127.0.0.1:" + port + "/SplusSession_" + port + "_1";
        Naming.rebind(url, server);
    }

    @AfterClass
    public static void stopSession() throws Exception {
        UnicastRemoteObject.unexportObject(server, true);
        UnicastRemoteObject.unexportObject(registry, true);
        System.clearProperty("splus.client.mode");
    }

    @Test
    public void fileStreamsOfARemoteSessionReachTheServer() throws Exception {
        SplusSession session = (SplusSession)Naming.lookup(url);
        assertTrue(session.getClass().getName(), session instanceof SplusSessionImpl_Stub);

        File file = new File(tmp.getRoot(), "remote.txt");
        FileOutputStreamProxy out = session.getFileOutputStream(file.getPath());
        out.write("x <- 1:10".getBytes(StandardCharsets.US_ASCII));
        out.close();

        FileInputStreamProxy in = session.getFileInputStream(file.getPath());
        byte[] buffer = new byte[64];
        int n = in.read(buffer);
        byte[] read = in.getReadByteValues();
        in.close();
        assertEquals("x <- 1:10", new String(read, 0, n, StandardCharsets.US_ASCII));
    }
}
