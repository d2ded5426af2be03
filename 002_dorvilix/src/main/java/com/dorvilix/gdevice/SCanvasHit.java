package com.dorvilix.gdevice;

import java.awt.Rectangle;

/** Return hit information for provided point. */
public interface SCanvasHit {

	/**
	 * Get the graph command associated with the hit.
	 * @return the graph command.
	 */
	public SGraphCommand getCmd();

	/**
	 * Redeclaring equals adds nothing the compiler checks. Implementations keep Object.equals
	 * unless they override it.
	 */
	public boolean equals(Object obj);

	/**
	 * Get the rectangle associated with the hit.
	 * @return the rectangle.
	 */
	public Rectangle getRectangle(SCanvasAWT canvas);

	/**
	 * Get the label associated with the hit.
	 * @return the label.
	 */
	public String getLabel();

	/**
	 * Get the action associated with the hit.
	 * @return the action.
	 */
	public String getAction();

}
