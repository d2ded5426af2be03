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
        } catch (SplusIncompleteExpressionException expected) {
        }
    }

    /** The Eclipse Objects view: its table (DrillableObjectsModel.refresh) and a list's children (getChildren). */
    @Test
    public void objectsViewTableAndTree() throws Exception {
        session.evalDataQuery("l <- list(a = 1:3, b = 'x'); df <- data.frame(u = 1:2, v = c('p', 'q'))");
        String[] t = session.evalDataQuery("javaGuiObjectsSummary(where=\".GlobalEnv\", date.format=11)").getStringData();
        int rows = Integer.parseInt(t[0]), cols = Integer.parseInt(t[1]), cells = 2 + rows + cols;
        assertEquals(6, cols);
        int df = java.util.Arrays.asList(t).subList(cells, cells + rows).indexOf("df");
        assertTrue(df >= 0);
        assertEquals("data.frame", t[cells + rows + df]);
        assertEquals("2x2", t[cells + 3 * rows + df]);

        String[] c = session.evalDataQuery("eclipse.internal.objects(get(\"l\"), ignoreNames=F, max=25)").getStringData();
        int items = Integer.parseInt(c[0]);
        assertEquals(2, items);
        assertEquals("FALSE", c[2]);   // the elements of a list can be drilled into
        assertArrayEquals(new String[] {"integer", "character", "a", "b"}, java.util.Arrays.copyOfRange(c, 5, 5 + 2 * items));
    }

    /** The editor's completion list (SplusIntelliSenseHelper.buildTrie) and hover (DefaultConnection.getHoverText). */
    @Test
    public void completionListAndHover() throws Exception {
        session.evalDataQuery("myfun <- function(x, y = 2) x + y; notfun <- 1");
        java.util.List<String> names = java.util.Arrays.asList(session.evalDataQuery(
            "unlist(lapply(search(), function(sp) objects(sp, classes=\"function\")))").getStringData());
        assertTrue(names.contains("myfun") && names.contains("sapply"));
        assertFalse(names.contains("notfun"));

        SplusDataResult h = session.evalDataQuery("eclipse.internal.get.hover(\"myfun\")", true, true, false, false, false);
        assertEquals("function (x, y = 2) \nx + y", h.getStringData()[0]);
    }

    /** The S code formatter (SplusFormatter.doSplusFormat): its own eclipse.internal.format, and its reading of the file. */
    @Test
    public void formatterDefinesAndCallsItsFunction() throws Exception {
        java.io.File f = java.io.File.createTempFile("eclipse.format", "tmp");
        session.evalDataQuery("\"eclipse.internal.format\"<-function(scode, file=tempfile(\"eclipse\"))\n{\n"
            + "uSink <- sink(file)\nprint(parse(text=scode))\nsink(unsink.to=uSink)\ninvisible(NULL)\n}\n");
        session.evalDataQuery("eclipse.internal.format(\"{f<-function(x){if(x)1 else 2}\\nf(T)}\", \"" + f + "\")");
        String r = new String(java.nio.file.Files.readAllBytes(f.toPath()));
        f.delete();
        r = r.substring(r.indexOf('{') + 1, r.lastIndexOf('}') - 1).replaceAll("\\n\\t", "\n").replaceFirst("^\n+", "");
        assertEquals("f <- function(x) {\n\tif (x) \n\t\t1\n\telse 2\n}\nf(T)", r);
        assertEquals(1, session.evalDataQuery("sink.number()").getLongData()[0]);   // the query's own capture only
    }

    @Test
    public void licenceFeatureIsRefused() {
        String answer = SplusWinSessionImpl.checkoutLicenseFeature("02C");
        assertEquals("License checkout failed for license key[s] 02C", answer);
    }
}
