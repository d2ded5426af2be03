/*
 * Reuses the scatter plot dialog, retitled and given "Loess" as its smooth type.
 */
package com.dorvilix.splus.graphdlg;

public class LoessSmootherDialog extends ScatterPlotDialog {
    public LoessSmootherDialog() {        		
        this.setTitle("Loess Smoother");
        this.setSmoothType("Loess");
    }
}
