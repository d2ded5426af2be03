package com.dorvilix.splus;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.graph.GraphWindow;

/**
 * SplusCanvasHandler is an interface implemented by the Splus Session.
 * It is used as a callback by the GraphManager
 */
public interface SplusCanvasHandler {

    /**
     * Show a new canvas supplied by the GraphManager when the user creates
     * the new GraphWindow
     */
    public void showNewCanvas(SCanvas newCanvas);

    /**
     * Get the active (unhidden) SCanvas so the GraphManager can supply
     * it to a SetActive command entered in the Session window
     */
    public SCanvas getActiveCanvas();

    /**
     * Get the current device canvas for use by the GraphManager whenever
     * a graph command is entered in the Session window
     */
     public SCanvas getCurrentDeviceCanvas();

    /**
     * Add a graph window to the handler
     */
     public void addGraphWindow(GraphWindow gw);
}
