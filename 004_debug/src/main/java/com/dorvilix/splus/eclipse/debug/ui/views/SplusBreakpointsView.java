/*
 * Extends the breakpoints view's double-click handling. A single selected breakpoint container
 * toggles its expansion in the tree. Otherwise the registered double-click action runs when it is
 * enabled, and failing that a selected SplusDebugLineBreakpoint looks up the editor for its
 * function and highlights its addresses there.
 */
package com.dorvilix.splus.eclipse.debug.ui.views;

import com.dorvilix.splus.eclipse.debug.core.model.SplusDebugLineBreakpoint;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusFindSource;

import org.eclipse.debug.internal.ui.views.breakpoints.BreakpointContainer;
import org.eclipse.debug.internal.ui.views.breakpoints.BreakpointsView;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Breakpoints view that also navigates to the source of a line breakpoint
 * on double click.
 */
public class SplusBreakpointsView extends BreakpointsView  {

	public SplusBreakpointsView() {
		super();
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		IStructuredSelection ssel = (IStructuredSelection)event.getSelection();
		if (ssel.size()==1){
			Object obj = ssel.getFirstElement();
			// Containers only toggle expansion and return early, so neither the action nor
			// navigation sees them.
			if (obj instanceof BreakpointContainer){
				((TreeViewer) getViewer()).setExpandedState(obj, !((TreeViewer) getViewer()).getExpandedState(obj));
				return;
			}
		}
			
		// Navigation is the fallback whenever this action is absent or disabled, or the selection
		// is empty; an empty selection then yields a null first element and does nothing.
		IAction action = getAction("Double_Click_ActionId");
		if (action != null && !event.getSelection().isEmpty()
				&& action.isEnabled()) {
			action.run();
        } else {
        	// we override this so that it also navigates to the breakpoint
        	// will only work with singular selection.
        	IStructuredSelection sel = (IStructuredSelection)event.getSelection();
        	// With several items selected, only the first is considered.
        	Object o = sel.getFirstElement();
        	if (o instanceof SplusDebugLineBreakpoint){
        		SplusDebugLineBreakpoint s = ((SplusDebugLineBreakpoint)o);
        		String fun = s.getBreakpointFunction();
        		
        		SplusEditor editor = SplusFindSource
					.findAndWaitForEditor(fun);
        			
        		long breaks_adj[] = s.getBreakpointAddress();
        		long breaks[] = new long[breaks_adj.length];
        		// Each address is lowered by one into a new array, so addresses {10, 25} are
        		// highlighted as {9, 24}, and the breakpoint's own array is left unchanged.
        		for(int i=0;i<breaks_adj.length;i++){
        			breaks[i] = breaks_adj[i]-1;
        		}
        		SplusFindSource.highlightBreak(editor,
							fun, breaks);
        	}
        }
		
	}

}
