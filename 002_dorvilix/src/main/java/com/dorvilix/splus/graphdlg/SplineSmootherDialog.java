package com.dorvilix.splus.graphdlg;

/**
 *  Spline Smoother dialog class
 */
public class SplineSmootherDialog extends ScatterPlotDialog
{
    /**
     * Creates a Spline Smoother dialog.  
     */
    public SplineSmootherDialog() 
    {
        this.setTitle("Spline Smoother");      
        // The label must exactly match a smoothTypeList entry, or the spline fields stay disabled.
        setSmoothType("Smoothing Spline");  
    }
}
