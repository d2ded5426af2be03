package com.dorvilix.gdevice;

import java.awt.Graphics;

/** Subinterface of {@link SCanvasHit} supporting drawing and filling. */
public interface SCanvasHitRegion extends SCanvasHit {

	/**
	 * Draw the region.
	 */
	public void drawRegion(SCanvasAWT canvas, Graphics g);

	/**
	 * Fill the region.
	 */
	public void fillRegion(SCanvasAWT canvas, Graphics g);

	/**
	 * Does this draw region support XOR drawing?
	 */
	public boolean drawRegionSupportsXOR();
}
