package com.dorvilix.splus.eclipse.debug.core.model;

/**
 * Receives the debug events of a thread (types 0-9 of SplusDebugEvent).
 */
public interface SplusEclipseDebugListener {
    public void debugEventOccurred(SplusDebugEvent event);
}
