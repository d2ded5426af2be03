/*
 * Reuses the scatter plot dialog, retitled and given "Kernel" as its smooth type.
 */
package com.dorvilix.splus.graphdlg;

public class KernelSmootherDialog extends ScatterPlotDialog {
    public KernelSmootherDialog() {        		
        this.setTitle("Kernel Smoother");
        this.setSmoothType("Kernel");
    }
}
