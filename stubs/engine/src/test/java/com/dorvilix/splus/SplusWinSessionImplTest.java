package com.dorvilix.splus;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-process connect session (SplusWinSessionImpl) against the engine stand-in's libSplJava
 * (stubs/engine). One engine per JVM, so the tests share one session.
 */
public class SplusWinSessionImplTest {
    static SplusWinSessionImpl session;
    static final StringBuffer console = new StringBuffer();

    @BeforeClass
    public static void start() throws Exception {
        if (session != null) return;
        session = new SplusWinSessionImpl();
        session.startPollOutput(new SplusOutputHandler() {
            public void write(String s, boolean isError) { console.append(s); }
        });
    }

    /** Waits until the console shows text, and returns the console text. */
    static String awaitConsole(String text) throws Exception {
        for (int i = 0; i < 200 && console.indexOf(text) < 0; i++) Thread.sleep(50);
        return console.toString();
    }

    @Test
    public void parseTestCodes() {
        assertEquals(1002, session.parseSplusString("sort(c(3, 1))\n"));
        assertEquals(1003, session.parseSplusString("sort(c(3,\n"));
        assertEquals(1004, session.parseSplusString("x <- 'abc\n"));
        assertEquals(1001, session.parseSplusString("1 +* 2\n"));
    }

    @Test
    public void consoleAndQueries() throws Exception {
        session.writeSplusIn("y <- sort(c(\n");
        session.writeSplusIn("3, 1, 2)); y\n");
        String out = awaitConsole("[1] 1 2 3");
        assertTrue(out, out.contains("+ ") && out.contains("[1] 1 2 3"));

        SplusDataResult r = session.evalDataQuery("rev(y)");
        assertArrayEquals(new double[] {3, 2, 1}, r.getDoubleData(), 0);
        assertArrayEquals(new long[] {50, 2}, session.evalDataQuery("dim(cars)").getLongData());
        SplusDataResult e = session.evalDataQuery("log(-1); stop(\"boom\")");
        assertTrue(e.getError(), e.getError().contains("boom"));
        assertTrue(e.getWarning()[0].contains("NaNs produced"));
        try {
            session.evalDataQuery("sort(c(3,");
            fail("an incomplete query was evaluated");
        } catch (java.rmi.RemoteException expected) {
        }
    }

    @Test
    public void licenceFeatureIsRefused() {
        String answer = SplusWinSessionImpl.checkoutLicenseFeature("02C");
        assertEquals("License checkout failed for license key[s] 02C", answer);
    }
}
