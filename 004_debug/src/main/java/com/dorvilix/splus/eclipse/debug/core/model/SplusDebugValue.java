package com.dorvilix.splus.eclipse.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * The value of an object as the engine describes it: class, mode, length, extent, date and the
 * printed value, in that order.
 */
public class SplusDebugValue extends SplusDebugElement implements IValue {

    private final String[] fData;

    public SplusDebugValue(SplusDebugTarget target, String name, String[] data) {
        super(target);
        fData = data;
    }

    private String field(int i) {
        return (fData != null && i < fData.length && fData[i] != null) ? fData[i] : "";
    }

    public String getReferenceTypeName() throws DebugException {
        return field(0);
    }

    public String getValueString() throws DebugException {
        return field(5);
    }

    public boolean isAllocated() throws DebugException {
        return true;
    }

    public IVariable[] getVariables() throws DebugException {
        return new IVariable[0];
    }

    public boolean hasVariables() throws DebugException {
        return false;
    }
}
