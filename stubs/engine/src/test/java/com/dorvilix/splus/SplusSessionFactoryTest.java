package com.dorvilix.splus;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Client/server over RMI on localhost: the session factory (SplusSessionFactoryStart, limit 1)
 * starts a remote session through $SHOME/cmd/SESSION (single-user mode), the client logs in with
 * SplusLogin and evaluates remotely; a wrong password and a session too many are refused.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SplusSessionFactoryTest {
    static int port;
    static final String HOST = "localhost";

    @BeforeClass
    public static void startFactory() throws Exception {
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        System.setProperty("splus.shome", new File(System.getProperty("splus.shome")).getCanonicalPath());
        System.setProperty("splus.factory.log", File.createTempFile("factory", ".log").getPath());
        System.setProperty("splus.factory.limit", "1");
        SplusSessionFactoryStart.main(new String[] {Integer.toString(port)});
        assertNotNull(SplusSessionFactoryFloor.getFactory(port));
    }

    @AfterClass
    public static void stopFactory() {
        SplusSessionFactoryFloor.stop(port);
    }

    static SplusSession login(String user, String password) throws Exception {
        return new SplusLogin().newSession(HOST, user, password, port, "", ":0", "", "", new String[0]);
    }

    @Test
    public void a_wrongPasswordIsRefused() throws Exception {
        System.setProperty("splus.root.server", "true");
        try {
            login(System.getProperty("user.name"), "not-the-password");
            fail("logged in with a wrong password");
        } catch (SplusLogin.SplusLoginException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("login failed"));
        } finally {
            System.clearProperty("splus.root.server");
        }
    }

    @Test
    public void b_loginAndRemoteEvaluation() throws Exception {
        System.setProperty("splus.single.user", "true");
        SplusSession session = login(System.getProperty("user.name"), "");
        assertTrue(session.isRemote());
        SplusDataResult r = null;
        for (int i = 0; i < 100 && r == null; i++) {
            try {
                r = session.evalDataQuery("sort(c(3,1,2))", 10);
            } catch (SplusEngineBusyException starting) {
                Thread.sleep(100);
            }
        }
        assertArrayEquals(new double[] {1, 2, 3}, r.getDoubleData(), 0);
    }

    @Test
    public void c_oneSessionTooManyIsRefused() throws Exception {
        SplusSessionFactory factory = SplusSessionFactoryFloor.getFactory(port);
        for (int i = 0; i < 100 && factory.listSessions() == null; i++) Thread.sleep(100);
        try {
            login(System.getProperty("user.name"), "");
            fail("a second session beyond the limit of 1");
        } catch (SplusLogin.SplusLoginException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("session limit"));
        }
    }
}
