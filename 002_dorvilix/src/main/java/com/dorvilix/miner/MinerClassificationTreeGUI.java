/*
 * A tree window that passes its arguments through and routes the about and help hooks as the chart
 * window does, but with the tree help topic.
 */
package com.dorvilix.miner;

import com.dorvilix.miner.tree.gui.ClassificationTreeGUI;
import com.dorvilix.miner.tree.model.TreeCollection;

public class MinerClassificationTreeGUI extends ClassificationTreeGUI
{
	public MinerClassificationTreeGUI(TreeCollection treeColl, String htmlTitle)
	{
		super(treeColl, htmlTitle);
	}

	protected void handleAboutBox()
	{
		MinerAboutBox aBox = new MinerAboutBox();
		aBox.show(this);
    }

	protected void handleHelp()
	{
	    MinerApp.getHelpManager().showContents();
	    MinerApp.getHelpManager().showTopic("Tree_Visualizer");
	}
}
