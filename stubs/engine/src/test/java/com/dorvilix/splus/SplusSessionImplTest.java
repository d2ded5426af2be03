package com.dorvilix.splus;

import static org.junit.Assert.*;

import com.dorvilix.splus.util.StringMatrixTableModel;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pipe session (SplusSessionImpl, SplusFifo, SplusThread) against the engine stand-in
 * (stubs/engine). One engine per JVM, so the tests share one session.
 */
public class SplusSessionImplTest {
    static SplusSessionImpl session;
    static final StringBuffer console = new StringBuffer();

    @BeforeClass
    public static void start() throws Exception {
        if (session != null) return;
        session = new SplusSessionImpl();
        session.startPollOutput(new SplusOutputHandler() {
            public void write(String s, boolean isError) { console.append(s); }
        });
        session.evalDataQuery("", 10);   // as the GUI starts: waits for the engine to come up
    }

    /** Waits until the console shows text, and returns the console text. */
    static String awaitConsole(String text) throws Exception {
        for (int i = 0; i < 200 && console.indexOf(text) < 0; i++) Thread.sleep(50);
        return console.toString();
    }

    @Test
    public void evaluateWithOutputAndResult() throws Exception {
        SplusDataResult r = session.evalDataQuery("x <- c(3,1,2); sort(x)", true, true, true, true, true);
        assertArrayEquals(new double[] {1, 2, 3}, r.getDoubleData(), 0);
        assertEquals("[1] 1 2 3\n", r.getOutput());
        assertEquals("x <- c(3,1,2); sort(x)", r.getExpression());
        assertFalse(r.hasError());

        assertArrayEquals(new long[] {50, 2}, session.evalDataQuery("dim(cars)").getLongData());
        SplusDataResult e = session.evalDataQuery("log(-1); stop(\"boom\")");
        assertTrue(e.getError(), e.getError().contains("boom"));
        assertTrue(e.getWarning()[0].contains("NaNs produced"));
    }

    @Test(expected = SplusIncompleteExpressionException.class)
    public void parseTestRefusesAnIncompleteLine() throws Exception {
        session.evalDataQuery("sort(c(3,");
    }

    @Test
    public void pingReportsABusyEngine() throws Exception {
        session.writeSplusIn("cat('sleeping\\n'); Sys.sleep(3); cat('slept\\n')\n");
        awaitConsole("sleeping");
        try {
            session.evalDataQuery("1", 1);
            fail("the engine was busy");
        } catch (SplusEngineBusyException expected) {
        }
        awaitConsole("slept");
        SplusDataResult r = null;
        for (int i = 0; i < 100 && r == null; i++) {
            try {
                r = session.evalDataQuery("'free'");
            } catch (SplusEngineBusyException stillPinged) {
                Thread.sleep(50);
            }
        }
        assertEquals("free", r.getStringData()[0]);
    }

    @Test
    public void consoleOutputAndInterrupt() throws Exception {
        session.writeSplusIn("summary(1:10)\nsort(c(\n3,1,2))\n");
        String out = awaitConsole("[1] 1 2 3");
        assertTrue(out, out.contains("Median") && out.contains("+ ") && out.contains("[1] 1 2 3"));
        session.writeSplusIn("cat('looping\\n'); repeat {}\n");
        awaitConsole("looping");
        session.Interrupt();
        assertTrue(awaitConsole("Interrupt").contains("Interrupt"));
        assertEquals("1", session.evalDataQuery("as.character(1)").getStringData()[0]);
    }

    @Test
    public void helpTextReachesTheConsole() throws Exception {
        session.writeSplusIn("help(sort)\n");
        String out = awaitConsole("Sorting or Ordering Vectors");
        assertTrue(out, out.contains("Sorting or Ordering Vectors") && out.contains("Description:"));
    }

    @Test
    public void noFifoLeftAfterASessionEnds() throws Exception {
        File tmp = Files.createTempDirectory("fifos").toFile();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dsplus.tmpdir=" + tmp, "-Djava.awt.headless=true",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dsplus.shome=" + System.getProperty("splus.shome"),
                "com.dorvilix.splus.examples.UserAppExample").redirectErrorStream(true).start();
        String out = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A").next();
        assertEquals(out, 0, p.waitFor());
        assertArrayEquals(out, new String[0], tmp.list());
        tmp.delete();
    }

    @Test
    public void objectsSummaryDecodes() throws Exception {
        SplusSystem.setEngineQueryHandler(new SplusEngineQueryHandler() {
            public void writeEngineOutput(String text, boolean errorText) { }
            public SplusDataResult processDataQuery(String q) {
                try {
                    return session.evalDataQuery(q);
                } catch (Exception e) {
                    return null;
                }
            }
            public SplusDataResult processDataQuery(String q, int timeout) { return processDataQuery(q); }
            public void processDialogCommand(String commandLine) { }
        });
        StringMatrixTableModel summary = new StringMatrixTableModel("javaGuiObjectsSummary()");
        assertFalse(java.util.Arrays.asList(summary.getRowNames()).contains("df"));
        session.evalDataQuery("df <- data.frame(a = 1:2, b = c('u', 'v'))");
        summary.refresh();
        int row = java.util.Arrays.asList(summary.getRowNames()).indexOf("df");
        assertTrue(row >= 0);
        assertEquals("Data Class", summary.getColumnName(0));
        assertEquals("data.frame", summary.getValueAt(row, 0));
        assertEquals("2x2", summary.getValueAt(row, 3));

        StringMatrixTableModel cells = new StringMatrixTableModel("javaGuiStringMatrix(df)");
        assertEquals(2, cells.getRowCount());
        assertEquals("v", cells.getValueAt(1, 1));
    }
}
