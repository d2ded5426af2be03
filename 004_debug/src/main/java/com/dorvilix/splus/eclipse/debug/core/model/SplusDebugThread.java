/*
 * Models the single thread of an S debug target. Commands from the UI go to the plug-in's debug
 * manager with the target's expression id, and engine callbacks come back through setBreakpoint
 * and setCallStack. Each resume or step clears the frames and resets the target before the engine
 * runs again. setCallStack then rebuilds the frames from the manager and fires both a thread event
 * to the listeners and a platform change event. A requested step kind waits in fBreakEvent so that
 * the next break reports it. Run-state queries defer to the target, and frames are hidden unless
 * it is suspended.
 */
package com.dorvilix.splus.eclipse.debug.core.model;

import com.dorvilix.splus.eclipse.debug.core.SplusDebugPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * The one thread of an S debug target. It turns the engine's breakpoint and call-stack
 * callbacks into SplusDebugEvents for its listeners, and builds its frames from the call stack.
 */
public class SplusDebugThread extends SplusDebugElement implements IThread {

    /**
     * fire iterates over a copy of this list, so a listener added during a callback is not called
     * for that event and does not disturb the loop.
     */
    private final List fListeners = new ArrayList();
    /**
     * Set by step after RESUMED is fired; otherwise changed only through setStepping.
     */
    private boolean fStepping = false;
    /** The event the next break reports: PAUSED, or the step that was asked for. */
    private int fBreakEvent = SplusDebugEvent.PAUSED;
    /**
     * Innermost frame first. The array is replaced whole by setCallStack and emptied on resume or
     * step, so frames from before a resume are not kept.
     */
    private IStackFrame[] fFrames = new IStackFrame[0];

    public SplusDebugThread(SplusDebugTarget target) {
        super(target);
    }

    public void addDebugListener(SplusEclipseDebugListener listener) {
        fListeners.add(listener);
    }

    private void fire(int type) {
        SplusDebugEvent event = new SplusDebugEvent(type);
        for (Iterator it = new ArrayList(fListeners).iterator(); it.hasNext();)
            ((SplusEclipseDebugListener) it.next()).debugEventOccurred(event);
    }

    public void setStepping(boolean stepping) {
        fStepping = stepping;
    }

    /** The engine stopped: at a breakpoint, or at the end of a step. */
    public void setBreakpoint() {
        // The pending type is read and reset before firing, so a listener that starts another step
        // during the callback sets a value that is not overwritten. For example, after stepOver
        // the break fires STEPPED, and the following plain break fires PAUSED.
        int type = fBreakEvent;
        fBreakEvent = SplusDebugEvent.PAUSED;
        fire(type);
    }

    /** The engine sent its call stack; the frames are rebuilt from it, innermost first. */
    public void setCallStack() {
        // Frame i is built from call i of the manager, and only frame 0 receives the break
        // address. With 3 calls, frames[0] to frames[2] are filled and frames[1] and frames[2] get
        // a null address.
        SplusDebugManager dm = SplusDebugPlugin.getDefault().getDebugManager();
        int n = dm.getNumCalls();
        IStackFrame[] frames = new IStackFrame[n];
        for (int i = 0; i < n; i++)
            frames[i] = new SplusDebugStackFrame(fTarget, this, dm.getCallName(i), dm.getCall(i),
                    i == 0 ? dm.getBreakAddress() : null);
        fFrames = frames;
        // Two notifications go out: CALL_STACK for this thread's own listeners, then a platform
        // CHANGE event with CONTENT detail so that debug views read the frames again.
        fire(SplusDebugEvent.CALL_STACK);
        fireEvent(new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT));
    }

    public IStackFrame[] getStackFrames() throws DebugException {
        // Frames are exposed only while the target is suspended. Otherwise the empty array makes
        // hasStackFrames false and getTopStackFrame null.
        return isSuspended() ? fFrames : new IStackFrame[0];
    }

    public boolean hasStackFrames() throws DebugException {
        return getStackFrames().length > 0;
    }

    public IStackFrame getTopStackFrame() throws DebugException {
        IStackFrame[] frames = getStackFrames();
        return frames.length > 0 ? frames[0] : null;
    }

    public int getPriority() throws DebugException {
        return 0;
    }

    public String getName() throws DebugException {
        return "S evaluation";
    }

    public IBreakpoint[] getBreakpoints() {
        return new IBreakpoint[0];
    }

    public boolean canResume() {
        return fTarget.canResume();
    }

    public boolean canSuspend() {
        return fTarget.canSuspend();
    }

    public boolean isSuspended() {
        return fTarget.isSuspended();
    }

    public void resume() throws DebugException {
        // The frames are cleared and the target reset before the engine is told to resume;
        // listeners hear RESUMED last.
        fFrames = new IStackFrame[0];
        fTarget.reset();
        SplusDebugPlugin.getDefault().getDebugManager().doResume(fTarget.getExpressionID());
        fire(SplusDebugEvent.RESUMED);
    }

    public void suspend() throws DebugException {
        // Only asks the engine to pause and changes no state here. The stop itself comes back
        // through the engine callbacks.
        SplusDebugPlugin.getDefault().getDebugManager().doPause(fTarget.getExpressionID());
    }

    public boolean canStepInto() {
        // Every kind of step is allowed exactly when the target is suspended.
        return isSuspended();
    }

    public boolean canStepOver() {
        return isSuspended();
    }

    public boolean canStepReturn() {
        return isSuspended();
    }

    public boolean isStepping() {
        return fStepping;
    }

    /** Like resume, but the next break is reported as the given step event. */
    private void step(int event) {
        // Set before the stepIn, step and stepOut methods send their request to the engine, so the
        // break that ends the step is reported as this step kind. fStepping becomes true only
        // after RESUMED is fired.
        fBreakEvent = event;
        fFrames = new IStackFrame[0];
        fTarget.reset();
        fire(SplusDebugEvent.RESUMED);
        fStepping = true;
    }

    public void stepInto() throws DebugException {
        step(SplusDebugEvent.STEPPED_IN);
        SplusDebugPlugin.getDefault().getDebugManager().doStepIn(fTarget.getExpressionID());
    }

    public void stepOver() throws DebugException {
        step(SplusDebugEvent.STEPPED);
        SplusDebugPlugin.getDefault().getDebugManager().doStep(fTarget.getExpressionID());
    }

    public void stepReturn() throws DebugException {
        step(SplusDebugEvent.STEPPED_OUT);
        SplusDebugPlugin.getDefault().getDebugManager().doStepOut(fTarget.getExpressionID());
    }

    public boolean canTerminate() {
        return fTarget.canTerminate();
    }

    public boolean isTerminated() {
        return fTarget.isTerminated();
    }

    public void terminate() throws DebugException {
        fTarget.terminate();
    }
}
