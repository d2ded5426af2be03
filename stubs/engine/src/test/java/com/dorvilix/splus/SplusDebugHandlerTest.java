package com.dorvilix.splus;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The debugger's natives (SplusDebugHandler) on the connect session of the engine stand-in.
 */
public class SplusDebugHandlerTest {
    static {
        System.setProperty("splus.interactive.commandline", "T");   // browser input from the user
    }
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
        handler.doStop(id);
    }
}
