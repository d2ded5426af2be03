package com.dorvilix.splus.graphdlg;

/**
 *  Supersmoother dialog class
 */
public class SupersmootherDialog extends ScatterPlotDialog
{
    /**
     * Creates a Supersmoother dialog.  
     */
    public SupersmootherDialog() 
    {
        this.setTitle("Supersmoother");
        // The label must exactly match a smoothTypeList entry, or the supersmoother fields stay
        // disabled.
        setSmoothType("Supersmoother");
    }
}
