/*
 * Lets the S editor's ruler toggle line breakpoints, acting as its own adapter factory for
 * SplusEditor. A toggle first deletes an existing breakpoint of this model on the same resource
 * and line. If there is none, it takes the editor's current parse tree and finds the innermost
 * function assigned around the line with findFunction. It then computes the child-index path with
 * address, starting from that function's value, and creates the breakpoint. Method breakpoints and
 * watchpoints are not offered.
 */
package com.dorvilix.splus.eclipse.debug.ui;

import com.dorvilix.splus.eclipse.debug.core.model.SplusDebugLineBreakpoint;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.parser.PObject;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Sets or clears a line breakpoint from the ruler of an S editor. A breakpoint belongs to
 * the innermost function defined around its line, and is addressed by the 1-based element
 * indices from that function's definition down to the first expression starting on the line.
 */
public class SplusLineBreakpointAdapter implements IToggleBreakpointsTarget, IAdapterFactory {

    /**
     * Debug model id used to list only this plug-in's breakpoints.
     */
    private static final String MODEL = "com.dorvilix.splus.eclipse.debug";

    public Object getAdapter(Object adaptableObject, Class adapterType) {
        return (adaptableObject instanceof SplusEditor) ? this : null;
    }

    public Class[] getAdapterList() {
        return new Class[] { IToggleBreakpointsTarget.class };
    }

    public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
        // A marker needs a workspace resource, so an editor input that does not adapt to IResource
        // cannot toggle.
        return part instanceof SplusEditor && getResource((SplusEditor) part) != null;
    }

    public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
        SplusEditor editor = (SplusEditor) part;
        IResource resource = getResource(editor);
        // ITextSelection lines are 0-based while the marker's LINE_NUMBER is 1-based, hence line +
        // 1. A click on the third line gives 2 here and 3 in the marker.
        int line = ((ITextSelection) selection).getStartLine();
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(MODEL);
        for (int i = 0; i < breakpoints.length; i++) {
            IMarker marker = breakpoints[i].getMarker();
            if (marker != null && resource.equals(marker.getResource())
                    && marker.getAttribute(IMarker.LINE_NUMBER, -1) == line + 1) {
                // The first match is deleted and the method returns, so toggling a line that
                // already has a breakpoint never creates a new one.
                breakpoints[i].delete();
                return;
            }
        }
        PObject tree = editor.getParseTree();
        // Without a parse tree, nothing is set and no message is shown.
        if (tree == null)
            return;
        Object[] found = findFunction(tree, line, null, "");
        if (found == null) {
            editor.getEditorSite().getActionBars().getStatusLineManager()
                    .setErrorMessage("A breakpoint must be inside a function definition.");
            return;
        }
        PObject definition = (PObject) found[0];
        // Passes the 1-based line, the function's name and the enclosing function's name (empty at
        // top level). The path starts at element 1 of the assignment, which is the function value
        // rather than the whole assignment.
        new SplusDebugLineBreakpoint(resource, line + 1, (String) found[1], (String) found[2],
                address(definition.poGetElement(1), line, new long[0]));
    }

    private static IResource getResource(SplusEditor editor) {
        return editor.getEditorInput().getAdapter(IResource.class);
    }

    private static boolean covers(PObject po, int line) {
        return SplusParseTreeBuilder.getStartLine(po) <= line
                && line <= SplusParseTreeBuilder.getEndLine(po);
    }

    /** {assignment, name, outer name} of the innermost function assigned around line, or null. */
    static Object[] findFunction(PObject po, int line, Object[] best, String outer) {
        // inner is passed to the children as their outer name, so a nested definition records the
        // function it sits in. Children are searched only when they cover the line, and later
        // matches overwrite best, so the deepest definition wins. With g defined inside f and the
        // line inside g, the result is {g's assignment, "g", "f"}.
        String inner = outer;
        if (SplusParseTreeBuilder.isAssignment(po) && po.poGetElement(1).poGetMode().equals("function")
                && covers(po.poGetElement(1), line)) {
            PObject left = po.poGetElement(0);
            String name = left.poIsName() ? left.poGetName() : left.poGetStringElement(0);
            best = new Object[] { po, name, outer };
            inner = name;
        }
        // poIsRecursive keeps leaf nodes from being indexed.
        for (int i = 0; po.poIsRecursive() && i < po.poGetLength(); i++) {
            if (covers(po.poGetElement(i), line))
                best = findFunction(po.poGetElement(i), line, best, inner);
        }
        return best;
    }

    /** The 1-based path from po down to the first element that starts on line. */
    static long[] address(PObject po, int line, long[] path) {
        for (int i = 0; po.poIsRecursive() && i < po.poGetLength(); i++) {
            PObject child = po.poGetElement(i);
            if (!covers(child, line))
                continue;
            // A new array per level leaves the caller's path unchanged.
            long[] next = new long[path.length + 1];
            System.arraycopy(path, 0, next, 0, path.length);
            next[path.length] = i + 1;
            return SplusParseTreeBuilder.getStartLine(child) == line ? next : address(child, line, next);
        }
        // When no child covers the line, the path built so far is returned; for the function
        // itself that is an empty path.
        return path;
    }

    public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }

    public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
    }

    public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }

    public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
    }
}
