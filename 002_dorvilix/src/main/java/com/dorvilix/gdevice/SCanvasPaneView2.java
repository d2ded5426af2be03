package com.dorvilix.gdevice;

/** Additional hit functions beyond those in the base interface. */

public interface SCanvasPaneView2 extends SCanvasPaneView
{
	/**
	 * Display a menu using the given title and value nodes.
	 * @param titles the menu titles.
	 * @param values the menu values.
	 * @param x position of click.
	 * @param y position of click.
	 */
	public void doHitMenu(STreeNode titles, STreeNode values, int x, int y);

	/**
	 * Query a web service for a hit.
	 * @param ws the web service description.
	 * @param titles receives the menu titles.
	 * @param values receives the menu values.
	 * @return the hit result.
	 */
	public boolean doHitQueryWebService(XMLElement ws, STreeNode titles, STreeNode values, boolean showError) throws Exception;

   /** Start a non-Java application.
    * @param command the program to be run, typically a command line.
    * @param attrs additional attributes. */
   public void doExec(String command, String attrs);
}
