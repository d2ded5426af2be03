package com.dorvilix.splus;

/**
 * SplusDebugListener. Receives debug events from an SplusDebugHandlerInterface
 * when a breakpoint is hit or requested debug information has arrived.
 *
 */

public interface SplusDebugListener {
      /**
       * Each registered listener is called once per event. Evaluated values can be read only
       * during evalInfoRetrieved().
       */
      public void breakpointHit(SplusDebugHandlerInterface src);
      public void objectsRetrieved(SplusDebugHandlerInterface src);
      public void callStackRetrieved(SplusDebugHandlerInterface src);
      public void evalInfoRetrieved(String theExpr,SplusDebugHandlerInterface src);
}
