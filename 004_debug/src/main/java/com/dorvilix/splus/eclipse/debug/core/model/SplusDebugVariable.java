/*
 * Represents a named object at the point where the engine stopped. It keeps only the name and asks
 * the target for the value on every call, so the value always follows what the target currently
 * holds. Values cannot be changed: modification is reported as unsupported, verification fails and
 * both setValue forms do nothing.
 */
package com.dorvilix.splus.eclipse.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * An object of the frame where the engine stopped; its value is the latest one retrieved.
 */
public class SplusDebugVariable extends SplusDebugElement implements IVariable {

    private final String fName;

    public SplusDebugVariable(SplusDebugTarget target, String name) {
        super(target);
        fName = name;
    }

    public IValue getValue() throws DebugException {
        // Not cached here. getReferenceTypeName goes through the same lookup, so both reflect the
        // target's latest value.
        return fTarget.getVariableValue(this);
    }

    public String getName() throws DebugException {
        return fName;
    }

    public String getReferenceTypeName() throws DebugException {
        return getValue().getReferenceTypeName();
    }

    public boolean hasValueChanged() throws DebugException {
        // Always false, so views never mark this variable as changed.
        return false;
    }

    public void setValue(String expression) throws DebugException {
    }

    public void setValue(IValue value) throws DebugException {
    }

    public boolean supportsValueModification() {
        return false;
    }

    public boolean verifyValue(String expression) throws DebugException {
        return false;
    }

    public boolean verifyValue(IValue value) throws DebugException {
        return false;
    }
}
