package com.dorvilix.gdevice;

import java.awt.Point;
import java.util.EventListener;

/** Listener for events on an {@link SCanvas}. */
public interface SCanvasListener extends EventListener {

	/** When clearing the canvas */
	public boolean canvasCleared(SCanvas canvas, boolean newTopLevelExpr);

	/** When the canvas wraps */
	public void canvasWrap(SCanvas canvas);

	/** Read pen positions from the canvas */
	public Point[] canvasReadPen(SCanvas canvas, int nbrHits);

	/** Called after the canvas has been changed */
	public void canvasChanged(SCanvas canvas);

}
