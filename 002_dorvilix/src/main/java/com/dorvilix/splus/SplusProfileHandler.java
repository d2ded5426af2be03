/*
 * Keeps the profile in static state shared by every caller; the public methods that touch it
 * synchronize on the class. The state is a tree model of calls, a stack of open calls, and tables
 * of call counts, summed call times and allocation totals, keyed by name or type.
 * endAllFunctionCalls closes the open calls from the innermost out, adding each one's elapsed time
 * to its name. The getters give zero for unknown keys and sorted copies of the key sets.
 * resetFunctionCalls and resetAllocations each clear only their own half.
 */
package com.dorvilix.splus;

import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Store of the engine's profile: the tree of function calls with each function's call count and
 * time in milliseconds, and the total allocation per type, as the debug views read it.
 */
public class SplusProfileHandler {

    /**
     * The root node's user object is an empty string.
     */
    private static DefaultTreeModel functionTree = new DefaultTreeModel(new DefaultMutableTreeNode(""));
    /**
     * Each entry is an Object[] of a tree node and its start time as a Long in milliseconds; the
     * innermost open call is on top.
     */
    private static Stack openCalls = new Stack();
    private static Hashtable callCounts = new Hashtable();
    private static Hashtable callTimes = new Hashtable();
    private static Hashtable allocations = new Hashtable();

    /**
     * Does nothing on an empty stack. Times are summed per node name, not per node, so two nodes
     * with the same name share one total; the elapsed milliseconds are cut to int before adding.
     */
    private static void endFunctionCall() {
        if (openCalls.isEmpty()) return;
        Object[] call = (Object[])openCalls.pop();
        String name = (String)getTreeNodeName(call[0]);
        long elapsed = System.currentTimeMillis() - ((Long)call[1]).longValue();
        callTimes.put(name, new Integer(getFunctionCallTime(name) + (int)elapsed));
    }

    public static synchronized void endAllFunctionCalls() {
        while (!openCalls.isEmpty())
            endFunctionCall();
    }

    /**
     * Replaces the tree model instead of clearing it, so a caller still holding the old model from
     * getFunctionTreeModel keeps the old tree. Allocations are left as they are.
     */
    public static synchronized void resetFunctionCalls() {
        functionTree = new DefaultTreeModel(new DefaultMutableTreeNode(""));
        openCalls.clear();
        callCounts.clear();
        callTimes.clear();
    }

    public static synchronized TreeModel getFunctionTreeModel() {
        return functionTree;
    }

    public static Object getTreeNodeName(Object node) {
        return ((DefaultMutableTreeNode)node).getUserObject();
    }

    public static synchronized Set getFunctionCallSet() {
        // A TreeSet copy, so the names come back sorted and later changes to callCounts don't show
        // in it.
        return new TreeSet(callCounts.keySet());
    }

    public static synchronized int getFunctionCallCount(Object name) {
        Integer n = (Integer)callCounts.get(name);
        return n == null ? 0 : n.intValue();
    }

    public static synchronized int getFunctionCallTime(Object name) {
        Integer n = (Integer)callTimes.get(name);
        return n == null ? 0 : n.intValue();
    }

    public static synchronized void resetAllocations() {
        allocations.clear();
    }

    public static synchronized String[] getTypesAllocated() {
        // Sorted copy of the allocated type names; empty when there are none.
        return (String[])new TreeSet(allocations.keySet()).toArray(new String[0]);
    }

    public static synchronized long getTotalAllocation(String type) {
        Long n = (Long)allocations.get(type);
        return n == null ? 0 : n.longValue();
    }
}
