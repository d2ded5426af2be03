/*
 * Represents one call of the S engine's stack for the Eclipse debug model. Every step, resume,
 * suspend and terminate request, and every capability or state query, is forwarded to the owning
 * thread, so a frame keeps no run state of its own. A frame counts as the top one when it equals
 * the thread's current first frame, and only that frame exposes the target's variables. Frames
 * compare by name, call text and address, so a frame rebuilt later from the same call stack
 * matches the earlier one.
 */
package com.dorvilix.splus.eclipse.debug.core.model;

import java.util.Arrays;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * One call of the stack. The top frame holds the break address (the child indices from the
 * function definition down to the expression where the engine stopped) and the variables.
 */
public class SplusDebugStackFrame extends SplusDebugElement implements IStackFrame {

    private final SplusDebugThread fThread;
    private final String fName;
    /**
     * Text of the call, returned by getName as the frame's label.
     */
    private final String fCall;
    /**
     * Only frame 0 of a call stack built by the thread gets an address; deeper frames get null.
     * Arrays.equals treats null as equal only to another null.
     */
    private final long[] fAddress;

    public SplusDebugStackFrame(SplusDebugTarget target, SplusDebugThread thread, String name,
            String call, long[] address) {
        super(target);
        fThread = thread;
        fName = name;
        fCall = call;
        fAddress = address;
    }

    /** The name of the called function, under which its source is looked up. */
    public String getSourceName() {
        return fName;
    }

    public long[] getSourceAddress() {
        return fAddress;
    }

    /**
     * getTopStackFrame gives null when the thread is not suspended or has no frames, and
     * equals(null) is false. A DebugException from the thread also counts as not top.
     */
    public boolean isTopStackFrame() {
        try {
            return equals(fThread.getTopStackFrame());
        } catch (DebugException e) {
            return false;
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof SplusDebugStackFrame))
            return false;
        SplusDebugStackFrame f = (SplusDebugStackFrame) o;
        return fName.equals(f.fName) && fCall.equals(f.fCall) && Arrays.equals(fAddress, f.fAddress);
    }

    public int hashCode() {
        // Leaves the address out of the hash. Frames that are equal still hash alike, because name
        // and call are both part of equality.
        return fName.hashCode() ^ fCall.hashCode();
    }

    public IThread getThread() {
        return fThread;
    }

    public IVariable[] getVariables() throws DebugException {
        // Variables belong to the whole target rather than to a frame, so only the top frame
        // returns them. Every other frame gets a fresh empty array, which also makes hasVariables
        // false.
        return isTopStackFrame() ? fTarget.getVariables() : new IVariable[0];
    }

    public boolean hasVariables() throws DebugException {
        return getVariables().length > 0;
    }

    public int getLineNumber() throws DebugException {
        // -1 marks the line and character positions as unknown to the platform. The source is
        // identified by getSourceName and getSourceAddress instead.
        return -1;
    }

    public int getCharStart() throws DebugException {
        return -1;
    }

    public int getCharEnd() throws DebugException {
        return -1;
    }

    public String getName() throws DebugException {
        return fCall;
    }

    public IRegisterGroup[] getRegisterGroups() throws DebugException {
        return new IRegisterGroup[0];
    }

    public boolean hasRegisterGroups() throws DebugException {
        return false;
    }

    public boolean canStepInto() {
        return fThread.canStepInto();
    }

    public boolean canStepOver() {
        return fThread.canStepOver();
    }

    public boolean canStepReturn() {
        return fThread.canStepReturn();
    }

    public boolean isStepping() {
        return fThread.isStepping();
    }

    public void stepInto() throws DebugException {
        fThread.stepInto();
    }

    public void stepOver() throws DebugException {
        fThread.stepOver();
    }

    public void stepReturn() throws DebugException {
        fThread.stepReturn();
    }

    public boolean canResume() {
        return fThread.canResume();
    }

    public boolean canSuspend() {
        return fThread.canSuspend();
    }

    public boolean isSuspended() {
        return fThread.isSuspended();
    }

    public void resume() throws DebugException {
        fThread.resume();
    }

    public void suspend() throws DebugException {
        fThread.suspend();
    }

    public boolean canTerminate() {
        return fThread.canTerminate();
    }

    public boolean isTerminated() {
        return fThread.isTerminated();
    }

    public void terminate() throws DebugException {
        fThread.terminate();
    }
}
