package com.dorvilix.splus;

import static org.junit.Assert.*;

import com.dorvilix.splus.eclipse.SplusEclipseSessionImpl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The workbench's engine (S_ECLIPSE=T) holds no Workbench key: the debugger's natives refuse to
 * evaluate or start S code, as the session's own evaluation does.
 */
public class SplusEclipseSessionImplTest {
    static final String REFUSAL = "License checkout failed for license key[s] SPlus_WB";

    @Test
    public void debuggerRefusesWithoutTheWorkbenchKey() throws Exception {
        final BlockingQueue<String> evals = new LinkedBlockingQueue<String>();
        SplusEclipseSessionImpl session = new SplusEclipseSessionImpl();
        session.addSplusDebugListener(new SplusDebugListener() {
            public void breakpointHit(SplusDebugHandlerInterface src) { }
            public void objectsRetrieved(SplusDebugHandlerInterface src) { }
            public void callStackRetrieved(SplusDebugHandlerInterface src) { }
            public void evalInfoRetrieved(String expr, SplusDebugHandlerInterface src) {
                try { evals.add(src.getEval(expr, 0)); } catch (java.rmi.RemoteException e) { evals.add(e.toString()); }
            }
        });
        session.start();
        session.doEvaluate(1, "paste(sort(c(49, 1, 401)), collapse=\" \")");
        assertEquals(REFUSAL, evals.poll(20, TimeUnit.SECONDS));
        assertEquals(0, session.doStart("f()"));
    }
}
