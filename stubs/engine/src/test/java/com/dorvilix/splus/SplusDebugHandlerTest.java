package com.dorvilix.splus;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The debugger's natives (SplusDebugHandler) on the connect session of the engine stand-in.
 */
public class SplusDebugHandlerTest {
    static {
        System.setProperty("splus.interactive.commandline", "T");   // browser input from the user
    }
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    String next() throws InterruptedException {
        String e = events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer from the debugger", e);
        return e;
    }

    @Test
    public void lineBreakpointStopsAtItsLineAndFramesMove() throws Exception {
        SplusWinSessionImpl session = new SplusWinSessionImpl();
        SplusDebugHandler handler = SplusDebugHandler.getInstance();
        handler.start();
        handler.addSplusDebugListener(new SplusDebugListener() {
            public void breakpointHit(SplusDebugHandlerInterface src) {
                try {
                    long[] at = src.getBreakAddress();
                    events.add("break " + src.getBreakInfo() + " " + (at == null ? "-" : at[0] + "." + at[1]));
                } catch (java.rmi.RemoteException e) { events.add(e.toString()); }
            }
            public void objectsRetrieved(SplusDebugHandlerInterface src) { }
            public void callStackRetrieved(SplusDebugHandlerInterface src) { }
            public void evalInfoRetrieved(String expr, SplusDebugHandlerInterface src) {
                try { events.add(src.getEval(expr, 0)); } catch (java.rmi.RemoteException e) { events.add(e.toString()); }
            }
        });
        session.evalDataQuery("f <- function(x) {\n  y <- x * 2\n  y + 1 }; g <- function(a) f(a + 1)");
        // line 2 of f: the body (element 2 after the formal x), its first expression
        handler.addBreakpoint("f", "", new long[] {2, 1});
        handler.doEvaluate(0, "is.function(f)");   // queued after the breakpoint
        assertEquals("[1] TRUE", next());
        long id = handler.doStart("g(5)");
        assertTrue(id > 0);
        assertEquals("break f(a + 1) 1.0", next());
        handler.doEvaluate(id, "c(x, exists(\"y\", inherits = FALSE))");
        assertEquals("[1] 6 0", next());
        handler.doFrameUp(id);
        handler.doEvaluate(id, "a");
        assertEquals("[1] 5", next());
        handler.doFrameDown(id);
        handler.doEvaluate(id, "x");
        assertEquals("[1] 6", next());
        handler.doStep(id);   // runs the line stopped before
        assertEquals("break f(a + 1) -", next());
        handler.doEvaluate(id, "y");
        assertEquals("[1] 12", next());
        handler.doStop(id);

        // Debug() of SplusDebugTarget: a breakpoint in a function the session lacks (h) is left out
        File other = tmp.newFile("other.ssc"), bar = tmp.newFile("bar.ssc");
        Files.write(other.toPath(), "h <- function(z) {\n  w <- z - 1\n  w\n}\n".getBytes(StandardCharsets.UTF_8));
        Files.write(bar.toPath(), "barfun <- function(x) {\n  y <- x + 1\n  y * 2\n}\n".getBytes(StandardCharsets.UTF_8));
        session.evalDataQuery("source(\"" + bar.getPath() + "\")");
        id = handler.doStart("r <- Debug(x=barfun(4), breakpoints=list(, \"" + other.getPath() + "\"=c(,2), \""
                             + bar.getPath() + "\"=c(,3)), types=c(, \"f\"), entryStop=F)");
        assertEquals("break barfun(4) -", next());
        handler.doEvaluate(id, "y");
        assertEquals("[1] 5", next());
        handler.doResume(id);
        session.writeSplusData("invisible(0)");   // once the run has ended
        handler.doEvaluate(0, "r");
        assertEquals("[1] 10", next());
    }
}
