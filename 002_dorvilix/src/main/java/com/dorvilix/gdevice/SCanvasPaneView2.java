package com.dorvilix.gdevice;

/** Additional hit functions beyond those in the base interface. */

public interface SCanvasPaneView2 extends SCanvasPaneView
{
	/**
	 * Display a menu using the given caption and help nodes.
	 * @param caption the caption node.
	 * @param helpTag the help node.
	 * @param x position of click.
	 * @param y position of click.
	 */
	public void doHitMenu(STreeNode caption, STreeNode helpTag, int x, int y);

	/**
	 * Query a web service for a hit.
	 * @param ws the web service description.
	 * @param caption for dialog.
	 * @param help generated for dialog.
	 * @return the hit result.
	 */
	public boolean doHitQueryWebService(XMLElement ws, STreeNode caption, STreeNode help, boolean isOlderRprog) throws Exception;

   /** Start a non-Java application.
    * @param command the program to be run, typically a command line.
    * @param attrs additional attributes. */
   public void doExec(String command, String attrs);
}
