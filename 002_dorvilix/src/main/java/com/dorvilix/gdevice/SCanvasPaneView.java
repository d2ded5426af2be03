package com.dorvilix.gdevice;

import java.awt.Adjustable;
import java.awt.Component;

/**
 * Interface for an adapter between a Canvas view component and some sort
 * of controlling entity.
 */
public interface SCanvasPaneView
{

	/**
	 * Get the rendering component for which this view is the "adapter"
	 */
	public Component getCanvasComponent();

	/** Get the tab component (could be different from the render component) */
	public Component getTabComponent();

	/**
	 * Get the scroll bar adjustable for something like a scroll bar
	 */
	public Adjustable getScrollAdjustable(int adjustableOrientation);

	/**
	 * Is the specified scroll bar visible.
	 */
	public boolean getScrollVisible(int adjustableOrientation);

	/** Set the scrollbar visibility state for the given adjustable orientation. */
	public void setScrollVisible(int adjustableOrientation, boolean isVisible);

	/**
	 * Attempt to go to the given url.
	 */
	public void doHitURL(String url, String target);

	/** Display a menu using given title and labels, and execute action or show message.
	  * @param title the menu title.
	  * @param labels the item labels.
	  * @param actions the actions.
	  * @param x position of click.
	  * @param y position of click. */
	public void doHitMenu(String title, String[] labels, String[] actions, int x, int y);

	/** Display an error message.
	  * @param action the action that failed.
	  * @param errMsg the error message.
	 */
	public void doHitError(String action, String errMsg );


}
