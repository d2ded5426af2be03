/*
 * Calls SWTGraphView.hideViews when the workbench is about to shut down, and always returns true
 * so shutdown goes ahead.
 */
package com.dorvilix.splus.eclipse.views.util;

import com.dorvilix.splus.eclipse.graph.SWTGraphView;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;

public class SWTGraphViewDisposer implements IWorkbenchListener
{
	public void postShutdown(IWorkbench workbench)
	{
		
	}

	public boolean preShutdown(IWorkbench workbench, boolean forced)
	{
		SWTGraphView.hideViews();
		return true;
	}
	
}
